/*
 * Back-in-out easing curve that dips below 0 in the first half and overshoots 1 in the second.
 */
package com.milarix.uiengine.interpolator;

public class BackInOut extends BackBase {
	
	@Override
	public float interpolate(float t) {
		// Works on a local copy, so the *= below never changes the tension field between calls.
		float s = tension;
		if ((t *= 2) < 1) return 0.5f * (t * t * (((s *= (1.525f)) + 1) * t - s));
		return 0.5f * ((t -= 2) * t * (((s *= (1.525f)) + 1) * t + s) + 2);
	}

}
