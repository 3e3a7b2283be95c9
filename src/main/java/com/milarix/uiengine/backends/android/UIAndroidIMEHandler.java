/*
 * Handler that carries out the keyboard open and close requests sent by
 * UIAndroidActivity.setIMEKeyboardState. Opening resets the hidden EditText to the current text
 * and shows the soft keyboard. Closing detaches the text watcher, hides the keyboard and gives
 * focus back to the GL view.
 */
package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.ref.WeakReference;

public final class UIAndroidIMEHandler extends Handler {

	public static final int HANDLER_OPEN_IME_KEYBOARD = 0;
	public static final int HANDLER_CLOSE_IME_KEYBOARD = 1;

	/**
	 * A weak reference, so a queued message does not keep the activity alive; messages that arrive
	 * after it is collected are ignored.
	 */
	private WeakReference<UIAndroidActivity> mAndroidApplication;
	
	public UIAndroidIMEHandler( UIAndroidActivity appActivity){
		mAndroidApplication = new WeakReference<UIAndroidActivity> ( appActivity);
	}

	@Override
	public void handleMessage(Message msg) {
		
		UIAndroidActivity appAcitivity = mAndroidApplication.get();
		if (null == appAcitivity){
			return;
		}
		
		switch (msg.what) {
		case HANDLER_OPEN_IME_KEYBOARD:
			if (appAcitivity.mAndroidEditText != null) {

				// The EditText is seeded and the keyboard shown only if the EditText actually
				// takes focus.
				if (appAcitivity.mAndroidEditText.requestFocus()) {
					
					// set EditText string & listener
					String editStr = (String)msg.obj;

                    // The watcher is removed while the text is reset, so seeding does not fire
                    // afterTextChanged and send the text to ImeDispatcher again. For editStr "ab"
                    // the EditText ends up holding "ab" and the wrapper's origin text is "ab".
                    UIAndroidEditText edittext = appAcitivity.mAndroidEditText;
                    UIAndroidTextInputWraper listener = appAcitivity.mAndroidTextInputWraper;
                    
                    //reset the EditText
                    edittext.removeTextChangedListener(listener);
                    edittext.setText("");
                    edittext.append(editStr);
                    listener.setOriginText(editStr);
                    edittext.addTextChangedListener(listener);
					
					
					//open the IMM
					InputMethodManager imm = (InputMethodManager)appAcitivity.getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput( edittext, 0);					
				}
			}
			break;
		case HANDLER_CLOSE_IME_KEYBOARD:
			if (appAcitivity.mAndroidEditText != null) {
				
				UIAndroidEditText edittext = appAcitivity.mAndroidEditText;
				// The watcher is detached first so that edits made while the keyboard closes are
				// not forwarded.
				edittext.removeTextChangedListener(appAcitivity.mAndroidTextInputWraper);

				// close IME
				InputMethodManager imm = (InputMethodManager)appAcitivity.getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( edittext.getWindowToken(), 0);					

				//隐藏输入法后，让GLSurfaceView重新获取焦点
				((AndroidGraphics) Gdx.graphics).getView().requestFocus();
			}
			break;
		default:
			break;
		}
	}
}
