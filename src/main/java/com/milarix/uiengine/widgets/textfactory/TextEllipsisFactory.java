/*
 * Runs the base line split first. Only when a positive width is given, it passes each line through
 * Android's end ellipsizing, using a TextPaint copy of the paint, so each drawn line fits the
 * width; a width of 0 leaves the lines whole.
 */
package com.milarix.uiengine.widgets.textfactory;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Text factory that ends each line wider than the given width with an ellipsis.
 */
public class TextEllipsisFactory extends TextFactory {

	@Override
	protected String[] splitLines(String text, Paint paint, int width) {
		String[] lines = super.splitLines(text, paint, width);
		if (width > 0) {
			TextPaint textPaint = new TextPaint(paint);
			for (int i = 0; i < lines.length; i++) {
				lines[i] = TextUtils.ellipsize(lines[i], textPaint, width, TextUtils.TruncateAt.END).toString();
			}
		}
		return lines;
	}
}
