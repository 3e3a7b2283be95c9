/*
 * Moves a node's opacity linearly from whatever it is when the action starts to a fixed end value.
 * startWithTarget captures the start value, update interpolates, and reverse2 always throws.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Node从当前透明度到指定透明度
 */
public class FadeTo extends IntervalAction {

	protected float startOpacity;
	protected float endOpacity;

	/**
	 * Node从当前透明度到指定透明度
	 *
	 * @param duration 动画时间
	 * @param opacity 目标透明度
	 * @return FadeTo object
	 */
	public static FadeTo create(float duration, float opacity) {
		FadeTo action = obtain(FadeTo.class);
		action.initWithOpacity(duration, opacity);
		return action;
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		// Captured on each start, so a copied or restarted action fades from the node's opacity at
		// that moment.
		startOpacity = target.getOpacity();
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			// Example: start 0.2, end 1.0 and time 0.5 give 0.2 + 0.8 * 0.5 = 0.6.
			currentTarget
				.setOpacity(startOpacity + (endOpacity - startOpacity) * time);
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		return FadeTo.create(this.duration, this.endOpacity);
	}

	@Override
	public Action reverse2() {
		throw new UIException("reverse() not supported in FadeTo");
	}

	/**
	 * 创建FadeTo
	 *
	 * @param duration 动画持续时间
	 * @param opacity 目标透明度
	 * @return 如果FadeTo成功初始化返回true
	 */
	protected boolean initWithOpacity(float duration, float opacity) {
		if (super.initWithDuration(duration)) {
			this.endOpacity = opacity;
			return true;
		}

		return false;
	}
}
