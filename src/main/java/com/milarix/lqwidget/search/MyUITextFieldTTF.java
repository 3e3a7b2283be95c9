/*
 * A text field that can measure how wide a string would be drawn with its current font, size,
 * alignment, shadow and stroke. It renders the string to a temporary texture and returns that
 * texture's width.
 */
package com.milarix.lqwidget.search;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.widgets.textfactory.TextFactory;
import com.milarix.uiengine.widgets.textlabels.TextField;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class MyUITextFieldTTF extends TextField {
	
	/**
	 * A single definition shared by every instance. It is filled by prepareTextDefinition for each
	 * measurement and reset afterwards.
	 */
	private static final TextLabel.TextDefinition sFontDefinition = new TextLabel.TextDefinition();
	
	public MyUITextFieldTTF(String placeholder, String fontName, float fontSize) {
		super(placeholder, fontName, fontSize);
	}

	public float getTextLength(String text) {
		TextLabel.TextDefinition texDef = sFontDefinition;
		prepareTextDefinition(texDef);
		// Builds a real texture just to read its width, so each call costs a full text render.
		// SearchEditTextView calls this for every character it adds while animating.
		Texture texture = ((TextFactory)mTextFactory).createTexture(text, mFontName, mFontSize, 
				texDef.fillColor.r, texDef.fillColor.g, texDef.fillColor.b,
				TextFactory.getAlignment(mHAlignment, mVAlignment),
				(int)mDimensions.x, (int)mDimensions.y,
				texDef.shadow.enabled, texDef.shadow.offsetX, -texDef.shadow.offsetY,
				texDef.shadow.opacity, texDef.shadow.blur,
				texDef.stroke.enabled,
				texDef.stroke.color.r, texDef.stroke.color.g, texDef.stroke.color.b, texDef.stroke.size);
		
		// Resets the shared definition so the next measurement starts from the reset state. The
		// texture is then disposed as soon as its width has been read.
		texDef.reset();
		float width = texture.getWidth();
		texture.dispose();
		return width;
    }
}
