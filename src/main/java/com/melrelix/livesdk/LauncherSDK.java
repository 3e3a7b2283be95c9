/*
 * Singleton facade the launcher calls for server data, local state and reports. Each network call
 * is a Call subclass submitted to the inherited executor. It builds a launcher-service client from
 * the request's protocol, runs call, and turns any exception into the listener's onErr. Apps and
 * app folders, whether handed in by the launcher or fetched from the server, are kept in two maps
 * guarded by the instance lock, and changes go to the registered LiveThemeListeners. record writes
 * reports to a local table, and flushPendingEvents uploads them later under flushLock.
 */
package com.melrelix.livesdk;

import android.app.SearchManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.melrelix.livesdk.commons.eventbus.EventBus;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.commons.info.ClientInfoFactory;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractPrimaryRequest;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.BundleListener;
import com.melrelix.livesdk.commons.net.ErrorListener;
import com.melrelix.livesdk.commons.thrift.ThriftClientFactory;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstub.model.AppStub;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.apptype.model.AppType;
import com.melrelix.livesdk.modules.apptype.network.AppTypeRequest;
import com.melrelix.livesdk.modules.categoryfolder.RecommendRequestTag;
import com.melrelix.livesdk.modules.categoryfolder.model.RecommendApp;
import com.melrelix.livesdk.modules.categoryfolder.network.GetRecommendAppsProtocol;
import com.melrelix.livesdk.modules.categoryfolder.network.RecommendAppsRequester;
import com.melrelix.livesdk.modules.batterypush.BatteryPushModule;
import com.melrelix.livesdk.modules.feedback.FeedbackCallback;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderAppsCallback;
import com.melrelix.livesdk.modules.regularupdate.RegularUpdateManager;
import com.melrelix.livesdk.modules.search.HotwordListener;
import com.melrelix.livesdk.modules.stat.table.StoreStatTable;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.theme.ThemeListCallback;
import com.melrelix.livesdk.modules.theme.table.ThemeLocalTable;
import com.melrelix.livesdk.modules.update.network.UpdateRequest;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;
import com.melrelix.livesdk.modules.wallpaper.WallpaperListCallback;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.CityRepository;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.WeatherUpdateListener;
import com.melrelix.livesdk.modules.weather.model.CityInfo;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.nq.interfaces.launcher.TAppResource;
import com.nq.interfaces.launcher.TLauncherService;
import com.nq.interfaces.launcher.TLqWidget;
import com.nq.interfaces.launcher.TLqWidgetInfoReq;
import com.nq.interfaces.launcher.TLqWidgetListReq;
import com.nq.interfaces.launcher.TLqWidgetListResp;
import com.nq.interfaces.launcher.TResourceAction;
import com.nq.interfaces.launcher.TSearchHotWordReq;
import com.nq.interfaces.launcher.TSearchHotWordResp;
import com.nq.interfaces.launcher.TThemeResource;
import com.nq.interfaces.launcher.TWallpaperResource;
import com.nq.interfaces.userinfo.TActiveResult;
import com.nq.interfaces.userinfo.TFeedback;
import com.nq.interfaces.userinfo.TUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live SDK as the launcher sees it. Server calls run on the SDK's network threads; their
 * results reach the given callback (or its onErr) on that thread. Reports go to the store_stat
 * table first and are uploaded by flushPendingEvents.
 */
public class LauncherSDK extends AbstractService {

	/**
	 * These two actions and the store activity's class name mark an intent as one of the SDK's own
	 * shortcuts (see checkIntent).
	 */
	private static final String ACTION_CHECK_UPDATE = "com.melrelix.livesdk.checkupdateshortcut";
	private static final String ACTION_FEEDBACK = "com.melrelix.live.feedback";
	private static final String STORE_ACTIVITY = "com.melrelix.livesdk.commons.ui.StoreMainActivity";
	/**
	 * Every list request below asks for at most this many items from offset 0, so only the first
	 * page is fetched.
	 */
	private static final int PAGE_LENGTH = 20;

	/**
	 * The one instance, created lazily by getInstance under the class lock.
	 */
	private static LauncherSDK instance;

	/**
	 * Kept as the application context, so the singleton holds on to no activity it was given.
	 */
	private Context context;
	/**
	 * Copy-on-write lets the network threads iterate the listeners while others add or remove
	 * them, without locking.
	 */
	private List<LiveThemeListener> listeners = new CopyOnWriteArrayList<LiveThemeListener>();
	/**
	 * Keyed by package name, so a later app with the same package replaces the earlier one.
	 */
	private Map<String, AppInfo> apps = new HashMap<String, AppInfo>();
	/**
	 * Folders by id. This map and apps are only read or changed inside synchronized (this).
	 */
	private Map<Long, LiveAppFolder> folders = new HashMap<Long, LiveAppFolder>();
	/** The server's app types by code: their names name the category folders. */
	private Map<Integer, String> typeNames = new HashMap<Integer, String>();
	/** The last request of the category folders' apps: its answer is this SDK's. */
	private RecommendRequestTag categoryRequest;
	private HotwordListener searchCallback;
	/**
	 * Set by the first start call, so the modules are started only once.
	 */
	private boolean started;
	/**
	 * While set, refresh skips fetching hot words.
	 */
	private boolean widgetsPaused;
	/**
	 * Serializes uploads so that two flushes do not read the same rows that are not yet uploaded.
	 */
	private final Object flushLock = new Object();

	/**
	 * The resource module is initialised here, once, together with the instance.
	 */
	private LauncherSDK(Context context) {
		this.context = context.getApplicationContext();
		NqResource.getInstance(this.context).init();
	}

	/**
	 * Synchronized on the class so two threads cannot build two instances. The context of the
	 * first call is the one kept; later contexts are ignored.
	 */
	public static synchronized LauncherSDK getInstance(Context context) {
		if (instance == null) {
			instance = new LauncherSDK(context);
		}
		return instance;
	}

	/**
	 * A call to the launcher service; a failure of the call or of the connection goes to
	 * listener.onErr().
	 */
	private abstract class Call extends AbstractPrimaryRequest {
		/**
		 * The request type that getType reports to the base request.
		 */
		private final int type;
		private final ErrorListener listener;

		Call(int type, ErrorListener listener) {
			this.type = type;
			this.listener = listener;
		}

		/**
		 * Runs the server call with a ready client; anything it throws ends in onError.
		 */
		abstract void call(TLauncherService.Iface client) throws Exception;

		@Override
		protected int getType() {
			return type;
		}

		@Override
		protected void process() {
			// A client is built for each call from this request's protocol. Any exception, whether
			// from the connection or from the callback run inside call, is logged and reported
			// through onError.
			try {
				call(ThriftClientFactory.getLauncherClient(getProtocol()));
			} catch (Exception e) {
				Logger.error(e);
				onError();
			}
		}

		@Override
		protected void onError() {
			// Calls made with no listener, such as registration and uploads, fail after logging
			// without telling anyone.
			if (listener != null) {
				listener.onErr();
			}
		}
	}

	/**
	 * Starts the SDK's modules, and registers the client with the server when it has no uid yet.
	 */
	public void start() {
		// Only the first call starts the update manager and the battery module; the registration
		// check and the update run on every call.
		if (!started) {
			started = true;
			RegularUpdateManager.getInstance().setEnabled(true);
			BatteryPushModule.getInstance(context).start();
		}
		// Registration runs only while no uid is stored. The uid in its answer is saved and from
		// then on is getSdkId's value.
		if (TextUtils.isEmpty(getSdkId())) {
			getExecutor().submit(new Call(2, null) {
				@Override
				void call(TLauncherService.Iface client) throws Exception {
					TActiveResult result = client.activateUser(getUserInfo(), 1);
					LiveSdkSettings.getInstance(context).putString("uid", result.uid);
				}
			});
		}
		RegularUpdateManager.getInstance().update();
	}

	public void resume() {
		RegularUpdateManager.getInstance().update();
	}

	public void refresh() {
		RegularUpdateManager.getInstance().update();
		// Hot words are fetched only while widgets are not paused.
		if (!widgetsPaused) {
			refreshHotWords();
		}
	}

	public void syncData() {
		flushPendingEvents();
	}

	/**
	 * Forgets what the launcher handed the SDK: its apps, app folders and weather cities.
	 */
	public void resetDefaults() {
		// The maps are cleared under the lock. The saved city list becomes empty, so
		// fetchWeather(listener) fetches nothing until fetchWeather(cityIds, listener) runs again.
		synchronized (this) {
			apps.clear();
			folders.clear();
		}
		LiveSdkSettings.getInstance(context).putString("weather_cities", "");
	}

	public void dispose() {
		// Queues a last upload before the listeners and the search callback are dropped; the
		// upload itself runs later on the executor.
		flushPendingEvents();
		listeners.clear();
		searchCallback = null;
	}

	/**
	 * The build's switch of the SDK.
	 */
	public boolean isAvailable() {
		return ClientInfoFactory.getClientInfo().isEnabled();
	}

	/**
	 * The SDK's id on the server: the uid it gave at registration, none before.
	 */
	public String getSdkId() {
		return LiveSdkSettings.getInstance(context).getString("uid");
	}

	public void addListener(LiveThemeListener listener) {
		// Null and duplicate listeners are ignored, so each listener hears of an event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(LiveThemeListener listener) {
		listeners.remove(listener);
	}

	// ---- weather

	/**
	 * Fetches the weather of each city; each city's weather reaches listener.onWeatherUpdate. The
	 * cities are kept for fetchWeather(listener).
	 */
	public void fetchWeather(final List<String> cityIds, final WeatherUpdateListener listener) {
		// The ids are saved comma-joined before the request, so they are kept even if it fails.
		// For example, [a, b] is stored as "a,b".
		LiveSdkSettings.getInstance(context).putString("weather_cities", TextUtils.join(",", cityIds));
		getExecutor().submit(new Call(40, listener) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				TLqWidgetListReq req = new TLqWidgetListReq();
				req.cityIds = cityIds;
				req.language = com.melrelix.livesdk.commons.info.AppInfo.getLanguage(context);
				TLqWidgetListResp resp = client.getLqWidgetList(getUserInfo(), req);
				// Each widget in the answer becomes one WeatherInfo and one onWeatherUpdate call
				// on the network thread. An answer without widgets calls nothing.
				if (resp.widgets != null) {
					for (TLqWidget widget : resp.widgets) {
						listener.onWeatherUpdate(new WeatherInfo(widget));
					}
				}
			}
		});
	}

	/**
	 * Fetches the weather of the cities last asked for; with none, nothing is fetched.
	 */
	public void fetchWeather(WeatherUpdateListener listener) {
		String cities = LiveSdkSettings.getInstance(context).getString("weather_cities");
		if (!TextUtils.isEmpty(cities)) {
			// The saved string is split back into a list, so "a,b" gives [a, b] again.
			fetchWeather(new ArrayList<String>(Arrays.asList(cities.split(","))), listener);
		}
	}

	/**
	 * Fetches a city's weather with length forecast days from offset; a null city id lets the server
	 * choose the city.
	 */
	public void fetchCityWeather(final String cityId, final String language, final int length, final int offset,
			final WeatherCallback callback) {
		getExecutor().submit(new Call(41, callback) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				TLqWidgetInfoReq req = new TLqWidgetInfoReq();
				req.cityId = cityId;
				req.language = language;
				req.length = length;
				req.offset = offset;
				// The server's answer is wrapped in a WeatherInfo, and the callback runs on the
				// network thread.
				callback.getWeatherSucc(new WeatherInfo(client.getLqWidgetInfo(getUserInfo(), req)));
			}
		});
	}

	public List<CityInfo> getCityList(String language) {
		return CityRepository.getCities(context, language);
	}

	/**
	 * The cities of that language whose name holds the text, ignoring case.
	 */
	public void searchCity(String text, String language, CityListCallback callback) {
		List<CityInfo> result = new ArrayList<CityInfo>();
		List<CityInfo> cities = getCityList(language);
		if (cities != null) {
			// Both sides are lower-cased with the root locale, so matching does not depend on the
			// device's language. An empty text matches every city. The callback runs on the
			// caller's thread and gets an empty list when there are no cities.
			String key = text.toLowerCase(Locale.ROOT);
			for (CityInfo city : cities) {
				if (city.getName().toLowerCase(Locale.ROOT).contains(key)) {
					result.add(city);
				}
			}
		}
		callback.getCitySucc(result);
	}

	// ---- themes, wallpapers

	/**
	 * Deletes the local theme of that id, files and rows; the listeners hear of each.
	 */
	public void deleteTheme(String id) {
		// The rows are read first because their paths are still needed after the rows are deleted.
		List<Theme> deleted = new ArrayList<Theme>();
		Cursor cursor = context.getContentResolver().query(ThemeLocalTable.CONTENT_URI, null, "themeId=?",
				new String[] { id }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Theme theme = new Theme();
					theme.setId(cursor.getString(cursor.getColumnIndexOrThrow("themeId")));
					theme.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					theme.setThemePath(cursor.getString(cursor.getColumnIndexOrThrow("themePath")));
					deleted.add(theme);
				}
			} finally {
				cursor.close();
			}
		}
		// The delete runs even when no row was found. Then each theme's file is removed, and every
		// listener hears onThemeDeleted and then onThemeUpdated for each theme.
		context.getContentResolver().delete(ThemeLocalTable.CONTENT_URI, "themeId=?", new String[] { id });
		for (Theme theme : deleted) {
			if (theme.getThemePath() != null) {
				new File(theme.getThemePath()).delete();
			}
			for (LiveThemeListener listener : listeners) {
				listener.onThemeDeleted(theme);
				listener.onThemeUpdated(theme);
			}
		}
	}

	public void addThemeListener(final ThemeListCallback callback) {
		getExecutor().submit(new Call(12, callback) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				List<Theme> themes = new ArrayList<Theme>();
				for (TThemeResource res : client.getThemeList(getUserInfo(), 0, 0, PAGE_LENGTH)) {
					themes.add(new Theme(res, context));
				}
				callback.onThemeListLoaded(themes);
			}
		});
	}

	/**
	 * Downloads the store theme's file and keeps it among the local themes; the listeners hear of
	 * it once it is there.
	 */
	public void downloadTheme(final Theme theme) {
		getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed download is logged and ends the task: no row, no report and no
					// listener call.
					download(theme.getThemeUrl(), theme.getThemePath());
				} catch (Exception e) {
					Logger.error(e);
					return;
				}
				// The row is written only after download has returned a file; the report and the
				// listeners come after the row.
				ContentValues values = new ContentValues();
				values.put("themeId", theme.getId());
				values.put("name", theme.getName());
				values.put("themeUrl", theme.getThemeUrl());
				values.put("themePath", theme.getThemePath());
				values.put("localTime", System.currentTimeMillis());
				context.getContentResolver().insert(ThemeLocalTable.CONTENT_URI, values);
				record("theme_download", theme.getId(), null);
				for (LiveThemeListener listener : listeners) {
					listener.onThemeDownloaded(theme);
				}
			}
		});
	}

	public void addWallpaperListener(final WallpaperListCallback callback) {
		getExecutor().submit(new Call(13, callback) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
				for (TWallpaperResource res : client.getWallpaperList(getUserInfo(), 0, 0, 0, PAGE_LENGTH)) {
					wallpapers.add(new Wallpaper(res, context));
				}
				callback.onWallpapersLoaded(wallpapers);
			}
		});
	}

	public void loadWallpaperImage(Wallpaper wallpaper, ImageLoadListener listener) {
		loadImage(wallpaper.getIconUrl(), wallpaper.getIconPath(), listener);
	}

	/**
	 * Downloads the wallpaper's picture; the listeners hear of it once it is there.
	 */
	public void addWallpaper(final Wallpaper wallpaper) {
		// Failures reach an empty onErr, so listeners hear only of wallpapers that downloaded and
		// decoded.
		loadImage(wallpaper.getWallpaperUrl(), wallpaper.getWallpaperPath(), new ImageLoadListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				for (LiveThemeListener listener : listeners) {
					listener.onWallpaperDownloaded(wallpaper);
				}
			}

			@Override
			public void onErr() {
			}
		});
	}

	/**
	 * Sets the downloaded wallpaper as the system wallpaper; false when it isn't downloaded or
	 * can't be set.
	 */
	public boolean applyWallpaper(Wallpaper wallpaper) {
		String path = wallpaper.getWallpaperPath();
		// A missing path, or a file that does not decode, gives false without touching the system
		// wallpaper.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		try {
			// The report and the listeners follow only a successful set.
			WallpaperManager.getInstance(context).setBitmap(bitmap);
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
		record("wallpaper_apply", wallpaper.getId(), null);
		for (LiveThemeListener listener : listeners) {
			listener.onWallpaperApplied(wallpaper);
		}
		return true;
	}

	// ---- apps and app folders

	/**
	 * Fetches the apps of a column of the store.
	 */
	public void requestGameFolderApps(final int column, final GameFolderAppsCallback callback) {
		getExecutor().submit(new Call(30, callback) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				List<AppInfo> result = new ArrayList<AppInfo>();
				for (TAppResource res : client.getAppList(getUserInfo(), column, 0, PAGE_LENGTH)) {
					// Every fetched app also goes into the apps map, replacing any earlier app of
					// its package, before the callback gets the list.
					AppInfo app = new AppInfo(res, context);
					saveApp(app);
					result.add(app);
				}
				callback.onAppsLoaded(result);
			}
		});
	}

	/**
	 * Fetches the game folder's apps and announces their count to the launcher's widgets, and them to
	 * the launcher's game folder.
	 */
	public void requestSendGameBroadcast(final GameFolderAppsCallback callback) {
		requestGameFolderApps(3, new GameFolderAppsCallback() {
			@Override
			public void onAppsLoaded(List<AppInfo> list) {
				// The count broadcast goes out for any list, even an empty one; the folder
				// broadcasts that follow need at least one app.
				context.sendBroadcast(new Intent("com.nq.live.appWidgetUpdate").putExtra("gameApps", list.size()));
				// the launcher makes its game folder, and takes in the games of the list that are installed
				if (!list.isEmpty()) {
					context.sendBroadcast(new Intent("com.milarix.launcher.action.ADD_GAME_FOLDER"));
				}
				for (AppInfo app : list) {
					if (isInstalled(app.getPackageName())) {
						context.sendBroadcast(new Intent("com.milarix.launcher.action.ADD_GAME_FOLDER")
								.putExtra("package_name", app.getPackageName()));
					}
				}
				// The caller's callback is optional here. It gets the same list after the
				// broadcasts, or the same onErr.
				if (callback != null) {
					callback.onAppsLoaded(list);
				}
			}

			@Override
			public void onErr() {
				if (callback != null) {
					callback.onErr();
				}
			}
		});
	}

	public void loadAppIcon(AppInfo app, int type, ImageLoadListener listener) {
		loadImage(app.getIconUrl(), app.getIconPath(), listener);
	}

	public void loadAppImage(AppInfo app, ImageLoadListener listener) {
		loadImage(app.getImageUrl(), app.getImagePath(), listener);
	}

	public synchronized void saveApp(AppInfo app) {
		apps.put(app.getPackageName(), app);
	}

	public void addApp(AppInfo app) {
		saveApp(app);
		// The status is computed once and given to every listener, together with the intent that
		// would open, install or show the app.
		LiveAppInfo status = getLiveAppInfo(app);
		for (LiveThemeListener listener : listeners) {
			listener.onAppInfoAdded(app, status);
			listener.onAppIntent(app, getAppIntent(app));
		}
	}

	public void removeApp(AppInfo app) {
		// The app is removed under the lock; listeners then get its current status: installed,
		// downloaded or neither.
		synchronized (this) {
			apps.remove(app.getPackageName());
		}
		LiveAppInfo status = getLiveAppInfo(app);
		for (LiveThemeListener listener : listeners) {
			listener.onAppStatusChanged(app, status);
		}
	}

	public synchronized AppInfo getAppInfo(String packageName) {
		return apps.get(packageName);
	}

	public synchronized boolean hasPackage(String packageName) {
		return apps.containsKey(packageName);
	}

	/**
	 * Removes the app or app folder of that id (a resource id, or a folder id).
	 */
	public void deleteItem(String id) {
		AppInfo removed = null;
		synchronized (this) {
			// Every app is scanned, so when several share the resource id, the last one met is the
			// one removed.
			for (AppInfo app : apps.values()) {
				if (id.equals(app.getResourceId())) {
					removed = app;
				}
			}
		}
		// Only when no app matched and the id is a non-empty run of digits is it taken as a folder
		// id, and that folder is removed with action 2.
		if (removed != null) {
			removeApp(removed);
		} else if (TextUtils.isDigitsOnly(id) && !id.isEmpty()) {
			updateFolder(Long.parseLong(id), 2);
		}
	}

	/**
	 * The app's state: installed, downloaded (its apk is there) or not downloaded.
	 */
	public LiveAppInfo getLiveAppInfo(AppInfo app) {
		// Installed wins over downloaded. An app with neither keeps the new LiveAppInfo's default
		// status and progress.
		LiveAppInfo info = new LiveAppInfo();
		if (isInstalled(app.getPackageName())) {
			info.setStatus(4);
			info.setProgress(100);
		} else if (app.getApkPath() != null && new File(app.getApkPath()).exists()) {
			info.setStatus(3);
			info.setProgress(100);
		}
		return info;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flags 0 only checks that the package exists; NameNotFoundException means it is not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens an installed app; else its downloaded apk's installer; else its link.
	 */
	public Intent getAppIntent(AppInfo app) {
		// Tried in order: the launch intent, then the installer view of the downloaded apk, then
		// the link; the result is null when none applies. Whatever is found gets
		// FLAG_ACTIVITY_NEW_TASK, which starting it from a non-activity context needs.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null && getLiveAppInfo(app).getStatus() == 3) {
			intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(app.getApkPath())),
					"application/vnd.android.package-archive");
		}
		if (intent == null && !TextUtils.isEmpty(app.getLinkUrl())) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLinkUrl()));
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public void loadFolderIcon(LiveAppFolder folder, ImageLoadListener listener) {
		loadImage(folder.getIconUrl(), folder.getIconPath(), listener);
	}

	/**
	 * The SDK's dash folders may be deleted from the launcher.
	 */
	public boolean isDeletable() {
		return true;
	}

	public synchronized LiveAppFolder getAppStubFolder(long folderId) {
		return folders.get(folderId);
	}

	public void addAppToFolder(long folderId, AppInfo app) {
		LiveAppFolder folder;
		boolean added = false;
		// Lookup, creation and adding happen under one lock, so two adds to a new id cannot make
		// two folders.
		synchronized (this) {
			folder = folders.get(folderId);
			if (folder == null) {
				folder = new LiveAppFolder();
				folder.setId(folderId);
				folder.setAppStubs(new ArrayList<AppStub>());
				folders.put(folderId, folder);
				added = true;
			}
			folder.getAppStubs().add(new AppStub(app));
			saveApp(app);
		}
		if (added) {
			return; // a list made here is a launcher folder's own (the game folder's), not a new folder to show
		}
		// Listeners hear only of folders that already existed before this call.
		for (LiveThemeListener listener : listeners) {
			listener.onAppFolderUpdated(folder);
		}
	}

	/**
	 * Tells the folder's listeners of an action on it: 1 opened (its red mark goes), 2 removed,
	 * others updated.
	 */
	public void updateFolder(long folderId, int action) {
		LiveAppFolder folder;
		synchronized (this) {
			// Action 2 takes the folder out of the map in the same step as the lookup. An unknown
			// id does nothing, not even a report.
			folder = action == 2 ? folders.remove(folderId) : folders.get(folderId);
		}
		if (folder == null) {
			return;
		}
		if (action == 1) {
			folder.setShowRed(false);
		}
		// The report carries the id and action as strings. For example, folder 12 opened gives
		// resourceId "12" and scene "1".
		record("folder_action", String.valueOf(folderId), String.valueOf(action));
		for (LiveThemeListener listener : listeners) {
			if (action == 2) {
				listener.onAppFolderRemoved(folder);
			} else {
				listener.onAppFolderUpdated(folder);
			}
		}
	}

	/**
	 * The category folders: asks the server for the types of the packages (AppTypeRequest), then
	 * for its apps of those types (the category folder module); the apps of each type come to the
	 * listeners as an app-stub folder named after the type (the two onEvent below).
	 */
	public void requestCategoryFolders(List<String> packages) {
		// Registering on the bus lets the two onEvent methods receive the answers. The SDK passes
		// itself as the type request's tag so it can recognise its own answer.
		EventBus.getDefault().register(this);
		getExecutor().submit(new AppTypeRequest(packages, this));
	}

	public void onEvent(AppTypeRequest.AppTypeResultEvent event) {
		// Answers for other requesters carry another tag and are ignored.
		if (event.getTag() != this) {
			return;
		}
		List<Integer> typeIds = new ArrayList<Integer>();
		for (AppType type : event.getAppTypes()) {
			// Code 0 and repeats are skipped, and each kept code's first classification is
			// remembered as its folder name. For example, codes [5, 0, 5, 7] ask for types [5, 7].
			if (type.getCode() != 0 && !typeIds.contains(type.getCode())) {
				typeIds.add(type.getCode());
				typeNames.put(type.getCode(), type.getClassification1());
			}
		}
		if (!typeIds.isEmpty()) {
			// The tag is kept so that only the answer to the newest request is taken; answers to
			// earlier requests are then dropped.
			categoryRequest = new RecommendRequestTag(typeIds);
			new RecommendAppsRequester().requestRecommendApps(categoryRequest);
		}
	}

	public void onEvent(GetRecommendAppsProtocol.RecommendSuccessEvent event) {
		if (event.getTag() != categoryRequest) {
			return;
		}
		for (Map.Entry<Integer, List<RecommendApp>> entry : event.recommendApps.entrySet()) {
			// A type with no apps makes no folder.
			if (entry.getValue().isEmpty()) {
				continue;
			}
			LiveAppFolder folder = new LiveAppFolder();
			// The folder id is the type code, so a type's folder replaces the one from an earlier
			// answer.
			folder.setId(entry.getKey());
			folder.setName(typeNames.get(entry.getKey()));
			folder.setAppStubs(new ArrayList<AppStub>());
			boolean added;
			synchronized (this) {
				for (RecommendApp app : entry.getValue()) {
					folder.getAppStubs().add(new AppStub(app.getApp()));
					saveApp(app.getApp());
				}
				// put returns the old folder. Null means the type's folder is new and listeners
				// get onAppFolderAdded; otherwise they get onAppFolderUpdated.
				added = folders.put(folder.getId(), folder) == null;
			}
			for (LiveThemeListener listener : listeners) {
				if (added) {
					listener.onAppFolderAdded(folder);
				} else {
					listener.onAppFolderUpdated(folder);
				}
			}
		}
	}

	// ---- search

	public void setSearchCallback(HotwordListener callback) {
		searchCallback = callback;
	}

	/**
	 * Fetches the hot words changed since the last fetch, keeps them, and hands the kept ones to
	 * the search callback.
	 */
	public void refreshHotWords() {
		// The callback is read once, so the task uses the one set now even if the field changes
		// meanwhile. With no callback, nothing is fetched.
		final HotwordListener callback = searchCallback;
		if (callback == null) {
			return;
		}
		getExecutor().submit(new Call(50, callback) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				LiveSdkSettings settings = LiveSdkSettings.getInstance(context);
				TSearchHotWordReq req = new TSearchHotWordReq();
				// The server gets the time of the last answer and sends the words changed since
				// then, together with its new time.
				req.lastUpdateTime = settings.getLong("hotword_time");
				TSearchHotWordResp resp = client.getSearchHotWordList(getUserInfo(), req);
				settings.putLong("hotword_time", resp.getLastUpdateTime());
				List<String> words = resp.getHotWords() == null ? new ArrayList<String>() : resp.getHotWords();
				// The kept words are replaced only when the time moved; an answer with the same
				// time keeps the old list. Either way the callback gets the kept list split on
				// line breaks, and an empty one gives no words.
				if (resp.getLastUpdateTime() != req.lastUpdateTime) {
					settings.putString("hotwords", TextUtils.join("\n", words));
				}
				String kept = settings.getString("hotwords");
				callback.onGetHotwords(TextUtils.isEmpty(kept) ? new String[0] : kept.split("\n"));
			}
		});
	}

	public void searchKeyword(String keyword) {
		// The search is reported before the web search starts. NEW_TASK is set because the context
		// is the application's, not an activity.
		record("search", keyword, null);
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, keyword)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- widgets

	public void reloadWidgets() {
		widgetsPaused = false;
		refreshHotWords();
	}

	public void pauseWidgets() {
		widgetsPaused = true;
	}

	public void resumeWidgets() {
		widgetsPaused = false;
	}

	public void onWidgetRemoved() {
		// Removing a widget also pauses, so refresh stops fetching hot words until reloadWidgets
		// or resumeWidgets runs.
		widgetsPaused = true;
		record("widget_removed", null, null);
	}

	// ---- feedback

	/**
	 * Sends the user's feedback text to the server; callback.onFeedbackDone once it is there.
	 */
	public void sendFeedback(final String text, final FeedbackCallback callback) {
		getExecutor().submit(new Call(70, callback) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				TFeedback feedback = new TFeedback();
				feedback.content = text;
				client.uploadFeedback(getUserInfo(), feedback);
				// onFeedbackDone runs only after the upload has returned; a failure goes to onErr
				// instead.
				callback.onFeedbackDone();
			}
		});
	}

	// ---- store activity and intents

	public void showFragment(int fragmentToShow) {
		context.startActivity(new Intent().setClassName(context, STORE_ACTIVITY)
				.putExtra("fragment_index_to_show", fragmentToShow).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Whether the intent is one of the SDK's shortcuts.
	 */
	public boolean checkIntent(Intent intent) {
		String action = intent.getAction();
		// An intent matches by action, or by the store activity's class name in its explicit
		// component. A null action simply fails both action tests.
		return ACTION_CHECK_UPDATE.equals(action) || ACTION_FEEDBACK.equals(action)
				|| (intent.getComponent() != null && STORE_ACTIVITY.equals(intent.getComponent().getClassName()));
	}

	/**
	 * Runs one of the SDK's shortcuts: the store shortcut opens the store, the feedback one its
	 * feedback page, the update one an update check; false for other intents.
	 */
	public boolean handleIntent(Context ctx, Intent intent) {
		if (!checkIntent(intent)) {
			return false;
		}
		if (ACTION_CHECK_UPDATE.equals(intent.getAction())) {
			checkUpdate(null);
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			showFragment(3);
		} else {
			// The store shortcut's page comes from its extra, and is 0 when the extra is missing.
			showFragment(intent.getIntExtra("fragment_index_to_show", 0));
		}
		return true;
	}

	/**
	 * Asks the server for a newer client; the answer goes to listener (see UpdateProtocol).
	 */
	public void checkUpdate(BundleListener listener) {
		new UpdateRequest().requestUpdate(listener);
	}

	// ---- reports

	public void reportResourceEvent(String resId, String packageName, int type) {
		// The type becomes the description. For example, type 3 for resource r1 of package p gives
		// desc "3", resourceId "r1" and scene "p".
		record(String.valueOf(type), resId, packageName);
	}

	public void reportResourceAction(String packageName, int from, int type) {
		record(String.valueOf(type), packageName, String.valueOf(from));
	}

	public void reportResourceClick(String resId, int type) {
		record("click_" + type, resId, null);
	}

	public void reportHotWord(String hotWord, String type) {
		record("hotword_" + type, hotWord, null);
	}

	public void reportWidgetAction(int type) {
		record("widget_" + type, null, null);
	}

	public void reportAppStubAction(long appId, int action) {
		record("appstub_" + action, String.valueOf(appId), null);
	}

	public void reportAction(int type, String desc, String resourceId, int actionType, String scene) {
		record(desc, resourceId, scene);
	}

	/**
	 * Keeps a report in store_stat until it is uploaded.
	 */
	private void record(String desc, String resourceId, String scene) {
		// The report is written to the provider on the caller's thread, stamped with the time of
		// recording rather than the time of upload.
		ContentValues values = new ContentValues();
		values.put("desc", desc);
		values.put("resourceId", resourceId);
		values.put("scene", scene);
		values.put("time", System.currentTimeMillis());
		context.getContentResolver().insert(StoreStatTable.contentUri, values);
	}

	/**
	 * Uploads the reports not uploaded yet; each uploaded one is marked so.
	 */
	public void flushPendingEvents() {
		getExecutor().submit(new Call(60, null) {
			@Override
			void call(TLauncherService.Iface client) throws Exception {
				// The lock spans the whole upload, so a second flush waits and then sees only the
				// rows the first did not mark.
				synchronized (flushLock) {
					upload(client, getUserInfo());
				}
			}
		});
	}

	private void upload(TLauncherService.Iface client, TUserInfo user) throws Exception {
		// Only rows with isUpload 0 are read, in _id order, and each is sent with its own server
		// call.
		Cursor cursor = context.getContentResolver().query(StoreStatTable.contentUri, null, "isUpload=?",
				new String[] { "0" }, "_id");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				TResourceAction action = new TResourceAction();
				action.resourceId = cursor.getString(cursor.getColumnIndexOrThrow("resourceId"));
				action.desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
				action.scene = cursor.getString(cursor.getColumnIndexOrThrow("scene"));
				action.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
				client.uploadResourceAction(user, action);
				ContentValues values = new ContentValues();
				values.put("isUpload", 1);
				// A row is marked right after its own upload succeeds. If a call throws, the rows
				// sent before it stay marked and the rest are tried at the next flush.
				context.getContentResolver().update(StoreStatTable.contentUri, values, "_id=?",
						new String[] { cursor.getString(cursor.getColumnIndexOrThrow("_id")) });
			}
		} finally {
			cursor.close();
		}
	}

	// ---- images

	/**
	 * The file at path, downloaded from url first when it isn't there.
	 */
	private static File download(String url, String path) throws Exception {
		File file = new File(path);
		// An existing file is returned as it is, with no download.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			// Data goes to a .part file first and is renamed only after the copy finishes, so the
			// path appears only once the copy is complete. A failed copy deletes the part file and
			// rethrows.
			File part = new File(path + ".part");
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (Exception e) {
				part.delete();
				throw e;
			}
			if (!part.renameTo(file)) {
				part.delete();
				throw new IOException("cannot move " + part + " to " + file);
			}
		}
		return file;
	}

	/**
	 * Decodes the image at path, downloading it from url first when it isn't there.
	 */
	private void loadImage(final String url, final String path, final ImageLoadListener listener) {
		getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					File file = download(url, path);
					// A file that does not decode is deleted, so the next load downloads it again.
					// Both kinds of failure reach onErr on the executor thread.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap == null) {
						file.delete();
						listener.onErr();
					} else {
						listener.onBitmapLoaded(bitmap);
					}
				} catch (Exception e) {
					Logger.error(e);
					listener.onErr();
				}
			}
		});
	}
}
