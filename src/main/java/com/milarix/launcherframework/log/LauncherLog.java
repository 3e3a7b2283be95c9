/*
 * A static relay between launcher code and a pluggable Logger. Every reporting method checks the
 * static sink and does nothing without one, so setLogSink must run before init and before the
 * lifecycle calls for anything to be recorded. launch is the one method with an effect of its own:
 * it starts the intent whether or not a sink is set.
 */
package com.milarix.launcherframework.log;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * Forwards the launcher's lifecycle and launch events to the log sink; with no sink set, events
 * are dropped. "from" is where a launch started: 0 desktop or hotseat, 1 drawer, 2 folder.
 */
public class LauncherLog {

	private static Logger sink;

	/**
	 * The application context that launch prefers over the engine context when it reports; it
	 * stays null until init runs.
	 */
	private static Context appContext;

	public static void setLogSink(Logger logger) {
		sink = logger;
	}

	/** Logs the launcher's own version once per process. */
	public static void init(Context context) {
		// Stored before the sink check, so it is set even when no sink exists yet.
		appContext = context.getApplicationContext();
		if (sink != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// A failure in the package lookup or in the sink is printed and swallowed, so init
				// never throws from here.
				sink.logPackageVersion(context, info.packageName, info.versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onCreate(Activity activity) {
		if (sink != null) {
			sink.onActivityCreate(activity);
		}
	}

	public static void onResume(Activity activity) {
		if (sink != null) {
			sink.onActivityResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (sink != null) {
			sink.onActivityPause(activity);
		}
	}

	public static void onStart(Activity activity) {
		if (sink != null) {
			sink.logEvent(activity);
		}
	}

	/** A stopped launcher is gone from the screen, the end of its visible life. */
	public static void onStop(Activity activity) {
		if (sink != null) {
			sink.onActivityDestroy(activity);
		}
	}

	public static void recordResumeTime(Context context, long time) {
		if (sink != null) {
			sink.logTime(context, time);
		}
	}

	public static void recordUsageDuration(Context context, long duration) {
		if (sink != null) {
			sink.logCost(context, duration);
		}
	}

	/** Reports a launch of the package; index is the app's launch count or stat id. */
	public static void recordLaunch(Context context, String packageName, int index) {
		if (sink != null) {
			// -1 marks the start position as unknown, the opposite of launch, which passes -1 for
			// the index.
			sink.logAppLaunch(context, packageName, index, -1);
		}
	}

	/** Starts the intent with its item as tag, and reports the launch with where it started. */
	public static void launch(Intent intent, Object tag, int from) {
		if (intent == null) {
			return;
		}
		// The intent is started before the report, so a missing sink or context never stops the
		// launch.
		LauncherUtils.startIntentWithTag(intent, tag);
		Context context = appContext != null ? appContext : UIAndroidHelper.getContext();
		if (sink != null && context != null) {
			ComponentName component = intent.getComponent();
			// An explicit component supplies the package; otherwise the intent's package is used.
			// An intent with neither is started but not reported.
			String packageName = component != null ? component.getPackageName() : intent.getPackage();
			if (packageName != null) {
				sink.logAppLaunch(context, packageName, -1, from);
			}
		}
	}
}
