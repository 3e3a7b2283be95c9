/*
 * Instant action that hides its target node on its single update, then defers to the base update;
 * copy makes a fresh pooled Hide.
 */
package com.milarix.uiengine.actions.instant;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.InstantAction;

/**
 * 隐藏Node
 *
 */
public class Hide extends InstantAction {

	/**
	 * 隐藏Node
	 * <p>重载参数</p>
	 * <ul>
	 * <li>无</li>
	 * </ul>
	 * @return Hide object
	 */
	public static Hide create() {
		return obtain(Hide.class);
	}

	@Override
	public void update(float time) {
		currentTarget.setVisible(false);

		super.update(time);
	}

	@Override
	public Action copy() {
		return Hide.create();
	}

	@Override
	public Action reverse2() {
		// Reversing a hide yields a show.
		return Show.create();
	}

}
