/*
 * Power ease-in: t² while exponent is 1, otherwise t raised to power.
 */
package com.milarix.uiengine.interpolator;

/**
 * power(幂函数)方式，in，以power(默认为2)为指数
 * 值变化：慢-快
 */
public class PowerIn implements Interpolator {

	private float exponent = 1;
	private double power = 2;
	
	@Override
	public float interpolate(float t) {
		// t=0.5 gives 0.25 on the exponent-1 path.
		return exponent == 1 ? t * t :  (float)Math.pow(t, power);
	}

}
