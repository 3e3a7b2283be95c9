/*
 * Back-out easing curve that overshoots 1 and then settles back to it.
 */
package com.milarix.uiengine.interpolator;

/**
 * back(回推)方式，out，张力tension(默认为1.70158)越过目标量，然后反向回到目标
 * 值变化：快-慢
 */
public class BackOut extends BackBase {

	@Override
	public float interpolate(float t) {
		float s = tension;
		// With the default tension, t=0.5 becomes −0.5, and 0.25·0.35079 + 1 ≈ 1.088.
		return ((t = t - 1) * t * ((s + 1) * t + s) + 1);
	}

}
