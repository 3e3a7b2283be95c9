/*
 * Elastic ease-out: 1 plus a sine wave that decays as 2^(−10t).
 */
package com.milarix.uiengine.interpolator;

public class ElasticOut extends ElasticBase {

	@Override
	public float interpolate(float t) {
		float a = amplitude;
		float p = period;
		float s;
		if (t == 0) return 0;
		if (t == 1) return 1;
		// The period is 0.3 when none was set; amplitude and phase follow the same rule as
		// ElasticIn.
		if (!hasPeriod) p = .3f;
		if (!hasAmplitude || a < 1) {
			a = 1;
			s = p / 4;
		} else
			s = (float)((p / (2 * Math.PI)) * (float)Math.asin(1 / a));
		return (a * (float)Math.pow(2f, -10f * t) * (float)Math.sin((t - s) * (2f * Math.PI) / p) + 1f);

	}

}
