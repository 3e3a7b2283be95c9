/*
 * An app icon for a dash entry that overlays a progress display on top of the normal icon.
 * initViews stacks optional mask and front sprites, a progress background, a progress timer, a
 * pause sprite and a percent label, then starts in the idle state. Status updates from the live
 * SDK, matched by package name, are posted to the libGDX render thread, where they switch between
 * idle and progress state and set the percentage. clearViews removes the overlay for good when
 * progress reaches 100, or when setItemInfo finds status 3. onReceive does the same after it swaps
 * in new item info and rewrites the database row in the same cell.
 */
package com.milarix.launcherframework.dashbox;

import android.content.Context;
import android.content.Intent;

import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.update.notification.NotificationDispatcher;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.ProgressTimer;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextLabel;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

public class DashInstallProgressView extends AppIconView implements LiveThemeListener {
	/**
	 * The scene must be stored before initViews runs, because initViews reads the scene's text and
	 * icon bounds.
	 */
	public DashInstallProgressView(LauncherScene scene, TextureRegion region) {
		super(region);
		this.scene = scene;
		initViews();

        Context ctx = UIAndroidHelper.getContext();
        LauncherSdk.registerLiveListener(ctx, this);
	}

	void initViews() {
		// Progress elements are centered at height/2 + textHeight/2, which lifts them above the
		// label; textHeight/2 is integer division, so for a height of 200 and textHeight 31 the
		// center is 100 + 15 = 115.
		int textHeight = this.scene.getTextBounds().height;
		maskTexture = DashIconResources.getInstance().getMaskTexture();
        // Mask and front sprites appear only when their textures exist, and they are centered on
        // the icon rect measured from the top: for a height of 200, a rect height of 120 and a top
        // of 10, y = 200 - 60 - 10 = 130.
        if (maskTexture != null) {
        	maskSprite = new Sprite(maskTexture);
        	
        	IconRect rect = scene.getIconBounds();
        	maskSprite.setPosition(getWidth()/2.0f, getHeight() - rect.getHeight() / 2 - rect.getTop());
        	this.addChild(maskSprite);
        }
        Texture frontTexture = DashIconResources.getInstance().getFrontTexture();
        if (frontTexture != null) {
        	frontSprite = new Sprite(frontTexture);
        	
        	IconRect rect = scene.getIconBounds();
        	frontSprite.setPosition(getWidth()/2.0f, getHeight() - rect.getHeight() / 2 - rect.getTop());
        	this.addChild(frontSprite);
        }
		TextureRegion bgRegion = TextureAtlasCache.getRegion("dashicon.atlas", "dash_icon_progress_bg");
		bgSprite = new Sprite(bgRegion);
		bgSprite.setPosition(getWidth()/2.0f, getHeight()/2.0f + textHeight / 2);
		addChild(bgSprite);
		
		TextureRegion frontRegion = TextureAtlasCache.getRegion("dashicon.atlas","dash_icon_progress");
		// The filter is set on the texture that backs the region, so it applies to that whole
		// texture and not only to this region.
		frontRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite spite = new Sprite(frontRegion);
		progressBar = new ProgressTimer(spite);
		progressBar.setPosition(getWidth()/2.0f, getHeight()/2.0f + textHeight / 2);
		progressBar.setPercentage(50);
		addChild(progressBar);
		
		TextureRegion pauseRegion = TextureAtlasCache.getRegion("dashicon.atlas","dash_icon_pause");
		pauseSprite = new Sprite(pauseRegion);
		pauseSprite.setPosition(getWidth()/2.0f, getHeight()/2.0f + textHeight / 2);
		addChild(pauseSprite);
		
		percentLabel = new TextLabel("", textSize);
		percentLabel.setAnchorPoint(0.5f, 0.5f);
		percentLabel.ignoreAnchorPointForPosition(false);
		percentLabel.setPosition(getWidth()/2.0f, getHeight()/2.0f + textHeight / 2);
		addChild(percentLabel);
		
		// The overlay begins at 0% and hidden; the first update with a non-zero status reveals it.
		progressBar.setPercentage(0);
		percentLabel.setString("0%");
		showIdleState();
	}
	
	/**
	 * progressBar serves as the marker that the overlay still exists: clearViews and onReceive
	 * null it along with the other parts, so after teardown this method and showProgressState do
	 * nothing.
	 */
	private void showIdleState(){
		if (progressBar == null) {
			return;
		}
		progressBar.setVisible(false);
		percentLabel.setVisible(false);
		bgSprite.setVisible(false);
		pauseSprite.setVisible(false);
		maskSprite.setVisible(false);
		frontSprite.setVisible(true);
	}
	
	private void showProgressState(){
		if (progressBar == null) {
			return;
		}
		progressBar.setVisible(true);
		percentLabel.setVisible(true);
		bgSprite.setVisible(true);
		pauseSprite.setVisible(false);
		maskSprite.setVisible(true);
		frontSprite.setVisible(false);
	}

	@Override
	public void onAppStubAdd(AppInfo app, Intent intent) {
	}

	private LauncherScene scene;
	private Sprite bgSprite;
	private Sprite frontSprite;
	private ProgressTimer progressBar = null;
	private Sprite pauseSprite = null;
	private TextLabel percentLabel = null;
	/**
	 * Label size scales with screen density: at a density of 2 the text is 13 × 2 = 26.
	 */
	private float textSize = 13.0f * Gdx.graphics.getDensity();
	private Texture maskTexture = null;
	private Sprite maskSprite = null;

	@Override
	public void onAppStubStatusUpdate(final AppInfo appInfo, final LiveAppInfo appStatus) {
		System.out.println("onAppStubStatusUpdate  " + appStatus.getProgress());
		String pkName = appInfo.getPackageName();
		
		PendingItemInfo info = this.getItemInfo();
        // Only DashboxNode items are compared by package here; any other item info ignores status
        // updates.
        if(info instanceof DashboxNode) {
        	DashboxNode shortcutInfo = (DashboxNode) info;
        	String pkName2 = shortcutInfo.getPackageName();
        	if(pkName.equals(pkName2)) {
        		// Status 0 returns the icon to idle; any other status shows progress with the
        		// reported percentage.
        		if (appStatus.getStatus() == 0) {
        			// Scene-node changes go through Gdx.app.postRunnable so they run on the libGDX
        			// render thread, whatever thread delivers this callback.
        			Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							showIdleState();
							
						}
						
					});
        		} else {
        			Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							showProgressState();
							
							// These null checks matter because an earlier runnable may already
							// have reached 100 and called clearViews.
							if(progressBar != null) {
								progressBar.setPercentage(appStatus.getProgress());
							}
							
							if(percentLabel != null) {
								percentLabel.setString(appStatus.getProgress() + "%");
							}
							// At 100 percent the overlay is torn down for good. A later status
							// update leaves the cleared overlay hidden.
							if(appStatus.getProgress() == 100) {
	        					clearViews();
	        				}
						}
        				
        			});
        		}
        	}
        }
	}

	@Override
	public boolean onApplyTheme(Theme theme) {
		return false;
	}

	@Override
	public void onThemeUpdated(Theme theme) {
	}

	@Override
	public void onWallpaperAdded(Wallpaper wallpaper) {
		
	}

	@Override
	public void onLockerDeleted(LiveLocker locker) {
		
	}

	@Override
	public void onLockerApplied(LiveLocker locker) {
		
	}

	@Override
	public void onThemeDeleted(Theme theme) {
	}

	@Override
	public void onThemeAdded(Theme theme) {
	}

	@Override
	public void onWallpaperDeleted(Wallpaper wallpaper) {
	}

	@Override
	public void onWallpaperApplied(Wallpaper wallpaper) {
	}

	@Override
	public void setItemInfo(PendingItemInfo info) {
		super.setItemInfo(info);
		if(info instanceof DashboxNode) {
			DashboxNode shortcutInfo = (DashboxNode) info;
			String pkName = shortcutInfo.getPackageName();
			// Registers for notifications keyed by the package name; dispose undoes this with
			// unregisterKey.
			NotificationDispatcher.register(this, this, pkName);
			AppInfo appInfo = shortcutInfo.getApp();
			// When the node has no AppInfo, one is built from the node's resource id, name and
			// package so the status query below can still run.
			if(appInfo == null) {
				appInfo = new AppInfo();
				appInfo.setResourceId(shortcutInfo.getResourceId());
				appInfo.setName(shortcutInfo.getAppName());
				appInfo.setPackageName(shortcutInfo.getPackageName());
				appInfo.setType(2);
			}
			LiveAppInfo status = LauncherSdk.getLiveAppInfo(UIAndroidHelper.getContext(), appInfo); 
			// A status of 3 removes the overlay at once, before any progress update arrives.
			if (status != null && status.getStatus() == 3) {
				
				clearViews();
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		Context ctx = UIAndroidHelper.getContext();
		LauncherSdk.unregisterLiveListener(ctx, this);
		
		// The package is taken from a DashboxNode directly or from a ShortcutInfo's component,
		// because onReceive can replace the item info with any PendingItemInfo.
		PendingItemInfo info = this.getItemInfo();
		String pkName = null;
		if (info instanceof DashboxNode) {
			pkName = ((DashboxNode)info).getPackageName();
		} else if (info instanceof ShortcutInfo) {
			ShortcutInfo shortcutInfo = (ShortcutInfo)info;
			if(shortcutInfo.getComponentName() != null) {
				pkName = shortcutInfo.getComponentName().getPackageName();
			}
		}
		
		if (pkName != null) {
			NotificationDispatcher.unregisterKey(this, pkName);
		}
	}
	
	/**
	 * The work is done on the Android UI thread. A DashboxNode starts its own intent with
	 * FLAG_ACTIVITY_NEW_TASK after reporting a resource event, while a ShortcutInfo is passed to
	 * LauncherLog.launch.
	 */
	public void launchItem() {
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

			@Override
			public void run() {
				PendingItemInfo info = getItemInfo();
				if (info instanceof DashboxNode) {
					DashboxNode shortcutInfo = (DashboxNode) info;
					Intent intent = shortcutInfo.getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					LauncherSdk.reportResourceEvent(UIAndroidHelper.getContext(),
							shortcutInfo.getResourceId(), shortcutInfo.getPackageName(),
							0);
			        LauncherUtils.startIntent(intent);
				} else if (info instanceof ShortcutInfo) {
					ShortcutInfo shortcutInfo = (ShortcutInfo)info;
					Intent intent = shortcutInfo.intent;
					com.milarix.launcherframework.log.LauncherLog.launch(intent, shortcutInfo, 0);
				}
			}
		});
		
	}

	@Override
	public void onReceive(Object obj) {
		super.onReceive(obj);
		PendingItemInfo oldInfo = this.getItemInfo();
		PendingItemInfo newInfo = (PendingItemInfo) obj;
		
		// The replacement takes the old item's cell and screen, with container set to -100, so it
		// is stored in the same slot the old item held.
		newInfo.container = -100;
        newInfo.cellX = oldInfo.cellX;
        newInfo.cellY = oldInfo.cellY;
        newInfo.screen = oldInfo.screen;
		
		// setItemInfo runs first so that the new info goes through notification registration and
		// the status check.
		this.setItemInfo(newInfo);
		Context ctx = UIAndroidHelper.getContext();
		// For a DashboxNode, the rows for its package are deleted as well as the item row. Both
		// deletions happen before the new row is added at the copied position.
		if(oldInfo instanceof DashboxNode) {
			DashboxNode shortcutInfo = (DashboxNode) oldInfo;
			LauncherModel.deletePackageFromDatabase(ctx, shortcutInfo.getPackageName());
		}
		LauncherModel.deleteItemFromDatabase(ctx, oldInfo);
		
		LauncherModel.addItemToDatabase(ctx, newInfo, newInfo.container, newInfo.screen, newInfo.cellX, newInfo.cellY, false);
		
		// This teardown matches clearViews part for part.
		if (progressBar != null) {
			progressBar.removeFromParent();
			
			progressBar.dispose();
			progressBar = null;
		}
		
		if (pauseSprite != null) {
			pauseSprite.removeFromParent();
			
			pauseSprite.dispose();
			pauseSprite = null;
		}
		
		if (percentLabel != null) {
			percentLabel.removeFromParent();
			
			percentLabel.dispose();
			percentLabel = null;
		}
		
		if (maskSprite != null) {
			maskSprite.removeFromParent();
			
			maskSprite.dispose();
			maskSprite = null;
		}
		
		if (frontSprite != null) {
			frontSprite.removeFromParent();
			frontSprite.dispose();
			frontSprite = null;
		}

		if (bgSprite != null) {
			bgSprite.removeFromParent();
			
			bgSprite.dispose();
			bgSprite = null;
		}
	}

	@Override
	public void onAppStatusUpdate(AppInfo appInfo, LiveAppInfo appStatus) {
	}

	@Override
	public void onAppStubFolderAdd(LiveAppFolder folder) {
	}

	@Override
	public void onAppStubFolderUpdate(LiveAppFolder folder) {
	}

	/**
	 * Each part is detached from its parent, then disposed and nulled. The null checks make
	 * repeated calls harmless, and once progressBar is null both state methods stop touching the
	 * overlay.
	 */
	public void clearViews() {
		if ( progressBar != null) {
			progressBar.removeFromParent();
			
			progressBar.dispose();
			progressBar = null;
		}
		
		if (pauseSprite != null) {
			pauseSprite.removeFromParent();
			
			pauseSprite.dispose();
			pauseSprite = null;
		}
		
		if (percentLabel != null) {
			percentLabel.removeFromParent();
			
			percentLabel.dispose();
			percentLabel = null;
		}
		
		if (maskSprite != null) {
			maskSprite.removeFromParent();
			
			maskSprite.dispose();
			maskSprite = null;
		}
		
		if (frontSprite != null) {
			frontSprite.removeFromParent();
			frontSprite.dispose();
			frontSprite = null;
		}

		if (bgSprite != null) {
			bgSprite.removeFromParent();
			
			bgSprite.dispose();
			bgSprite = null;
		}
	}

}
