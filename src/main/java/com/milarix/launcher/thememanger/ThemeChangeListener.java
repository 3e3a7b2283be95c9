/*
 * A single no-argument callback, onVisible, for the page whose tab was selected.
 */
package com.milarix.launcher.thememanger;

/**
 * A page of the theme manager, told when its tab becomes the selected one.
 */
public interface ThemeChangeListener {

	void onVisible();
}
