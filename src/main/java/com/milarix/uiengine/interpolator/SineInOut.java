/*
 * Sine ease-in-out: cos((1+t)π)/2 + 0.5.
 */
package com.milarix.uiengine.interpolator;

public class SineInOut implements Interpolator {
		@Override
		public float interpolate(float t) {
			// t=0 gives cos π = −1, so 0; t=0.5 gives 0.5; t=1 gives 1.
			return (float) (Math.cos((1F + t) * Math.PI) / 2) + 0.5f;
		}
	}
