/*
 * Points AssetThemeLoader's lookups at a zip file: each open reads one entry through
 * ThemeZipUtils, which opens and closes the zip on every call.
 */
package com.milarix.launcherframework.resources.processor;

import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Loads a theme zip named by ThemeInfo.path, laid out as the asset themes are.
 */
public class ThemeZipLoader extends AssetThemeLoader {

	@Override
	protected InputStream open(ThemeInfo theme, String entry) {
		try {
			// Any IO error, including a zip that cannot be read, becomes null, just like a missing
			// entry.
			return ThemeZipUtils.openEntry(theme.path, entry);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean hasResources(ThemeInfo theme) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(theme.path);
			// A zip that opens but holds no entries counts as having no resources.
			return zip.size() > 0;
		} catch (IOException e) {
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
