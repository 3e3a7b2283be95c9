/*
 * Callback receiving a list of loaded wallpapers, with failures going through ErrorListener.
 */
package com.melrelix.livesdk.modules.wallpaper;

import com.melrelix.livesdk.commons.net.ErrorListener;

import java.util.List;

public interface WallpaperListCallback extends ErrorListener {

	void onWallpapersLoaded(List<Wallpaper> wallpapers);
}
