/*
 * Every entry goes through create, which sets the key, wraps the thumbnail region in a
 * DrawerTabSelector and links that view back to the entry. The two builders differ only in where
 * the region comes from: a named region of a theme atlas, or the resource manager's default
 * wallpaper bitmap. The wallpaper bitmap is masked with "theme_menu_icon_mask" and uploaded as a
 * new texture. Either builder returns null when its source is missing.
 */
package com.milarix.launcher.display;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIGraphics2D;

/**
 * Builds the fixed entries of the wallpaper page, each with its thumbnail view.
 */
class WallpaperFactory {

	/** An entry drawn from a theme atlas region; the region name is its key. Null without the region. */
	static WallpaperInfo createFromAtlas(String atlas, String regionName) {
		TextureRegion region = ThemeResourceLoader.loadTexture(atlas, regionName);
		return region != null ? create(regionName, region) : null;
	}

	/** The theme's default wallpaper, masked to the thumbnail size. Null when the theme has none. */
	static WallpaperInfo createDefault(int maskWidth, int maskHeight) {
		Bitmap wallpaper;
		try {
			// An exception from the resource manager is treated the same as having no wallpaper.
			wallpaper = ResourceManager.getInstance().getDefaultWallpaper();
		} catch (Exception e) {
			return null;
		}
		if (wallpaper == null) {
			return null;
		}
		Bitmap masked = IconRenderer.createMaskedBitmap(UIAndroidHelper.getContext(), "theme_menu_icon_mask",
				wallpaper, maskWidth, maskHeight);
		// A failed mask and a failed conversion both end in the null return below.
		Pixmap pixmap = masked != null ? UIGraphics2D.bitmapToPixmap(masked, true) : null;
		if (pixmap == null) {
			return null;
		}
		Texture texture = new Texture(pixmap);
		// The pixmap can be disposed once the Texture holds its pixels; the texture itself stays
		// alive inside the region and is not disposed here.
		pixmap.dispose();
		// The fixed key makes any two default entries equal, because WallpaperInfo compares keys
		// only.
		return create("wallpaper_default", new TextureRegion(texture));
	}

	private static WallpaperInfo create(String key, TextureRegion region) {
		WallpaperInfo info = new WallpaperInfo();
		info.key = key;
		info.view = new DrawerTabSelector(region);
		// The thumbnail view keeps a link back to its entry, so a tap on the view can lead to the
		// entry.
		info.view.setItemInfo(info);
		return info;
	}
}
