/*
 * Circular ease-out: √(1−(t−1)²).
 */
package com.milarix.uiengine.interpolator;

public class CircOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		t = t - 1F;
		// t=0.5 gives √0.75 ≈ 0.866.
		return (float) Math.sqrt(1F - t * t);
	}

}
