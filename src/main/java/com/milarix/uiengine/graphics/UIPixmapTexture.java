/*
 * PixmapTextureData that reports itself managed and passes false for disposing its Pixmap, so the
 * Pixmap stays available for reloads.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class UIPixmapTexture extends PixmapTextureData {

	public UIPixmapTexture(Pixmap pixmap){
		this(pixmap, null, false);
	}

	public UIPixmapTexture(Pixmap pixmap, Pixmap.Format format, boolean useMipMaps){
		super(pixmap, format, useMipMaps, false);
	}

	@Override
	public boolean isManaged() {
		return true;
	}
}
