package com.milarix.launcher.drawer;

/**
 * Told when the app bar's search (the drawer's hide mode, which filters the apps) opens, is
 * cleared and is left.
 */
public interface SearchListener {

	void onHideStart();

	void onHideEnd();

	void clearSearch();
}
