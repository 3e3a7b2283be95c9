package com.milarix.uiengine.actions.base;

/**
 * Instant actions are immediate actions. They don't have a duration like the
 * IntervalAction actions.
 */
public class InstantAction extends Action {

	/**
	 * Completes in a single step, since the base isDone always returns true.
	 */
	@Override
	public void step(float dt) {
		update(1);
	}
}
