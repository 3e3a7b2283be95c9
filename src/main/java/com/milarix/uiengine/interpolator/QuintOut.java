/*
 * Quintic ease-out: 1 + (t−1)⁵.
 */
package com.milarix.uiengine.interpolator;

public class QuintOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		t = t - 1F;
		// t=0.5 gives −0.03125 + 1 = 0.96875.
		return t*t*t*t*t + 1F;
	}

}
