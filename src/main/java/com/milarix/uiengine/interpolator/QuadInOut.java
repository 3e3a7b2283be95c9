/*
 * Quadratic ease-in-out made from two parabolas joined at t=0.5.
 */
package com.milarix.uiengine.interpolator;

public class QuadInOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		t = t * 2F;
		if (t < 1F){
			return 0.5F * t*t;
		}
		
		t = t - 1F;	
		// For t=0.75, t becomes 0.5, and −0.5·(0.5·(−1.5) − 1) = 0.875.
		return -0.5F * ((t)*(t-2F) - 1F);
	}
    
}
