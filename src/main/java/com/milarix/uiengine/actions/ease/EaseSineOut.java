/*
 * Runs an interval action along a quarter-sine ease-out curve, fastest at first and slowing toward
 * the end. create takes a pooled instance, and update feeds the eased value to the inner action
 * and to notifyUpdate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.ProxyAction;

/**
 * 以正弦曲线（sine）缓出方式执行传入的Action
 */
public class EaseSineOut extends ProxyAction {
	/**
	 * 创建一个以sin曲线缓出方式执行的Action<br>
	 * 
	 * @param action
	 * 需要以sin曲线形式执行的Action
	 * @return 一个新生成的EaseSineOut对象
	 */
	public static EaseSineOut create(IntervalAction action) {
		EaseSineOut actionobj = obtain(EaseSineOut.class);

		actionobj.initWithAction(action);

		return actionobj;
	}

	@Override
	public void update(float time) {
		// Computes sin(tπ/2): 0 at t 0, 1 at t 1, and t 0.5 gives about 0.707, already past the
		// midpoint.
		float newt = (float) Math.sin(time * Math.PI / 2.0);

		// update inner action
		innerAction.update(newt);

		// notify
		notifyUpdate(newt);

	}

	@Override
	public Action copy() {
		return EaseSineOut.create((IntervalAction) innerAction.copy());
	}

	@Override
	public Action reverse2() {
		// Reversal pairs with the sine ease-in curve around the reversed inner action.
		return EaseSineIn.create((IntervalAction) innerAction.reverse2());
	}

}
