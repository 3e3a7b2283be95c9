/*
 * Sine ease-out: sin(tπ/2).
 */
package com.milarix.uiengine.interpolator;

public class SineOut implements Interpolator {

	@Override
	public float interpolate(float input) {
		// t=0.5 gives about 0.707.
		return (float) Math.sin(input * (Math.PI / 2));
	}

}
