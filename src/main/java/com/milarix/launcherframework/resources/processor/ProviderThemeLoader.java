/*
 * Chooses AssetThemeLoader's source for each theme: when ThemeInfo.path is an existing directory,
 * entries are read as files under it; otherwise the parent's asset lookup is used. Every inherited
 * lookup therefore works for both kinds of theme. The context is kept so the built-in theme can be
 * rebuilt for fallbacks.
 */
package com.milarix.launcherframework.resources.processor;

import android.content.Context;
import android.graphics.Bitmap;

import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads themes that the launcher provides itself: unpacked into the folder named by
 * ThemeInfo.path, or, with no path, the built-in theme in the assets under ThemeInfo.prefix.
 * Laid out as the asset themes are.
 */
public class ProviderThemeLoader extends AssetThemeLoader {

	private final Context context;

	public ProviderThemeLoader(Context context) {
		this.context = context;
	}

	private static boolean inFolder(ThemeInfo theme) {
		// Checked on every open, so a folder deleted later sends reads back to the assets.
		return theme.path != null && theme.path.length() > 0 && new File(theme.path).isDirectory();
	}

	@Override
	protected InputStream open(ThemeInfo theme, String entry) {
		if (!inFolder(theme)) {
			return super.open(theme, entry);
		}
		try {
			return new FileInputStream(new File(theme.path, entry));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean hasResources(ThemeInfo theme) {
		return inFolder(theme) || super.hasResources(theme);
	}

	public Bitmap loadLocalBitmap(ThemeInfo theme, String name) {
		return loadBitmap(theme, name);
	}

	/** The icon from the built-in theme. */
	public Bitmap getFallbackBitmap(String name) {
		// The theme is built again from the launcher's own package name on each call.
		return loadBitmap(ThemeManager.createTheme(context.getPackageName()), name);
	}
}
