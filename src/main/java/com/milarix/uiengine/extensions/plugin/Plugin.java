/*
 * Identifies a plug-in by id, name and major and minor version; onCreate takes untyped arguments
 * and returns the view as a plain Object.
 */
package com.milarix.uiengine.extensions.plugin;

/**
 * Main class of a plug-in widget: the launcher loads it by name and calls onCreate with the
 * widget's info, which returns the widget's view.
 */
public interface Plugin {

	int getPluginID();

	String getPluginName();

	int getMajorVersion();

	int getMinorVersion();

	Object onCreate(Object... params);

	void onDestroy();
}
