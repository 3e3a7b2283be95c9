/*
 * Exponential ease-in: 2^(10(t−1)).
 */
package com.milarix.uiengine.interpolator;

public class ExpoIn implements Interpolator {

	@Override
	public float interpolate(float input) {
		// Zero is special-cased because 2^(−10) ≈ 0.000977, not 0.
		return (input != 0) ? (float)Math.pow(2, 10 * (input - 1)) : 0;
	}

}
