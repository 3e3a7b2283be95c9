/*
 * Hidden EditText that only receives IME input and is never drawn. On Back it hands focus back to
 * the libgdx view.
 */
package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

public class UIAndroidEditText extends EditText {

	public UIAndroidEditText(Context context) {
		super(context);
	}
	
	public UIAndroidEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UIAndroidEditText(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// the EditText is only used for input, it is never drawn
	@Override
	public void draw( Canvas canvas){
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyevent)
    {
		// The superclass still sees every key, but the method returns true whatever super
		// returned, so every key-down counts as handled.
		super.onKeyDown( keycode, keyevent);
		// Back moves focus from the EditText to the GL view that libgdx renders into.
		if( KeyEvent.KEYCODE_BACK == keycode){
			((AndroidGraphics) Gdx.graphics).getView().requestFocus();
		}
		
	    return true;
    }
}
