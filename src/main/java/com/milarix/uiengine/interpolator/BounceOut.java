/*
 * Bounce-out easing built from four parabolic arcs of equal curvature, each landing at a higher
 * level.
 */
package com.milarix.uiengine.interpolator;

public class BounceOut implements Interpolator {
	
	@Override
	public float interpolate(float t) {
		return bounceOutValue(t);
	}

	/**
	 * Each branch shifts t to the centre of its arc and adds that arc's peak; at t=1 the shift
	 * leaves 0.0454546, and 7.5625·0.002066 + 0.984375 ≈ 1.
	 */
	static float bounceOutValue(float t) {
		if (t < .36363636363636365d /* 1/2.75 */) {
			// The first arc reaches 1 exactly at t = 1/2.75, since 7.5625·(1/2.75)² = 1.
			return 7.5625f * t * t;
		}
		if (t < .7272727272727273d /* 2/2.75 */) {
			return 7.5625f * (t -= .54545456f) * t + .75f;
		}
		if (t < .9090909090909091d /* 2.5/2.75 */) {
			return 7.5625f * (t -= .8181818f) * t + .9375f;
		}
		return 7.5625f * (t -= .95454544f) * t + .984375f;
	}
}
