package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.badlogic.gdx.Gdx;

/**
 * Draws a blurred glow and highlight around the opaque shape of a bitmap. Blur filters are shared
 * statics sized by screen density; for example, density 2 gives a 24 pixel large outer blur and
 * widths from 2 to 24.
 */
public class OutlineRenderer {
	private static boolean initialized;
	private static BlurMaskFilter outerBlurLarge;
	private static BlurMaskFilter outerBlurMedium;
	private static BlurMaskFilter outerBlurSmall;
	private static BlurMaskFilter outerBlurTiny;
	private static BlurMaskFilter innerBlurMedium;
	private static BlurMaskFilter innerBlurLarge;
	private static BlurMaskFilter innerBlurSmall;

	public static int minOutlineWidth;
	public static int maxOutlineWidth;

	private final Paint fillPaint = new Paint();
	private final Paint maskPaint = new Paint();
	private final Paint erasePaint = new Paint();

	public OutlineRenderer () {
		// Filters are built once per process by the first instance; later density changes are not
		// picked up.
		if (!initialized) {
			final float density = Gdx.graphics.getDensity();
			minOutlineWidth = (int)(1.0f * density);
			maxOutlineWidth = (int)(12.0f * density);
			outerBlurLarge = new BlurMaskFilter(12.0f * density, BlurMaskFilter.Blur.OUTER);
			outerBlurMedium = new BlurMaskFilter(6.0f * density, BlurMaskFilter.Blur.OUTER);
			outerBlurSmall = new BlurMaskFilter(2.0f * density, BlurMaskFilter.Blur.OUTER);
			outerBlurTiny = new BlurMaskFilter(1.0f * density, BlurMaskFilter.Blur.OUTER);
			innerBlurLarge = new BlurMaskFilter(6.0f * density, BlurMaskFilter.Blur.NORMAL);
			innerBlurMedium = new BlurMaskFilter(4.0f * density, BlurMaskFilter.Blur.NORMAL);
			innerBlurSmall = new BlurMaskFilter(2.0f * density, BlurMaskFilter.Blur.NORMAL);

			initialized = true;
		}

		fillPaint.setFilterBitmap(true);
		fillPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		maskPaint.setAntiAlias(true);

		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		erasePaint.setFilterBitmap(true);
		erasePaint.setAntiAlias(true);
	}

	/**
	 * Draw shadow on original bitmap, clearing low alpha pixels first
	 * @param srcDst input original bitmap
	 * @param srcDstCanvas canvas of original bitmap
	 * @param fillColor color of the inner and outer blur
	 * @param strokeColor color of the bright outline
	 * @param blurThickness 0, 1 or 2
	 */
	public void drawOutline (Bitmap srcDst, Canvas srcDstCanvas, int fillColor, int strokeColor, int blurThickness) {
		drawOutline(srcDst, srcDstCanvas, fillColor, strokeColor, true, blurThickness);
	}

	/**
	 * Draw shadow on original bitmap
	 * @param srcDst input original bitmap
	 * @param srcDstCanvas canvas of original bitmap
	 * @param fillColor color of the inner and outer blur
	 * @param strokeColor color of the bright outline
	 * @param clipAlpha if true, pixels with alpha below 0xbc are cleared first
	 * @param blurThickness 0, 1 or 2
	 */
	public void drawOutline (Bitmap srcDst, Canvas srcDstCanvas, int fillColor, int strokeColor, boolean clipAlpha,
		int blurThickness) {
		if (clipAlpha) {
			// 1. clear pixels with low alpha
			int[] pixels = new int[srcDst.getWidth() * srcDst.getHeight()];
			srcDst.getPixels(pixels, 0, srcDst.getWidth(), 0, 0, srcDst.getWidth(), srcDst.getHeight());
			for (int i = 0; i < pixels.length; i++) {
				// Alpha is the top byte of an ARGB int; anything below 0xbc (188 of 255) is
				// cleared so faint edges do not widen the outline.
				if ((pixels[i] >>> 0x18) < 0xbc) pixels[i] = 0;
			}
			srcDst.setPixels(pixels, 0, srcDst.getWidth(), 0, 0, srcDst.getWidth(), srcDst.getHeight());
		}

		// Creating shadow(light outline)
		// 2. get glyph shape
		final Bitmap fullGlyphShape = srcDst.extractAlpha();
		// 3. extract alpha with a blur filter for outer blur.
		final BlurMaskFilter outerBlurFilter;

		// Thickness 0 uses the medium, 1 the small, 2 the large outer blur; any other value throws
		// before any bitmap is changed beyond the alpha clip.
		switch (blurThickness) {
		case 0: // 	thick
			outerBlurFilter = outerBlurMedium;
			break;
		case 1: //	thin
			outerBlurFilter = outerBlurSmall;
			break;
		case 2: //	bold
			outerBlurFilter = outerBlurLarge;
			break;
		default:
			throw new RuntimeException("Invalid blur thickness");
		}
		// 4. create shadow outline
		maskPaint.setMaskFilter(outerBlurFilter);
		final int[] thickShadowOffset = new int[2];
		// The offset receives how far the blurred bitmap extends past the glyph's origin,
		// typically negative, and is used to place it back.
		final Bitmap thickShadow = fullGlyphShape.extractAlpha(maskPaint, thickShadowOffset);
		// extract alpha with a narrower outer blur for the highlight
		if (blurThickness == 2) {
			maskPaint.setMaskFilter(outerBlurSmall);
		} else {
			maskPaint.setMaskFilter(outerBlurTiny);
		}
		// create highlight outline
		final int[] highlightOffset = new int[2];
		final Bitmap highlight = fullGlyphShape.extractAlpha(maskPaint, highlightOffset);

		// 5. create inner blur
		srcDstCanvas.setBitmap(fullGlyphShape);
		// SRC_OUT inverts the glyph mask, so the inner blur below spreads from outside the shape
		// inward.
		srcDstCanvas.drawColor(0xff000000, PorterDuff.Mode.SRC_OUT);

		final BlurMaskFilter innerBlurFilter;
		switch (blurThickness) {
		case 0: // 	thick
			innerBlurFilter = innerBlurMedium;
			break;
		case 1: //	thin
			innerBlurFilter = innerBlurSmall;
			break;
		case 2: //	bold
			innerBlurFilter = innerBlurLarge;
			break;
		default:
			throw new RuntimeException("Invalid blur thickness");
		}

		maskPaint.setMaskFilter(innerBlurFilter);

		final int[] thickInnerShadowOffset = new int[2];
		final Bitmap thickInnerShadow = fullGlyphShape.extractAlpha(maskPaint, thickInnerShadowOffset);
		final Bitmap checkerBitmap = thickInnerShadow;
		srcDstCanvas.setBitmap(checkerBitmap);
		// Erasing the glyph mask and the strips left of and above the offset origin keeps only the
		// inner shadow inside the shape.
		srcDstCanvas.drawBitmap(fullGlyphShape, -thickInnerShadowOffset[0], -thickInnerShadowOffset[1], erasePaint);
		srcDstCanvas.drawRect(0, 0, -thickInnerShadowOffset[0], checkerBitmap.getHeight(), erasePaint);
		srcDstCanvas.drawRect(0, 0, checkerBitmap.getWidth(), -thickInnerShadowOffset[1], erasePaint);

		srcDstCanvas.setBitmap(srcDst);
		// The source bitmap is cleared; its contents are fully replaced by the three blurred
		// layers.
		srcDstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

		fillPaint.setColor(fillColor);
		srcDstCanvas.drawBitmap(checkerBitmap, thickInnerShadowOffset[0], thickInnerShadowOffset[1], fillPaint);
		srcDstCanvas.drawBitmap(thickShadow, thickShadowOffset[0], thickShadowOffset[1], fillPaint);
		fillPaint.setColor(strokeColor);
		srcDstCanvas.drawBitmap(highlight, highlightOffset[0], highlightOffset[1], fillPaint);

		// Detaching the bitmap can throw on some platform versions; the failure is ignored so the
		// temporary bitmaps are still recycled.
		try {
			srcDstCanvas.setBitmap(null);
		} catch (Exception e) {

		}
		highlight.recycle();
		thickShadow.recycle();
		// checkerBitmap is the same object as thickInnerShadow, so this recycles the inner shadow.
		checkerBitmap.recycle();
		fullGlyphShape.recycle();
	}

	/**
	 * Draw shadow on original bitmap
	 * use thin type as default
	 * @param srcDst input original bitmap
	 * @param srcDstCanvas canvas of original bitmap
	 * @param fillColor color of the inner and outer blur
	 * @param strokeColor color of the bright outline
	 */
	public void drawOutline (Bitmap srcDst, Canvas srcDstCanvas, int fillColor, int strokeColor) {
		drawOutline(srcDst, srcDstCanvas, fillColor, strokeColor, 1);
	}

}
