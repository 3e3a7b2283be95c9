/*
 * A single callback, onActionSwipe, called when the menu button is pressed.
 */
package com.milarix.launcher.drawer;

/**
 * Told when the app bar's menu button is pressed.
 */
public interface DrawerMenuListener {

	void onActionSwipe();
}
