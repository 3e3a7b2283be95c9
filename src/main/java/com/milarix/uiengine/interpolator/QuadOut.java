/*
 * Quadratic ease-out, equal to 1 − (1−t)².
 */
package com.milarix.uiengine.interpolator;

public class QuadOut implements Interpolator {

	@Override
	public float interpolate(float t) {
		// t=0.5 gives −0.5·(−1.5) = 0.75.
		return -t * (t - 2) ;
	}
    
}
