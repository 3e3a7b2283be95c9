/*
 * Identity curve: progress maps straight to output.
 */
package com.milarix.uiengine.interpolator;

public class Linear implements Interpolator {

	@Override
	public float interpolate(float input) {
		return input;
	}

}
