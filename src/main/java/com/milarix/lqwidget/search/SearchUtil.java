/*
 * Static helpers for the search widget. They load images from the search asset folder as linearly
 * filtered regions or as alpha-blended sprites sized for the current screen. They trim text to fit
 * a pixel width by dropping one trailing character per recursive call. They also scale lengths
 * from a 720 by 1280 design to the real screen.
 */
package com.milarix.lqwidget.search;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.nodes.Sprite;

public class SearchUtil {
	public static final String ASSET_SEARCH_PATH = "lqwidget/search/";
	
	public static final String TAG = "SearchEdit";
	
	public static final float BASE_WIDTH = 720;
	public static final float BASE_HEIGHT = 1280;
    
	public static TextureRegion getTextureRegionFromAsset(String name){
		TextureRegion textureRegion =  new  TextureRegion(TextureAtlasCache.loadPixmapFile(ASSET_SEARCH_PATH + name));
    	textureRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
    	return textureRegion;
    }
	
	public static Sprite getSpriteFromAsset(String name){
    	return getSprite(getTextureRegionFromAsset(name));
    }
    
    public static Sprite getSprite(TextureRegion textureRegion){
    	Sprite sprite = new Sprite(textureRegion);
    	return doSprite(sprite);
    }
    
    private static Sprite doSprite(Sprite sprite){
    	sprite.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    	// Both sides use the width ratio, so the sprite keeps its aspect; e.g. a 100 by 50 image
    	// on a 1080-wide screen becomes 150 by 75.
    	sprite.setSize(getScaleWidth(sprite.getWidth()), getScaleWidth(sprite.getHeight()));
    	return sprite;
    }
    
    //如果超过长度，减去最后那个字，重复调用
    public static void substring(MyUITextFieldTTF textFieldTTF,String text, float maxLength) {
    	// Each call measures the whole string again, so the cost grows with the number of
    	// characters removed; the result is written to the field rather than returned.
    	float txtLength = textFieldTTF.getTextLength(text);
    	if(txtLength > maxLength){
    		text = text.substring(0, text.length() - 1);
    		substring(textFieldTTF, text, maxLength);
    	}else{
    		textFieldTTF.setString(text);
    	}
    }
    
    public static boolean isOverLen(MyUITextFieldTTF textFieldTTF, String text, float maxLength){
    	float txtLength = textFieldTTF.getTextLength(text);
    	return txtLength > maxLength;
    }
    
    /**
     * Does the same trimming as substring, but returns the fitted string and leaves the field
     * untouched.
     */
    public static String substring2(MyUITextFieldTTF textFieldTTF,String text, float maxLength) {
    	float txtLength = textFieldTTF.getTextLength(text);
    	if(txtLength > maxLength){
    		text = text.substring(0, text.length() - 1);
    		text = substring2(textFieldTTF, text, maxLength);
    	}
    	return text;
    }
    
    public static float getScaleWidth(float width){
    	// Example: 360 design units on a 1080-pixel-wide screen give 360 / 720 * 1080 = 540.
    	return  width / BASE_WIDTH * Gdx.graphics.getWidth();
    }
    
    public static float getScaleHeight(float height){
    	return  height / BASE_HEIGHT * Gdx.graphics.getHeight();
    }
}
