/*
 * Quartic ease-in, t⁴; t=0.5 gives 0.0625.
 */
package com.milarix.uiengine.interpolator;

public class QuartIn implements Interpolator {

	@Override
	public float interpolate(float t) {
		return t*t*t*t;
	}
	
}
