/*
 * Replaces fling scrolling with one D-pad key press, so a fling of any speed moves exactly one
 * item.
 */
package com.milarix.launcher.thememanger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Theme preview gallery that moves one image per fling instead of scrolling through several.
 */
public class NoScrollGallery extends Gallery {

	public NoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX (finger moving right) sends DPAD_LEFT, which steps to the previous
		// item; any other velocity steps to the next. No KeyEvent is passed.
		onKeyDown(velocityX > 0 ? android.view.KeyEvent.KEYCODE_DPAD_LEFT
				: android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true tells the gallery the fling has been handled.
		return true;
	}
}
