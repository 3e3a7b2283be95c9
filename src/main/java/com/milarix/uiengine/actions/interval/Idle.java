/*
 * Action whose step does nothing; copy and reverse both obtain a fresh pooled Idle.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;

/**
 * 不作任何动作
 */
public class Idle extends Action {

	@Override
	public void step(float dt) {
	}

	@Override
	public Action copy() {
		return obtain(Idle.class);
	}

	@Override
	public Action reverse2() {
		return obtain(Idle.class);
	}

}
