/*
 * Callback that gets one loaded Theme, with error reporting from ErrorListener.
 */
package com.melrelix.livesdk.modules.theme;

import com.melrelix.livesdk.commons.net.ErrorListener;

public interface ThemeCallback extends ErrorListener {
	void onThemeLoaded(Theme theme);
}
