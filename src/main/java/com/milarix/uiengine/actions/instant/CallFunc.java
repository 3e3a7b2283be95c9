package com.milarix.uiengine.actions.instant;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.InstantAction;
import com.milarix.uiengine.actions.base.TargetCallback;

/**
 * 执行回调函数或方法
 */
public class CallFunc extends InstantAction {

	protected Runnable callback;
	protected TargetCallback callbackN;
	protected Object userObject;

	/**
	 * 执行Runnable回调
	 * <p>重载参数</p>
	 * <ul>
	 * <li>Runnable</li>
	 * </ul>
	 * @param callback target implementing Runnable
	 * @return CallFunc object
	 */
	public static CallFunc create(Runnable callback) {
		CallFunc action = obtain(CallFunc.class);
		action.setCallback(callback);
		return action;
	}

	/**
	 * 执行TargetCallback回调
	 * <p>重载参数</p>
	 * <ul>
	 * <li>TargetCallback</li>
	 * <li>Object</li>
	 * </ul>
	 * @param callback target implementing TargetCallback
	 * @param object user defined object
	 * @return CallFunc object
	 */
	public static CallFunc createWithCallback(TargetCallback callback, Object object) {
		CallFunc action = obtain(CallFunc.class);
		action.setCallbackN(callback, object);
		return action;
	}

	@Override
	protected void returnToPool() {
		// The pooled instance drops its callbacks and user object, so a reused action never runs a
		// previous owner's callback.
		callback = null;
		callbackN = null;
		userObject = null;
		super.returnToPool();
	}

	@Override
	public void update(float time) {
		// The Runnable takes precedence; the TargetCallback runs only when no Runnable is set, and
		// with neither set nothing is called.
		if (callback != null) {
			callback.run();
		} else if (callbackN != null) {
			callbackN.run(currentTarget, userObject);
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		// The copy keeps whichever callback kind is set; with neither set it goes through
		// createWithCallback with null values.
		return callback != null ? CallFunc.create(callback) : CallFunc
			.createWithCallback(callbackN, userObject);
	}

	@Override
	public Action reverse2() {
		// A callback has no opposite, so reversing simply runs the same callback again.
		return copy();
	}

	/**
	 * 设置Runnable回调
	 *
	 * @param callback Callback will be executed and set
	 * @return true when the internal Runnable is initialized, false otherwise.
	 */
	protected boolean setCallback(Runnable callback) {
		// The two callback kinds exclude each other: setting one clears the other and the user
		// object.
		this.callback = callback;
		callbackN = null;
		userObject = null;
		return true;
	}

	/**
	 * 设置TargetCallback回调
	 *
	 * @param callback Callback will be set
	 * @param object User defined object
	 * @return true when the internal callback is initialized, false otherwise.
	 */
	protected boolean setCallbackN(TargetCallback callback, Object object) {
		this.callback = null;
		callbackN = callback;
		userObject = object;
		return true;
	}

}
