package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * ProxyAction is a wrapper for {@link IntervalAction}. It takes the duration
 * of the wrapped action and forwards start, stop and update calls to it.
 */
public class ProxyAction extends IntervalAction {

	/**
	 * Retained in initWithAction and released in dispose.
	 */
	protected IntervalAction innerAction;

	@Override
	public void dispose() {
		innerAction.release();
		super.dispose();
	}

	/**
	 * Drops the reference so the pooled wrapper does not keep the inner action reachable.
	 */
	@Override
	protected void returnToPool() {
		innerAction = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		innerAction.startWithTarget(target);
	}

	/**
	 * Inner stops first so its listeners run before the wrapper's.
	 */
	@Override
	public void stop() {
		innerAction.stop();
		super.stop();
	}

	@Override
	public void update(float time) {
		innerAction.update(time);
		super.update(time);
	}

	protected boolean initWithAction(final IntervalAction action) {
		if (action == null) {
			throw new UIException("Action must be non-nil.");
		}
		if (super.initWithDuration(action.getDuration())) {
			innerAction = action;
			innerAction.addRef();
			return true;
		}
		return false;
	}

}
