/*
 * Wraps Android Toast calls in two families. The show methods post to the Android UI thread
 * through the engine helper and may be called from any thread. The showToast methods that take a
 * resource id call Toast directly, so they must run where a toast can be made, normally the UI
 * thread.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * Shows short toasts. The calls without a context use the engine's context and post to the
 * Android UI thread.
 */
public class ToastUtils {

	/** Callable from any thread (the wallpaper page's workers call it): posts to the Android UI thread. */
	public static void show(final Context context, final String text) {
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void show(final String text) {
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread and then posts once more through the context overload, so
				// the toast appears one turn later.
				show(UIAndroidHelper.getContext(), text);
			}
		});
	}

	public static void showToast(String text) {
		show(text);
	}

	public static void showToast(Context context, int textId) {
		showToast(context, textId, Toast.LENGTH_SHORT);
	}

	/** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
	public static void showToast(Context context, int textId, int duration) {
		// textId is a string resource id, which Toast.makeText resolves through the context.
		Toast.makeText(context, textId, duration).show();
	}

	/** Shows the text with its top left corner at x, y of the screen; callable from any thread. */
	public static void show(final Context context, final String text, final int x, final int y) {
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				// With TOP and LEFT gravity, the offsets are measured in pixels from the screen's
				// top left corner.
				toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
				toast.show();
			}
		});
	}

	/** Shows the toast with its top left corner at x, y of the screen. */
	public static void showToastAt(Context context, int textId, int x, int y) {
		Toast toast = Toast.makeText(context, textId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
		toast.show();
	}
}
