/*
 * Callback that gets a loaded list of themes, with error reporting from ErrorListener.
 */
package com.melrelix.livesdk.modules.theme;

import com.melrelix.livesdk.commons.net.ErrorListener;

import java.util.List;

public interface ThemeListCallback extends ErrorListener {
	void onThemeListLoaded(List<Theme> themeList);
}
