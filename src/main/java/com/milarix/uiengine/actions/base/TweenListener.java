/*
 * Called on every update with the current tween value, its key and the user object.
 */
package com.milarix.uiengine.actions.base;

/**
 * Receives the value of a TweenAction on every update.
 */
public interface TweenListener {
	public void updateTweenAction(float value, String key, Object userObject);
}
