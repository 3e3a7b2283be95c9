/*
 * Sine ease-in: 1 − cos(tπ/2).
 */
package com.milarix.uiengine.interpolator;

public class SineIn implements Interpolator {

	@Override
	public float interpolate(float input) {
		// t=0.5 gives 1 − 0.7071 ≈ 0.293.
		return (float) -Math.cos(input * (Math.PI / 2)) + 1.0f;
	}

}
