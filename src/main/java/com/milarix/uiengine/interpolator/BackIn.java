/*
 * Back-in easing curve that first dips below 0 and then rises to 1.
 */
package com.milarix.uiengine.interpolator;

/**
 * back(回推)方式，in，张力tension(默认为1.70158)在负方向上超过目标量，然后向相反方向运动
 * 值变化：慢-快
 */
public class BackIn extends BackBase {

	@Override
	public float interpolate(float t) {
		// t²·((s+1)t − s); with the default tension, t=0.5 gives 0.25·(1.35079 − 1.70158) ≈
		// −0.088.
		return t * t * ((tension + 1) * t - tension);
	}

}
