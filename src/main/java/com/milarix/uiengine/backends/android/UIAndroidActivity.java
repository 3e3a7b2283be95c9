/*
 * Activity built on libgdx's AndroidApplication that owns the soft-keyboard plumbing for the GL
 * scene. onCreate creates the text-input wrapper and the IME handler and registers itself with
 * UIAndroidHelper. addEditText attaches the hidden EditText, and setIMEKeyboardState posts open or
 * close messages that the handler carries out using that EditText and the wrapper. Calls must come
 * in that order: before onCreate the handler is null, and until addEditText runs the handler has
 * no EditText and does nothing.
 */
package com.milarix.uiengine.backends.android;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.milarix.uiengine.backends.UIBackend;
import com.milarix.uiengine.utils.ImeDispatcher;

/**
 * Android Activity<br>
 * [功能说明] 继承AndroidApplication,用来初始化GLSurfaceView<br>
 */
public class UIAndroidActivity extends AndroidApplication implements UIBackend{

	protected UIAndroidEditText mAndroidEditText;
	protected UIAndroidTextInputWraper mAndroidTextInputWraper;
	protected UIAndroidIMEHandler mAndroidIMEHandler;
	
	public UIAndroidEditText getEditText(){
		return mAndroidEditText;
	}
	
	public UIAndroidTextInputWraper getTextInputWraper(){
		return mAndroidTextInputWraper;
	}
	
	public UIAndroidIMEHandler getIMEHandler(){
		return mAndroidIMEHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Both objects hold the activity only weakly; setIMEKeyboardState dereferences the
		// handler, so it may only be called after this point.
		mAndroidTextInputWraper = new UIAndroidTextInputWraper(this);
		mAndroidIMEHandler = new UIAndroidIMEHandler(this);
		
		// Only the activity context is registered here; UIAndroidHelper.getContext needs a
		// separate initWithApplicationContext call.
		UIAndroidHelper.initWithContext(this);
	}

	@Override
	public void setIMEKeyboardState( boolean isOpen){
		Message msg = new Message();
		
		if( isOpen){
			msg.what = UIAndroidIMEHandler.HANDLER_OPEN_IME_KEYBOARD;
			
			// The current text from ImeDispatcher travels as msg.obj; the handler casts it to
			// String and seeds the EditText with it.
			msg.obj = ImeDispatcher.getInstance().queryContentText();
		}else{
			msg.what = UIAndroidIMEHandler.HANDLER_CLOSE_IME_KEYBOARD;
		}
		// The no-argument Handler constructor binds the handler to the looper of the thread that
		// ran onCreate, so the keyboard work runs there and not on the caller's thread.
		mAndroidIMEHandler.sendMessage(msg);
	}
	
	/**
	 * initialize glSurfaceView
	 * @param listener
	 */
	public View initializeGLSurfaceViewForLauncher(ApplicationListener listener){
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		
		// 8 bits for each of R, G, B and A, 24-bit depth and 2 multisample samples; the alpha bits
		// back the transparent surface format set below.
		config.r = 8;config.g = 8;config.b = 8;config.a = 8;config.depth = 24;
		config.numSamples = 2;
		
		config.useAccelerometer = false;
        config.useCompass = false;
        
        View gameView = initializeForView(listener,config);// AndroidApplication.initializeForView
		
        // The cast relies on initializeForView returning a GLSurfaceView.
        GLSurfaceView glSurfaceView = (GLSurfaceView)gameView;
        glSurfaceView.setZOrderOnTop(true);// Lancher的GLSurfaceView创建为z-order on top glSurfaceView
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);// set format类型，支持Alpha
        
        return gameView;
	}
	
	/**
	 * create EditText
	 * @param vg	the view group for edittext to add
	 */
	public void addEditText(ViewGroup vg){
		// Only the first call creates and attaches the EditText; later calls ignore vg.
		if( mAndroidEditText == null){
			if( null == vg){
				// With a null vg the EditText goes into the activity's content view.
				vg = (ViewGroup)getWindow()
						.getDecorView().findViewById(android.R.id.content);
			}

			//create layout params
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
			mAndroidEditText = new UIAndroidEditText(this);
			
			//add to root view group
			mAndroidEditText.setLayoutParams(lp);
			vg.addView( mAndroidEditText);
			
			//set editor action listener
			if( null != mAndroidTextInputWraper){
				// Only the editor-action listener is attached here; the text watcher is added each
				// time the handler opens the keyboard.
				mAndroidEditText.setOnEditorActionListener( mAndroidTextInputWraper);
			}
		}
	}
}
