/*
 * Reads the screen's width and height in pixels from the context's resource display metrics.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;

public class DisplayUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
