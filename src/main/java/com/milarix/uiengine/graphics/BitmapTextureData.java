/*
 * Wraps an Android Bitmap as libGDX custom texture data. It is always prepared, offers no Pixmap,
 * and on consumeCustomData uploads the bitmap to the bound target with GLUtils.texImage2D. Width
 * and height are read once in the constructor and stay 0 for a null bitmap. dispose recycles the
 * bitmap, after which an upload only logs an error.
 */
package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.utils.UIException;

public class BitmapTextureData implements TextureData, Disposable {
	private Bitmap bitmap;
	private int width;
	private int height;
	/**
	 * Only the two-argument constructor sets this; the one-argument form is always unmanaged.
	 */
	private boolean managed;
	private boolean useMipMaps;

	public BitmapTextureData (Bitmap bitmap) {
		this.bitmap = bitmap;
		this.managed = false;
		this.useMipMaps = false;

		if (bitmap != null) {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
		}
	}

	public BitmapTextureData (Bitmap bitmap, boolean managed) {
		this.bitmap = bitmap;
		this.managed = managed;
		this.useMipMaps = false;

		if (bitmap != null) {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean disposePixmap() {
		return false;
	}

	@Override
	public Pixmap consumePixmap() {
		throw new UIException("The type is not Pixmap");
	}

	@Override
	public Pixmap.Format getFormat() {
		return null;
	}

	@Override
	public boolean isPrepared() {
		return true;
	}

	@Override
	public TextureData.TextureDataType getType() {
		return TextureData.TextureDataType.Custom;
	}

	@Override
	public boolean useMipMaps() {
		return useMipMaps;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void prepare() {
	}

	@Override
	public boolean isManaged() {
		return managed;
	}

	@Override
	public void consumeCustomData(int target_) {
		// A null or recycled bitmap is not uploaded; the target gets no level-0 data and only an
		// error is logged.
		if(bitmap != null && !bitmap.isRecycled()) {
	    	// One-byte row alignment, so GL reads rows whose byte width is not a multiple of 4
	    	// without expecting padding.
	    	Gdx.gl20.glPixelStorei(3317, 1); // GL_UNPACK_ALIGNMENT
	    	GLUtils.texImage2D(target_, 0, bitmap, 0);
			if (useMipMaps) Gdx.gl20.glGenerateMipmap(target_);

		} else {
			Gdx.app.error("UIBitmapTextureData", "consumeCompressedData: bitmap has been recycled!");
		}
	}

	@Override
	public void dispose () {
		if (bitmap != null) {
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
}
