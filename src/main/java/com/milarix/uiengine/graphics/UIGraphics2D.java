package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.milarix.uiengine.utils.UIException;

/**
 *
 * UIGraphics2D provide some 2D graphics related functions 
 */

public final class UIGraphics2D {

	/**
	 * Convert bitmap to libgdx pixmap
	 * @param source
	 * @return the new pixmap, or null for an RGB_565 bitmap
	 */
	public static Pixmap bitmapToPixmap(Bitmap source) {
		return bitmapToPixmap(source, false);
	}

	/**
	 * Convert bitmap to libgdx pixmap with recycling bitmap
	 * @param source
	 * @param shouldRecycleBitmap
	 * @return the new pixmap, or null for an RGB_565 bitmap
	 */
	public static Pixmap bitmapToPixmap(Bitmap source, boolean shouldRecycleBitmap) {
		final Config config = source.getConfig();
		int format = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		
		if(config == Config.ARGB_8888) {
			format = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		} else if(config == Config.ALPHA_8) {
			format = Gdx2DPixmap.GDX2D_FORMAT_ALPHA;
		} else if(config == Config.RGB_565) {
			// RGB_565 bitmaps are not converted
			return null;
		} else if(config == Config.ARGB_4444) {
			format = Gdx2DPixmap.GDX2D_FORMAT_RGBA4444;
		} else {
			throw new UIException("Unsupport convert for bitmap format: " + config);
		}
		
		final Gdx2DPixmap pixmap = new Gdx2DPixmap(source.getWidth(), source.getHeight(), format);
		
		nativeBitmap2Pixmap(pixmap.h(), source);
		
		if(shouldRecycleBitmap) {
			source.recycle();
		}
	
		return new Pixmap(pixmap);
	}

	/**
	 * Convert a libgdx pixmap to bitmap
	 * @param source
	 * @param shouldDisposePixmap
	 * @return the new bitmap
	 */
	public static Bitmap pixmapToBitmap(Pixmap source, boolean shouldDisposePixmap) {
		final Format format = source.h();
		Bitmap dest = null;
		
		if(format == Format.RGBA8888 || format == Format.RGB888) {
			dest = Bitmap.createBitmap(source.b(), source.c()
					, Config.ARGB_8888);
		} else if(format == Format.RGBA4444) {
			dest = Bitmap.createBitmap(source.b(), source.c()
					, Config.ARGB_4444);
		} else if(format == Format.RGB565) {
			dest = Bitmap.createBitmap(source.b(), source.c()
					, Config.RGB_565);
		} else if(format == Format.Alpha) {
			dest = Bitmap.createBitmap(source.b(), source.c()
					, Config.ALPHA_8);
		} else {
			throw new UIException("Unsupport convert for pixmap format: " + format);
		}
		
		// The result of the native copy is not checked; the bitmap is returned either way.
		nativePixmap2Bitmap(dest, source.j().h());

		if(shouldDisposePixmap) {
			source.dispose();
		}
		
		return dest;
	}

	public static void premultiplyBitmap(Bitmap bitmap) {
		nativeConvertBitmapToPremultiplied(bitmap);
	}

	public static boolean flipPixmap(Pixmap pixmap) {
		return nativeFlipPixmap(pixmap.j().h());
	}

	public static float getInvisibleAreaPercent(Bitmap bitmap) {
		return nativeGetBitmapInvisibleAreaPrecent(bitmap);
	}
	
	private native static boolean nativePixmap2Bitmap(Bitmap bitmap, long pixmap);
	private native static boolean nativeBitmap2Pixmap(long pixmap, Bitmap bitmap);
	private native static void nativeConvertBitmapToPremultiplied(Bitmap bitmap);
	private native static boolean nativeFlipPixmap(long pixmap);
	private native static float nativeGetBitmapInvisibleAreaPrecent(Bitmap bitmap);
	
}
