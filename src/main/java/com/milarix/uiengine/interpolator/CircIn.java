/*
 * Circular ease-in along a quarter circle: 1 − √(1−t²).
 */
package com.milarix.uiengine.interpolator;

public class CircIn implements Interpolator {

	@Override
	public float interpolate(float t) {
		// t=0.5 gives 1 − √0.75 ≈ 0.134.
		return (float) -(Math.sqrt(1F - t * t) - 1F);
	}

}
