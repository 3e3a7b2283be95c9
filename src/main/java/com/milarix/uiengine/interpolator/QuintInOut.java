/*
 * Quintic ease-in-out made from two quintic halves joined at t=0.5.
 */
package com.milarix.uiengine.interpolator;

public class QuintInOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		t = t * 2F;
		if (t < 1F){
			return 0.5F * t * t * t * t * t;
		}
		
		t = t - 2F;	
		// For t=0.75, t becomes −0.5, and 0.5·(−0.03125 + 2) = 0.984375.
		return 0.5F * (t*t*t*t*t + 2F);
	}

}
