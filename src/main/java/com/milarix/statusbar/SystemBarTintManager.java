/*
 * Sets the status bar colour of an activity's window from a colour resource, but only once tinting
 * has been enabled.
 */
package com.milarix.statusbar;

import android.app.Activity;
import android.view.Window;

/**
 * Colours the status bar of an activity whose window draws behind it.
 */
public class SystemBarTintManager {

	private final Window window;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		// Calls made before setStatusBarTintEnabled(true) change nothing and are not replayed
		// later.
		if (statusBarTintEnabled) {
			window.setStatusBarColor(window.getContext().getResources().getColor(res, null));
		}
	}
}
