/*
 * apply returns nothing, so a filter must write its result into the pixmap it is given.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.base.UIObject;

/**
 * An image process that changes a pixmap's pixels in place, such as a blur. Reference counted, as a
 * RenderTexture holds the filter that it applies to its captured pixels.
 */
public abstract class ColorFilter extends UIObject {
	public abstract void apply(Pixmap pixmap);
}
