/*
 * Elastic ease-in: an oscillation whose amplitude grows as 2^(10(t−1)) toward the end.
 */
package com.milarix.uiengine.interpolator;

public class ElasticIn extends ElasticBase {

	@Override
	public float interpolate(float input) {
		float a = amplitude;
		float p = period;
		// Returning exact endpoints means the sine term never leaves a small offset at 0 or 1.
		if (input == 0) return 0;
		if ((input /= 1) == 1) return 1;
		if (!hasPeriod) p = .3f;
		float s;
		// Without an amplitude, or with one below 1, the amplitude becomes 1 and the phase is a
		// quarter period; otherwise the phase comes from asin(1/a).
		if (!hasAmplitude || a < 1) {
			s = p / 4;
			a = 1;
		} else {
			s = (float)((p / (2 * Math.PI)) * (float)Math.asin(1 / a));
		}
		return -(a * (float)Math.pow(2, 10 * (input -= 1)) * (float)Math.sin((input - s) * (2 * Math.PI) / p));
	}
}
