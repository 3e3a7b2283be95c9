/*
 * Compares the running SDK level with KITKAT (19): true on 19 and above, false below.
 */
package com.milarix.launcher.thememanger;

import android.os.Build;

/**
 * Window settings shared by the theme screens.
 */
class WindowHelper {

	/** Whether the status bar is drawn over the window (translucent status, API 19 on). */
	static boolean needsTopPadding() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
