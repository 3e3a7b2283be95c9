/*
 * A launcher icon for a dash folder that shows a red badge when the folder is flagged. setItemInfo
 * reads the folder's id and red flag from the DashFolderInfo it receives and shows or hides the
 * badge to match. The constructor registers the view as an SDK listener and dispose unregisters
 * it, so callbacks arrive only between those two calls. Of all the callbacks, only
 * onAppStubFolderUpdate acts: it shows the badge when the updated folder's id equals the stored
 * one.
 */
package com.milarix.launcherframework.dashbox;

import android.content.Intent;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

public class DashFolderView extends AppIconView implements LiveThemeListener {
	
	/**
	 * Id of the folder this icon shows, copied in setItemInfo; until then it holds Java's default
	 * 0, and folder updates are compared against that.
	 */
	private long folderId;
	
	public DashFolderView(LauncherScene scene, TextureRegion region) {
		super(region);

		LauncherSdk.registerSdkListener(UIAndroidHelper.getContext(), this);
	}

	@Override
	public void setItemInfo(PendingItemInfo info) {
		super.setItemInfo(info);
		// The cast requires every info passed here to be a DashFolderInfo; any other
		// PendingItemInfo throws ClassCastException after super has already stored it.
		DashFolderInfo dashInfo = (DashFolderInfo)info;
		folderId = dashInfo.getAppFolder().getId();
		
		if(dashInfo.getAppFolder().isShowRed()){
			showBadge();
		}else{
        	hideBadge();
        }
	}

	@Override
	public void dispose() {
		super.dispose();
		// Pairs with the registration in the constructor, so the view is no longer a registered
		// listener once it is disposed.
		LauncherSdk.unregisterSdkListener(UIAndroidHelper.getContext(), this);
	}

	@Override
	public void onWallpaperApplied(Wallpaper wallpaper) {
	}

	@Override
	public boolean onApplyTheme(Theme theme) {
		return false;
	}

	@Override
	public void onThemeAdded(Theme theme) {		
	}

	@Override
	public void onThemeUpdated(Theme theme) {
	}

	@Override
	public void onThemeDeleted(Theme theme) {
	}

	@Override
	public void onLockerApplied(LiveLocker locker) {
		
	}

	@Override
	public void onLockerDeleted(LiveLocker locker) {
		
	}
	
	@Override
	public void onWallpaperAdded(Wallpaper wallpaper) {
	}

	@Override
	public void onWallpaperDeleted(Wallpaper wallpaper) {
	}

	@Override
	public void onAppStubAdd(AppInfo appInfo, Intent intent) {		
	}
	
	@Override
	public void onAppStubStatusUpdate(AppInfo appInfo, LiveAppInfo appStatus) {
	}

	@Override
	public void onAppStatusUpdate(AppInfo appInfo, LiveAppInfo appStatus) {
	}

	@Override
	public void onAppStubFolderAdd(LiveAppFolder folder) {		
	}

	@Override
	public void onAppStubFolderUpdate(LiveAppFolder folder) {
		// Updates for other folders are ignored, and a matching update only shows the badge;
		// hiding it happens only through setItemInfo.
		if (folder.getId() == folderId) {
			showBadge();
		}
	}
	
}
