/*
 * A singleton, created on first use, whose two textures load together on the first call to either
 * getter. The loaded flag makes this happen once even when a texture came back null, so a missing
 * file is not tried again.
 */
package com.milarix.launcherframework.dashbox;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcherframework.resources.TextureAtlasCache;

/**
 * Overlay textures shared by the dash icons: the mask shown over an icon while its app
 * downloads, and the front board shown over an idle stub. Each is loaded once from the assets;
 * a missing file gives null.
 */
public class DashIconResources {

	private static DashIconResources instance;

	private Texture maskTexture;
	private Texture frontTexture;
	private boolean loaded;

	public static synchronized DashIconResources getInstance() {
		if (instance == null) {
			instance = new DashIconResources();
		}
		return instance;
	}

	private void load() {
		if (!loaded) {
			maskTexture = TextureAtlasCache.loadPixmapFile("dashicon/dash_icon_mask.png");
			frontTexture = TextureAtlasCache.loadPixmapFile("dashicon/dash_icon_front.png");
			// Set even when both loads returned null, which is what stops further loading.
			loaded = true;
		}
	}

	public Texture getMaskTexture() {
		load();
		return maskTexture;
	}

	public Texture getFrontTexture() {
		load();
		return frontTexture;
	}
}
