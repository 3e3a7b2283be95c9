/*
 * A process-wide singleton, created on first use. Every method is synchronized, so loader threads
 * and the UI thread can share it. Entries are only added or replaced, never removed or recycled
 * here.
 */
package com.milarix.launcher.thememanger;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Theme preview bitmaps, shared by the theme screens and keyed by path.
 */
public class ThemeBitmapCache {

	private static ThemeBitmapCache instance;

	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized ThemeBitmapCache getInstance() {
		if (instance == null) {
			instance = new ThemeBitmapCache();
		}
		return instance;
	}

	public synchronized Bitmap get(String path) {
		return bitmaps.get(path);
	}

	/** Stores the bitmap; an entry already there is kept unless replace is set. */
	public synchronized void put(String path, Bitmap bitmap, boolean replace) {
		// A null path or bitmap is ignored, so get returns null only for paths with nothing
		// stored.
		if (path == null || bitmap == null) {
			return;
		}
		// With replace false, the first bitmap stored for a path wins.
		if (replace || !bitmaps.containsKey(path)) {
			bitmaps.put(path, bitmap);
		}
	}
}
