/*
 * createTexture calls renderTextBitmap, which makes a paint, lets splitLines break the text,
 * measures the lines, sizes a bitmap with margins for shadow and stroke, and draws each line
 * aligned inside it; the bitmap is then wrapped as a texture. Subclasses change the result by
 * overriding createPaint or splitLines. Color parts are floats from 0 to 1, scaled to 0 to 255.
 */
package com.milarix.uiengine.widgets.textfactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.graphics.BitmapTextureData;

/**
 * Renders text into a bitmap with Android's canvas, and from it a texture. An alignment packs the
 * horizontal alignment in the low four bits and the vertical one in the next four.
 */
public class TextFactory {

	public static final int HORIZONTAL_ALIGN_LEFT = 1;
	public static final int HORIZONTAL_ALIGN_RIGHT = 2;
	public static final int HORIZONTAL_ALIGN_CENTER = 3;
	public static final int VERTICAL_ALIGN_TOP = 1;
	public static final int VERTICAL_ALIGN_BOTTOM = 2;
	public static final int VERTICAL_ALIGN_CENTER = 3;

	/**
	 * Example: getAlignment(HORIZONTAL_ALIGN_CENTER, VERTICAL_ALIGN_BOTTOM) = (2 << 4) | 3 = 0x23.
	 * The masks drop any bits above the low four of each part.
	 */
	public static int getAlignment(int hAlignment, int vAlignment) {
		return ((vAlignment & 0x0F) << 4) | (hAlignment & 0x0F);
	}

	/** White text, no shadow or stroke. */
	public Texture createTexture(String text, String fontName, float fontSize, int alignment, int width, int height) {
		// Uses white text with no shadow; the white stroke color and size 0 go unused because
		// stroke is false.
		return createTexture(text, fontName, fontSize, 1, 1, 1, alignment, width, height,
				false, 0, 0, 0, 0, false, 1, 1, 1, 0);
	}

	public Texture createTexture(String text, String fontName, float fontSize, float colorR, float colorG,
			float colorB, int alignment, int width, int height, boolean shadow, float shadowOffsetX,
			float shadowOffsetY, float shadowBlur, float shadowOpacity, boolean stroke, float strokeR,
			float strokeG, float strokeB, float strokeSize) {
		Bitmap bitmap = renderTextBitmap(text, fontName, fontSize, colorR, colorG, colorB, alignment, width, height,
				shadow, shadowOffsetX, shadowOffsetY, shadowBlur, shadowOpacity, stroke, strokeR, strokeG, strokeB,
				strokeSize);
		return new Texture(new BitmapTextureData(bitmap));
	}

	protected Paint createPaint(String fontName, float textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(textSize);
		return paint;
	}

	/** The lines that are drawn; subclasses may shorten them to the width. */
	protected String[] splitLines(String text, Paint paint, int width) {
		// A null text becomes one empty line. The limit of -1 keeps trailing empty lines, so "a\n"
		// gives two lines and adds a line of height.
		return (text == null ? "" : text).split("\n", -1);
	}

	/**
	 * Draws the lines of the text; a width or height of 0 takes the text's own size. The shadow
	 * and stroke widen the bitmap so that they are not cut.
	 */
	public Bitmap renderTextBitmap(String text, String fontName, float textSize, float colorR, float colorG,
			float colorB, int alignment, int width, int height, boolean shadow, float shadowOffsetX,
			float shadowOffsetY, float shadowBlur, float shadowOpacity, boolean stroke, float strokeR,
			float strokeG, float strokeB, float strokeSize) {
		Paint paint = createPaint(fontName, textSize);
		paint.setColor(Color.argb(255, (int) (colorR * 255), (int) (colorG * 255), (int) (colorB * 255)));
		String[] lines = splitLines(text, paint, width);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// fm.top is negative, so bottom minus top spans the font's full extent and every line gets
		// the same height whatever its glyphs.
		int lineHeight = (int) Math.ceil(fm.bottom - fm.top);
		int textWidth = 0;
		for (String line : lines) {
			textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(line)));
		}
		int textHeight = lineHeight * lines.length;

		int marginX = 0;
		int marginY = 0;
		if (shadow) {
			// The shadow margin covers the offset in either direction plus the blur; for example,
			// offset 2 and blur 3 give 5 pixels on each side.
			marginX = (int) Math.ceil(Math.abs(shadowOffsetX) + shadowBlur);
			marginY = (int) Math.ceil(Math.abs(shadowOffsetY) + shadowBlur);
		}
		if (stroke) {
			// Stroke and shadow margins do not add up; the larger one wins, so a shadow margin of
			// 5 with a stroke of 2 stays 5.
			marginX = Math.max(marginX, (int) Math.ceil(strokeSize));
			marginY = Math.max(marginY, (int) Math.ceil(strokeSize));
		}
		// The margins apply to both sides. The floor of 1 keeps the size at least 1 when empty
		// text with a width of 0 would give 0.
		int bitmapWidth = Math.max(1, (width > 0 ? width : textWidth) + 2 * marginX);
		int bitmapHeight = Math.max(1, (height > 0 ? height : textHeight) + 2 * marginY);
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		int hAlign = alignment & 0x0F;
		int vAlign = (alignment >> 4) & 0x0F;
		// Top alignment, and any unknown vertical value, leave y at the top margin. Center splits
		// the free space: height 100, text 40 and no margins give y = 30. Text taller than the
		// height makes the offset negative, and the lines are then cut at the bitmap edge.
		int y = marginY;
		if (vAlign == VERTICAL_ALIGN_CENTER) {
			y += (bitmapHeight - 2 * marginY - textHeight) / 2;
		} else if (vAlign == VERTICAL_ALIGN_BOTTOM) {
			y += bitmapHeight - 2 * marginY - textHeight;
		}
		if (shadow) {
			// Android drops the shadow layer at radius 0, so at least 0.01 is used to keep a sharp
			// shadow; the shadow is black, with opacity scaled to alpha.
			paint.setShadowLayer(Math.max(shadowBlur, 0.01f), shadowOffsetX, shadowOffsetY,
					Color.argb((int) (shadowOpacity * 255), 0, 0, 0));
		}
		Paint strokePaint = null;
		if (stroke) {
			// A separate paint with the same font, so the stroke has no shadow and the fill keeps
			// its own.
			strokePaint = createPaint(fontName, textSize);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(strokeSize);
			strokePaint.setColor(Color.argb(255, (int) (strokeR * 255), (int) (strokeG * 255), (int) (strokeB * 255)));
		}
		for (String line : lines) {
			// Each line is placed by its own width, so center and right alignment work per line,
			// while left-aligned lines all start at marginX.
			float lineWidth = paint.measureText(line);
			float x = marginX;
			if (hAlign == HORIZONTAL_ALIGN_CENTER) {
				x += (bitmapWidth - 2 * marginX - lineWidth) / 2;
			} else if (hAlign == HORIZONTAL_ALIGN_RIGHT) {
				x += bitmapWidth - 2 * marginX - lineWidth;
			}
			// Subtracting the negative fm.top moves from the line's top down to its baseline.
			float baseline = y - fm.top;
			// The stroke is drawn first, so the fill painted over it covers the stroke's inner
			// half.
			if (strokePaint != null) {
				canvas.drawText(line, x, baseline, strokePaint);
			}
			canvas.drawText(line, x, baseline, paint);
			y += lineHeight;
		}
		return bitmap;
	}
}
