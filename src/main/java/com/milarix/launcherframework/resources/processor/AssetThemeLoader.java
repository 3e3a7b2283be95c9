/*
 * Resolves theme resources through one overridable open(theme, entry), which joins the theme
 * prefix to an entry name. Subclasses change the source by overriding open and hasResources, while
 * the name rules and decoding here are shared. A missing entry, an IO failure or an image that
 * cannot be decoded all come back as null.
 */
package com.milarix.launcherframework.resources.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a theme kept in the launcher's assets under ThemeInfo.prefix. Icons sit in "icon/"
 * (with ThemeInfo.iconResolution for the current theme) and are named without extension;
 * other resources sit at the theme's root under their file names.
 */
public class AssetThemeLoader {

	/** The theme's entry, or null when it has none. */
	protected InputStream open(ThemeInfo theme, String entry) {
		try {
			return UIAndroidHelper.getContext().getAssets().open(theme.prefix + entry);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean hasResources(ThemeInfo theme) {
		try {
			// A trailing slash is trimmed before listing; for example, the prefix "themes/x/"
			// lists "themes/x". An empty or missing folder counts as having no resources.
			String folder = theme.prefix.endsWith("/") ? theme.prefix.substring(0, theme.prefix.length() - 1) : theme.prefix;
			String[] files = UIAndroidHelper.getContext().getAssets().list(folder);
			return files != null && files.length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	public InputStream openStream(ThemeInfo theme, String name) {
		return open(theme, name);
	}

	/** An icon of the theme, by name without extension; png is tried before jpg. */
	public Bitmap loadBitmap(ThemeInfo theme, String name) {
		return decodeFirst(theme, "icon/" + name);
	}

	/** An icon of the current theme, from its resolution folder first. */
	public Bitmap loadCurrentBitmap(ThemeInfo theme, String name) {
		Bitmap bitmap = null;
		if (theme.iconResolution != null && theme.iconResolution.length() > 0) {
			// The resolution is joined directly to the name, so it needs its own trailing
			// separator; for example, "hdpi/" gives icon/hdpi/name.png.
			bitmap = decodeFirst(theme, "icon/" + theme.iconResolution + name);
		}
		return bitmap != null ? bitmap : loadBitmap(theme, name);
	}

	/** A resource of the theme, by file name; a name without extension tries png, then jpg. */
	public Bitmap loadResourceBitmap(ThemeInfo theme, String resName) {
		Bitmap bitmap = decode(open(theme, resName));
		// The exact file name is tried first, then name.png and name.jpg, so "bg" resolves to
		// bg.png when there is no plain bg file.
		return bitmap != null ? bitmap : decodeFirst(theme, resName);
	}

	private Bitmap decodeFirst(ThemeInfo theme, String path) {
		Bitmap bitmap = decode(open(theme, path + ".png"));
		return bitmap != null ? bitmap : decode(open(theme, path + ".jpg"));
	}

	protected static Bitmap decode(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			// decodeStream gives null for data it cannot decode, which callers treat as a missing
			// entry; the stream is closed in either case.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
