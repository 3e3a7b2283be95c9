/*
 * Keeps one static Context for the whole process, preferring the application context over the one
 * passed in. getContext answers null until setContext has run.
 */
package com.melrelix.livesdk.commons;

import android.content.Context;

/**
 * The application context that the SDK's parts share; set when the SDK is first reached.
 */
public class AppContext {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}
}
