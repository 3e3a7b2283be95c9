package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 按给定速率执行传入的Action
 */
public class EaseRateIn extends EaseRateBase {
	/**
	 * 创建一个按给定速率执行传入Action的动画<br>
	 * 
	 * @param action
	 * 需要执行的Action
	 * @param rate
	 * 速率
	 * @return EaseRateIn对象
	 */
	public static EaseRateIn create(IntervalAction action, float rate) {
		EaseRateIn actionobj = obtain(EaseRateIn.class);

		actionobj.initWithRate(action, rate);

		return actionobj;
	}

	/**
	 * This maps time to t^rate. With rate 2, t=0.5 becomes 0.25. Rates above 1 therefore start
	 * slow.
	 */
	@Override
	public void update(float time) {
		float newt = (float) Math.pow(time, rate);

		this.innerAction.update(newt);

		notifyUpdate(newt);
	}

	@Override
	public Action copy() {
		return EaseRateIn.create((IntervalAction) innerAction.copy(), rate);
	}

	/**
	 * The reverse uses the reciprocal rate instead of swapping to another class.
	 */
	@Override
	public Action reverse2() {
		return EaseRateIn.create((IntervalAction) innerAction.reverse2(), 1 / rate);
	}
}
