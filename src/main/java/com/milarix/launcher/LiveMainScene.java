/*
 * Runs the launcher's main scene as a state machine over sceneState: home, two edit states with
 * the config center's panel pulled down, the app drawer, the drawer with its own config center
 * pulled, and the page preview. Page-switch gestures from PageSwitchLayer arrive as onPageStart,
 * onPageScroll, onPageFinished and onPageCancelled. Each is routed by the current state to a
 * matching start, update, finish or cancel helper, which moves the config centers and home screen
 * together and sets the next state when a side accepts the switch. Back, menu, home-key, zoom and
 * touch events are routed by state in the same way. FinishBindingTask waits for app and widget
 * binding, fills the drawer on the render thread and only then registers the scene as the
 * page-switch listener. SDK callbacks, folder bookkeeping in the shared static folder maps and
 * icon packing into the dynamic texture atlas make up the rest.
 */
package com.milarix.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherStore;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingAddLiveWidgetInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.milarix.configcenter.LiveConfigCenter;
import com.milarix.configcenter.DrawerConfigCenter;
import com.milarix.dashiconfolder.DashFolderManager;
import com.milarix.launcher.config.LauncherConfig;
import com.milarix.launcher.display.WallpaperPage;
import com.milarix.launcher.drawer.LiveAppListView;
import com.milarix.launcher.drawer.LiveDrawerScreen;
import com.milarix.launcher.gamefolder.GameFolderReceiver;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcher.lqwidget.WidgetManager;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.taskkiller.MemoryFormatter;
import com.milarix.launcher.taskkiller.TaskCleaner;
import com.milarix.launcher.update.notification.NotificationBus;
import com.milarix.launcher.update.notification.NotificationDispatcher;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.dashbox.DashFolderView;
import com.milarix.launcherframework.dashbox.DashFolderInfo;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.dashbox.DashInstallProgressView;
import com.milarix.launcherframework.factory.IconFactory;
import com.milarix.launcherframework.keyevent.HomeKeyEvents;
import com.milarix.launcherframework.log.LauncherLog;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.nodes.clickeffect.FourthClickEffect;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeManager;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.scene.LauncherWallpaperScene;
import com.milarix.launcherframework.scene.PageIndexListener;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.launcherframework.views.AbstractLauncherView;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.LauncherLayout;
import com.milarix.launcherframework.views.PageTransition;
import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.launcherframework.views.TabSwitchListener;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.drawer.folder.FolderContentView;
import com.milarix.launcherframework.views.folder.Folder;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.game.GameFolderIcon;
import com.milarix.launcherframework.views.folder.game.GameFolderInfo;
import com.milarix.launcherframework.views.folder.game.FolderGameView;
import com.milarix.launcherframework.views.folder.online.OnlineFolderHelper;
import com.milarix.launcherframework.views.preview.BasePreView;
import com.milarix.launcherframework.views.welcome.WelcomeView;
import com.milarix.launcherframework.weathertheme.WeatherManager;
import com.milarix.lqwidget.search.SearchPluginView;
import com.milarix.plugin.SearchPluginMain;
import com.milarix.relatedapp.RelatedAppInfo;
import com.milarix.relatedapp.RelatedAppManager;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.LauncherSDK;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstub.model.AppStub;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderAppsCallback;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;
import com.melrelix.livesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Main scene of the live launcher.
 */
public class LiveMainScene extends LauncherWallpaperScene implements PageSwitchLayer.PageSwitchListener,
		NotificationReceiver, LiveThemeListener {

	/**
	 * Stage position where a touch began on a widget's resize frame; onTouchDragged, onTouchUp and
	 * onTouchCancelled measure the widget drag from it. It is set only when a touch starts on such
	 * a frame.
	 */
	protected float touchDownX;
	protected float touchDownY;
	/**
	 * True while the current touch began on a widget resize frame; onLongPress then keeps the
	 * frames instead of clearing them.
	 */
	protected boolean touchStartedOnHome;

    /**
     * Set by createDragLayer, which hands the same object to the base scene as its drag layer;
     * kept with its PageSwitchLayer type for the switch distance, enable and disable calls and the
     * listener registration.
     */
    private PageSwitchLayer dragLayer2;

    /**
     * Set by createWorkspaceView; the home side of every switch animation, and the owner of the
     * hotseat, pages and resize frames.
     */
    private LiveHomeScreen homeScreen;

    /**
     * Set by createHotseatView; its drawer decides through isIdleOnAppsTab whether a drawer pull
     * may start.
     */
    private LiveDrawerScreen drawerView;

    private boolean pendingFlag = false;
    
    /**
     * Traced from the code: 0 before the first backToNormal, 2 home, 3 and 4 edit mode with the
     * config panel shown, 5 drawer open, 6 drawer with its config center pulled, 7 preview. Only
     * setSceneState changes it, which also updates the scrim and notifies sceneListeners.
     */
    private int sceneState = 0;
    
    /**
     * Guards enterDrawer and closeDrawer: while a drawer transition runs, any further open or
     * close request is ignored. Each transition's onFinish clears it.
     */
    private boolean transitioning = false;
    
    /**
     * Set once FinishBindingTask's render-thread step has filled the drawer; from then on
     * enterDrawer hides the drawer's welcome view and shows the drawer itself.
     */
    private boolean bindingDone = false;
    
    /**
     * Whether the current drawer pull began with the drawer idle on its apps tab; the update and
     * cancel steps of the pull act only while it is set.
     */
    private boolean drawerPullActive = false;
    
	/**
	 * State that a finished home switch enters: 3 after the config center's first tab is selected,
	 * 4 after any other tab (see TabListener). Starts at 3.
	 */
	private int defaultTabIndex = 3;
	/**
	 * Transition type that was in force before a non-smooth closeDrawer replaced it; put back in
	 * that transition's onFinish.
	 */
	private int savedAnimState;

	protected LiveConfigCenter configCenter;
	private DrawerConfigCenter drawerConfigCenter;
	
	/**
	 * Created by FinishBindingTask after binding and added to the home screen; weather
	 * notifications that arrive while it is still null are dropped.
	 */
	private WeatherManager weatherTheme = null;
    /**
     * Created and registered in FinishBindingTask.onPostExecute, unregistered and cleared in
     * dispose.
     */
    private GameFolderReceiver gameFolderReceiver = null;
    
    /**
     * Id given to every game folder this scene creates, through getGameFolderId.
     */
    private long defaultFolderId = -5999L;
    
    /**
     * Translucent layer added behind the scene's content while in state 3 or 4; see setSceneState.
     */
    private ColorQuad scrimNode = null;

	/**
	 * @param activity
	 */
	public LiveMainScene(Activity activity) {
		super(activity);	

		// setupConfigCenter reads drawerView and dragLayer, so both must already be set when this
		// constructor body runs.
		configCenter = createConfigCenter();
		setupConfigCenter();
		
		// Same create-then-set-up order for the drawer's config center, which also takes the
		// drawer as its listener and selects the tab matching the drawer's tab mode.
		drawerConfigCenter = createDrawerConfigCenter();

		setupDrawerConfigCenter();
		
		// From here the scene receives theme, wallpaper, app-stub and folder callbacks from the
		// SDK; dispose unregisters it.
		registerSdkListener();
		
		registerNotifications();
		
		// Built once; showScrim and removeScrim only move this node in and out of the scene.
		scrimNode = createScrim();
	}


	public int getSceneState() {
        return sceneState;
    }

	public DrawerConfigCenter getDrawerConfigCenter() {
        return drawerConfigCenter;
    }

	public LiveConfigCenter getConfigCenter() {
        return configCenter;
    }

	/* package */void registerNotifications() {
		// Both notifications end in onReceive: a WeatherInfo object updates the weather effect,
		// anything else switches to edit mode.
		NotificationCenter.getInstance().addObserver(this, this, "com.lqlauncher.LocalWallpaper", null);
		NotificationCenter.getInstance().addObserver(this, this, "weather_update", null);
	}
	
	private void registerSdkListener() {
		LauncherSdk.registerLiveListener(activity, this);
	}
	
	private void unregisterSdkListener() {
		LauncherSdk.unregisterLiveListener(activity, this);
	}

	@Override
	protected void addAppsToDrawer(AndroidApplication activity, ArrayList<PendingItemInfo> apps, boolean installed) {
		// Apps delivered after the scene is disposed are ignored.
		if (isDisposed())
			return;

		Launcher launcher = (Launcher)activity;
        IconCache iconcache = launcher.getIconCache();

        for (PendingItemInfo item : apps) {
            if (item instanceof AppInfo) {
                AppInfo app = (AppInfo)item;

                String packerName = "dynamic_packer";

                String className = app.getComponentName().toString();
                // Keyed by the component's string form; an app already known under that key keeps
                // its earlier AppInfo, while the new one is still moved to the drawer container,
                // packed and reported below.
                if (!appInfosByKey.containsKey(className)) {
                	appInfosByKey.put(className, app);
                }
                // Add to drawer by default
                app.container = -200L;

                // add to atlas
                packAppInfo(packerName, launcher, className, iconcache, app);
                
                //report action
                String packageName = app.getComponentName().getPackageName();

                // Each added app is announced to NotificationDispatcher as a shortcut built from
                // its AppInfo.
                if (packageName != null){
                	ShortcutInfo shortcutInfo = app.makeShortcut();
                	NotificationDispatcher.sendItem(packageName, shortcutInfo);
                }
            }
        }

        // The dynamic atlas is packed once for the whole batch, after every app's icon has gone
        // through packAppInfo.
        TextureAtlasCache.packAtlas("dynamic_packer", "dynamic_textureatlas");
        
        // The hotseat update is skipped when there is no hotseat view; refreshHotseat runs either
        // way.
        if (hotseatView != null) {
    		hotseatView.updateApps(apps, installed);
		}

        refreshHotseat();
	}
	
	@Override
    public void onResume() {
        super.onResume();

        RelatedAppManager relatedAppMgr = RelatedAppManager.getInstance();
        // A related-app bar is attached only when the manager exists, is not yet available, and
        // its app info has a non-empty package name and an icon.
        if (relatedAppMgr != null && !relatedAppMgr.isAvailable()) {
            RelatedAppInfo relatedAppInfo = relatedAppMgr.getAppInfo();
            if (relatedAppInfo != null && !StringUtils.isEmpty(relatedAppInfo.getPackageName())
                    && relatedAppInfo.getIcon() != null) {
                relatedAppMgr.attach(this);
            }
        }

        // Search hot words are refreshed on every resume while the search plugin has a view.
        SearchPluginView mSearchPluginView = SearchPluginMain.getSearchPluginView();
        if(mSearchPluginView != null){
        	mSearchPluginView.refreshHotwords();
        }
    }

	/**
	 * Called with a ShortcutInfo, as it is cast. Game folders are visited in the map's iteration
	 * order; each one without a shortcut of the same package is marked changed and given the item,
	 * so with no duplicate anywhere every game folder receives it.
	 */
	private void addToGameFolder(PendingItemInfo item) {
		
		ShortcutInfo gamefolderItem = (ShortcutInfo)item;
		String pkgName = gamefolderItem.getComponentName().getPackageName();
		Iterator<Map.Entry<Long, FolderInfo>> iterator = folderInfosById.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, FolderInfo> entry = iterator
					.next();
			FolderInfo folderInfo = entry.getValue();
			if(!(folderInfo instanceof GameFolderInfo)){
				continue;
			}
			
			GameFolderInfo gamefolder = (GameFolderInfo)folderInfo;
			ArrayList<PendingItemInfo> items = gamefolder.getContents();
			boolean duplicate = false;
			for (PendingItemInfo it : items) {
				ShortcutInfo shortcut = (ShortcutInfo) it;
				// Packages are compared with equals, so every shortcut in a game folder must have
				// a component with a package.
				if (shortcut.getComponentName().getPackageName().equals(pkgName)) {
					duplicate = true;
					break;
				}
			}
			// stop at the first game folder that already holds the package
			if (duplicate) {
				break;
			}
			((GameFolderInfo)folderInfo).markChanged();
			((GameFolderInfo)folderInfo).add(item);
		}
	}

	@Override
	protected void refreshAppIcons(AndroidApplication activity, ArrayList<PendingItemInfo> apps) {
		if (isDisposed())
			return;
		
		Launcher launcher = (Launcher)activity;
        IconCache iconcache = launcher.getIconCache();

        for (PendingItemInfo item : apps) {
            if (item instanceof AppInfo) {
                AppInfo app = (AppInfo)item;

                String packerName = "dynamic_packer";

                String className = app.getComponentName().toString();
                String appName = app.title.toString();
                // The atlas key is the component string with the title appended, so an app whose
                // title changed is packed under a new key.
                String packKey = LauncherUtils.appendSuffix(className, appName);

                if (TextureAtlasCache.isPacked(packerName, packKey)) {
                	TextureAtlasCache.addBitmap(packerName, packKey);
                }

                if (TextureAtlasCache.isPacked("drawer_packer", packKey)) {
                	TextureAtlasCache.addBitmap("drawer_packer", packKey);
                }
                packAppInfo(packerName, launcher, className, iconcache, app);
            }
        }

        TextureAtlasCache.packAtlas("dynamic_packer", "dynamic_textureatlas");
        
        // Second pass, after the atlas is packed: each app's key (its component string, or its
        // intent string when it has no component) plus its title is flagged on NotificationBus,
        // and the app is reported to NotificationDispatcher as a shortcut.
        int appCount = apps.size();
        for(int k = 0 ; k < appCount ;k++){
        	PendingItemInfo item = apps.get(k);
        	if(item instanceof AppInfo){
        		AppInfo app = (AppInfo)item;
            	
        		Intent intent = app.intent;
        		String key = LauncherUtils.intentToString(intent);
        		ComponentName cn = app.getComponentName();
        		if (cn != null) {
        			key = cn.toString();
    			}
        		
        		NotificationBus.sendFlag(LauncherUtils.appendSuffix(key, app.title.toString()));
        		
        		//report action
        		String packageName = app.getComponentName().getPackageName();

        		if (packageName != null) {
        			ShortcutInfo shortcutInfo = app.makeShortcut();
        			NotificationDispatcher.sendItem(packageName, shortcutInfo);
        		}
        	}
        }
	}

    @Override
    public DragLayer createDragLayer() {
        dragLayer2 = new PageSwitchLayer(this);
        return dragLayer2;
    }

    @Override
    public LauncherLayout createWorkspaceView() {
        // The same LiveHomeScreen serves the base scene as its workspace view and this scene as
        // homeScreen.
        return homeScreen = new LiveHomeScreen(this);
    }
    
    @Override
    public AbstractLauncherView createHotseatView() {
        // The drawer screen serves the base scene as its hotseat view; drawer folders and apps are
        // added to it.
        return drawerView = new LiveDrawerScreen(this);
    }

    @Override
    public void attachHotseatView() {
        // Starts hidden; enterDrawer's transition is what shows it.
        if (hotseatView != null) {
            hotseatView.setVisible(false);
            hotseatView.setDragLayer(dragLayer);
        }
    }

    @Override
    public BasePreView createPreviewView() {
        previewView = BasePreView.create(this);
        return previewView;
    }

    @Override
    public WelcomeView createWelcomeView() {
    	
	    	if (!LauncherConfig.shouldShowWelcome(activity))
	        	return null;
	    	
        return new WelcomeView();
    }

    private void setSceneState(int sceneState) {

    	this.sceneState = sceneState;

    	// only the edit states show the scrim
    	if (sceneState != 3 && sceneState != 4) {
    		removeScrim();
    	} else {
    		showScrim();
    	}

        // Listeners receive the new state number through onPageChanged, not a page index.
        for (PageIndexListener listener : sceneListeners) {
            listener.onPageChanged(sceneState);
        }
    }

    @Override
    public IconFactory createIconFactory() {
        return new IconFactory();
    }

    @Override
    public com.milarix.launcherframework.factory.ShadowTextFactory createWidgetFactory() {
        return new com.milarix.launcherframework.factory.ShadowTextFactory();
    }

    @Override
    public boolean isOverlayShowing() {
        // True only while both the config center and the drawer view are visible.
        return configCenter.isVisible() && hotseatView.isVisible();
    }

    /**
     * From home it hides the home screen and both config centers and shows the preview in editing
     * mode (state 7); from 7 it returns home. From the drawer or an edit state it first leaves
     * that state and calls itself again.
     */
    public void showPreview() {
        if (sceneState == 2) {
            if (homeScreen != null)
                homeScreen.setVisible(false);
            if (configCenter != null)
            	configCenter.setVisible(false);
            if (drawerConfigCenter != null)
                drawerConfigCenter.setVisible(false);
            if (previewView != null) {
                previewView.setEditing(true);
                previewView.setVisible(true);
            }

            setSceneState(7);
        } else if (sceneState == 7) {
            backToNormal();
        } else if (sceneState == 5) {
            exitDrawer();
            showPreview();
        } else if (sceneState == 4 || sceneState == 3) {
            exitEditMode();
            showPreview();
        } else if (sceneState == 6) {
        }
    }

    @Override
    public void onScreenChanged(int screen) {
        backToNormal();
        if (screen != 0)
            homeScreen.getWorkspace().setCurrentPage(0);
        homeScreen.getWorkspace().scrollToPage(screen);
    }

    /**
     * From 0 and 7 the switch to state 2 happens at once; from 5 and 6 the reverse drawer
     * transition starts and its onFinish sets state 2; from 3 and 4 the whole edit switch runs
     * backwards.
     */
    public void backToNormal() {
        if (sceneState != 2) {
            if (sceneState == 0) {
                homeScreen.setVisible(true);
                setSceneState(2);
            } else if (sceneState == 5) {
                exitDrawer();
            } else if (sceneState == 6) {
                exitDrawer();
            } else if (sceneState == 3 || sceneState == 4) {
                exitEditMode();
            } else if (sceneState == 7) {
                previewView.setVisible(false);
                homeScreen.setVisible(true);
                setSceneState(2);
            }
        }
    }

    public void showDrawer() {
        if (sceneState == 2) {
            enterDrawer();
        }
    }

    public void startHomeEditing() {
        switch (sceneState) {
        case 2: {
            leaveHome(-1);
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Presses only go to the view owning the current state; the release in onKeyBackUp is where
     * edit mode is left.
     */
    @Override
    public void onKeyBackDown() {
    	switch (sceneState) {
		case 2:
			homeScreen.onKeyBackDown();
			break;
		case 3:
		case 4:
			configCenter.onKeyBackDown();
			break;
		case 5:
			hotseatView.onKeyBackDown();
			break;
		case 6:
			drawerConfigCenter.onKeyBackDown();
			break;
		case 7:
			previewView.onKeyBackDown();
			break;
		default:
			break;
		}
    }

    @Override
    public void onKeyBackUp() {
        // Any back release drops widget resize frames first, whatever the state.
        homeScreen.clearResizeFrames();

        switch (sceneState) {
        case 2: {
            homeScreen.onKeyBackUp();
            break;
        }
        case 3:
        case 4: {
            // The config center handles the key before the scene leaves edit mode.
            configCenter.onKeyBackUp();
            exitEditMode();
            break;
        }
        case 5:
        case 6: {
        	// Both drawer states hand the release to the drawer screen.
        	hotseatView.onKeyBackUp();
            break;
        }
        case 7: {
            previewView.onKeyBackUp();
            break;
        }
        default: {
            break;
        }
        }
    }

    @Override
    public void onKeyMenuDown() {
    }

    @Override
    public void onKeyMenuUp() {
        // As with the back key, a menu release drops resize frames first, and in an edit state the
        // config center sees the key before edit mode is left.
        homeScreen.clearResizeFrames();

        switch (sceneState) {
        case 2: {
        	homeScreen.onKeyMenuUp();
            break;
        }
        case 3:
        case 4: {
        	configCenter.onKeyMenuUp();
        	exitEditMode();
            break;
        }
        case 5: {
        	hotseatView.onKeyMenuUp();
            break;
        }
        case 6: {
            hotseatView.onKeyMenuUp();
            break;
        }
        case 7: {
            previewView.onKeyMenuUp();
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Returns whether the pinch was used. In preview it always counts as used; when the preview
     * itself does not take it, the scene goes back home.
     */
    @Override
    protected boolean canZoomIn() {
        boolean handled = false;
        if (sceneState == 2) {
            handled = homeScreen.onZoomIn();
        } else if (sceneState == 5) {
            handled = hotseatView.onZoomIn();
        } else if (sceneState == 7) {
            if (!previewView.onZoomIn()) {
                backToNormal();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * At home a zoom-out the home screen does not take opens the preview, and the pinch is
     * reported used either way.
     */
    @Override
    protected boolean canZoomOut() {
        boolean handled = false;
        if (sceneState == 2) {
            if (!homeScreen.onZoomOut())
                showPreview();
            handled = true;
        } else if (sceneState == 5) {
            handled = hotseatView.onZoomOut();
        } else if (sceneState == 7) {
            handled = previewView.onZoomOut();
        }
        return handled;
    }
    
    /**
     * True only when the open folder lies outside the drawer container (-200) and its info is
     * marked opened; drawer folders are left to the home-key handling of states 5 and 6.
     */
    private boolean shouldCloseFolder() {
    	
		FolderView folder = (FolderView) findOpenFolder();
		if(folder != null) {
			PendingItemInfo folderInfo = folder.getInfo();
			if( folderInfo.container != -200L ) {
				return folder.getInfo().isOpened();
			}
		}

    	return false;
	}    

    /**
     * Black at opacity 0.2 and visible from the start, so adding it to the scene is enough to show
     * it.
     */
    private ColorQuad createScrim() {

    	ColorQuad bg = new ColorQuad(com.badlogic.gdx.graphics.Color.BLACK);
    	bg.setOpacity(0.2f);
    	bg.setVisible(true);

		return bg;
	}

    /**
     * Home-key handling. An open folder outside the drawer is closed and nothing else happens on
     * that press; otherwise the action depends on the state.
     */
    @Override
    public void onResume2() {
        homeScreen.clearResizeFrames();

        if (shouldCloseFolder()){
        	closeOpenFolder();
        }else {
            switch (sceneState) {
            case 2: {
                // At home the home-key observer is removed before the workspace reacts to the
                // press.
                HomeKeyEvents.unregisterObserver();
                workspaceView.onHomePressed();
                break;
            }
            case 3:
            case 4: {
                configCenter.onHomeKey();
                exitEditMode();
                break;
            }
            case 5:
            case 6: {
            	// An open drawer folder is closed only when it is not mid-animation; the drawer's
            	// config center and drawer state are reset in either case.
            	if (super.isFolderOpen()&&(!isFolderAnimating())) {
                	closeOpenFolder();    
				}
            	
            	drawerConfigCenter.onHomeKey();
                hotseatView.resetDrawerState();
                
            	break;

            }
            case 7: {
                previewView.onHomeClicked();
                break;
            }
            default:
                break;
            }

        }
    }
    
    /**
     * These four callbacks only fire after FinishBindingTask registers the scene. Each helper acts
     * only on the direction its state allows: 1 from home and the drawer, -1 from the edit states
     * and the drawer's config state; other directions fall through.
     */
    @Override
    public void onPageStart(int direct) {
        switch (sceneState) {
        case 2:
            startHomeSwitch(direct, -1, false);
            break;
        case 3:
            startEditSwitch(direct);
            break;
        case 4:
            startAltEditSwitch(direct);
            break;
        case 5:
            startDrawerPull(direct);
            break;
        case 6:
            startDrawerEditPull(direct);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScroll(int direct, float value) {
        switch (sceneState) {
        case 2:
            updateHomeSwitch(direct, value);
            break;
        case 3:
            updateEditSwitch(direct, value);
            break;
        case 4:
            updateAltEditSwitch(direct, value);
            break;
        case 5:
            updateDrawerPull(direct, value);
            break;
        case 6:
            updateDrawerEditPull(direct, value);
            break;
        default:
            break;
        }

    }

    @Override
    public void onPageFinished(int direct) {
        switch (sceneState) {
        case 2:
            finishHomeSwitch(direct);
            break;
        case 3:
            finishEditSwitch(direct);
            break;
        case 4:
            finishAltEditSwitch(direct);
            break;
        case 5:
            finishDrawerPull(direct);
            break;
        case 6:
            finishDrawerEditPull(direct);
            break;
        default:
            break;
        }
    }

    /**
     * Cancelling snaps the moved panels back; no cancel helper changes sceneState.
     */
    @Override
    public void onPageCancelled(int direct) {
        switch (sceneState) {
        case 2:
            cancelHomeSwitch(direct);
            break;
        case 3:
            cancelEditSwitch(direct);
            break;
        case 4:
            cancelAltEditSwitch(direct);
            break;
        case 5:
            cancelDrawerPull(direct);
            break;
        case 6:
            cancelDrawerEditPull(direct);
            break;
        default:
            break;
        }
    }
    
    /**
     * The search plugin is cleared before the base dispose runs.
     */
    @Override
    public void dispose() {
        // the search widget's view goes with the scene (onResume of the next scene would refresh it)
        SearchPluginMain.clear();
    	super.dispose();
        // The receiver exists only once FinishBindingTask.onPostExecute has run, so it is
        // unregistered only in that case.
        if(activity != null && gameFolderReceiver != null){
            activity.unregisterReceiver(gameFolderReceiver);
            gameFolderReceiver = null;
        }		
        // With sceneListeners dropped, the scene no longer reports state changes.
        if(sceneListeners !=null){
            sceneListeners.clear();
            sceneListeners = null;
        }
        // Removes the SDK listener added in the constructor.
        unregisterSdkListener();
    }

    /** Menu item 0: the add dialog; LiveLauncher.onActivityResult takes its answer (request 99). */
    public void openLauncherSettings() {
        // startActivityForResult is an Android activity call, so it is sent to the Android UI
        // thread rather than run on the render thread.
        UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) getActivity();
                activity.startActivityForResult(new Intent(activity,
                        com.milarix.launcher.views.menu.dialogadd.LiveDialogAddCenter.class), 99);
            }
        });
    }

    /** The add dialog's "application" answer (type 3): the half drawer opens on its apps, where a tap adds one. */
    public void onMarketWidgetAdded() {
        // Runs on the render thread; exitEditMode goes first so that, from an edit state, the
        // scene passes through home and switchToEditMode(true) can start again from state 2.
        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
            @Override
            public void run() {
                exitEditMode();
                switchToEditMode(true);
            }
        });
    }

    /**
     * When an add request for the workspace (container -100) does not end with RESULT_OK, the cell
     * item at cellX, cellY on page screen is removed; a missing page or empty cell is skipped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, long container,
            int screen, int cellX, int cellY) {
        if (resultCode != Activity.RESULT_OK && container == -100L) {
            CellLayout3 cellLayout = (CellLayout3) homeScreen
                    .getWorkspace().getPage(screen);
            if (cellLayout != null) {
                CellItem view = cellLayout.getCellAt(cellX, cellY);
                if (view != null) {
                    cellLayout.removeCell(view);
                }
            }
        }
    }
    
	/**
	 * Runs later on the render thread, and not at all once the scene is disposed. The shared
	 * static collections are cleared and rebuilt: folders in containers -100 and -101 go into
	 * folderInfosById by id, those in -200 into tempFolderInfos, which FinishBindingTask hands to
	 * the drawer, and folders in any other container are dropped.
	 */
	@Override
	public void bindFolders(final HashMap<Long, FolderInfo> folders) {
		
		((AndroidApplication) activity).postRunnable(new Runnable() {
			@Override
			public void run() {
				if(isDisposed()) {
					return;
				}
				LauncherScene.folderInfosById.clear();
				LauncherScene.tempFolderInfos.clear();
				
                Iterator<Map.Entry<Long, FolderInfo>> iter = folders.entrySet()
                        .iterator();
                while (iter.hasNext()) {
                    Map.Entry<Long, FolderInfo> entry = iter
                            .next();
                    long id = entry.getKey();
                    FolderInfo folderInfo = entry.getValue();

                    if (folderInfo.container == -100L
                            || folderInfo.container == -101L) {
                    	LauncherScene.folderInfosById.put(id, folderInfo);
                    } else if (folderInfo.container == -200L) {
                    	LauncherScene.tempFolderInfos.add(folderInfo);
                    }
                }
			}
		});
	}	
	
	/**
	 * Shortcuts other than dashbox nodes launch after a click effect; folder icons open or close
	 * their folder; dashbox nodes hand the launch to their install-progress view.
	 */
	@Override
	public void launchItem(final LauncherItemView child, final PendingItemInfo tag,
			final int from, int effectType) {
		if (tag instanceof ShortcutInfo
				&& !(tag instanceof DashboxNode)) {
			Intent intent = ((ShortcutInfo) tag).intent;
			
			// world coordinate of the clicked node
			final float[] gdxPos = new float[2];
			gdxPos[0] = child.getX();
			gdxPos[1] = child.getY();
			
			child.getParentNode().convertToWorldSpace(gdxPos);
			
			//set animation postion
			float[] pos = new float[2];
			// Source bounds for the launch animation: x moves left by half the width and y is
			// flipped. On a 1920-high screen, a node at world y 400 and 100 high gives a top of
			// 1920 - 400 - 50 = 1470 and a bottom of 1570.
			pos[0] = child.getX();
			pos[1] = child.getY();
			pos = child.getParentNode().convertToWorldSpace(pos[0], pos[1]);
			pos[0] -= child.getWidth() / 2;
			// flip y into screen coordinates
			pos[1] = Gdx.graphics.getHeight() - pos[1] - child.getHeight() / 2;
			intent.setSourceBounds(new Rect((int) pos[0], (int) pos[1],
					(int) pos[0] + (int) child.getWidth(),
					(int) pos[1] + (int) child.getHeight()));
			
			final ShortcutInfo info = (ShortcutInfo) tag;
			intent.putExtra("com.milarix.launcherframework.taskKiller", true);
			
			// App icons play their own click response and have a related-app bar prepared before
			// the effect starts.
			if (child instanceof AppIconView) {
				AppIconView icon = (AppIconView)child;
            	icon.onClicked();
        		RelatedAppManager.createForIcon(icon);
            }
			
			final Intent finalIntent = intent;
			final PendingItemInfo finalTag = tag;
			final LauncherItemView finalIcon = child;
			
			Runnable dashFolderCallBack=new Runnable(){
				@Override
				public void run() {
					DashFolderView dashFolderIcon=(DashFolderView)finalIcon;
					DashFolderInfo folderInfo=(DashFolderInfo)finalTag;
					DashFolderManager.getInstance().showFolder(folderInfo,LiveMainScene.this,gdxPos[0],gdxPos[1]);
					animating=false;
				}
			};
			
			
			// Runs when the click effect ends and clears animating on every path. The local-theme
			// action opens SDK fragment 1 instead of launching anything.
			Runnable launchCallback=new Runnable(){
				@Override
				public void run() {
					if(finalIntent!=null && finalIntent.getAction()!=null && 
							finalIntent.getAction().equals("com.lqlauncher.LocalTheme")){
						LauncherSdk.showFragment(UIAndroidHelper.getActivityContext(), 1);
						animating=false;
						return;
					}
					// The dash-folder and clean-up shortcuts (shortcut/DashFolderActivity, ClearActivity)
					// are answered here too: the store's recommended apps in a dash folder, a clean-up.
					if(finalIntent!=null && "com.lqlauncher.dashFolder".equals(finalIntent.getAction())){
						showDashFolder(info, gdxPos[0], gdxPos[1]);
						animating=false;
						return;
					}
					if(finalIntent!=null && "com.lqlauncher.clear".equals(finalIntent.getAction())){
						cleanUp();
						animating=false;
						return;
					}

					// The package comes from the component when there is one, else from the
					// intent's package; the launch is recorded only when the item has a positive
					// statId.
					String packageName = info.intent.getPackage();
        			ComponentName componentName = info.getComponentName();
        			if (componentName != null) {
        				packageName = componentName.getPackageName();
        			}
        			if(packageName!=null){
        				if (info.statId > 0) {
        					LauncherLog.recordLaunch(UIAndroidHelper
                    				.getContext(), packageName, info.statId);
						}
        			}
					LauncherLog.launch(finalIntent, finalTag, from);
					animating=false;
				}
			};	
			// animating blocks a second launch while a click effect is running; the callback run
			// at the end of the effect clears it.
			if(!animating){	
				if(tag instanceof DashFolderInfo){
					child.startClickEffect(effectType, dashFolderCallBack);
				}else{	
					// Effect type 4 plays on its own container node placed at the icon's world
					// position on the drag layer, instead of on the icon.
					if(effectType == 4) {
		            	FourthClickEffect itemClickEffect = new FourthClickEffect();
		            	Node clickEffectNodeContainer = new Node();
		            	clickEffectNodeContainer.setSize(child.getSize());
		            	
		            	final float[] pos2 = new float[2];
		            	pos2[0] = child.getX();
		    			pos2[1] = child.getY();
		    			
		            	child.getParentNode().convertToWorldSpace(pos2);
		            	
		            	clickEffectNodeContainer.setPosition(pos2[0], pos2[1]);
		            	
		        		dragLayer.addChild(clickEffectNodeContainer);
		        		itemClickEffect.play(clickEffectNodeContainer, child, launchCallback);
		        		
		            } else {
		            	child.startClickEffect(effectType, launchCallback);
		            }	
				}
				animating=true;
			}
		} else if (tag instanceof FolderInfo) {
			FolderIconView folderIcon = (FolderIconView) child;
			// Tapping the icon of an open folder goes to reopenFolder; a closed folder opens, and
			// game-folder icons first reset their sign helper and stop their running actions.
			if (((FolderInfo) tag).isOpened()) {
				reopenFolder((FolderView) folderIcon.getFolder());
			} else {
				if (folderIcon instanceof GameFolderIcon) {
					GameFolderIcon gameFolderIcon = (GameFolderIcon) folderIcon;
					gameFolderIcon.initSignHelper();
		            gameFolderIcon.stopAllActions();
				}
				
				openFolder((FolderIcon) folderIcon, null);
			}
		}

		// Checked apart from the chain above, since dashbox nodes are excluded from the shortcut
		// branch; the scene's actions stop before the install-progress view launches.
		if (tag instanceof DashboxNode) {
			stopAllActions();
			((DashInstallProgressView)child).launchItem();
        }
	}
	
	/**
	 * Opens the dash-folder shortcut's folder: the store's apps that the SDK recommends (its app
	 * stubs), in a dash folder that grows from x, y.
	 */
	private void showDashFolder(final ShortcutInfo shortcut, final float x, final float y) {
		// The SDK's app list becomes the app stubs of a folder carrying the shortcut's id and
		// title; showing it is posted to the render thread.
		LauncherSDK.getInstance(activity).requestGameFolderApps(0, new GameFolderAppsCallback() {
			@Override
			public void onAppsLoaded(List<com.melrelix.livesdk.modules.app.AppInfo> apps) {
				final LiveAppFolder folder = new LiveAppFolder();
				folder.setId(shortcut.id);
				folder.setName(String.valueOf(shortcut.title));
				folder.setAppStubs(new ArrayList<AppStub>());
				for (com.melrelix.livesdk.modules.app.AppInfo app : apps) {
					folder.getAppStubs().add(new AppStub(app));
				}
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						DashFolderInfo folderInfo = new DashFolderInfo(folder);
						folderInfo.id = shortcut.id;
						DashFolderManager.getInstance().showFolder(folderInfo, LiveMainScene.this, x, y);
					}
				});
			}

			// A failed request shows nothing.
			@Override
			public void onErr() {
			}
		});
	}

	/**
	 * The clean-up shortcut: the task cleaner kills the background apps, and a toast tells how many
	 * and how much memory that freed (as the clean-up widget, DynamicClear, tells it).
	 */
	private void cleanUp() {
		// Freed memory is the difference in available memory around the kill: readings of 800
		// before and 950 after hand 150 to the formatter.
		TaskCleaner cleaner = TaskCleaner.getInstance();
		long before = cleaner.getAvailableMemory();
		int killed = cleaner.killRunningApps(0);
		String freed = MemoryFormatter.format(cleaner.getAvailableMemory() - before);
		Context context = UIAndroidHelper.getContext();
		ToastUtils.show(context.getString(R.string.live_task_killer_clean_up_1) + killed
				+ context.getString(R.string.live_task_killer_clean_up_2) + freed
				+ context.getString(R.string.live_task_killer_clean_up_3));
	}

	/**
	 * Rebuilds nativeWidgetItems from scratch, so repeated calls do not pile up entries; each
	 * widget becomes a pending add of item type 8 with the widget's component, spans and intent.
	 * Its caller holds widgetLock.
	 */
	private void loadNativeWidgets(ArrayList<WidgetInfo> lqAppWidgetInfos) {
		PendingAddWidgetInfo pengdingAddItemInfo = null;
		nativeWidgetItems.clear();
		for (WidgetInfo lqParseWidgetInfo : lqAppWidgetInfos) {
			pengdingAddItemInfo = new PendingAddLiveWidgetInfo(lqParseWidgetInfo);
			pengdingAddItemInfo.componentName = lqParseWidgetInfo.componentName;
			pengdingAddItemInfo.itemType = 8;
			pengdingAddItemInfo.spanX = lqParseWidgetInfo.spanX;
			pengdingAddItemInfo.spanY = lqParseWidgetInfo.spanY;
			pengdingAddItemInfo.intent = lqParseWidgetInfo.intent;

			nativeWidgetItems.add(pengdingAddItemInfo);
		}			

    }
	
    public void enterEditMode() {
        switchToEditMode(false);
    }

    /**
     * Runs a whole home-to-edit switch at once: start shows the config panel, finish snaps it and
     * enters defaultTabIndex when either side accepts. Only acts from home.
     */
    public void switchToEditMode(boolean isFromAppListClick) {
        if (sceneState == 2) {
            startHomeSwitch(1, -1, isFromAppListClick);
            finishHomeSwitch(1);
        }
    }

    public void leaveHome(int index) {
        if (sceneState == 2) {
            startHomeSwitch(-1, index, false);
            finishHomeSwitch(-1);
        }
    }

    /**
     * The reverse switch, run at once; the state becomes 2 when the home screen or config center
     * accepts it.
     */
    public void exitEditMode() {
        if (sceneState == 4 || sceneState == 3) {
            startEditSwitch(-1);
            finishEditSwitch(-1);
        }
    }

    /**
     * Leaves the drawer's config state by running the reverse drawer pull at once;
     * finishDrawerEditPull sets state 5.
     */
    public void exitDrawerEditMode() {
        if (sceneState == 6) {
            startDrawerEditPull(-1);
            finishDrawerEditPull(-1);
        }
    }

    public void exitDrawer() {
        closeDrawer(true);
    }

    public void enterDrawer() {
        if (!transitioning){
        	// Other nodes lose touch focus before the transition starts.
        	dragLayer2.cancelOtherTouchFocus(null);
        	
            transitioning = true;
            // the drawer screen is the config center's first tab: shown collapsed (a dismiss hid both)
            if (configCenter != null) {
                configCenter.resetToDefault();
            }
            // Coming from outside the drawer, the home screen and drawer are hidden and the
            // drawer's workspace part is prepared before the transition reveals the drawer.
            if (sceneState != 5 && homeScreen != null) {
                homeScreen.setVisible(false);
                drawerView.setVisible(false);
                drawerView.showWorkspace();
            }

            PageTransition action = new PageTransition();
            action.setListener(new PageTransition.Listener() {

                @Override
                public void onFinish() {
                    // State 5 is set when the transition ends, not when it starts. Before binding
                    // is done an unloaded drawer shows its welcome view; afterwards the welcome
                    // view hides and the drawer shows.
                    transitioning = false;
                    if (sceneState != 5) {
                        setSceneState(5);
                    }

                    if (!bindingDone) {
                       if (!drawerView.getDrawer().isLoaded()) {
                    	   drawerView.getWelcomeView().setVisible(true);
					}
                    } else {
                        drawerView.getWelcomeView().setVisible(false);
                    	hotseatView.setVisible(true);
                    }
                    if (hotseatView.getAppDrawer() instanceof LiveAppListView) {
						((LiveAppListView)(hotseatView.getAppDrawer())).onShown();
					}
                }
            });
            // The transition grows from the origin of the hotseat's shortcut item; closeDrawer
            // shrinks back toward the same point.
            com.badlogic.gdx.math.Vector2 curxPoint = new com.badlogic.gdx.math.Vector2();
            Node appButton = homeScreen.getHotseat().findShortcutItem();
            curxPoint.set(appButton.getX() + appButton.getOriginX(), appButton
                    .getY() + appButton.getOriginY());
            action.setPosition(curxPoint);
            action.startTransition(homeScreen, hotseatView, 0);
        }
    }

    /**
     * Built from live_config_center.xml with its tabs at the top, laid out from its corner at 0,
     * 0.
     */
    private LiveConfigCenter createConfigCenter() {
        LiveConfigCenter config = new LiveConfigCenter(this,
        		"live_config_center.xml", TabFrame.TabLocation.Top);
        config.ignoreAnchorPointForPosition(true);
        config.setPosition(0, 0);
        return config;
    }
    
    /**
     * Starts hidden; its tab selections go to TabListener, which decides the state a home switch
     * enters.
     */
    private void setupConfigCenter() {
        if (configCenter != null) {
            configCenter.setDrawerScreen(drawerView);
            configCenter.setVisible(false);
            configCenter.setTabListener(new TabListener());
            dragLayer.addChild(configCenter, 1);
        }
    }

    @Override
    public void onTouchDown(TouchEvent event, float x, float y, int pointer, int button) {
        if (homeScreen != null) {
            // A touch that begins on a widget's resize frame resizes it: the page switch is off
            // until its up or cancel. Any other touch clears the resize frames.
            touchStartedOnHome = homeScreen.hitTestWidgetFrame(x, y);
            if (touchStartedOnHome) {
                dragLayer2.disableSwitch();
                touchDownX = x;
                touchDownY = y;
            } else {
                homeScreen.clearResizeFrames();
            }
        }
    }
    
    /**
     * A long press that began on a resize frame keeps the frames; any other long press clears them
     * before the base handling.
     */
    @Override
    public boolean onLongPress(TouchEvent event, float x, float y) {
        if (homeScreen != null && !touchStartedOnHome) {
            homeScreen.clearResizeFrames();
        }
        return super.onLongPress(event, x, y);
    }
    
    /**
     * Deltas run from the stored down point with y taken the other way: down at (100, 500) and now
     * at (130, 420) passes (30, 80).
     */
    @Override
    public void onTouchDragged(TouchEvent event, float x, float y, int pointer, int button) {
        if (homeScreen != null) {
            homeScreen.moveWidgetDrag(x - touchDownX, touchDownY - y);
        }
    }
    
    /**
     * The base handling runs first; then the widget drag ends with the same deltas and page
     * switching, turned off when the touch started on a frame, is turned back on.
     */
    @Override
    public void onTouchUp(TouchEvent event, float x, float y, int pointer, int button) {
        super.onTouchUp(event, x, y, pointer, button);
        if (homeScreen != null) {
            homeScreen.endWidgetDrag(x - touchDownX, touchDownY - y);
            dragLayer2.enableSwitch();
        }
    }

    @Override
    public void onTouchCancelled(TouchEvent event, int pointer, int button) {
        super.onTouchCancelled(event, pointer, button);
        if (homeScreen != null) {
            homeScreen.endWidgetDrag(event.getStageX() - touchDownX, event.getStageY()
                    - touchDownY);
            dragLayer2.enableSwitch();
        }
    }

    /**
     * Waits in the background for app and widget binding to finish, then completes drawer binding
     * on the render thread. It signals finishLock when done. LiveForegroundEmptyService runs from onPreExecute
     * to onPostExecute while this happens.
     */
    private class FinishBindingTask extends AsyncTask<Void, Void, Void> {
        private AndroidApplication application;

        public FinishBindingTask(AndroidApplication activity) {
            application = activity;
        }

        @Override
        protected void onPreExecute() {
            application.startService(new Intent(application, LiveForegroundEmptyService.class));
        }

        @Override
        protected Void doInBackground(Void... params) {
            final AndroidApplication activity = application;

            Gdx.app.log("LauncherScene", "FinishBindingTask--doInBackground");

            // Waits only while app binding is not done, so a notify that came before this point is
            // not waited for again; an interrupt is printed and the wait ends as if binding were
            // done.
            synchronized (appLock) {
                if(!appBindDone) {
                    try {
                        appLock.wait();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            Gdx.app.log("LauncherScene", "FinishBindingTask--doInBackground--1");
            // Widget binding is awaited the same way, always after app binding.
            synchronized (widgetLock) {
                if(!widgetBindDone) {
                    try {
                        widgetLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Gdx.app.log("LauncherScene", "FinishBindingTask--doInBackground--2");
            // Drawer setup touches scene nodes, so it is posted to the render thread;
            // doInBackground returns right after posting and onPostExecute does not wait for the
            // posted work.
            activity.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Gdx.app.log("LauncherScene", "FinishBindingTask--run");
                    if (isDisposed())
                        return;

                  // The drawer packer is reset and the icon cache preloaded before any drawer icon
                  // is added.
                  ResourceAtlases.resetDrawerPacker();
                  
                  Launcher launcher = (Launcher)application;
                  IconCache iconcache = launcher.getIconCache();

                  iconcache.preload();

                    if (hotseatView != null) {
                    	// Drawer folders are rebuilt from the installed apps before the drawer
                    	// receives them.
                    	for (FolderInfo folderInfo : LauncherScene.tempFolderInfos) {
                        	syncFolderContents(folderInfo);
						}
                        ((LiveDrawerScreen)hotseatView).setFolders(LauncherScene.tempFolderInfos);
                        hotseatView.addApps(getAppList());
                       
                        // widgetLock is held while the drawer's widget list is built from both
                        // widget lists, native widgets first.
                        synchronized (widgetLock) {
                        	loadNativeWidgets(WidgetManager.getInstance().getAllWidgetInfos());
                        	ArrayList<PendingAddWidgetInfo> allWidgetsList = new ArrayList<PendingAddWidgetInfo>();
                        	allWidgetsList.addAll(nativeWidgetItems);
                        	allWidgetsList.addAll(widgetItems);
                        	
                        	hotseatView.addShortcutsAndWidgets(allWidgetsList);
						}
                        
                        hotseatView.onShow();
                    }

                    bindingDone = true;

                    hotseatView.getWelcomeView().dismiss();
                    
                    // The scene listens for page switches only after binding. Earlier gestures are
                    // not routed through onPage*.
                    if (dragLayer instanceof PageSwitchLayer) {
                    	dragLayer2.addDragListener(LiveMainScene.this);
                    }

					// The weather effect starts only here, so weather notifications before this
					// point are dropped.
					weatherTheme = new WeatherManager(LiveMainScene.this, homeScreen.getWorkspace());
					
					homeScreen.addChild(weatherTheme);
                    
                    // Waiters on finishLock wake only after everything above, the page-switch
                    // listener registration included.
                    synchronized (finishLock) {
						finishBindDone = true;

						finishLock.notifyAll();
					}
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the Android UI thread after the background wait. The receiver is created
            // once and registered here; without a game folder the SDK is asked for the game
            // broadcast.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.milarix.launcher.action.ADD_GAME_FOLDER");

            if (gameFolderReceiver == null) {
                gameFolderReceiver = new GameFolderReceiver();
            }
			application.registerReceiver(gameFolderReceiver, intentFilter);
			boolean temp= hasGameFolder();
			if (!temp){
				LauncherSdk.requestGameBroadcast(application);
			}
			// the server's category folders (app-stub folders) for the types of the installed apps
			ArrayList<String> packages = new ArrayList<String>();
			for (PendingItemInfo app : getAppList()) {
				if (app instanceof AppInfo) {
					packages.add(((AppInfo) app).getComponentName().getPackageName());
				}
			}
			LauncherSdk.requestCategoryFolders(application, packages);
            
            // The foreground service started in onPreExecute stops here, before pending SDK events
            // are flushed.
            application.stopService(new Intent(application, LiveForegroundEmptyService.class));	
            LauncherSdk.flushPendingEvents(application);
        }
    }
    
	/** The dock's drawer button (the hotseat's special shortcut) was tapped: the drawer opens. */
	@Override
	public void finishBinding() {
        // showDrawer acts only from state 2; any other state ignores the call.
        showDrawer();
	}

	/** The loader is done: this scene's own binding task (drawer included) finishes the binding. */
	@Override
	public void startDrag() {
        // Each call starts a new task, which waits for app and widget binding again.
        new FinishBindingTask((AndroidApplication)activity).execute();
	}

	/** The home screen's back key with a folder open (its only caller): the folder closes. */
	@Override
	public void initScene() {
		closeOpenFolder();
	}

	/** The activity's onStart is not handed to the scene (the launcher starts its service itself). */
	@Override
	public void onStart() {
	}

	/** The first commit's showPreview override (declared with backToNormal and showScreen, as this is with onStop and
	 * onScreenChanged); nothing calls it now: a pinch opens the preview through canZoomOut. */
	@Override
	public void onLayoutReady() {
		// Toggles: from home it opens the preview, from the preview it returns home.
		showPreview();
	}

	/** The first commit's backToNormal override: once the workspace is bound the scene shows home (state 2);
	 * the drawer's back key and a drag out of the drawer close the drawer. */
	@Override
	public void onStop() {
		backToNormal();
	}

	/** True while the open drawer folder runs its open or close animation. */
	private boolean isFolderAnimating() {
		// False when no folder is open or the open folder is not a FolderContentView.
		Folder folder = findOpenFolder();
		return folder instanceof FolderContentView && ((FolderContentView) folder).isAnimating();
	}
	
    /**
     * Built from live_drawer_config_center.xml with tabs at the top and content aligned to the
     * bottom, laid out from 0, 0.
     */
    private DrawerConfigCenter createDrawerConfigCenter() {
        DrawerConfigCenter config = new DrawerConfigCenter(this,
        		"live_drawer_config_center.xml", TabFrame.TabLocation.Top, TabFrame.CenterAlignment.Bottom);
        config.ignoreAnchorPointForPosition(true);
        config.setPosition(0, 0);
        return config;
    }
    
    /**
     * Its tab content is built first, then it is hidden, bound to the drawer as listener, added to
     * the drag layer at order 4 and given the drawer's tab mode as selected tab.
     */
    private void setupDrawerConfigCenter() {
        if (drawerConfigCenter != null) {
            drawerConfigCenter.showTabContent();
            drawerConfigCenter.setVisible(false);
            drawerConfigCenter.setDrawerListener(drawerView.getDrawer());
            dragLayer.addChild(drawerConfigCenter, 4);
            drawerConfigCenter.selectTabIndex(drawerView.getDrawer().getTabMode());
        }
    }

    /**
     * Only direction 1 leaves home: it reports action 2004 to the SDK, opens the config panel
     * (flagged when started from an app-list tap) and starts the home screen's scroll.
     */
    private void startHomeSwitch(int direct, int index, boolean isFromAppListClick) {
        switch (direct) {
        case 1:
            LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "2004", "", 0, "");
            configCenter.showPanel(direct, isFromAppListClick);
            homeScreen.startScroll(direct);
            break;
        default:
            break;
        }
    }
    
    /**
     * Removed first so a repeated call does not add it twice, then added to the scene at order -1.
     */
    private void showScrim() {
    	if (scrimNode != null) {
    		scrimNode.removeFromParent();
    		addChild(scrimNode, -1);
		}
    }
    
    private void removeScrim() {
    	if (scrimNode != null) {
    		scrimNode.removeFromParent();
		}
    }
  
    private void updateHomeSwitch(int direct, float value) {
        switch (direct) {
        case 1:
            configCenter.dragPanel(direct, value);
            homeScreen.updateScroll(direct, value);
            break;
        default:
            break;
        }
    }

  
    /**
     * The config panel snaps and the home scroll settles; if either accepts, the state becomes
     * defaultTabIndex (3 or 4). The switch distance is reset after every finish, whatever the
     * direction.
     */
    private void finishHomeSwitch(int direct) {
        switch (direct) {
        case 1: {
            boolean configConsume = configCenter.snapPanel(direct);
            boolean pHomeScreenConsume = homeScreen.settleScroll(direct);
            
            if (pHomeScreenConsume || configConsume) {
            	setSceneState(defaultTabIndex);
			}
            break;
        }
        default:
            break;
        }

        dragLayer2.resetSwitchDistance();
    }

    /**
     * The panel snaps back and the home screen flings back; the switch distance is reset but the
     * state stays 2.
     */
    private void cancelHomeSwitch(int direct) {
        switch (direct) {
        case 1:
            configCenter.snapPanelReverse(direct);
            homeScreen.flingScroll(direct);
            break;
        default:
            break;
        }

        dragLayer2.resetSwitchDistance();
    }

    /**
     * Only -1 leaves edit mode: the panel starts closing while the home screen scrolls back in.
     */
    private void startEditSwitch(int direct) {
        switch (direct) {
        case -1:
            configCenter.showPanel(direct, false);
            homeScreen.startScroll(direct);
            break;
        default:
            break;
        }
    }

    private void updateEditSwitch(int direct, float value) {
        switch (direct) {
        case -1:
            homeScreen.updateScroll(direct, value);
            configCenter.dragPanel(direct, value);
            break;
        default:
            break;
        }
    }

    /**
     * Either side accepting returns the scene to home (state 2).
     */
    private void finishEditSwitch(int direct) {
        switch (direct) {
        case -1: {
            boolean homeScreenConsume = homeScreen.settleScroll(direct);
            boolean configConsume = configCenter.snapPanel(direct);
            if (homeScreenConsume || configConsume) {
            	setSceneState(2);
			}
            break;
        }
        default:
            break;
        }
    }

    private void cancelEditSwitch(int direct) {
        switch (direct) {
        case -1:
            homeScreen.flingScroll(direct);
            configCenter.snapPanelReverse(direct);
            break;
        default:
            break;
        }
    }

    /**
     * State 4 runs the same four steps as state 3, and both lead back to state 2.
     */
    private void startAltEditSwitch(int direct) {
        switch (direct) {
        case -1:
            configCenter.showPanel(direct, false);
            homeScreen.startScroll(direct);
            break;
        default:
            break;
        }
    }

    private void updateAltEditSwitch(int direct, float value) {
        switch (direct) {
        case -1:
            homeScreen.updateScroll(direct, value);
            configCenter.dragPanel(direct, value);
            break;
        default:
            break;
        }
    }

    private void finishAltEditSwitch(int direct) {
        switch (direct) {
        case -1: {
            boolean homeScreenConsume = homeScreen.settleScroll(direct);
            boolean configConsume = configCenter.snapPanel(direct);

            if (homeScreenConsume || configConsume) {
				setSceneState(2);
			}
            break;
        }
        default:
            break;
        }
    }

    private void cancelAltEditSwitch(int direct) {
        switch (direct) {
        case -1:
            homeScreen.flingScroll(direct);
            configCenter.snapPanelReverse(direct);
            break;
        default:
            break;
        }
    }

    private void startDrawerPull(int direct) {
        // use this flag to indicate if is drag drawer's center again.
        drawerPullActive = drawerView.getDrawer().isIdleOnAppsTab();

        // The pull distance is the drawer config center's height plus the drawer_center_padding
        // dimension, and the switch completes after two thirds of it: a 300-high center with 30
        // padding gives 330 and a switch distance of 220.
        if (drawerPullActive) {
            switch (direct) {
            case 1:
            	float offsetY = drawerConfigCenter.getHeight() +
                UIAndroidHelper.getContext().getResources().getDimension(lf.launcher.R.dimen.drawer_center_padding);
            	float maxDragDistance = 2 * offsetY / 3;
            	dragLayer2.setSwitchDistance(maxDragDistance);
                drawerConfigCenter.prepareSlide(direct, offsetY);
                configCenter.dragDrawer(direct, offsetY);
                break;
            default:
                break;
            }
        }
    }

    private void updateDrawerPull(int direct, float value) {
        if (drawerPullActive) {
            switch (direct) {
            case 1:
                drawerConfigCenter.slideBy(direct, value);
                configCenter.dragDrawerContent(direct, value);
                break;
            default:
                break;
            }
        }
    }

    /**
     * With no active pull the gesture ends here unless it pulls down (1) at the drawer's bottom
     * edge with no folder open; then only the drawer's workspace part is hidden.
     */
    private void finishDrawerPull(int direct) {
        if (!drawerPullActive) {
        	//1.must be pulldown 2.must be bottom edge
        	if (!(drawerView.getDrawer().atBottom && direct == 1 && !isFolderOpen())) {
				return;
			}
        	drawerView.hideWorkspace();
        } else {
            // The drawer is checked again on release; if it left its apps tab during the pull, the
            // pull is cancelled. Otherwise state 6 is entered only when both the drawer config
            // center and the config center accept the fling.
            boolean canEnterConfigCenter = drawerView.getDrawer().isIdleOnAppsTab();
            if (!canEnterConfigCenter) {
                cancelDrawerPull(direct);
            } else {
                switch (direct) {
                case 1:
                    boolean drawerConfigConsume = drawerConfigCenter
                        .slideWithAnimation(direct);
                    boolean pConfigConsume = configCenter.flingDrawerContent(direct);
                    if (drawerConfigConsume && pConfigConsume) {
                        setSceneState(6);
                    }
                    dragLayer2.resetSwitchDistance();
                    break;
                default:
                    break;
                }
                drawerPullActive = false;
            }
        }
    }

    /**
     * Slides both panels back and resets the switch distance; only direction 1 has anything to
     * undo, and the active-pull flag is cleared in every case.
     */
    private void cancelDrawerPull(int direct) {
        switch (direct) {
        case 1:
            drawerConfigCenter.settleSlide(direct);
            configCenter.releaseDrawer(direct);
            dragLayer2.resetSwitchDistance();
            break;
        default:
            break;
        }
        drawerPullActive = false;
    }

    /**
     * Mirror of startDrawerPull for leaving state 6: direction -1, the same offset and the same
     * two-thirds switch distance.
     */
    public void startDrawerEditPull(int direct) {
        drawerPullActive = drawerView.getDrawer().isIdleOnAppsTab();

        if (drawerPullActive) {
            switch (direct) {
            case -1:
            	float offsetY = drawerConfigCenter.getHeight() +
                UIAndroidHelper.getContext().getResources().getDimension(lf.launcher.R.dimen.drawer_center_padding);
            	float maxDragDistance = 2 * offsetY / 3;
            	dragLayer2.setSwitchDistance(maxDragDistance);
                drawerConfigCenter.prepareSlide(direct, offsetY);
                configCenter.dragDrawer(direct, offsetY);
                break;
            default:
                break;
            }
        }
    }

    private void updateDrawerEditPull(int direct, float value) {
        if (drawerPullActive) {
            switch (direct) {
            case -1:
                drawerConfigCenter.slideBy(direct, value);
                configCenter.dragDrawerContent(direct, value);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The active flag is read fresh on release. Going back to the drawer (state 5) needs only one
     * of the two panels to accept.
     */
    public void finishDrawerEditPull(int direct) {
        drawerPullActive = drawerView.getDrawer().isIdleOnAppsTab();

        if (!drawerPullActive) {
            cancelDrawerEditPull(direct);
        } else {
            switch (direct) {
            case -1:
                boolean drawerConfigConsume = drawerConfigCenter
                        .slideWithAnimation(direct);
                boolean configConsume = configCenter.flingDrawerContent(direct);
                if (drawerConfigConsume || configConsume)
                    setSceneState(5);

                dragLayer2.resetSwitchDistance();
                break;
            default:
                break;
            }
        }
    }

    private void cancelDrawerEditPull(int direct) {
        if (drawerPullActive) {
            switch (direct) {
            case -1:
                drawerConfigCenter.settleSlide(direct);
                configCenter.releaseDrawer(direct);

                dragLayer2.resetSwitchDistance();
                break;
            default:
                break;
            }
        }
    }

    public void closeDrawerConfigCenter() {
        drawerConfigCenter.onKeyBackUp();
    }

    public void hideDrawerConfigCenter(boolean isAnimation) {
        if (isAnimation) {
            drawerConfigCenter.restoreVisiblePanel();
        } else {
            drawerConfigCenter.onKeyBackUp();
        }
    }

    /**
     * Runs a whole drawer pull at once; state 6 is entered only if the drawer is idle on its apps
     * tab and both panels accept.
     */
    public void openDrawerConfigCenter() {
        startDrawerPull(1);
        finishDrawerPull(1);
    }
    
	/**
	 * New folders get the localized default name and pinyin name. Containers -100 and -101 put the
	 * folder on the workspace and in folderInfosById, -200 puts it in the drawer and
	 * tempFolderInfos, and any other container returns null.
	 */
	@Override
    public FolderIconView addFolder(long container, int screen, int cellX, int cellY) {
		Context context = UIAndroidHelper.getContext();
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.setTitle(context.getString(lf.launcher.R.string.folder_default_name));

		folderInfo.setPinyinName(context.getString(lf.launcher.R.string.folder_default_pinyin_name));

		FolderIconView gdxIcon = null;
		
		if (container == -100L
				|| container == -101L) {
			gdxIcon = workspaceView.addFolder(folderInfo, container, screen, cellX, cellY);
			folderInfosById.put(folderInfo.id, folderInfo);
		} else if (container == -200L) {
			gdxIcon = hotseatView.createFolder(folderInfo, container, screen, cellX, cellY);
			tempFolderInfos.add(folderInfo);
		}
		
		return gdxIcon;
	}
	
    /**
     * Only workspace containers (-100, -101) get a game folder; any other container returns null.
     * The id always comes from defaultFolderId, so every game folder made here carries the same
     * id.
     */
    public FolderIconView createGameFolder(long container, int screen, int cellX, int cellY) {
		GameFolderInfo gameFolderIconInfo = new GameFolderInfo();
		gameFolderIconInfo.id = getGameFolderId();
		gameFolderIconInfo.setTitle(activity.getString(lf.launcher.R.string.game_folder_name));
		
		FolderIconView gdxIcon = null;
		
		if (container == -100L
				|| container == -101L) {
			gdxIcon = workspaceView.addFolder(gameFolderIconInfo, container, screen, cellX, cellY);
			folderInfosById.put(gameFolderIconInfo.id, gameFolderIconInfo);
			// The entry animation plays and the SDK is told (code 0) only when the workspace
			// returned a game-folder icon.
			if (gdxIcon instanceof GameFolderIcon) {
				GameFolderIcon gameFolderIcon = (GameFolderIcon)gdxIcon;
				gameFolderIcon.playEntryAnimation();
				//report
				Context context = UIAndroidHelper.getContext();
				LauncherSdk.updateFolder(context, gameFolderIconInfo.id, 0);
			}
		}
		
		return gdxIcon;
	}

    private long getGameFolderId() {
		
    	return defaultFolderId;
    }
    
    /**
     * Rebuilds a drawer folder's contents from the installed apps: each shortcut whose intent
     * component equals an app's component is swapped for that AppInfo, which takes over the
     * shortcut's container, id and cell. Shortcuts with no matching app are deleted from the
     * database, and the folder ends up holding only AppInfos, in shortcut order.
     */
    private void syncFolderContents(FolderInfo folderInfo) {   	

    	if (folderInfo instanceof FolderInfo) {
    		ArrayList<PendingItemInfo> applicationInfoToFolder = new ArrayList<PendingItemInfo>();
    		ArrayList<PendingItemInfo> shortcutInfoFromFolder = ((FolderInfo) folderInfo).getContents();
    		ArrayList<PendingItemInfo> removeShortcutInfo =  new ArrayList<PendingItemInfo>();
    		
    		ArrayList<PendingItemInfo> allAppsList = getAppList();
    		
    		for (PendingItemInfo itemInfo : shortcutInfoFromFolder) {
				ShortcutInfo shortcut = (ShortcutInfo)itemInfo;
				for (PendingItemInfo app : allAppsList) {
					if(app instanceof AppInfo &&
							shortcut.intent != null &&
							((AppInfo)app).getComponentName().equals(shortcut.intent.getComponent())) {
						((AppInfo)app).container = shortcut.container;
						((AppInfo)app).id = shortcut.id;
						((AppInfo)app).cellX = shortcut.cellX;
						((AppInfo)app).cellY = shortcut.cellY;
						applicationInfoToFolder.add(app);
						removeShortcutInfo.add(shortcut);
					}
				}
			}
    		shortcutInfoFromFolder.removeAll(removeShortcutInfo);
    		
    		//移除没对应的appinfo的shortcutInfo
    		for (PendingItemInfo itemInfo : shortcutInfoFromFolder){
    			LauncherModel.deleteItemFromDatabase(activity, itemInfo);
    		}
    		
    		// The same list object is refilled, so the folder info sees the new contents.
    		shortcutInfoFromFolder.clear();
    		shortcutInfoFromFolder.addAll(applicationInfoToFolder);
		}
	}


	public int getCurrentSceneState() {
        return sceneState;
    }

	/**
	 * True when any folder in folderInfosById has an id listed in LauncherStore.gameFolderIds;
	 * drawer folders in tempFolderInfos are not checked.
	 */
	private boolean hasGameFolder() {
		boolean contain = false;
		Iterator<Map.Entry<Long, FolderInfo>> iterator = folderInfosById.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<Long, FolderInfo> entry = iterator.next();
			FolderInfo folder = entry.getValue();
			if(LauncherStore.gameFolderIds.contains(folder.id)) {
				contain = true;
				break;
			}
		}
		return contain;
	}     

	/**
	 * Closes without the smooth transition, so closeDrawer's onFinish then enters edit mode on the
	 * next frame.
	 */
	public void resetAndCloseDrawer() {
		LiveDrawerScreen drawerScreen = (LiveDrawerScreen) hotseatView;
		drawerScreen.resetDrawerState();
		closeDrawer(false);
	}

    public void closeDrawer(final boolean smoothTransition) {
        if (!transitioning) {

            transitioning = true;

            PageTransition action = new PageTransition();
            // A non-smooth close sets the shared transition type to 101 for this transition;
            // onFinish sets it back.
            if (!smoothTransition) {
                savedAnimState = PageTransition.getTransitionType();
                PageTransition.setTransitionType(101);
            }
            action.setListener(new PageTransition.Listener() {

                @Override
                public void onFinish() {
                    transitioning = false;

                    // Only when the scene is not already home: the config center is reset and
                    // hidden, the drawer hidden, home and the drawer's workspace part shown, then
                    // state 2 is set.
                    if (sceneState != 2) {

                        if (configCenter != null) {
                            configCenter.resetToDefault();
                            configCenter.setVisible(false);
                        }

                        if (hotseatView != null) {
                            hotseatView.setVisible(false);
                        }
                        if (homeScreen != null) {
                            homeScreen.setVisible(true);
                            drawerView.showWorkspaceVisible();
                        }
                        setSceneState(2);
                        
                        // Edit mode is entered on the next render frame, after state 2 is in
                        // place, so switchToEditMode's state check passes.
                        if (!smoothTransition) {
                        	Gdx.app.postRunnable(new Runnable() {
								
								@Override
								public void run() {
									switchToEditMode(true);							
								}
							});
                        	
							PageTransition.setTransitionType(savedAnimState);
						}
                    }
                }
            });

            // Reverse of enterDrawer's transition, from the drawer back to home, shrinking toward
            // the same hotseat point.
            action.setReverse(true);
            com.badlogic.gdx.math.Vector2 curxPoint = new com.badlogic.gdx.math.Vector2();
            Node appButton = homeScreen.getHotseat().findShortcutItem();
            curxPoint.set(appButton.getX() + appButton.getOriginX(), appButton
                    .getY() + appButton.getOriginY());
            action.setPosition(curxPoint);
            action.startTransition(hotseatView, homeScreen, 0);
        }

    }
    
    /**
     * Returns whether a theme was applied; the default path always reports true, any other path
     * reports what importThemeFile returns.
     */
    @Override
    public boolean onApplyTheme(Theme theme) {
    	String themeFilePath = theme.getThemePath();
    	boolean isApplied = false;
    	// The path "default" selects the theme manager's built-in default theme. Any other path,
    	// null included, goes to ThemeManager.
    	if (themeFilePath != null && themeFilePath.equals("default")) {
    		ThemeInfo defaultTheme = ResourceManager.getInstance().getSecondaryTheme();
    		ThemeManager.getInstance().applyTheme(defaultTheme);
    		isApplied = true;
    	} else {
    		isApplied = ThemeManager.importThemeFile(themeFilePath);
    	}

    	return isApplied;
    }

    public void onInstallTheme(Theme theme) {
    }

    @Override
    public void onWallpaperDownloaded(Wallpaper wallpaper) {
    }

    public void onThemeApplied(Theme theme) {
    }

    @Override
    public void onThemeDownloaded(Theme theme) {
    }

    /**
     * The wallpaper is added to the config center's display page; a missing config center,
     * wallpaper or page makes the call do nothing.
     */
    @Override
    public void onWallpaperApplied(Wallpaper wallpaper) {

        if (configCenter == null) {
			return;
		}
		if (wallpaper == null) {
			return;
		}
		
		WallpaperPage wallpaperdisplay = configCenter.getDisplayView();
		if (wallpaperdisplay == null) {
			return;
		}
		
		wallpaperdisplay.addWallpaper(wallpaper);
    }

    /**
     * Removing and then adding replaces the page's entry for this wallpaper with the updated one.
     */
    @Override
    public void onWallpaperUpdated(Wallpaper wallpaper) {

        if (configCenter == null) {
			return;
		}
		if (wallpaper == null) {
			return;
		}
		
		WallpaperPage wallpaperdisplay = configCenter.getDisplayView();
		if (wallpaperdisplay == null) {
			return;
		}
		
		wallpaperdisplay.removeWallpaper(wallpaper);
		wallpaperdisplay.addWallpaper(wallpaper);
    }

    /**
     * SDK callback; the icon work is posted to the render thread.
     */
    @Override
    public void onAppStubAdd(final com.melrelix.livesdk.modules.app.AppInfo app, final Intent intent) {
    	Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				addDashIcon(activity, app, intent);
			}
		});	
    }

    @Override
    public void onAppStatusChanged(com.melrelix.livesdk.modules.app.AppInfo appInfo, LiveAppInfo liveAppInfo) {
    }

    @Override
    public void onAppStatusUpdate(com.melrelix.livesdk.modules.app.AppInfo appInfo, LiveAppInfo liveAppInfo) {
    }

    @Override
    public void onLockerDownloaded(LiveLocker locker) {
    }

    @Override
    public void onLockerApplied(LiveLocker locker) {
    }

    /**
     * Weather objects are applied only when the stored nature effect id is -2, on the render
     * thread where weatherTheme lives; any other object, null included, switches to edit mode.
     */
    @Override
    public void onReceive(Object object) {
        int effectId = LauncherConfigPrefs.getNatureEffectId(UIAndroidHelper.getContext());

        if (object != null && object instanceof WeatherInfo) {
            if (effectId == -2) {
                WeatherInfo weather = (WeatherInfo) object;
                final int weatherIndex = getWeatherIndex(weather);

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	if (weatherTheme != null) {
                    		weatherTheme.setWeather(weatherIndex);
    					}
                    }
                });
            }

        } else {
            enterEditMode();
        }

    }

    /**
     * Maps the current weather's icon number to one of four effect indexes, 0 to 3; any number not
     * listed gives -1. For example, icon 14 gives 0 and icon 24 gives 3.
     */
    private int getWeatherIndex(WeatherInfo weather) {
    	int weatherindex = -1;
        switch (weather.getCurrentWeather().getIcon()) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 14:
        case 17:
        case 21:
        case 33:
        case 34:
        	weatherindex = 0;
        	break;
        case 6:
        case 7:
        case 8:
        case 11:
        case 13:
        case 15:
        case 16:
        case 23:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        	weatherindex = 1;
        	break;
        case 12:
        case 18:
        case 20:
        case 26:
        case 29:
        	weatherindex = 2;
        	break;
        case 22:
        case 24:
        case 25:
        	weatherindex = 3;
        	break;
        default:
        	weatherindex = -1;
        	break;
        }
        return weatherindex;
      }

    /**
     * findEmptyCell's three values are passed in order as screen, cellX and cellY to a workspace
     * game folder (container -100).
     */
    private FolderIconView createGameFolderOnEmptyCell() {
		LiveWorkspace tempWorkspaceView = (LiveWorkspace) getWorkspaceView().getWorkspace();
		int[] emptyCell = tempWorkspaceView.findEmptyCell();
		if (emptyCell == null) {
			//if there is NO empty cell,do nothing
			return null;
		} else {
			return createGameFolder(-100L, emptyCell[0], emptyCell[1], emptyCell[2]);
		}
	}
    
	/**
	 * Asks the open folder, if there is one, to refresh its items.
	 */
	public void refreshOpenFolder() {
    	FolderView folder = (FolderView) findOpenFolder();
    	if(folder != null){
    		folder.onItemsChanged();
    	}
	}

	/**
	 * Only when no game folder exists: one is created on an empty workspace cell and filled with
	 * the model's game list. With no empty cell nothing is created and the list is not used.
	 */
	@Override
	public void onGameListLoaded(LauncherModel model) {
		boolean temp= hasGameFolder();
		if(!temp){
			FolderIconView folderIcon = (FolderIconView) createGameFolderOnEmptyCell();
			ArrayList<PendingItemInfo> gameList = model.getGameList();
			if (folderIcon != null) {
				for (PendingItemInfo itemInfo : gameList) {
					folderIcon.addItem(itemInfo);
				}
			}
		}
	}

	/**
	 * Makes sure a game folder exists, then loads a shortcut for the package's launch intent and
	 * adds it through addToGameFolder, which finds a newly made folder because createGameFolder
	 * registers it in folderInfosById.
	 */
	@Override
	public void onGameInstalled(LauncherModel model, String packageName) {
		boolean containFolder = hasGameFolder();
		
		if (!containFolder) {
			createGameFolderOnEmptyCell();
		}

		if (!TextUtils.isEmpty(packageName)) {
			ShortcutInfo info = model.loadAppInfo(activity.getPackageManager(),
					OnlineFolderHelper.getLaunchIntent(activity, packageName), activity);
			if (info != null) {
				addToGameFolder(info);
			}
		}
	}

	/**
	 * The folder becomes a drop target, is moved under the drag layer at order 1200 and opens.
	 * Game folders are reported twice: code 4 before opening and code 1 after.
	 */
	public void openFolder(FolderIcon folderIcon, Object params) {
		FolderView folder = folderIcon.getFolderView();
    	dragLayer.addDropTarget(folder);
       
        if (folder instanceof FolderGameView) {
        	//report
        	Context context = UIAndroidHelper.getContext();
        	GameFolderInfo gamefolder = (GameFolderInfo)(folder.getInfo());
			LauncherSdk.updateFolder(context, gamefolder.id, 4);
		}
        
        if(folder instanceof InputView) {
        	InputView view = (InputView)folder;
            // Detached without cleanup so the same view can be re-added under the drag layer.
            if (view.getParentNode() != null) {
            	view.removeFromParentAndCleanup(false);
            }
            dragLayer.addChild(view,1200);
            folderIcon.getFolderView().open(this);
        }

        if (folder instanceof FolderGameView) {
			//report
        	Context context = UIAndroidHelper.getContext();
        	GameFolderInfo gamefolder = (GameFolderInfo)(folder.getInfo());
			LauncherSdk.updateFolder(context, gamefolder.id, 1);
		}
        
	}
	
	/**
	 * An open folder whose icon is tapped again is closed through the base scene.
	 */
	public void reopenFolder(FolderView folder) {
		super.closeFolder(folder);
		

	}

	/**
	 * After the base removal, the folder is unbound and dropped from folderInfosById; game folders
	 * are also reported to the SDK with code 2.
	 */
	@Override
	public void removeFolder(FolderInfo folder) {
		// Every folder passed here is cast to FolderInfo.
		super.removeFolder(folder);
		((FolderInfo) folder).unbind();
		folderInfosById.remove(Long.valueOf(folder.id));
		if(folder instanceof GameFolderInfo){
			GameFolderInfo info = (GameFolderInfo)folder;
			Context context = UIAndroidHelper.getContext();
			LauncherSdk.updateFolder(context, info.id, 2);
		}
	}	

	/**
	 * context must be the Launcher activity, as it is cast for the icon cache. On a loaded icon a
	 * dashbox node is built on the render thread, packed into the dynamic atlas under its
	 * component string (or its intent string without one) and added to the workspace; a failed
	 * load is only logged.
	 */
	private void addDashIcon(final Context context, final com.melrelix.livesdk.modules.app.AppInfo app, final Intent intent) {
    	// download icon and add to atlas
        LauncherSDK.getInstance(context).loadAppIcon(app, 0, new ImageLoadListener() {

            @Override
            public void onErr() {
                Log.e("LauncherScene", "onBind dashIcon error");
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Launcher launcher = (Launcher)context;
                        IconCache iconcache = launcher.getIconCache();

                        DashboxNode dashInfo = new DashboxNode(app);
                        dashInfo.setIcon(bitmap);
                        dashInfo.setIntent(intent);

                        String packerName = "dynamic_packer";

                        String className = LauncherUtils.intentToString(dashInfo.intent);
                		ComponentName cn = dashInfo.getComponentName();
                		if (cn != null) {
                			className = cn.toString();
                		}

                        packShortcutInfo(packerName, launcher, className, iconcache, dashInfo);
                        TextureAtlasCache.packAtlas(packerName, "dynamic_textureatlas");
                        
                        LiveWorkspace liveWorkspace = (LiveWorkspace) getWorkspaceView().getWorkspace();
                        liveWorkspace.addItem(dashInfo);
                    }
                });
            }
        });   		
	}

	/**
	 * A failed icon load still adds the folder, with a null bitmap.
	 */
	@Override
	public void onAppStubFolderAdd(final LiveAppFolder folder) {
		LauncherSDK.getInstance(activity).loadFolderIcon(folder,new ImageLoadListener() {
			
			@Override
			public void onErr() {
                Log.e("LauncherScene", "onBind dash folder icon = null");
                addDashFolder(null,folder);
			}
			
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				addDashFolder(bitmap,folder);
			}
		});
	}

    /**
     * On the render thread the folder is packed into the dynamic atlas under its component string,
     * placed at the workspace's first empty cell, and reported to the SDK by its folder id.
     */
    private void addDashFolder(final Bitmap bitmap, final LiveAppFolder folder) {

        Log.i("AppStubFolderManager", "processDashFolderAdd b=" + bitmap + " folder=" + folder + " showRed=" + folder.isShowRed());
        UIAndroidHelper.runOnGdxUiThread(new Runnable() {

            @Override
            public void run() {
                Launcher launcher = (Launcher)UIAndroidHelper.getActivityContext();
                IconCache iconcache = launcher.getIconCache();

                DashFolderInfo dashFolderInfo = new DashFolderInfo(folder);
                dashFolderInfo.setIcon(bitmap);

                ComponentName cn = dashFolderInfo.getComponentName();
                String className = cn.toString();
                String packerName = "dynamic_packer";

                packShortcutInfo(packerName, launcher, className, iconcache, dashFolderInfo);

                TextureAtlasCache.packAtlas(packerName, "dynamic_textureatlas");
                
                LiveWorkspace liveWorkspace = (LiveWorkspace) getWorkspaceView().getWorkspace();
                int[] emptyCell = liveWorkspace.findEmptyCell();

                liveWorkspace.addItemAtPosition(dashFolderInfo,emptyCell);
   
                LauncherSdk.reportAppAction(UIAndroidHelper.getContext(), dashFolderInfo.getAppFolder().getId(), 0);
            }
        });
    
	}

	@Override
	public void onAppFolderRemoved(LiveAppFolder folder) {
		
	}
	
	/**
	 * Does nothing unless the activity's decor view exists and has a window token, which hiding
	 * the keyboard needs.
	 */
	public void hideSoftInput() {

        Context context = UIAndroidHelper.getActivityContext();
        
        if (context != null && context instanceof Activity) {
			View v  = ((Activity) context).getWindow().peekDecorView();
			if (v != null && v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
    }
	
	/**
	 * Tag 1 makes the next home switch enter state 3; tags 2, 3 and 4 make it enter state 4. Each
	 * of these selections clears resize frames, and canSelectTab allows every tab.
	 */
	class TabListener implements TabSwitchListener {
		@Override
		public void onTabSelected(TabBar.TabItem tabItem) {

			switch (tabItem.getTag()) {
			case 1:
				onFirstTabSelected();
				break;
			case 2:
				onSecondTabSelected();
				break;
			case 3:
				onThirdTabSelected();
				break;
			case 4:
				onFourthTabSelected();
				break;
			default:
				break;
			}
		}

		private void onFourthTabSelected() {
			homeScreen.clearResizeFrames();
			defaultTabIndex = 4;
		}

		private void onThirdTabSelected() {
			homeScreen.clearResizeFrames();
			defaultTabIndex = 4;
		}

		private void onSecondTabSelected() {
			homeScreen.clearResizeFrames();
			defaultTabIndex = 4;
		}

		private void onFirstTabSelected() {
			homeScreen.clearResizeFrames();
			defaultTabIndex = 3;
		}

		@Override
		public boolean canSelectTab(TabBar.TabItem tabItem) {
			
			return true;
		}
	}

}
