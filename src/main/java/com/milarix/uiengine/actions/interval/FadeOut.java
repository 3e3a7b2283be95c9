/*
 * Fades the target out by setting its opacity to one minus the normalized time, from 1 down to 0;
 * reversing gives a FadeIn of equal duration.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 透明度从1到0
 */
public class FadeOut extends IntervalAction {

	/**
	 * 透明度从1到0
	 *
	 * @param duration 时间
	 * @return FadeOut object
	 */
	public static FadeOut create(float duration) {
		FadeOut action = obtain(FadeOut.class);
		action.initWithDuration(duration);
		return action;
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			// Starts from full opacity, regardless of the node's prior value.
			currentTarget.setOpacity(1 - time);
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		return FadeOut.create(this.duration);
	}

	@Override
	public Action reverse2() {
		return FadeIn.create(this.duration);
	}
}
