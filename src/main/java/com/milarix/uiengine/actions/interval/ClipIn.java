/*
 * Reveals a node by clipping it to a rectangle that grows from almost nothing to the node's full
 * size. Clipping is switched on at start, each update recomputes the rectangle from the node's
 * current width, height and the time, and stop switches clipping off. reverse2 returns a ClipOut
 * with the mirrored direction.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;

/**
 * 裁剪Node，使Node从消失到出现
 * <p>若Node目前不显示，可增大裁剪区域大小来使其显示</p>
 * <p>执行期间开启裁剪，停止后关闭裁剪</p>
 */
public class ClipIn extends IntervalAction {

	protected int direction;

	/**
	 * 裁剪Node，使Node从消失到出现
	 *
	 * @param duration 裁剪时间
	 * @param direction 裁剪方向(0-3)
	 * @return ClipIn object
	 */
	public static ClipIn create(float duration, int direction) {
		ClipIn action = obtain(ClipIn.class);
		action.initWithDirection(duration, direction);
		return action;
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		currentTarget.setClippingToBounds(true);
		// A tiny rectangle, so the node is effectively hidden before the first update.
		currentTarget.setClippingRect(0, 0, 1, 1);
	}

	@Override
	public void update(float time) {
		float x = 0;
		float y = 0;
		float width = currentTarget.getWidth();
		float height = currentTarget.getHeight();

		// With width 200 at time 0.25, direction 0 keeps x at 0 and clips the width to 50, while
		// direction 1 keeps the full width with x at 150. Other values leave the full rectangle.
		switch (direction) {
			case 0:
				width *= time;
				break;
			case 1:
				x = width * (1 - time);
				break;
			case 2:
				y = height * (1 - time);
				break;
			case 3:
				height *= time;
				break;
		}

		currentTarget.setClippingRect(x, y, width, height);

		super.update(time);
	}

	@Override
	public void stop() {
		currentTarget.setClippingToBounds(false);
		super.stop();
	}

	@Override
	public Action copy() {
		return ClipIn.create(duration, direction);
	}

	@Override
	public Action reverse2() {
		// Pairs 0 with 1 and 2 with 3; unknown directions map to 0.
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
		return ClipOut.create(duration, reverseDirection);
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
