/*
 * Runs an interval action along a back ease-in curve. create takes a pooled instance and sets the
 * tension, and each update passes the remapped time to the inner action and then to notifyUpdate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 以回弹（back）缓入方式执行传入的Action
 */
public class EaseBackIn extends EaseBackBase {
	/**
	 * 创建一个以回弹缓入方式执行传入Action的动画<br>
	 * 
	 * @param action
	 * 需要缓入形式执行的Action
	 * @param tension
	 * 动画的张力
	 * @return EaseBackIn对象
	 */
	public static EaseBackIn create(IntervalAction action, float tension) {
		EaseBackIn actionobj = obtain(EaseBackIn.class);

		actionobj.initWithTension(action, tension);

		return actionobj;
	}

	@Override
	public void update(float time) {
		// Computes t²((k+1)t − k). With k 1.70158 and t 0.5 this is 0.25·(1.35079 − 1.70158) ≈
		// −0.0877, so progress first dips below 0 and then reaches exactly 1 at t 1.
		float newt = time * time * ((this.tension + 1) * time - this.tension);

		this.innerAction.update(newt);

		notifyUpdate(newt);

	}

	@Override
	public Action copy() {
		return EaseBackIn.create((IntervalAction) innerAction.copy(), tension);
	}

	@Override
	public Action reverse2() {
		return EaseBackOut.create((IntervalAction) innerAction.reverse2(), tension);
	}
}
