/*
 * Mutable static defaults for the search widget's size, font, colour and gaps; SearchPluginView
 * reads the size and gap when built.
 */
package com.milarix.lqwidget.search;

/**
 * Layout values of the search widget, read from its config xml by SearchPluginMain.
 */
public class SearchWidgetConfig {
	public static float sModelWidth = 480;
	public static float sModelHeight = 120;
	public static float sFontSize = 20;
	/** Hex colour of the box's text and hint. */
	public static String sFontColor = "ffffff";
	public static float sIconSize = 0;
	public static float sIconLineGap = 20;
}
