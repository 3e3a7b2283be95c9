/*
 * Static facade over the live SDK singleton. Most methods first check that a context was given and
 * that the launcher config enables the live SDK, then get LauncherSDK.getInstance and forward one
 * call. Any exception is printed and swallowed, so callers receive null, false or nothing instead.
 * The only state kept here is the update-check callback and the activity it was built for, which
 * checkUpdate reuses across calls. The nested UpdateCallback turns the SDK's result bundle into an
 * update dialog or a self-dismissing no-update dialog on that activity's UI thread.
 */
package com.milarix.launcher.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.update.NoUpdateDialog;
import com.milarix.launcherframework.update.UpdateDialog;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.melrelix.livesdk.LauncherSDK;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.commons.net.BundleListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderAppsCallback;
import com.melrelix.livesdk.modules.search.HotwordListener;
import com.melrelix.livesdk.modules.search.HotwordListener;
import com.melrelix.livesdk.modules.theme.ThemeListCallback;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;
import com.melrelix.livesdk.modules.wallpaper.WallpaperListCallback;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.WeatherUpdateListener;
import com.melrelix.livesdk.modules.weather.model.CityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All members are static; the only mutable state is the pair of static fields used by checkUpdate
 * and read by nothing else.
 */
public class LauncherSdk {

	/**
	 * Asks the SDK to send its game broadcast, passing null as the single argument; the debug log
	 * is written only when the request returns without throwing.
	 */
	public static void requestGameBroadcast(Context context) {  
		// The guard used throughout: a null context or a config without the live SDK makes the
		// call a no-op, so getInstance is not reached in that case. The config is read through the
		// application context, while getInstance gets the caller's own context.
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.requestSendGameBroadcast(null);
				Log.d("jdoe", "requestSendGameBroadcast");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the SDK for the category folders (app-stub folders) of the packages' types.
	 */
	public static void requestCategoryFolders(Context context, List<String> packages) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// The package list is forwarded as given; a null or empty list is not filtered
				// here.
				LauncherSDK.getInstance(context).requestCategoryFolders(packages);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 上报资源事件
	 * @param context
	 * @param resId
	 * @param packageName
	 * @param type
	 */
	public static void reportResourceEvent(Context context, String resId, String packageName, int type) {  
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// resId, packageName and type reach the SDK unchanged; no value is checked on this
				// side.
				launcherSdk.reportResourceEvent(resId, packageName, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the SDK wrappers, this registers with the app's NotificationCenter under the name
	 * notification_upgrade without checking the live SDK config, so observers are added even when
	 * the SDK is off; userObject is handed to the center together with the observer.
	 */
	public static void registerUpgradeNotification(Object target,
			NotificationReceiver observer, Object userObject) {
		NotificationCenter.getInstance().addObserver(
				target, observer, "notification_upgrade", userObject);
	}
	
	/**
	 * Makes the same addListener call as registerLiveListener, so a listener added here can be
	 * removed by either unregisterSdkListener or unregisterLiveListener.
	 */
	public static void registerSdkListener(Context context,
			LiveThemeListener listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.addListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 获取LiveAppInfo
	 * @param context
	 * @param app
	 */
	public static LiveAppInfo getLiveAppInfo(Context context,AppInfo app) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// null is returned both when the SDK is off and when this call throws, so callers
				// cannot tell those cases apart from a null result of the SDK itself.
				return launcherSdk.getLiveAppInfo(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static void unregisterSdkListener(Context context,
			LiveThemeListener listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.removeListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * startSdk, resumeSdk and disposeSdk share the same guard, so on a config without the SDK none
	 * of these lifecycle calls reach it.
	 */
	public static void startSdk(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onLauncherDisabled(Context context) {
		if (context != null && !LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())){
			
		}
	}

	public static boolean isAvailable(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// false covers three cases: no context, the SDK disabled by config, or an
				// exception while asking.
				return launcherSdk.isAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean hasPackage(Context context, String packageName) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// The SDK is off, the call threw, or the SDK answered no: all three give false
				// here.
				return launcherSdk.hasPackage(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static void registerGameFolderListener(Context context,
			GameFolderAppsCallback listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = LauncherSDK.getInstance(context);
				// Issues one requestGameFolderApps call with the fixed first argument 3 and the
				// given callback; how long the callback is kept is decided inside the SDK.
				launcherSdk.requestGameFolderApps(3, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void loadAppIcon(Context context, AppInfo app, ImageLoadListener imageLoadListener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// The middle argument 0 is passed to loadAppIcon as is; the listener gets its
				// result from the SDK, and nothing is delivered when the guard fails.
				LauncherSDK.getInstance(context).loadAppIcon(app, 0, imageLoadListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	public static void loadAppImage(Context context, ImageLoadListener imageLoadListener, AppInfo app){
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.loadAppImage(app, imageLoadListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Callback reused by successive checkUpdate calls, so its cached dialogs and timer survive
	 * between checks; it is rebuilt when the calling activity changes.
	 */
	private static UpdateCallback updateCallback = null;
	/**
	 * Activity passed to the last checkUpdate that reached the SDK; compared by reference to
	 * decide whether updateCallback must be rebuilt.
	 */
	private static Activity lastActivity = null;
	
	/**
	 * 用于检查更新
	 * @param context
	 */
	public static void checkUpdate(Activity context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// First call from activity A: updateCallback is null, so one bound to A is made. A
				// second call from A reuses it. A call from activity B sees lastActivity A differ
				// from B and builds a new callback bound to B, so dialogs appear on B, not on A.
				if (updateCallback == null
						|| (lastActivity != null && lastActivity != context)) {
					updateCallback = new UpdateCallback(context);
				}
				String message = context.getResources().getString(
						R.string.check_update);
				// The checking toast appears before the request is sent, so it shows even if the
				// SDK call then throws.
				ToastUtils.showToast(message);

				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.checkUpdate(updateCallback);
				// Recorded only after checkUpdate returns; if anything above throws, lastActivity
				// keeps its old value and the next call compares against that.
				lastActivity = context;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onActivityDisabled(Activity context) {
		if (context != null && !LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
		}
		
	}

	public static void disposeSdk(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
				LauncherSDK.getInstance(context);
				launcherSdk.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void resumeSdk(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// Also reached from UpdateCallback when the user accepts an update whose result
				// carried no APK path.
				launcherSdk.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用于跳转到指定的页面
	 * @param fragmentToShow
	 */
	public static void showFragment(Context context, int fragmentToShow) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// fragmentToShow is forwarded unchecked; which page a value selects is decided by
				// the SDK.
				launcherSdk.showFragment(fragmentToShow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 更换壁纸
	 *
	 * @param wallpaper
	 *            壁纸
	 * @return
	 */
	public static boolean applyWallpaper(Context context, Wallpaper wallpaper) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// A null wallpaper returns false without getting the SDK instance, the same result
				// as a disabled SDK or a failed call.
				if (wallpaper != null) {
					LauncherSDK launcherSdk = 
						LauncherSDK.getInstance(context);
					return launcherSdk.applyWallpaper(wallpaper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	

	public static void addWallpaper(Context context,Wallpaper wallpaper){
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// A null wallpaper is dropped silently; there is no return value to signal it.
				if (wallpaper != null) {
					LauncherSDK launcherSdk = 
						LauncherSDK.getInstance(context);
					launcherSdk.addWallpaper(wallpaper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 *  添加壁纸监听
	 * @param context
	 * @param listener
	 */
	public static void addThemeListener(Context context,WallpaperListCallback listener){
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// This overload takes a WallpaperListCallback and registers it as a wallpaper
				// listener; the overload taking ThemeListCallback registers a theme listener
				// instead. Which one runs is chosen by the static type of the argument.
				launcherSdk.addWallpaperListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	 /**
     * 加载壁纸图标
     * @param context
     * @param wallpaper
     * @param listener
     */
	public static void loadWallpaperImage(Context context, Wallpaper wallpaper,
			ImageLoadListener listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.loadWallpaperImage(wallpaper, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

 	 /**
 	  * 获取天气信息
 	  * @param context
 	  * @param callback
 	  */
	public static void fetchWeatherForCities(Context context,
			ArrayList<String> cityIdList, WeatherUpdateListener callback) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk =
					LauncherSDK.getInstance(context);
				// Forwards the caller's city id list to the list-taking fetchWeather of the SDK;
				// fetchWeather below calls the overload without a list.
				launcherSdk.fetchWeather(cityIdList, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步获取天气信息
	 * @param context
	 * @param callback
	 */
	public static void fetchWeather(Context context, WeatherUpdateListener callback) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk =
					LauncherSDK.getInstance(context);
				// With no city list, the SDK decides which cities are fetched; the callback is not
				// invoked here when the guard fails.
				launcherSdk.fetchWeather(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步获取城市天气
	 *
	 * @param obj
	 * @param listener
	 */
	public static void fetchWeatherForCity(Context context, Object obj,
			WeatherCallback listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				Context appContext= context.getApplicationContext();
				Resources res=appContext.getResources();
				// The language comes from the app's string resource, not from a parameter as in
				// fetchWeatherById.
				String language=res.getString(R.string.language);
				// A null listener, or an obj that is not a CityInfo, ends the call with no request
				// and no callback.
				if (listener != null) {
					if (obj instanceof CityInfo) {
						LauncherSDK launcherSdk =
							LauncherSDK.getInstance(context);
						CityInfo city = (CityInfo) obj;
						// An empty id is sent as null. Example: a CityInfo whose getId() is ""
						// leads to fetchCityWeather(null, language, 5, 0, listener); an id of
						// "101" is sent as "101".
						if (city != null && !city.getId().equals("")) {
							launcherSdk.fetchCityWeather(city.getId(),
									language, 5, 0, listener);
						} else {
							launcherSdk.fetchCityWeather(null,
									language, 5, 0, listener);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 按城市ID获取天气, length为5, offset为0
	public static void fetchWeatherById(Context context, String cityID, String language, WeatherCallback listener){
		// Unlike fetchWeatherForCity, the language and a possibly null cityID come straight from
		// the caller, and a null listener is rejected in the guard itself.
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())
				&& listener != null) {
			try {
				LauncherSDK launcherSdk =
					LauncherSDK.getInstance(context);
				launcherSdk.fetchCityWeather(cityID, language, 5, 0, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 获取天气城市信息
	public static List<CityInfo> getCityList(Context context, String language){
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// Returns the SDK's list as is; null means the SDK is off, the call failed, or the
				// SDK returned null.
				return launcherSdk.getCityList(language);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	// 搜索城市
	// text为搜索关键字
	public static void searchCity(Context context, String text, CityListCallback listener){
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				Context appContext= context.getApplicationContext();
				Resources res=appContext.getResources();
				String language=res.getString(R.string.language);
				// Null or empty text sends no search and the listener is not called; the resource
				// lookup above still runs first.
				if (text != null && text.length() > 0) {
					LauncherSDK launcherSdk = 
						LauncherSDK.getInstance(context);
					launcherSdk.searchCity(text, language, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void addThemeListener(Context context, ThemeListCallback listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.addThemeListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void registerLiveListener(Context context,
			LiveThemeListener listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.addListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void unregisterLiveListener(Context context,
			LiveThemeListener listener) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.removeListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void reportAction(Context context, int type, String desc, String resourceId, int actionType, String scene) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.reportAction(type, desc, resourceId, actionType, scene);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 刷新sdk里的数据
	 * @param context
	 */
	public static void refreshSdk(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// Same guard and error handling as the other wrappers; the refresh is only
				// requested, and this method returns without waiting for data.
				launcherSdk.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上报资源动作, packageName为空时不上报
	 * @param packageName
	 * @param from
	 * @param type
	 */
	public static void reportResourceAction(Context context, String packageName, int from, int type) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// Only null is filtered; an empty string still reaches the SDK.
				if (packageName != null) {
					LauncherSDK launcherSdk = 
						LauncherSDK.getInstance(context);
					launcherSdk.reportResourceAction(packageName, from, type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 添加应用
	 * @param context
	 * @param mApp
	 */
	public static void addApp(Context context, AppInfo mApp) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// mApp is passed unchecked; removeApp and saveApp below forward their AppInfo the
				// same way.
				launcherSdk.addApp(mApp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除应用
	 * @param context
	 * @param mApp
	 */
	public static void removeApp(Context context, AppInfo mApp) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.removeApp(mApp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新文件夹
	 * @param context
	 * @param folderId
	 * @param action
	 */
	public static void updateFolder(Context context, long folderId, int action) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.updateFolder(folderId, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 添加应用到文件夹
	 * @param context
	 * @param folderId
	 * @param mApp
	 */
	public static void addAppToFolder(Context context, long folderId, AppInfo mApp) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.addAppToFolder(folderId, mApp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void flushPendingEvents(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.flushPendingEvents();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存应用信息
	 * @param context
	 * @param mApp
	 */
	public static void saveApp(Context context, AppInfo mApp) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.saveApp(mApp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取SDK id
	 * @param context
	 * @return
	 */
	public static String getSdkId(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// null is returned when the SDK is off or the call throws, as well as when the SDK
				// has no id to give.
				return launcherSdk.getSdkId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除对应的图标
	 * @param context
	 * @param id
	 */
	public static void deleteItem(Context context, String id) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// The id is forwarded as given; null or empty ids are not filtered here.
				launcherSdk.deleteItem(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 交给sdk处理intent
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean handleIntent(Context context, Intent intent) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// The caller's context goes to the SDK along with the intent; false means the SDK
				// is off, the call threw, or the SDK returned false.
				return launcherSdk.handleIntent(context,intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 检查intent是否被sdk拦截
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean checkIntent(Context context, Intent intent) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// Only the intent is passed here, unlike handleIntent; any failure reads as false.
				return launcherSdk.checkIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 根据传入的包名返回
	 * AppInfo
	 * @param context
	 * @param packageName
	 */
	public static AppInfo getAppByPackage(Context context, String packageName) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk =
					LauncherSDK.getInstance(context);
				// The package name is forwarded unchecked; null comes back when the SDK is off or
				// throws.
				return launcherSdk.getAppInfo(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 用于上报点击事件
	 * @param context
	 * @param resId
	 * @param type
	 */
	public static void reportHotWord(Context context, String resId, int type) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// This overload, with an int type, reports through reportResourceClick; the
				// overload with a String type calls the SDK's reportHotWord.
				launcherSdk.reportResourceClick(resId, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static LiveAppFolder getAppStubFolder(Context context, long folderId) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				return launcherSdk.getAppStubFolder(folderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;		
	}
	
	/**
	 * 通过传入appInfo获得startActvitiy用的intent
	 * @param context
	 * @param app
	 * @return
	 */
	public static Intent getAppIntent(Context context, AppInfo app) {
        if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				// A null result is returned when the SDK is off or the call throws, as well as
				// when the SDK gives none.
				return launcherSdk.getAppIntent(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return null;
    }
	
	/**
	 * AppStub上报
	 * @param context
	 * @param appID
	 * @param action
	 */
	public static void reportAppAction(Context context, long appID, int action) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk = 
					LauncherSDK.getInstance(context);
				launcherSdk.reportAppStubAction(appID, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void syncData(Context context){
		
        if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK launcherSdk =
					LauncherSDK.getInstance(context);
				launcherSdk.syncData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void reportWidgetAction(Context context, int appWidgetId, int type) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			// Only the widget id 10007 is reported; any other id is ignored without touching the
			// SDK. The widget id itself is not forwarded, only type.
			if (appWidgetId == 10007) {
				try {
					LauncherSDK.getInstance(context).reportWidgetAction(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void handleWidgetRemoved(Context context, int appWidgetId) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			// Same id filter as reportWidgetAction: only 10007 triggers onWidgetRemoved, and no id
			// is passed to the SDK.
			if (appWidgetId == 10007) {
				try {
					LauncherSDK.getInstance(context).onWidgetRemoved();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void reloadWidgets(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK.getInstance(context).reloadWidgets();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * pauseWidgets and resumeWidgets share the same guard, so with the SDK off neither call
	 * reaches it.
	 */
	public static void pauseWidgets(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK.getInstance(context).pauseWidgets();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void resumeWidgets(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK.getInstance(context).resumeWidgets();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void searchKeyword(Context context, String keyWord) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// keyWord is forwarded as given; null or empty words are not filtered here.
				LauncherSDK.getInstance(context).searchKeyword(keyWord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void reportHotWord(Context context, String hotWord, String type) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK.getInstance(context).reportHotWord(hotWord, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void refreshHotWords(Context context) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSDK.getInstance(context).refreshHotWords();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks for the hot words: the listener becomes the SDK's search callback and gets them.
	 */
	public static void requestHotwords(Context context, final HotwordListener listener) {
		// The callback is set before the refresh is requested, so the listener is already
		// installed when the refresh is asked for; both calls apply the same guard, so with the
		// SDK off neither runs.
		registerSearchCallback(context, listener);
		refreshHotWords(context);
	}

	public static void registerSearchCallback(Context context, HotwordListener callback) {
		if (context != null && LauncherConfigPrefs.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				// The given callback, null included, is passed to setSearchCallback unchanged.
				LauncherSDK.getInstance(context).setSearchCallback(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the SDK's update-check result and shows it on the activity it was built with.
	 * Dialogs are created lazily on first need and reused for later results on the same callback;
	 * the timer is created once and reused for every auto-dismiss.
	 */
	private static class UpdateCallback implements BundleListener {
		/**
		 * Created on the UI thread at the first result needing an update, then reused.
		 */
		private UpdateDialog updateDialog = null;
		/**
		 * Written on the UI thread, but read by DismissTask on the timer's thread before it posts
		 * the dismiss.
		 */
		private NoUpdateDialog noUpdateDialog = null;
		/**
		 * Created on the first scheduleDismiss; every later call schedules another task on this
		 * same timer.
		 */
		private Timer timer = null;
		
		private Activity activity = null;

		public UpdateCallback(Activity activity) {
			this.activity = activity;
		}

		// 3秒后自动关闭"无更新"对话框
		private void scheduleDismiss() {
			if (timer == null) {
				timer = new Timer();
			}
			// Each no-update result adds its own task, so two results within 3000 ms leave two
			// tasks; each later task acts only if the dialog is showing when it runs.
			timer.schedule(new DismissTask(), 3000L);
		}

		final class DismissTask extends TimerTask {
			@Override
			public void run() {
				// Checked on the Timer's background thread; the dismiss itself is posted to the
				// Android UI thread, where dialog views must be changed.
				if (noUpdateDialog != null && noUpdateDialog.isShowing()) {
					UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								noUpdateDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}

		@Override
		public void onErr() {
			// The toast is posted through the activity's UI thread, so it shows there whatever
			// thread delivers onErr.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast(activity, R.string.check_network);
				}
			});
		}

		@Override
		public void onResult(Bundle bundle) {
			// Bundle.getBoolean yields false when the key is missing, so a bundle without
			// needUpdate shows the no-update dialog; missing strings come back null.
			boolean needUpdate = bundle.getBoolean("needUpdate");
			final String apkpath = bundle
					.getString("apkpath");
			final String title = bundle
					.getString("title");
			final String content = bundle
					.getString("content");

			if (needUpdate) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (updateDialog == null) {
								updateDialog = new UpdateDialog(
										activity, R.style.Dialog);
							}
							// show() runs before the title, content and buttons are set, so the
							// dialog is filled while already visible; both button listeners are
							// set again on every result.
							updateDialog.show();
							updateDialog.setTitleText(title);
							updateDialog.setContent(content);
							updateDialog.setNegativeButton(R.string.dialog_update_no,
									new UpdateDialog.OnNegativeClickListener() {

										@Override
										public void onClick(View v) {
											updateDialog.dismiss();
										}

									});
							updateDialog
									.setPositiveButton(R.string.dialog_update_yes,
											new UpdateDialog.OnPositiveClickListener() {

												@Override
												public void onClick(
														View v) {
													// A non-empty apkpath installs that file; null or ""
													// instead resumes the SDK with the activity. Either
													// way the dialog is dismissed afterwards.
													if (apkpath != null && !apkpath.equals("")) {
														File file = new File(
																apkpath);
														LauncherUtils
																.installApk(file);
													} else {
														resumeSdk(activity);
													}
													updateDialog.dismiss();
												}

											});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (noUpdateDialog == null) {
								noUpdateDialog = new NoUpdateDialog(
										activity, R.style.Dialog);
							}
							noUpdateDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called outside the try, so the auto-dismiss is scheduled even when
						// creating or showing the dialog threw.
						scheduleDismiss();
					}

				});
			}
		}
	}
	

	/** Whether the app of the package is one of the hotseat's (R.array.hotseats). */
	public static boolean isHotseatPackage(Context context, String packageName) {
		// Decided on the package name alone; the context is not passed on.
		return com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils.isInHotseat(packageName);
	}

	/**
	 * The workspace holds the live store's shortcut. The SDK keeps nothing for it: the hook
	 * (LauncherModel's desktop load calls it once) is left empty.
	 */
	public static void onStoreShortcutFound(Context context) {
	}
}
