package com.milarix.lqwidget.search;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.widgets.textfactory.TextTextureFactory;
import com.milarix.uiengine.widgets.textlabels.TextField;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class MyUITextFieldTTF extends TextField {
	
	private static final TextLabel.TextDefinition sFontDefinition = new TextLabel.TextDefinition();
	
	public MyUITextFieldTTF(String placeholder, String fontName, float fontSize) {
		super(placeholder, fontName, fontSize);
	}

	/**
	 * Measures text by rendering it to a texture with the field's current font settings; a new
	 * texture is built on every call.
	 */
	public float getTextLength(String text) {
		TextLabel.TextDefinition texDef = sFontDefinition;
		prepareTextDefinition(texDef);
		Texture texture = ((TextTextureFactory)mTextFactory).createTexture(text, mFontName, mFontSize, 
				texDef.fillColor.p, texDef.fillColor.q, texDef.fillColor.r_2,
				TextTextureFactory.getAlignment(mHAlignment, mVAlignment),
				(int)mDimensions.width, (int)mDimensions.height,
				texDef.shadow.enabled, texDef.shadow.offsetX, -texDef.shadow.offsetY,
				texDef.shadow.opacity, texDef.shadow.blur,
				texDef.stroke.enabled,
				texDef.stroke.color.p, texDef.stroke.color.q, texDef.stroke.color.r_2, texDef.stroke.size);
		
		// The shared static definition is reset after use so the next caller starts from clean
		// settings.
		texDef.reset();
		return texture.a();
    }
}
