package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;

/**
 * 裁剪Node，使Node从出现到消失
 * <p>若Node正在显示，可减小裁剪区域大小来使其消失</p>
 * <p>执行期间开启裁剪，停止后关闭裁剪</p>
 */
public class ClipOut extends IntervalAction {

	protected int direction;

	/**
	 * 裁剪Node，使Node从出现到消失
	 *
	 * @param duration 裁剪时间
	 * @param direction 裁剪方向(0-3)
	 * @return ClipOut object
	 */
	public static ClipOut create(float duration, int direction) {
		ClipOut action = obtain(ClipOut.class);
		action.initWithDirection(duration, direction);
		return action;
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		currentTarget.setClippingToBounds(true);
		// The rect starts tiny even though this action begins fully visible; the first update sets
		// the real rect.
		currentTarget.setClippingRect(0, 0, 1, 1);
	}

	@Override
	public void update(float time) {
		float x = 0;
		float y = 0;
		float width = currentTarget.getWidth();
		float height = currentTarget.getHeight();

		switch (direction) {
			case 0:
				// With direction 0 the rect keeps the full width while x moves right. The rect
				// therefore extends past the bounds, and the visible part shrinks from the left.
				x = width * time;
				break;
			case 1:
				width *= 1 - time;
				break;
			case 2:
				height *= 1 - time;
				break;
			case 3:
				y = height * time;
				break;
		}
		// The node is hidden at exactly time 1, so it stays gone once stop turns clipping off; it
		// is visible at any other time.
		if (time == 1) {
			currentTarget.setVisible(false);
		} else {
			currentTarget.setVisible(true);
		}

		currentTarget.setClippingRect(x, y, width, height);

		super.update(time);
	}

	@Override
	public void stop() {
		// Clipping is disabled on stop; a run to the end has hidden the node, an early stop shows it
		// in full again.
		currentTarget.setClippingToBounds(false);
		super.stop();
	}

	@Override
	public Action copy() {
		return ClipOut.create(duration, direction);
	}

	@Override
	public Action reverse2() {
		// Directions 0 and 1 swap, as do 2 and 3, matching the mapping in ClipIn.
		int reverseDirection = 0;
		switch (direction) {
			case 0:
				reverseDirection = 1;
				break;
			case 1:
				reverseDirection = 0;
				break;
			case 2:
				reverseDirection = 3;
				break;
			case 3:
				reverseDirection = 2;
				break;
		}
		return ClipIn.create(duration, reverseDirection);
	}

	/**
	 * 根据方向初始化裁剪动作
	 *
	 * @param duration 裁剪时间
	 * @param direction 裁剪方向(0-3)
	 * @return 裁剪动作初始化成功返回true, 否则返回false
	 */
	protected boolean initWithDirection(float duration, int direction) {
		if (super.initWithDuration(duration)) {
			this.direction = direction;
			return true;
		}

		return false;
	}
}
