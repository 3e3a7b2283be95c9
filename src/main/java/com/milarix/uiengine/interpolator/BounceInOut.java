/*
 * Bounce-in-out easing: BounceIn squeezed into the first half and BounceOut into the second.
 */
package com.milarix.uiengine.interpolator;

public class BounceInOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		return bounceInOutValue(t);
	}

	static float bounceInOutValue(float t) {
		if (t < 0.5f) return BounceIn.bounceInValue(t * 2f) * 0.5f;
		// At t=0.5 this is bounceOutValue(0)·0.5 + 0.5 = 0.5, so it meets the first half.
		return BounceOut.bounceOutValue(t * 2f - 1) * 0.5f + 0.5f;
	}
}
