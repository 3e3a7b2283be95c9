/*
 * Declares the callbacks through which the SDK reports app, app-folder, theme, wallpaper and
 * locker events to the launcher. Each chaining default just calls its alias methods, so whichever
 * name an implementer overrides receives the event, and overriding the chaining method itself cuts
 * the chain. Only onRequestTheme and onApplyTheme return a value, and with no overrides that value
 * is false.
 */
package com.melrelix.livesdk;

import android.content.Intent;

import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

/**
 * The launcher's listener of the SDK's apps, app folders, themes, wallpapers and lockers. Every
 * event has a no-op default; where an event has several names, the first name's default hands it
 * on to the others, so a listener overrides whichever name it knows.
 */
public interface LiveThemeListener {

	/**
	 * Fans one status change out to four callbacks in this fixed order, so an implementer
	 * overriding several of them handles the same change several times; onAppDownloadFinished and
	 * onAppInfoAdded are not part of this fan-out.
	 */
	default void onAppStatusChanged(AppInfo app, LiveAppInfo status) {
		onAppStatusUpdate(app, status);
		onAppStubStatusUpdate(app, status);
		onAppInfoUpdated(app, status);
		onAppProgress(app, status);
	}

	default void onAppStatusUpdate(AppInfo app, LiveAppInfo status) {
	}

	default void onAppStubStatusUpdate(AppInfo app, LiveAppInfo status) {
	}

	default void onAppInfoUpdated(AppInfo app, LiveAppInfo status) {
	}

	default void onAppProgress(AppInfo app, LiveAppInfo status) {
	}

	default void onAppDownloadFinished(AppInfo app, LiveAppInfo status) {
	}

	default void onAppInfoAdded(AppInfo app, LiveAppInfo status) {
	}

	/**
	 * An app stub to show, with the intent that opens it.
	 */
	default void onAppIntent(AppInfo app, Intent intent) {
		onAppStubAdd(app, intent);
	}

	default void onAppStubAdd(AppInfo app, Intent intent) {
	}

	default void onAppLaunched(AppInfo app, Intent intent) {
		onLaunchApp(app, intent);
	}

	default void onLaunchApp(AppInfo app, Intent intent) {
	}

	default void onAppFolderAdded(LiveAppFolder folder) {
		onAppStubFolderAdd(folder);
	}

	default void onAppStubFolderAdd(LiveAppFolder folder) {
	}

	default void onAppFolderUpdated(LiveAppFolder folder) {
		onAppStubFolderUpdate(folder);
	}

	default void onAppStubFolderUpdate(LiveAppFolder folder) {
	}

	default void onAppFolderRemoved(LiveAppFolder folder) {
	}

	/**
	 * Asked before a theme is applied; true when the listener applies it itself.
	 */
	default boolean onRequestTheme(Theme theme) {
		// The result comes from onApplyTheme; with neither method overridden it is false, meaning
		// the listener leaves applying the theme to the caller.
		return onApplyTheme(theme);
	}

	default boolean onApplyTheme(Theme theme) {
		return false;
	}

	default void onThemeAdded(Theme theme) {
	}

	/**
	 * A store theme whose file is downloaded.
	 */
	default void onThemeDownloaded(Theme theme) {
		// A downloaded theme is forwarded only to addOnlineTheme; onThemeAdded is not called from
		// here.
		addOnlineTheme(theme);
	}

	default void addOnlineTheme(Theme theme) {
	}

	default void onThemeUpdated(Theme theme) {
	}

	default void onThemeDeleted(Theme theme) {
		onThemeRemoved(theme);
	}

	default void onThemeRemoved(Theme theme) {
	}

	/**
	 * Forwards to onCurrentThemeUpdated, the same hand-off used below for wallpapers and lockers,
	 * where the applied event passes to onApplyWallpaper or onApplyLocker.
	 */
	default void onThemeChanged(Theme theme) {
		onCurrentThemeUpdated(theme);
	}

	default void onCurrentThemeUpdated(Theme theme) {
	}

	default void onWallpaperAdded(Wallpaper wallpaper) {
	}

	default void onWallpaperDownloaded(Wallpaper wallpaper) {
	}

	default void onWallpaperUpdated(Wallpaper wallpaper) {
	}

	default void onWallpaperDeleted(Wallpaper wallpaper) {
		onWallpaperRemoved(wallpaper);
	}

	default void onWallpaperRemoved(Wallpaper wallpaper) {
	}

	default void onWallpaperApplied(Wallpaper wallpaper) {
		onApplyWallpaper(wallpaper);
	}

	default void onApplyWallpaper(Wallpaper wallpaper) {
	}

	default void onLockerAdded(LiveLocker locker) {
	}

	default void onLockerDownloaded(LiveLocker locker) {
	}

	default void onLockerUpdated(LiveLocker locker) {
	}

	/**
	 * Locker add, download, update and delete have no alias, unlike theme and wallpaper deletion,
	 * so only these names receive those events.
	 */
	default void onLockerDeleted(LiveLocker locker) {
	}

	default void onLockerApplied(LiveLocker locker) {
		onApplyLocker(locker);
	}

	default void onApplyLocker(LiveLocker locker) {
	}
}
