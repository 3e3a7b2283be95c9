/*
 * Power ease-out: 1 − (1−t)^(2·exponent), computed directly as a square when exponent is 1.
 */
package com.milarix.uiengine.interpolator;

public class PowerOut implements Interpolator {

	private float exponent = 1;
	
	@Override
	public float interpolate(float t) {
		if(exponent == 1){
			// t=0.5 gives 1 − 0.25 = 0.75.
			return 1 - (1 - t) * (1 - t);
		} else {
			return (float)(1 - Math.pow(1 - t, 2 * exponent));
		}
	}

}
