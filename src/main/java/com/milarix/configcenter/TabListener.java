/*
 * A one-method callback that gets the tag of the drawer tab now shown.
 */
package com.milarix.configcenter;

/**
 * Told which drawer tab ("APPS" or "WIDGETS") the app list now shows.
 */
public interface TabListener {

	void onTabChanged(String currentTabTag);
}
