/*
 * Elastic ease-in-out: a growing oscillation in the first half, then a decaying one around 1 in
 * the second.
 */
package com.milarix.uiengine.interpolator;

public class ElasticInOut extends ElasticBase {

	@Override
	public float interpolate(float t) {
		float a = amplitude;
		float p = period;
		float s;
		if (t == 0) return 0;
		// t is doubled here, so input 1 becomes 2 and returns exactly 1.
		if ((t *= 2) == 2) return 1;
		if (!hasPeriod) p = .45000002f;
		// Same amplitude and phase rule as ElasticIn; the fields inherited from ElasticBase stay
		// unchanged because local copies are used.
		if (!hasAmplitude || a < 1) {
			a = 1;
			s = p / 4;
		} else
			s = (float)((p / (2 * Math.PI)) * (float)Math.asin(1 / a));
		// In both halves t−1 is taken, giving a value in [−1,0) before the midpoint and [0,1)
		// after it.
		if (t < 1) return -.5f * (a * (float)Math.pow(2, 10 * (t -= 1)) * (float)Math.sin((t - s) * (2 * Math.PI) / p));
		return (float)(a * (float)Math.pow(2, -10 * (t -= 1)) * (float)Math.sin((t - s) * (2 * Math.PI) / p) * .5f + 1);
	}

}
