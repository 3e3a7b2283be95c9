package com.milarix.uiengine.graphics.filter;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.graphics.ColorFilter;

/**
 * Applies a blur of the given radius to a pixmap in place through a native routine.
 */
public final class UIBlurColorFilter extends ColorFilter{

	private int radius;
	
	public UIBlurColorFilter(int radius) {
		this.radius = radius;
	}
    @Override
    public void apply(Pixmap pixmap) {
        nativeApplyBlurColorFilter(pixmap.j().h(), radius);
    }   

	private static native void nativeApplyBlurColorFilter(long ptr, int radius);
}
