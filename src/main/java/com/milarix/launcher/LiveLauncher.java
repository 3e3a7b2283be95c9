/*
 * Main launcher activity built on LFSupportEditTextLauncher. It makes the status bar translucent,
 * registers receivers for screen on/off reporting and the icon-sign broadcast, and on every resume
 * shows or cancels a notification that asks the user to make it the default home. onStart sends
 * operate 1 to LiveForegroundEmptyService and onStop sends no extra (operate 0), so only the stop
 * path asks that service to go foreground. Activity results are split between market additions
 * (request 99) and placement of a pending item, and applyThemeWallpaper applies the loaded theme's
 * wallpaper, preferring a stream over a bitmap.
 */
package com.milarix.launcher;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher.sdk10.Launcher;
import com.milarix.defaulthome.DefaultHomeChecker;
import com.milarix.launcher.livedesktopsetting.LiveDesktopSettingDefaultDesktopActivity;
import com.milarix.launcher.log.LauncherLogger;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.log.Logger;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.views.LFSupportEditTextLauncher;
import com.milarix.launcherframework.views.LauncherApplicationListener;
import com.milarix.launcherframework.views.icon.nqsdksign.LFIconSignReceiver;
import com.milarix.statusbar.SystemBarTintManager;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.IOException;
import java.io.InputStream;

public class LiveLauncher extends LFSupportEditTextLauncher {
	/**
	 * Lets the first resume after creation skip LauncherSdk.startSdk; every later resume calls it.
	 */
	private boolean isFirstResume = true;
	private ScreenStateReceiver screenReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= 14 && rootView != null) {
			glView.setSystemUiVisibility(268435456);
		}
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version guard.
		if (Build.VERSION.SDK_INT >= 19) {
			setTransparentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// 设置顶部状态栏颜色
		tintManager.setStatusBarTintResource(android.R.color.transparent);

		// Kept in a field so onDestroy can unregister it.
		screenReceiver = new ScreenStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		
		LFIconSignReceiver mIconSignReceiver = new LFIconSignReceiver();
		IntentFilter iconSignIntentFilter = new IntentFilter();
		iconSignIntentFilter.addAction("com.milarix.launcher.action.BANDGE_LAUNCHER");
		registerReceiver(mIconSignReceiver, iconSignIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the prompt appears or clears according to the current
		// default-home state each time the activity returns.
		updateDefaultHomeNotification();
		LauncherSdk.refreshSdk(this);
		if (isFirstResume) {
			isFirstResume = false;
		} else {
			LauncherSdk.startSdk(this);
		}
	}

	
	
	private void updateDefaultHomeNotification() {		
		if (!DefaultHomeChecker.isDefaultHome()) {
			showDefaultHomeNotification();
		} else {
			cancelDefaultHomeNotification();
		}
	}
	
	private void showDefaultHomeNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		
		Intent intent =  new Intent(this,LiveDesktopSettingDefaultDesktopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The app_name resource id serves as the request code here and as the notification id in
		// notify and cancel, so cancelDefaultHomeNotification removes exactly this notification;
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the new extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				lf.launcher.R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Notification channels are required from API 26; older versions use the channel-less
		// builder.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("default_home",
					getResources().getString(lf.launcher.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(this, "default_home");
		} else {
			builder = new Notification.Builder(this);
		}
		// setAutoCancel removes the prompt once it is tapped.
		Notification notifaction = builder.setSmallIcon(lf.launcher.R.drawable.logo)
				.setTicker(getResources().getString(lf.launcher.R.string.default_desktop_hint_one))
				.setContentTitle(getResources().getString(lf.launcher.R.string.default_desktop_hint_one))
				.setContentText(getResources().getString(lf.launcher.R.string.default_desktop_hint_two))
				.setContentIntent(contentIntent).setAutoCancel(true).build();
		
		nm.notify(lf.launcher.R.string.app_name, notifaction);
	}
	
	
	private void cancelDefaultHomeNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(lf.launcher.R.string.app_name);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// No extra is sent, so the service reads operate 0 and calls startForeground.
		Intent intent = new Intent(this, LiveForegroundEmptyService.class);
		startService(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, LiveForegroundEmptyService.class);
		// operate 1 makes the service skip startForeground and only forward the value to
		// LiveForegroundService.
		intent.putExtra("service_operate", (byte) 1);
		startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored, so teardown continues even if the receiver
		// is no longer registered.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Screen on and screen off each report a fixed action code through LauncherSdk,
				// with empty strings and zero for the other arguments.
				LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0,
						"2005",
						"", 0, "");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0,
						"2006",
						"", 0, "");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 99 returns from the market menu: lf_menu_add_type 2 adds an app, 1 a theme and 3
		// a widget; other types, cancelled results and null data are ignored.
		if(99==requestCode){
			if(resultCode == RESULT_OK && data!=null){
				int type=data.getIntExtra("lf_menu_add_type",-1);
				if(type==2){
					onMarketAppAdded();
				}else if(type==1){
					onMarketThemeAdded();
				}else if(type==3){
					((LiveMainScene) launcherUi).onMarketWidgetAdded();
				}
			}
		}else{
			// A successful result completes the add at the stored container, screen and cell. A
			// successful result with container -1 falls through both branches and does nothing.
			if (resultCode == RESULT_OK && pendingAddInfo.container != -1) {
				Launcher.PendingAddArguments args = new Launcher.PendingAddArguments();
				args.requestCode = requestCode;
				args.resultCode = resultCode;
				args.intent = data;
				args.container = pendingAddInfo.container;
				args.screen = pendingAddInfo.screen;
				args.cellX = pendingAddInfo.cellX;
				args.cellY = pendingAddInfo.cellY;
				completeAdd(args);
			} else if (resultCode != RESULT_OK) {
				Launcher.PendingAddArguments args = new Launcher.PendingAddArguments();
				args.requestCode = requestCode;
				args.resultCode = resultCode;
				args.intent = data;
				((LiveMainScene) launcherUi).handleActivityResult(requestCode, resultCode, data, pendingAddInfo.container,
						pendingAddInfo.screen, pendingAddInfo.cellX, pendingAddInfo.cellY);
				clearPendingAdd();
			}
		}
	}

	@Override
	public void applyThemeWallpaper() {
		ResourceManager res = ResourceManager.getInstance();
		// Nothing is applied when no theme is loaded.
		if (res.isThemeLoaded()) {
			InputStream is = null;
			try {
				is = res.getDefaultWallpaperStream();
				// When a stream is available, the method returns after applying it; the finally
				// block still closes the stream on that return.
				if (is != null) {
					wallpaperHelper.setWallpaperStream(is);
					res.refreshTheme();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			// no usable wallpaper stream, fall back to the bitmap
			try {
				// Reached when the stream is null or reading it threw; refreshTheme runs even if
				// no bitmap is found.
				Bitmap bitmap = res.getDefaultWallpaper();
				if (bitmap != null) {
					wallpaperHelper.setWallpaperBitmap(bitmap);
				}
				res.refreshTheme();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void initLauncherState() {
		// Nothing to set up before the root view: the scene reads its state itself.
	}

	@Override
	public LauncherApplicationListener createRootView() {
		// The root view is a LiveLauncherView bound to this activity.
		return new LiveLauncherView(this);
	}

	@Override
	protected Logger createLogSink() {
		return new LauncherLogger();
	}

	@TargetApi(19)
	private void setTransparentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent bit and AND with its complement clears only that bit,
			// leaving the other window flags unchanged; setAttributes applies the change.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
