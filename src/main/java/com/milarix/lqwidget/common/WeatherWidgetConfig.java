/*
 * Mutable static layout values shared by all weather widget views. The views read them when built,
 * so a change affects views built afterwards, not those already on screen.
 */
package com.milarix.lqwidget.common;

/**
 * Layout values of the weather widget, read from its config xml by PluginMain before the views
 * are built; a value the xml lacks keeps the one here.
 */
public class WeatherWidgetConfig {
	public static float sModelWidth = 320;
	public static float sModelHeight = 320;
	/** Font size of the detail (back) face. */
	public static float sBackFontSize = 20;
	/** Font size of the current-weather (front) face. */
	public static float sFrontFontSize = 22;
	/** Font size of the temperature. */
	public static float sNumberFontSize = 48;
	/** Font size of the clock. */
	public static float sClockNumSize = 56;
	/** Gap between the clock part and the weather part. */
	public static float sCurrentViewGap = 10;
	/** Gap between the widget and the location selector in the full view. */
	public static float sFullViewContentGap = 40;
	/**
	 * Font size of both the date label and the city label in the clock part.
	 */
	public static float sLocationFontSize = 24;
	/** Height of a row in the location selector and the city list. */
	public static float sTabHeight = 60;
}
