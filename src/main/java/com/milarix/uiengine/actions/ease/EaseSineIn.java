/*
 * Runs an interval action along a quarter-cosine ease-in curve, slow at first and fastest at the
 * end. create takes a pooled instance, and update feeds the eased value to the inner action and to
 * notifyUpdate.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.ProxyAction;

/**
 * 以正弦曲线（sine）缓入方式执行传入的Action
 */
public class EaseSineIn extends ProxyAction {
	/**
	 * 创建一个以sin曲线缓入方式执行的Action<br>
	 * 
	 * @param action
	 * 需要以sin曲线形式执行的Action
	 * @return 一个新生成的EaseSineIn对象
	 */
	public static EaseSineIn create(IntervalAction action) {
		EaseSineIn actionobj = obtain(EaseSineIn.class);

		actionobj.initWithAction(action);

		return actionobj;
	}

	@Override
	public void update(float time) {

		// Computes 1 − cos(tπ/2): 0 at t 0, 1 at t 1, and t 0.5 gives 1 − 0.7071 ≈ 0.293.
		float newt = (float) (1 - Math.cos(time * Math.PI / 2.0) * 1);

		// update inner action
		this.innerAction.update(newt);

		// notify
		notifyUpdate(newt);

	}

	@Override
	public Action copy() {
		return EaseSineIn.create((IntervalAction) innerAction.copy());
	}

	@Override
	public Action reverse2() {
		// Reversal pairs with the sine ease-out curve around the reversed inner action.
		return EaseSineOut.create((IntervalAction) innerAction.reverse2());
	}

}
