/*
 * Callback that gets a page of themes as arrays, with page numbers, and completion from
 * CompletionListener.
 */
package com.melrelix.livesdk.modules.theme;

import com.melrelix.livesdk.commons.net.CompletionListener;

import java.util.List;

public interface ThemePageCallback extends CompletionListener {
	void onThemePageLoaded(int page, int maxPage, List<Theme[]> themes);
}
