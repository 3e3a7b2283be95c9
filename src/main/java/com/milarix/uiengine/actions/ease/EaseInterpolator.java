/*
 * Lets any Interpolator shape an inner interval action's progress. update maps time through
 * interpolate, or uses it unchanged when the interpolator is null, then passes the value to the
 * inner action and to notifyUpdate. Instances come from a pool through create and drop their
 * interpolator reference when returned to the pool.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.ProxyAction;
import com.milarix.uiengine.interpolator.Interpolator;

/**
 * 按照传入的Interpolator非均匀方式执行传入的Action
 */
public class EaseInterpolator extends ProxyAction {
	/**
	 * Interpolator
	 */
	protected Interpolator interpolator;

	/**
	 * 使用传入的Interpolator创建一个非均匀执行的动画
	 * 
	 * @param action
	 * 需要非均匀执行的Action
	 * @param interpolator
	 * 插值器，为null时均匀执行
	 * @return EaseInterpolator对象
	 */
	public static EaseInterpolator create(IntervalAction action, Interpolator interpolator) {
		EaseInterpolator actionobj = obtain(EaseInterpolator.class);

		actionobj.initWithInterpolator(action, interpolator);

		return actionobj;
	}

	@Override
	protected void returnToPool() {
		// Drops the reference while the object sits in the pool. The next successful
		// initWithInterpolator assigns the field again, null included.
		this.interpolator = null;
		super.returnToPool();
	}

	@Override
	public void update(float time) {
		float dt;

		// do the math
		if (interpolator != null) {
			// With a null interpolator the time passes through linearly, as the else branch shows.
			dt = interpolator.interpolate(time);
		} else {
			dt = time;
		}

		// update inner action
		innerAction.update(dt);
		// notify
		notifyUpdate(dt);

	}

	@Override
	public Action copy() {
		// The copy shares the same interpolator object rather than a duplicate.
		return EaseInterpolator.create((IntervalAction) innerAction.copy(), interpolator);
	}

	@Override
	public Action reverse2() {
		// Unlike the paired ease classes, which switch between in and out curves, reversal keeps
		// the same interpolator and only reverses the inner action.
		return EaseInterpolator.create((IntervalAction) innerAction.reverse2(), interpolator);
	}

	/**
	 * 使用传入的Action和Interpolator来初始化一个非均匀模式执行的动画
	 * 
	 * @param action
	 * 需要以非均匀方式执行的Action
	 * @param interpolator
	 * 对象
	 * @return 是否初始化成功
	 */
	protected boolean initWithInterpolator(IntervalAction action, Interpolator interpolator) {
		boolean bRet = false;
		// The interpolator is stored only when the inner action wraps successfully. On failure the
		// method returns false and leaves the field unchanged.
		if (super.initWithAction(action)) {
			this.interpolator = interpolator;
			bRet = true;
		}
		return bRet;
	}
}
