/*
 * Runs an interval action along a back ease-out curve that overshoots 1 and settles back. create
 * takes a pooled instance with a given or default tension, and update forwards the remapped time
 * to the inner action and to notifyUpdate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 以回弹（back）缓出方式执行传入的Action
 */
public class EaseBackOut extends EaseBackBase {
	/**
	 * 使用默认张力创建一个以回弹缓出方式执行传入Action的动画<br>
	 * 
	 * @param action
	 * 需要缓出形式执行的Action
	 * @return EaseBackOut对象
	 */
	public static EaseBackOut create(IntervalAction action) {
		// The one-argument form uses the shared DEFAULT_TENSION from EaseBackBase.
		return EaseBackOut.create(action, DEFAULT_TENSION);
	}

	/**
	 * 创建一个以回弹缓出方式执行传入Action的动画<br>
	 * 
	 * @param action
	 * 需要缓出形式执行的Action
	 * @param tension
	 * 动画的张力
	 * @return EaseBackOut对象
	 */
	public static EaseBackOut create(IntervalAction action, float tension) {
		EaseBackOut actionobj = obtain(EaseBackOut.class);

		actionobj.initWithTension(action, tension);

		return actionobj;
	}

	@Override
	public void update(float time) {
		// Uses u = t − 1 and computes u²((k+1)u + k) + 1. With k 1.70158 and t 0.5: 0.25·(−1.35079
		// + 1.70158) + 1 ≈ 1.0877, above 1. The value is 0 at t 0 and 1 at t 1.
		float newt = (time - 1) * (time - 1) * ((this.tension + 1) * (time - 1) + this.tension) + 1;

		this.innerAction.update(newt);

		notifyUpdate(newt);
	}

	@Override
	public Action copy() {
		return EaseBackOut.create((IntervalAction) innerAction.copy(), tension);
	}

	@Override
	public Action reverse2() {
		// Reversing wraps the reversed inner action in the ease-in curve with the same tension.
		return EaseBackIn.create((IntervalAction) innerAction.reverse2(), tension);
	}

}
