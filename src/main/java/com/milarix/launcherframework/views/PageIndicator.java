/*
 * Base for launcher page indicators: the constructor stores the scene and calls the subclass's
 * initIndicator. Static helpers pack the normal and selected dot bitmaps from the overlay
 * resources into the drawer packer, then read them back from the drawer atlas under the same keys.
 */
package com.milarix.launcherframework.views;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.TexturePacker;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.graphics.UIGraphics2D;

public abstract class PageIndicator extends
		com.milarix.uiengine.widgets.pagectrol.PageIndicator {

	protected LauncherScene scene;

	protected PageIndicator(LauncherScene scene) {
		this.scene = scene;
		// 设置非锚点
		ignoreAnchorPointForPosition(false);
		// initIndicator runs inside this constructor, before subclass field initializers, so it
		// can rely on scene but not on subclass fields.
		initIndicator();
	}

	/**
	 * Load page indicator icons.
	 */
	public static void loadPageIndicatorIcons() {
		String finalPackerFile = ResourceAtlases.getDrawerPackerName();

		TextureAtlasCache.packPixmap(finalPackerFile,
				"theme_dot_page_indicator_icon_normal",
				new TextureAtlasCache.PackCallback() {

					@Override
					public void onPack(TexturePacker packer) {
						Bitmap icon = ResourceManager
								.getInstance()
								.getOverlayBitmap(
										"theme_dot_page_indicator_icon_normal");
						// A missing overlay bitmap packs nothing under this key.
						if (icon != null) {
							Pixmap imagePixmap = UIGraphics2D.bitmapToPixmap(icon, true);
							packer.insert("theme_dot_page_indicator_icon_normal",
									imagePixmap);
							imagePixmap.dispose();
						}
					}
				});
		TextureAtlasCache.packPixmap(finalPackerFile,
				"theme_dot_page_indicator_icon_selected",
				new TextureAtlasCache.PackCallback() {

					@Override
					public void onPack(TexturePacker packer) {
						Bitmap icon = ResourceManager
								.getInstance()
								.getOverlayBitmap(
										"theme_dot_page_indicator_icon_selected");
						if (icon != null) {
							Pixmap imagePixmap = UIGraphics2D.bitmapToPixmap(icon, true);
							packer.insert("theme_dot_page_indicator_icon_selected",
									imagePixmap);
							imagePixmap.dispose();
							// The selected bitmap is recycled after its pixmap has been inserted
							// and disposed.
							icon.recycle();
						}
					}
				});
	}

	/**
	 * Get page indicator icons
	 */
	public static com.badlogic.gdx.graphics.g2d.TextureRegion[] getPageIndicatorFrames() {
		String finalAtlasFile = ResourceAtlases.getDrawerAtlasName();

		// Index 0 is the normal dot and index 1 the selected one; both are looked up by the keys
		// used when packing.
		com.badlogic.gdx.graphics.g2d.TextureRegion[] indicators = {
				TextureAtlasCache
						.getRegion(finalAtlasFile,
								"theme_dot_page_indicator_icon_normal"),
				TextureAtlasCache
						.getRegion(finalAtlasFile,
								"theme_dot_page_indicator_icon_selected") };
		return indicators;
	}

	protected abstract void initIndicator();
}
