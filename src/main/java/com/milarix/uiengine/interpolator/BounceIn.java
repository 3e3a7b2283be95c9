/*
 * Bounce-in easing, built as BounceOut mirrored in both time and value.
 */
package com.milarix.uiengine.interpolator;

public class BounceIn implements Interpolator {

	@Override
	public float interpolate(float t) {
		return bounceInValue(t);
	}

	static float bounceInValue(float t) {
		// At t=0 this is 1 − bounceOutValue(1), which is about 0.
		return 1f - BounceOut.bounceOutValue(1f - t);
	}

}
