/*
 * Toggles a node's visibility a given number of times over the duration, then restores the
 * visibility recorded at start when stopped.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * 闪烁指定时间
 */
public class Blink extends IntervalAction {

	protected int blinks;
	protected boolean originalVisible;

	/**
	 * 闪烁指定时间
	 *
	 * @param dt 时间
	 * @param blinks 闪烁的次数
	 * @return Blink object
	 */
	public static Blink create(float dt, int blinks) {
		Blink action = obtain(Blink.class);
		action.initWithBlinks(dt, blinks);
		return action;
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		originalVisible = target.isVisible();
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			float slice = 1.0f / blinks;
			// Each slice is hidden in its first half and visible in its second. With 4 blinks the
			// slice is 0.25, so time 0.3 gives 0.05 (hidden) and time 0.4 gives 0.15 (visible).
			float m = time % slice;
			currentTarget.setVisible(m > slice * 0.5f);
		}

		super.update(time);
	}

	@Override
	public void stop() {
		currentTarget.setVisible(originalVisible);
		super.stop();
	}

	@Override
	public Action copy() {
		return Blink.create(duration, blinks);
	}

	@Override
	public Action reverse2() {
		return Blink.create(duration, blinks);
	}

	/**
	 * 创建闪烁动作
	 *
	 * @param dt 时间
	 * @param blinks 闪烁次数
	 * @return 如果闪烁初始化成功返回true, 否则返回false
	 */
	protected boolean initWithBlinks(float dt, int blinks) {
		// Negative counts throw before the duration is set. Zero is accepted; because 1/0 is
		// infinite, it keeps the node hidden until stop.
		if (blinks < 0) {
			throw new UIException("Blinks should be >= 0");
		}
		if (super.initWithDuration(dt) && blinks >= 0) {
			this.blinks = blinks;
			return true;
		}

		return false;
	}

}
