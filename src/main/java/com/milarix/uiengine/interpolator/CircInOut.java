/*
 * Circular ease-in-out made from two quarter circles joined at t=0.5.
 */
package com.milarix.uiengine.interpolator;

public class CircInOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		t = t * 2F;
		if (t < 1F){
			return -0.5F * ((float)Math.sqrt(1F - t * t) - 1F);
		}
		
		// For t=0.75, doubling gives 1.5, shifting gives −0.5, and the result is 0.5·(√0.75 + 1) ≈
		// 0.933.
		t = t - 2F;	
		return 0.5F * ((float)Math.sqrt(1F - t * t) + 1F) ;
	}

}
