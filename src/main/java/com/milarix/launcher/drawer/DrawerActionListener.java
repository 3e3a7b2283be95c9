/*
 * A start and end callback pair for the drawer's edit mode.
 */
package com.milarix.launcher.drawer;

/**
 * Told when the app bar's edit button starts the drawer's edit mode and when it is left.
 */
public interface DrawerActionListener {

	void onEditStart();

	void onEditEnd();
}
