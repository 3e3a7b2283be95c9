/*
 * Callback receiving a single loaded wallpaper, with errors reported through the inherited
 * ErrorListener.
 */
package com.melrelix.livesdk.modules.wallpaper;

import com.melrelix.livesdk.commons.net.ErrorListener;

public interface WallpaperCallback extends ErrorListener {

	void onWallpaperLoaded(Wallpaper wp);
}
