/*
 * Runs an interval action along an elastic ease-in curve whose oscillation swells toward the end.
 * create takes a pooled instance with the given period, and update forwards the eased value to the
 * inner action and to notifyUpdate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 缓入方式执行传入的Action，在执行过程中实现震荡效果
 */
public class EaseElasticIn extends EaseElasticBase {
	/**
	 * 使用传入的Action创建一个缓入方式的动画，在执行过程中实现震荡效果
	 * 
	 * @param action
	 * @param period
	 * @return EaseElasticIn对象
	 */
	public static EaseElasticIn create(IntervalAction action, float period) {
		EaseElasticIn actionobj = obtain(EaseElasticIn.class);

		actionobj.initWithPeriod(action, period);

		return actionobj;
	}

	@Override
	public void update(float time) {
		float newt = time;

		// The endpoints pass through unchanged, so progress is exactly 0 at the start. At t 0 the
		// formula alone gives 2⁻¹⁰ (about 0.001) times a sine that is generally not zero.
		if (time == 0 || time == 1) {
			newt = time;
		} else {
			float s = period / 4;
			time = time - 1;
			// Time is shifted to t − 1, so the envelope 2^(10(t−1)) grows from about 0.001 to 1.
			// The quarter-period offset s, together with the sign flip, makes the value at t − 1 =
			// 0 equal −sin(−π/2) = 1.
			newt = (float) -(Math.pow(2, 10 * time) * Math.sin((time - s) * Math.PI * 2 / period));
		}

		this.innerAction.update(newt);

		notifyUpdate(newt);
	}

	@Override
	public Action copy() {
		return EaseElasticIn.create((IntervalAction) innerAction.copy(), period);
	}

	@Override
	public Action reverse2() {
		return EaseElasticOut.create((IntervalAction) innerAction.reverse2(), period);
	}

}
