/*
 * Cubic ease-in, t³; t=0.5 gives 0.125.
 */
package com.milarix.uiengine.interpolator;

public class CubicIn implements Interpolator {

	@Override
	public float interpolate(float t) {
		return t*t*t;
	}

}
