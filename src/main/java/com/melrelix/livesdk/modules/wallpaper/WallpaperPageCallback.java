/*
 * Callback receiving one page of wallpapers grouped into arrays, plus the total page count and
 * current index.
 */
package com.melrelix.livesdk.modules.wallpaper;

import com.melrelix.livesdk.commons.net.CompletionListener;

import java.util.List;

public interface WallpaperPageCallback extends CompletionListener {

	void onWallpaperPageLoaded(int totalPageSize, int currentPageIndex, List<Wallpaper[]> wallpapers);
}
