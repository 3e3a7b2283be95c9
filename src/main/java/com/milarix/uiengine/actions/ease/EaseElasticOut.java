/*
 * Runs an interval action along an elastic ease-out curve that overshoots and oscillates as it
 * settles at 1. create takes a pooled instance with a default or given period, and update forwards
 * the eased value to the inner action and to notifyUpdate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 缓出方式执行传入的Action，在执行过程中实现震荡效果
 */
public class EaseElasticOut extends EaseElasticBase {
	/**
	 * 传入一个Action，用来创建缓出方式执行的动画
	 * 
	 * @param action
	 * @return EaseElasticOut对象
	 */
	public static EaseElasticOut create(IntervalAction action) {
		// The default period is 0.3.
		return EaseElasticOut.create(action, 0.3f);
	}

	/**
	 * 使用传入的Action创建一个缓出方式的动画，在执行过程中实现震荡效果
	 * 
	 * @param action
	 * @param period
	 * @return EaseElasticOut对象
	 */
	public static EaseElasticOut create(IntervalAction action, float period) {
		EaseElasticOut actionobj = obtain(EaseElasticOut.class);

		actionobj.initWithPeriod(action, period);

		return actionobj;
	}

	@Override
	public void update(float time) {
		float newt = time;

		// Exact endpoints are passed straight through, so the first and last values are exactly 0
		// and 1.
		if (time == 0 || time == 1)
			newt = time;
		else {
			float s = period / 4;
			// The envelope 2^(−10t) shrinks the oscillation as t grows. With period 0.3 and t 0.5:
			// s = 0.075, and the sine argument (0.425·2π/0.3 ≈ 8.901) gives sin ≈ 0.5, so the
			// result is 0.03125·0.5 + 1 ≈ 1.0156.
			newt = (float) (Math.pow(2, -10 * time) * Math.sin((time - s) * Math.PI * 2 / period) + 1);
		}

		this.innerAction.update(newt);

		notifyUpdate(newt);
	}

	@Override
	public Action copy() {
		return EaseElasticOut.create((IntervalAction) innerAction.copy(), period);
	}

	@Override
	public Action reverse2() {
		return EaseElasticIn.create((IntervalAction) innerAction.reverse2(), period);
	}

}
