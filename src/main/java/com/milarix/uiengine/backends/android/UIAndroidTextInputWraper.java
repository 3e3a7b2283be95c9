/*
 * Bridges the hidden EditText to ImeDispatcher, posting every edit to libgdx's thread as
 * deleteBackward and insertText calls. In normal IME mode, beforeTextChanged snapshots the text
 * and afterTextChanged diffs the new text against that snapshot. In full-screen IME mode
 * afterTextChanged does nothing; instead, an editor action deletes the whole origin text and
 * inserts the final text with a trailing newline. setOriginText must be called before a
 * full-screen editor action, which the IME handler does when it opens the keyboard.
 */
package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.milarix.uiengine.utils.ImeDispatcher;

import java.lang.ref.WeakReference;

public class UIAndroidTextInputWraper implements TextWatcher, OnEditorActionListener{
	
	private WeakReference<UIAndroidActivity> mAndroidApplication;
	/**
	 * Snapshot taken in beforeTextChanged. TextWatcher calls that before afterTextChanged, which
	 * reads it.
	 */
	private String mText;
	/**
	 * Its length is the number of backward deletes issued on a full-screen editor action.
	 */
	private String mOriginText;
	
	public UIAndroidTextInputWraper( UIAndroidActivity appActivity){
		mAndroidApplication = new WeakReference<UIAndroidActivity>( appActivity);
	}
	
	public void setOriginText( String text){
		mOriginText = text;
	}
	
	private boolean isFullScreenEdit( UIAndroidActivity appActivity){
		InputMethodManager imm = (InputMethodManager)appActivity
			.getSystemService( Context.INPUT_METHOD_SERVICE);
		
		return imm.isFullscreenMode();
	}
	
	// watcher the IME action
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		UIAndroidActivity appActivity = mAndroidApplication.get();
		if( null != appActivity){
			
			// Full-screen replacement applies only to the EditText owned by the activity.
			if (appActivity.mAndroidEditText == v){
				//deal full screen edit
				if( isFullScreenEdit( appActivity)){
					//delete origin word
					for( int i = mOriginText.length(); i > 0; --i){
                    	
						// One deleteBackward is posted for each character of the origin text.
						// Runnables run in posting order, so all deletes land before the insert
						// posted below.
						Gdx.app.postRunnable( new Runnable() {
							@Override
							public void run() {
								//delete text
								ImeDispatcher.getInstance().deleteBackward();
								
							}
						});
                    }
					
					//insert new word, always ending with a line break
					String msg = v.getText().toString();
					// An empty result becomes "\n"; "hi" becomes "hi\n"; "hi\n" is left as it is.
					if ("".compareTo(msg) == 0) {
						msg = "\n";
					}
					if ('\n' != msg.charAt(msg.length() - 1)) {
						msg = msg + "\n";
					}
					final String insertText = msg;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							ImeDispatcher.getInstance().insertText(insertText);
							
						}
					});
				}
			}
			
			// Done returns focus to the GL view for any TextView, not only the activity's
			// EditText.
			if( EditorInfo.IME_ACTION_DONE == actionId){
				//让GLSurfaceView重新获取焦点
				((AndroidGraphics) Gdx.graphics).getView().requestFocus();
			}
		}
		// Returning false leaves the default handling of the action to the framework.
		return false;
	}

	//watcher the changed string
	@Override
	public void afterTextChanged( Editable str) {
		UIAndroidActivity appActivity = mAndroidApplication.get();
		if( null == appActivity){
			return;
		}
		
		// In full-screen mode the changes are sent by onEditorAction instead.
		if( isFullScreenEdit( appActivity)){
			return;
		}
		
		//deal text changed here
		String newText = str.toString();
		// same counts the characters of common prefix between the old and the new text.
		int same = 0;
		int maxSame = Math.min( newText.length(), mText.length());
		while( same < maxSame && newText.charAt( same) == mText.charAt( same)){
			++same;
		}
		// diff is minus the number of old characters after the prefix. For old "hello" and new
		// "help", same is 3 and diff is -2, so two deleteBackward calls are posted and then "p" is
		// inserted.
		int diff = same - mText.length();
		// same never exceeds mText.length(), so diff is never positive and this branch always
		// runs.
		if( diff <= 0){
			//delete text
			while( diff ++ < 0){
				Gdx.app.postRunnable( new Runnable() {
					@Override
					public void run() {
						ImeDispatcher.getInstance().deleteBackward();
						
					}
				});
			}
			
		}
		// Whatever follows the common prefix in the new text is sent as one insert.
		if( same < newText.length()){
			//add new
			final String insertStr = newText.substring( same);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run(){
					ImeDispatcher.getInstance().insertText( insertStr);
				}
			});
		}
	}

	/**
	 * Records the text before the change for afterTextChanged to diff against.
	 */
	@Override
	public void beforeTextChanged( CharSequence s, int start, int count,
			int after) {
		mText = s.toString();
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count) {
		
	}
}
