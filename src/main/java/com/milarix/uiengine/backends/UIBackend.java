/*
 * Opens the soft keyboard when passed true and closes it when passed false.
 */
package com.milarix.uiengine.backends;

/**
 * The platform side of the engine (Gdx.app) that shows and hides the soft keyboard for a
 * TextField.
 */
public interface UIBackend {
	void setIMEKeyboardState(boolean isOpen);
}
