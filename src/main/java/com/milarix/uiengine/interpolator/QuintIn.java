/*
 * Quintic ease-in, t⁵; t=0.5 gives 0.03125.
 */
package com.milarix.uiengine.interpolator;

public class QuintIn implements Interpolator {

	@Override
	public float interpolate(float t) {
		return t*t*t*t*t ;
	}

}
