/*
 * Equality and hashing use the key alone, so the online and external flags and the wallpaper don't
 * count. An entry with a null key equals nothing, not even itself, and hashes to 0. release
 * disposes the thumbnail and clears the field, so a second call does nothing.
 */
package com.milarix.launcher.display;

import com.android.launcher.sdk10.PendingItemInfo;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

/**
 * One entry of the wallpaper page: an entrance (system picker, online store), the theme default,
 * a local or external file, or an online wallpaper. Entries are equal when their keys are.
 */
public class WallpaperInfo extends PendingItemInfo {

	/** Entrance or resource name, file path, or online wallpaper id. */
	public String key;
	public boolean online;
	public boolean external;
	public Wallpaper wallpaper;
	public DrawerTabSelector view;

	/** Frees the thumbnail node. */
	public void release() {
		if (view != null) {
			// The view is cleared after it is disposed, so later code sees null rather than a
			// disposed node.
			view.dispose();
			view = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WallpaperInfo && key != null && key.equals(((WallpaperInfo) o).key);
	}

	@Override
	public int hashCode() {
		return key != null ? key.hashCode() : 0;
	}
}
