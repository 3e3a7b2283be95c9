/*
 * Callback for wallpaper offset changes, carrying both offsets and both page steps in one call.
 */
package com.milarix.launcherframework.wallpaper;

/**
 * Told by {@link WallpaperController} each time the wallpaper offsets change: the offsets in
 * pixels and the page steps.
 */
public interface WallpaperOffsetListener {
	void onWallpaperOffsetChanged(float offsetX, float offsetY, float stepX, float stepY);
}
