/*
 * Instant action that makes its target node visible on its single update, then defers to the base
 * update; copy makes a fresh pooled Show.
 */
package com.milarix.uiengine.actions.instant;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.InstantAction;

/**
 * 显示Node
 */
public class Show extends InstantAction {

	/**
	 * 显示Node
	 * <p>
	 * 重载参数
	 * </p>
	 * <ul>
	 * <li>无</li>
	 * </ul>
	 * 
	 * @return Show object
	 */
	public static Show create() {
		return obtain(Show.class);
	}

	@Override
	public void update(float time) {
		currentTarget.setVisible(true);

		super.update(time);
	}

	@Override
	public Action copy() {
		return Show.create();
	}

	@Override
	public Action reverse2() {
		// Reversing a show yields a hide.
		return Hide.create();
	}

}
