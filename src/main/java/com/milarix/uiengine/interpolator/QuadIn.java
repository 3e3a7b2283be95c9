/*
 * Quadratic ease-in, t²; t=0.5 gives 0.25.
 */
package com.milarix.uiengine.interpolator;

public class QuadIn implements Interpolator {

	@Override
	public float interpolate(float t) {
		return t*t;
	}
	
}
