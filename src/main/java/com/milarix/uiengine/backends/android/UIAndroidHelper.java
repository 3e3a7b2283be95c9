/*
 * Static helpers that keep weak references to an activity context and an application context,
 * route runnables to the Android UI thread or to libgdx's thread, and launch other activities.
 * Because the references are weak, a collected or never-registered context turns the routing and
 * launching methods into no-ops instead of errors.
 */
package com.milarix.uiengine.backends.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Application;

import java.lang.ref.WeakReference;

/**
 * Android Helper<br>
 * [功能说明] 帮助函数<br>
 */
public final class UIAndroidHelper {

	/**
	 * Set only by initWithApplicationContext; initWithContext leaves it unset.
	 */
	private static WeakReference<Context> sApplicationContext; // Application Context引用
	private static WeakReference<Context> sContext;
	
	public static void initWithContext(final Context context) {
		sContext = new WeakReference<Context>(context);
	}
	
	public static void initWithApplicationContext(final Context context) {
		sApplicationContext = new WeakReference<Context>(context.getApplicationContext());
	}
	
	/**
	 * initWithApplicationContext must run first, because the field is null until then; the result
	 * can be null once the context has been collected.
	 */
	public static Context getContext() {
		return sApplicationContext.get();
	}

	public static Context getActivityContext() {
		return sContext.get();
	}
	
	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * The runnable is silently dropped when no context is registered, it was collected, or it is
	 * not an Activity.
	 */
	public static void runOnAndroidUiThread( Runnable r){
		if (sContext != null) {
			final Context context = sContext.get();
			if (context != null && context instanceof Activity) {
				((Activity)context).runOnUiThread( r);
			}
		}
	}
	
	/**
	 * Posts only when the registered context is a libgdx Application, such as an
	 * AndroidApplication subclass; postRunnable queues the work for libgdx's render loop.
	 */
	public static void runOnGdxUiThread( Runnable r){
		if (sContext != null) {
			final Context context = sContext.get();
			if (context != null && context instanceof Application) {
				((Application)context).postRunnable( r);
			}
		}
	}
	
	/**
	 * startApplicationSafely
	 * 
	 * @param componentName flattened component name
	 */
	public static boolean startApplicationSafely(final String componentName, final Object sourceListener) {
		// The string is parsed with ComponentName.unflattenFromString, which takes the
		// package/class form.
		return startApplicationSafely(ComponentName.unflattenFromString(componentName));
	}

	/**
	 * startApplicationSafely
	 * 
	 * @param componentName
	 */
	public static boolean startApplicationSafely(final ComponentName componentName) {
		boolean startedSuccess = false;

		// Launcher-style intent; FLAG_ACTIVITY_NEW_TASK starts the target in its own task, and
		// RESET_TASK_IF_NEEDED brings an existing task forward in its launched state.
		final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(componentName);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The result is true whenever startActivity returns without throwing. That includes the
		// case where no context is registered and nothing is launched.
		try {
			startActivity( launchIntent);
			startedSuccess = true;
		} catch (final ActivityNotFoundException e) {

		} catch( final java.lang.SecurityException e){
			
		}

		return startedSuccess;
	}
	
	/**
	 * Launches through the registered activity context, not the application context.
	 */
	public static void startActivity(final Intent intent) {
		if (sContext != null) {
			final Context context = sContext.get();
			if (context != null) {
				context.startActivity(intent);
			}
		}
	}
}
