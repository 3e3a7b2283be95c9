package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Tweens a float value from {@code from} to {@code to} over the duration.
 * Each update passes the current value, the key and the user object to the
 * listener, or to the target when no listener is given; in that case the
 * target must implement {@link TweenListener}.
 */
public class TweenAction extends IntervalAction {

	protected String key;
	protected Object userObject;
	protected TweenListener listener;
	protected float from, to;
	protected float delta;

	public static TweenAction make(float duration, final String key, float from, float to) {
		TweenAction action = Action.obtain(TweenAction.class);
		action.initWithValues(duration, key, null, from, to, null);
		return action;
	}
	
	/**
	 * With a null listener the target must implement TweenListener, which startWithTarget checks.
	 */
	public static TweenAction make(float duration, final String key, Object userObject, float from, float to, TweenListener listener) {
		TweenAction action = Action.obtain(TweenAction.class);
		action.initWithValues(duration, key, userObject, from, to, listener);
		return action;
	}
	
	@Override
	public void startWithTarget(Node target) {
		if (target == null) {
			throw new UIException("Target must be non-nil.");
		}
		// Checked before super.startWithTarget, so a rejected target never triggers notifyStart.
		if (listener == null && !(target instanceof TweenListener)) {
			throw new UIException("Target should be listener in this case.");
		}
		super.startWithTarget(target);
		// The delta is computed at start, so from and to set later by init take effect on the next
		// run.
		this.delta = this.to - this.from;
	}

	@Override
	public void update(float time) {
		TweenListener inner = listener != null ? listener : (TweenListener) currentTarget;
		// This is written as to minus delta times (1 minus time) so time 1 gives exactly to: from
		// 2 to 10 at time 0.25 gives 10 - 8*0.75 = 4.
		inner.updateTweenAction(this.to - this.delta * (1 - time), key, userObject);
		super.update(time);
	}

	@Override
	public Action copy() {
		return make(duration, key, userObject, from, to, listener);
	}

	@Override
	public Action reverse2() {
		// Swaps from and to while keeping the duration, key, user object and listener.
		return make(duration, key, userObject, to, from, listener);
	}

	protected boolean initWithValues(float duration, final String key, Object userObject, float from, float to, TweenListener listener) {
		if (super.initWithDuration(duration)) {
			this.key = key;
			this.userObject = userObject;
			this.from = from;
			this.to = to;
			this.listener = listener;
			return true;
		}
		return false;
	}
}
