/*
 * Cosine ease-in-out: 0.5·(1 − cos(πt)), giving 0 at t=0 and 1 at t=1.
 */
package com.milarix.uiengine.interpolator;

public class CosineInOut implements Interpolator {

	@Override
	public float interpolate(float input) {
		double angle = Math.PI * input;
		float result = (float)Math.cos(angle);
		// t=0.25 gives −0.5·(0.7071 − 1) ≈ 0.146.
		return -0.5f * (result - 1);
	}

}
