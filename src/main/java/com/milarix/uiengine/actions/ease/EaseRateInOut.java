/*
 * Runs an interval action with an ease-in-out curve built from two rate-power halves that meet at
 * 0.5. create takes a pooled instance with the given rate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 按给定速率以缓入缓出方式执行传入的Action
 */
public class EaseRateInOut extends EaseRateBase {
	/**
	 * 创建一个以缓入缓出式执行传入Action的动画<br>
	 * 
	 * @param action
	 * 需要缓入缓出形式执行的Action
	 * @param rate
	 * 速率
	 * @return EaseRateInOut对象
	 */
	public static EaseRateInOut create(IntervalAction action, float rate) {
		EaseRateInOut actionobj = obtain(EaseRateInOut.class);

		actionobj.initWithRate(action, rate);

		return actionobj;
	}

	@Override
	public void update(float time) {
		float newt;

		// Doubles time so each half runs over 0 to 1. With rate 2: t 0.25 gives 0.5·0.5² = 0.125,
		// and t 0.75 gives 1 − 0.5·0.5² = 0.875. At t 0.5 both branches give 0.5.
		time = time * 2;
		if (time < 1)
			newt = 0.5f * (float) Math.pow(time, rate);
		else
			newt = 1.0f - (float) Math.pow(2 - time, rate) * 0.5f;

		this.innerAction.update(newt);

		notifyUpdate(newt);
	}

	@Override
	public Action copy() {
		return EaseRateInOut.create((IntervalAction) innerAction.copy(), rate);
	}

	@Override
	public Action reverse2() {
		// The curve satisfies f(1 − t) = 1 − f(t), so the reversed version keeps the same rate.
		return EaseRateInOut.create((IntervalAction) innerAction.reverse2(), rate);
	}
}
