/*
 * A plain data holder filled field by field. The constructor sets only id and name; every other
 * field stays null, zero or false until the loader fills it.
 */
package com.milarix.launcher.lqwidget;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A plug-in widget as its widget.xml describes it (assets or sdcard), and the size its plug-in
 * gives its view.
 */
public class WidgetInfo {

	public int id;
	public String name;
	/** Folder name of the widget, under lqwidget/ in the assets or on the sdcard. */
	public String widgetName;
	/** Folder of the widget's files, ending with a separator. */
	public String resourceDir;
	public String atlasName;
	public String atlasPath;
	public String configFileName;
	public String pluginDir;
	public String pluginSrc;
	public String pluginMainClass;
	public String preview;
	public Bitmap icon;
	public boolean isSdcard;
	public int spanX;
	public int spanY;
	public int spanWidth;
	public int spanHeight;
	/** Model size that the plug-in sets for its view. */
	public int width;
	public int height;
	public ComponentName componentName;
	public Intent intent;

	public WidgetInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
