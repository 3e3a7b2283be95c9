package com.milarix.uiengine.graphics.filter;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.graphics.ColorFilter;

/**
 * Applies a blur of the given radius to a pixmap in place through a native routine.
 */
public final class UIBlurColorFilter extends ColorFilter{

	private int radius;
	
	public UIBlurColorFilter(int radius) {
		this.radius = radius;
	}
    @Override
    public void apply(Pixmap pixmap) {
        nativeApplyBlurColorFilter(pixmap, radius);
    }   

	// The blur of the engine's native library, which this build lacks: a box blur of the given
	// radius, across the rows and then down the columns.
	private static void nativeApplyBlurColorFilter(Pixmap pixmap, int radius) {
		final int w = pixmap.getWidth(), h = pixmap.getHeight();
		final int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = pixmap.getPixel(x, y);
			}
		}
		blur(pixels, w, h, 1, w, radius);
		blur(pixels, h, w, w, 1, radius);
		final Pixmap.Blending blending = pixmap.getBlending();
		pixmap.setBlending(Pixmap.Blending.None);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixmap.drawPixel(x, y, pixels[y * w + x]);
			}
		}
		pixmap.setBlending(blending);
	}

	/** Averages each of the lines of length n (step apart, lines lineStep apart) over 2r+1 pixels. */
	private static void blur(int[] pixels, int n, int lines, int step, int lineStep, int r) {
		final int[] line = new int[n];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < n; i++) {
				line[i] = pixels[l * lineStep + i * step];
			}
			for (int i = 0; i < n; i++) {
				int from = Math.max(0, i - r), to = Math.min(n - 1, i + r), count = to - from + 1;
				int sr = 0, sg = 0, sb = 0, sa = 0;
				for (int j = from; j <= to; j++) {
					sr += line[j] >>> 24;
					sg += (line[j] >> 16) & 0xff;
					sb += (line[j] >> 8) & 0xff;
					sa += line[j] & 0xff;
				}
				pixels[l * lineStep + i * step] = (sr / count) << 24 | (sg / count) << 16 | (sb / count) << 8 | (sa / count);
			}
		}
	}
}
