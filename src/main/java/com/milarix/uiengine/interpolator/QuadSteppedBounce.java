/*
 * Four-arc bounce-out built from 8x² parabolas, with t first stretched by 1.1226.
 */
package com.milarix.uiengine.interpolator;

public class QuadSteppedBounce implements Interpolator {

	@Override
	public float interpolate(float t) {
		// The stretch places the last arc so that input 1 lands near its end: 1.1226 − 1.0435 =
		// 0.0791, and 8·0.0791² + 0.95 ≈ 1.
		t = t * 1.1226F;
		if (t < 0.3535F) return scaledSquare(t);
		else if (t < 0.7408F) return scaledSquare(t - 0.54719F) + 0.7F;
		else if (t < 0.9644F) return scaledSquare(t - 0.8526F) + 0.9F;
		else return scaledSquare(t - 1.0435F) + 0.95F;
	}

	/**
	 * Multiplies t² by 8; all four arcs share this curvature.
	 */
	private static float scaledSquare(float t) {
		return t * t * 8F;
	}
}
