/*
 * Converts between Android Bitmaps and libGDX Pixmaps and offers pixel helpers: premultiply,
 * vertical flip, and the share of fully transparent pixels. Each works in Java by copying pixels
 * through int arrays. Bitmap ints are ARGB and pixmap ints are RGBA, so the conversions rotate
 * each int by 8 bits. Unsupported formats are rejected with UIException.
 */
package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.milarix.uiengine.utils.UIException;

import java.nio.ByteBuffer;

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
		
		// Pixels are copied before the optional recycle, which would otherwise leave nothing to
		// read.
		nativeBitmap2Pixmap(pixmap, source);
		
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
		final Format format = source.getFormat();
		Bitmap dest = null;
		
		if(format == Format.RGBA8888 || format == Format.RGB888) {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight()
					, Config.ARGB_8888);
		} else if(format == Format.RGBA4444) {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight()
					, Config.ARGB_4444);
		} else if(format == Format.RGB565) {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight()
					, Config.RGB_565);
		} else if(format == Format.Alpha) {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight()
					, Config.ALPHA_8);
		} else {
			throw new UIException("Unsupport convert for pixmap format: " + format);
		}
		
		nativePixmap2Bitmap(dest, source);

		if(shouldDisposePixmap) {
			source.dispose();
		}
		
		return dest;
	}

	public static void premultiplyBitmap(Bitmap bitmap) {
		nativeConvertBitmapToPremultiplied(bitmap);
	}

	public static boolean flipPixmap(Pixmap pixmap) {
		return nativeFlipPixmap(pixmap);
	}

	public static float getInvisibleAreaPercent(Bitmap bitmap) {
		return nativeGetBitmapInvisibleAreaPrecent(bitmap);
	}
	
	// The pixel work of the engine's native library, which this build lacks, done on the pixels.

	private static boolean nativePixmap2Bitmap(Bitmap bitmap, Pixmap pixmap) {
		final int w = pixmap.getWidth(), h = pixmap.getHeight();
		final int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				final int rgba = pixmap.getPixel(x, y);
				// Converts RGBA to ARGB by rotating right 8 bits: 0x11223344 (R 11, G 22, B 33, A
				// 44) becomes 0x44112233.
				argb[y * w + x] = (rgba >>> 8) | (rgba << 24);
			}
		}
		bitmap.setPixels(argb, 0, w, 0, 0, w, h);
		return true;
	}

	private static boolean nativeBitmap2Pixmap(Gdx2DPixmap pixmap, Bitmap bitmap) {
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		final int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		// Blending is off so setPixel stores each value as given instead of mixing it with the
		// fresh pixmap's contents.
		pixmap.setBlend(Gdx2DPixmap.GDX2D_BLEND_NONE);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				final int c = argb[y * w + x];
				// Converts ARGB to RGBA by rotating left 8 bits: 0x44112233 becomes 0x11223344.
				pixmap.setPixel(x, y, (c << 8) | (c >>> 24));
			}
		}
		return true;
	}

	private static void nativeConvertBitmapToPremultiplied(Bitmap bitmap) {
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		final int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		for (int i = 0; i < argb.length; i++) {
			final int c = argb[i], a = c >>> 24;
			// Alpha is kept and each color channel is scaled by alpha/255 with integer division,
			// which rounds down. For example, red 255 with alpha 128 gives 255*128/255 = 128.
			argb[i] = (a << 24) | ((((c >> 16) & 0xff) * a / 255) << 16) | ((((c >> 8) & 0xff) * a / 255) << 8)
					| ((c & 0xff) * a / 255);
		}
		// Marks the bitmap non-premultiplied so setPixels stores the already scaled values as
		// given instead of converting them again.
		bitmap.setPremultiplied(false);
		bitmap.setPixels(argb, 0, w, 0, 0, w, h);
	}

	private static boolean nativeFlipPixmap(Pixmap pixmap) {
		final ByteBuffer pixels = pixmap.getPixels();
		final int h = pixmap.getHeight();
		// Row byte length is capacity divided by height. For example, a 100x10 RGBA8888 pixmap
		// holds 4000 bytes in 400-byte rows.
		final int row = pixels.capacity() / h;
		final byte[] top = new byte[row], bottom = new byte[row];
		// Swaps row y with row h-1-y over the top half; when h is odd, the middle row stays put.
		// Both rows are read before either is written.
		for (int y = 0; y < h / 2; y++) {
			pixels.position(y * row);
			pixels.get(top);
			pixels.position((h - 1 - y) * row);
			pixels.get(bottom);
			pixels.position((h - 1 - y) * row);
			pixels.put(top);
			pixels.position(y * row);
			pixels.put(bottom);
		}
		pixels.position(0);
		return true;
	}

	private static float nativeGetBitmapInvisibleAreaPrecent(Bitmap bitmap) {
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		final int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		int invisible = 0;
		for (int c : argb) {
			if ((c >>> 24) == 0) {
				invisible++;
			}
		}
		// Returns a fraction from 0 to 1, not a percentage: 25 transparent pixels out of 100 gives
		// 0.25. An empty bitmap returns 0 instead of dividing by zero.
		return argb.length == 0 ? 0 : invisible / (float) argb.length;
	}
	
}
