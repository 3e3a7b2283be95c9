/*
 * Fades the target in by setting its opacity equal to the normalized time, so opacity runs from 0
 * to 1; reversing gives a FadeOut of equal duration.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 透明度从0到1
 */
public class FadeIn extends IntervalAction {

	/**
	 * 透明度从0到1
	 *
	 * @param duration 时间
	 * @return FadeIn object
	 */
	public static FadeIn create(float duration) {
		FadeIn action = obtain(FadeIn.class);
		action.initWithDuration(duration);
		return action;
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			// Starts from 0, regardless of the opacity the node had before.
			currentTarget.setOpacity(time);
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		return FadeIn.create(duration);
	}

	@Override
	public Action reverse2() {
		return FadeOut.create(duration);
	}
}
