/*
 * Quartic ease-out: 1 − (t−1)⁴.
 */
package com.milarix.uiengine.interpolator;

public class QuartOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		t = t - 1F;
		// t=0.5 gives −(0.0625 − 1) = 0.9375.
		return -(t*t*t*t - 1F);
	}

}
