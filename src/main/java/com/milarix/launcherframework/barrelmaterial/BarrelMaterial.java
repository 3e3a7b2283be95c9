/*
 * Builds the backboard sprite on the first getNode call and returns the same instance after that.
 * The theme region and the fallback both use 8-pixel nine-patch insets on every side.
 */
package com.milarix.launcherframework.barrelmaterial;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.nodes.NinePatchSprite;

/**
 * The backboard that page transitions draw behind a turning page: the theme's "barrel_backboard"
 * nine-patch from barrel.atlas, or, when the theme has none, a plain white board that the
 * transition tints.
 */
public class BarrelMaterial {

	private static final int INSET = 8;

	private NinePatchSprite node;

	public NinePatchSprite getNode() {
		if (node == null) {
			TextureRegion region = TextureAtlasCache.getRegion("barrel.atlas", "barrel_backboard");
			if (region == null) {
				// A 17×17 board: an 8-pixel border on each side plus one centre pixel, which is
				// the part that stretches.
				Pixmap pixmap = new Pixmap(INSET * 2 + 1, INSET * 2 + 1, Pixmap.Format.RGBA8888);
				// White at half alpha, so a tint shows through.
				pixmap.setColor(1f, 1f, 1f, 0.5f);
				pixmap.fill();
				region = new TextureRegion(new Texture(pixmap));
				// The pixmap is freed once the texture holds its pixels; the texture stays alive
				// inside the region.
				pixmap.dispose();
			}
			node = new NinePatchSprite(region, INSET, INSET, INSET, INSET);
		}
		return node;
	}
}
