/*
 * Runs over a duration. step adds up elapsed time and passes the elapsed fraction, clamped to
 * 0..1, to update, and isDone reports when that time reaches the duration.
 */
package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.nodes.Node;

public class IntervalAction extends Action {

	protected float elapsed;

	protected boolean firstTick;

	public final float getElapsed() {
		return elapsed;
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		elapsed = 0.0f;
		firstTick = true;
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	@Override
	public void step(float dt) {
		if (firstTick) {
			firstTick = false;
			elapsed = 0;
		} else {
			elapsed += dt;
		}
		update(Math.max(0,
				Math.min(1, elapsed / duration)
		));
	}

	protected boolean initWithDuration(float duration) {
		this.duration = duration;

		// prevent division by 0
		if (this.duration == 0) {
			// With zero duration, the first step reports 0 and is not done yet. The next step's
			// ratio clamps to 1 and the action ends.
			this.duration = Float.MIN_VALUE;
		}

		elapsed = 0;
		firstTick = true;
		return true;
	}
}
