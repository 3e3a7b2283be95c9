/*
 * Base scene for a libGDX-rendered home screen. It builds the node tree (root view, drag layer,
 * dialog layer, workspace, hotseat, preview and an optional welcome view), receives model
 * callbacks, packs icon and widget previews into texture atlases, and keeps static folder caches.
 * Model callbacks arrive off the render thread, heavy packing runs in AsyncTasks, and every change
 * to scene state is posted back through postRunnable. Binding is gated by lock objects and done
 * flags. Folder binding releases the app and widget tasks, both of those release the final hotseat
 * fill, and after that the deferred update callbacks stop rescheduling themselves.
 */
package com.milarix.launcherframework.scene;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.PendingAddAppWidgetInfo;
import com.android.launcher.sdk10.PendingAddShortcutInfo;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.milarix.launcher.LiveForegroundEmptyService;
import com.milarix.launcher.LauncherEventListener;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.unlockaction.UnlockAnimation;
import com.milarix.launcher.update.notification.NotificationBus;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.factory.IconFactory;
import com.milarix.launcherframework.factory.ShadowTextFactory;
import com.milarix.launcherframework.log.LauncherLog;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.TexturePacker;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AbstractLauncherView;
import com.milarix.launcherframework.views.LauncherLayout;
import com.milarix.launcherframework.views.folder.Folder;
import com.milarix.launcherframework.views.folder.IconScaleCallback;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.folder.game.GameFolderAdView;
import com.milarix.launcherframework.views.folder.online.OnlineAppItemInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderHelper;
import com.milarix.launcherframework.views.folder.online.OnlineFolderIcon;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderPlusParseInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderTag;
import com.milarix.launcherframework.views.folder.online.OnlineFolderUpdateInfo;
import com.milarix.launcherframework.views.folder.online.OnlineShortcutItemInfo;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.views.icon.nqsdksign.IntentSignIcon;
import com.milarix.launcherframework.views.preview.BasePreView;
import com.milarix.launcherframework.views.welcome.WelcomeView;
import com.milarix.launcherframework.views.window.RequestWindowHelper;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.relatedapp.RelatedAppManager;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.EventTarget;
import com.milarix.uiengine.events.GestureCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.SceneRoot;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Launcher abstract scene. The concrete scenes extend from this.
 * 
 * It inherits from SceneRoot, and is responsible for:
 * 1, Managing view items;
 * 2, Loading resources;
 * 3, Binding data.
 */
public abstract class LauncherScene extends SceneRoot implements LauncherEventListener,
		IconScaleCallback, WelcomeView.ReadyChecker, GestureCallback, EventTarget
{
	/**
	 * Minimum change in pinch distance, in pixels, before onZoom counts a gesture. The constructor
	 * scales it by display density through a compound int assignment, so at density 1.5 it becomes
	 * 7 (5 × 1.5 = 7.5, truncated).
	 */
	private static int zoomThreshold = 5;

	/**
	 * FolderInfo cache by folder id.
	 */
	public static HashMap<Long, FolderInfo> folderInfosById = new HashMap<Long, FolderInfo>(1);
	/**
	 * Fallback list that findFolderInfo scans when an id is not in folderInfosById. It is static,
	 * so every scene shares it, and dispose clears it.
	 */
	public static ArrayList<FolderInfo> tempFolderInfos = new ArrayList<FolderInfo>(1);

	// ======= DPI variables =======
	/**
	 * Workspace cell width in pixels.
	 */
	protected int workspaceCellWidth;

	/**
	 * Workspace cell height in pixels.
	 */
	protected int workspaceCellHeight;

	/**
	 * Display height in pixels, read once from the display metrics in the constructor.
	 */
	protected int displayHeight;

	// ======= Window variables =======
	protected IconRect iconBounds;

	/**
	 * Label's bounds.
	 */
	protected IconRect textBounds;

	/**
	 * Set by notifyRefresh from IconRenderer.getCellWidth(). Together with screenWidth it is the
	 * canvas size passed to the icon factory whenever an icon is packed.
	 */
	protected int screenHeight;
	/**
	 * Set by notifyRefresh from IconRenderer.getWorkspaceCellWidth(). Packing before notifyRefresh
	 * has run passes 0 here and null icon and text bounds to the icon factory.
	 */
	protected int screenWidth;

	// ======= Cached data variables =======
    protected boolean workspaceBound = false;

    /**
     * Set by setComplete. When true, clearAll leaves the welcome view alone instead of calling
     * finish on it.
     */
    protected boolean hidden = false;
    /**
     * Sprite that the folder open and close callbacks scale. Every callback skips it while it is
     * null, and dispose disposes it.
     */
    protected Sprite iconNode;
    /**
     * Scale captured when a folder starts closing, so the close animation shrinks from whatever
     * scale the open left.
     */
    private float savedIconScale;
    /**
     * Origin of iconNode, saved when a folder starts opening. It is restored when the open fails
     * or the close ends.
     */
    protected float savedOriginX;
    protected float savedOriginY;
    protected float gestureStartX;
    protected float gestureStartY;

    /**
     * Time in ms of the last accepted or extended zoom. onZoom compares against it to allow at
     * most one zoom step per second.
     */
    private long lastZoomTime;

	/**
	 * Items bound to the workspace.
	 */
	protected ArrayList<PendingItemInfo> workspaceItems = new ArrayList<PendingItemInfo>(10);

	/**
	 * Items bound to the hotseat.
	 */
	protected ArrayList<PendingItemInfo> hotseatItems = new ArrayList<PendingItemInfo>(4);

	/**
	 * Drawer apps keyed by component name.
	 */
	protected HashMap<String, PendingItemInfo> appInfosByKey = new HashMap<String, PendingItemInfo>(10);

	/**
	 * Cached all widgets;
	 */
	protected ArrayList<PendingAddWidgetInfo> widgetItems = new ArrayList<PendingAddWidgetInfo>(10);
	/**
	 * Widgets kept apart from widgetItems. Every widget list handed to the hotseat is built as
	 * nativeWidgetItems followed by widgetItems, and package removals only touch widgetItems.
	 */
	protected ArrayList<PendingAddWidgetInfo> nativeWidgetItems = new ArrayList<PendingAddWidgetInfo>(1);

	/**
	 * Launcher scene listener list.
	 */
	protected ArrayList<PageIndexListener> sceneListeners = null;

	// ======= Rending thread variables =======
	/**
	 * The root view. The dialog layer and the drag layer are added to this node.
	 */
	protected InputView rootView;

	/**
	 * Overlay dialog layer;
	 */
	private InputView dialogLayer;

	/**
	 * A view which is responsible for accepting dragging items.
	 */
	protected DragLayer dragLayer;

	/**
	 * Workspace view which is responsible for laying out shortcuts, widgets and
	 * folders.
	 */
	protected LauncherLayout workspaceView;

	/**
	 * Hotseat view.
	 */
	protected AbstractLauncherView hotseatView;

	/**
	 * Preview view, attached hidden inside the drag layer. It stays null unless createPreviewView
	 * is overridden.
	 */
	protected BasePreView previewView;

	/**
	 * Host activity.
	 */
	protected Activity activity;

	/**
	 * A loading view, the deriving classes implement it.
	 */
	protected WelcomeView welcomeView;

	/**
	 * Responsible for drawing icons.
	 */
	protected IconFactory iconFactory;
	/**
	 * Second factory, created by createWidgetFactory right after the icon factory and exposed
	 * through getWidgetFactory.
	 */
	protected ShadowTextFactory widgetFactory;

    /**
     * Set while a launch click effect is running.
     */
    protected boolean animating = false;

    /**
     * Wallpaper manager.
     */
    protected WallpaperController wallpaperManager;

    /**
	 * Creates a launcher scene.
	 * 
	 * @param context, a host activity;
	 */
	protected LauncherScene(Activity context)
	{
		// The host must be both an AndroidApplication and a Launcher, because later code casts it
		// to each.
		activity = context;
		sceneListeners = new ArrayList<PageIndexListener>(2);

		// 窗口事件监听
		RequestWindowHelper.addWindowListener(this, windowListener, null);
		// 检查Qcomm支持状况
        LauncherUtils.checkQcomSupport();

		Resources res = context.getResources();
		// Initializes DPI variables.
		workspaceCellWidth = (int)res.getDimension(R.dimen.lf_workspace_cell_width);
		workspaceCellHeight = (int)res.getDimension(R.dimen.lf_workspace_cell_height);
		zoomThreshold *= res.getDisplayMetrics().density;
		displayHeight = res.getDisplayMetrics().heightPixels;

		// Initialize the screen page size.
		ResourceAtlases.setPageSize(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);

		/* init the factories such as icon factory, etc. */
        iconFactory = createIconFactory();
        // createIconFactory, createWidgetFactory and the other create hooks below run from this
        // base constructor. That is before a subclass's own field initializers and constructor
        // body have run.
        widgetFactory = createWidgetFactory();

		/* init the resource pack */
		ResourceAtlases.prepareForDesktop();
		// Resources are reloaded only after the resource pack is prepared for the desktop. The
		// scene passes itself to the manager.
		ResourceManager.getInstance().reloadResources(this);

		wallpaperManager = WallpaperController.getInstance();

		// Attaches the welcome view;
		if (LauncherConfigPrefs.getFirstRun(activity))
		{
			// If it's first launch, create a welcome view.
			welcomeView = createWelcomeView();
			// Attached before the root view, but at the highest z-order, so it stays above
			// everything added later. The first-run flag is cleared right after, so the welcome
			// view only appears while that preference is still set.
			attachWelcomeView();
			LauncherConfigPrefs.setFirstRun(activity, false);
		}

		// Build order matters. The drag layer must exist before the workspace, hotseat and preview
		// views, because each attach step hands it to them. attachDragLayer also needs rootView to
		// be non-null.
		rootView = createRootView();
		attachRootView();

		// Add drag layer;
		dragLayer = createDragLayer();
		attachDragLayer();
		// The dialog layer is only created here. windowListener attaches it to rootView when a
		// window request arrives.
		initDialogLayer();

		// Attaches the workspace view;
		workspaceView = createWorkspaceView();
		attachWorkspaceView();

		// Attaches hotSeat;
		hotseatView = createHotseatView();
		attachHotseatView();

		previewView = createPreviewView();
		attachPreviewView();

		// With a custom wallpaper set, refreshWallpaper is not called at start-up.
		if ( ! wallpaperManager.hasCustomWallpaper())
		{
	        refreshWallpaper();
		}

		// Set event listeners
		UIStage.getInstance().getKeypadDispatcher().addListener(this);
		// The scene receives the gestures the root view captures; that is how onZoom and the other
		// gesture callbacks reach it.
		rootView.setOnGestureCaptureListener(this);

		// Register unlock receiver to apply unlock animation.
		IntentFilter unlockFilter = new IntentFilter();
		unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on the host activity. dispose unregisters it and only prints an exception if
		// that fails.
		context.registerReceiver(unlockReceiver, unlockFilter);
	}

	public Context getActivity()
	{
		return activity;
	}

	/**
	 * Adds a sceneListener.
	 * @param listener
	 */
	public void addSceneListener(PageIndexListener listener)
	{
		// Duplicates are allowed, so the same listener can be added twice.
		sceneListeners.add(listener);
	}

	/**
	 * Removes a sceneListener.
	 * @param listener
	 */
	public void removeSceneListener(PageIndexListener listener)
	{
		// remove drops only the first occurrence, so a listener added twice stays registered once.
		if (sceneListeners.contains(listener))
		{
			sceneListeners.remove(listener);
		}
	}

	public IconRect getIconBounds()
	{
		return iconBounds;
	}

	public IconRect getTextBounds()
	{
		return textBounds;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}

	public ArrayList<PendingItemInfo> getAppList()
	{
		// Returns a new list on each call, in HashMap iteration order. Changing it does not alter
		// appInfosByKey.
		return new ArrayList<PendingItemInfo>(appInfosByKey.values());
	}

	public ShadowTextFactory getWidgetFactory()
	{
		return widgetFactory;
	}

	// ================= Initialize functions ===================
	/**
	 * Launcher scene initialize functions. The inherit classes must implement
	 * it.
	 */
	public abstract void initScene();

	protected InputView createRootView()
	{
		InputView view = new InputView();
		// Touch is enabled on the root so it can capture gestures for the scene.
		view.enableTouch();
		return view;
	}

	/**
	 * Creates dragLayer.
	 * 
	 * @return
	 */
	protected DragLayer createDragLayer()
	{
		return new DragLayer();
	}

	protected void initDialogLayer()
	{
        // The layer is named "dialog" so windowListener can test rootView.getChildByName("dialog")
        // to learn whether it is attached. It stays 0×0 until a dialog is shown.
        dialogLayer = new InputView();
        dialogLayer.enableTouch();
        dialogLayer.setName("dialog");
        dialogLayer.ignoreAnchorPointForPosition(false);
        dialogLayer.setSize(0, 0);
	}

	abstract public IconFactory createIconFactory();
	abstract public ShadowTextFactory createWidgetFactory();

	public LauncherLayout getWorkspaceView()
	{
		return workspaceView;
	}

	public AbstractLauncherView getHotseatView()
	{
		return hotseatView;
	}

	/**
	 * @return the open folder view if exists
	 */
	public Folder findOpenFolder()
	{
	    // Scans the drag layer's children in order and returns the first Folder whose info reports
	    // opened. Returns null when there is none, including when no folder was ever shown.
	    ArrayList<Node> list = dragLayer.getChildren();
	    int count = list.size();
	    for (int i = 0; i < count; i++)
	    {
	        Node child = list.get(i);
	        if (child instanceof Folder)
	        {
	            Folder folder = (Folder) child;
	            if (folder.getInfo().isOpened())
	            {
	                return folder;
	            }
	        }
	    }
	    return null;
	}

	public Folder findExpandedFolder()
	{
	    // Same scan as findOpenFolder, but it matches the first Folder whose view reports
	    // expanded, whatever its info says.
	    ArrayList<Node> list = dragLayer.getChildren();
	    int count = list.size();
	    for (int i = 0; i < count; i++)
	    {
	        Node child = list.get(i);
	        if (child instanceof Folder)
	        {
	            Folder folder = (Folder) child;
	            if (folder.isExpanded())
	            {
	                return folder;
	            }
	        }
	    }
	    return null;
	}

	public boolean isFolderOpen()
	{
	    Folder folder = findOpenFolder();
		return folder != null && folder.getInfo().isOpened();
	}

	public boolean hasFolder()
	{
	    Folder folder = findExpandedFolder();
		return folder!=null;
	}

	public DragLayer getDragLayer()
	{
		return dragLayer;
	}

	/**
	 * The default returns null, so attachWorkspaceView does nothing. However, notifyRefresh,
	 * clearAll, removePackageApps and addOnlineFolder dereference workspaceView directly, so
	 * concrete scenes supply one.
	 */
	public LauncherLayout createWorkspaceView()
	{
		return null;
	}

	public AbstractLauncherView createHotseatView()
	{
		return null;
	}

	public BasePreView createPreviewView()
	{
		return null;
	}

	protected abstract boolean canZoomIn();

	protected abstract boolean canZoomOut();

	/**
	 * The default is null: there is no welcome view even on first run, although the first-run flag
	 * is still cleared.
	 */
	public WelcomeView createWelcomeView()
	{
		return null;
	}

	/**
	 * @return the view which should be shown on top of user's view.
	 */
	public Node getForegroundView()
	{
		return null;
	}

	protected void attachRootView()
	{
		if (rootView != null)
		{
			addChild(rootView);
		}
	}

	/**
	 * Adds "DragLayer" to the root.
	 */
	protected void attachDragLayer()
	{
		if (dragLayer != null)
		{
			rootView.addChild(dragLayer);
		}
	}

	/**
	 * Adds the workspace view to the drag layer.
	 */
	protected void attachWorkspaceView()
	{
	    if (workspaceView != null)
		{
	        // The workspace receives the drag layer before it is added as the layer's child.
	        workspaceView.setDragLayer(dragLayer);
	        dragLayer.addChild(workspaceView);
		}
	}

	/**
	 * Adds the hotSeat view after the workspace attached.
	 */
	protected void attachHotseatView()
	{
		if (hotseatView != null)
		{
		    // The hotseat starts hidden. FinishBindingTask calls its onShow once apps and widgets
		    // are filled in.
		    hotseatView.setVisible(false);
		    hotseatView.setDragLayer(dragLayer);
	        dragLayer.addChild(hotseatView);
		}
	}

	protected void attachPreviewView()
	{
		if (previewView != null)
		{
			previewView.bindDragLayer(dragLayer);
		    dragLayer.addChild(previewView);
		    previewView.setVisible(false);
		}
	}

	/**
	 * Attaches the welcome view to root if it exists.
	 */
	protected void attachWelcomeView()
	{
		if (welcomeView != null)
		{
			// Resets workspaceBound so isReady reports false until clearAll's render-thread step
			// has bound the workspace. The scene acts as the welcome view's ready checker.
			workspaceBound = false;
			welcomeView.disableTouch();
			welcomeView.setReadyChecker(this);
			addChild(welcomeView, Integer.MAX_VALUE); // Stays top.
			welcomeView.scheduleDismiss();
		}
	}

    public abstract void onLayoutReady();

	@Override
	public abstract void onStop();

	public abstract void onScreenChanged(int whichScreen);

	// ================= Data bind callback functions ===================
	@Override
	public boolean isReady()
	{
		// True only after clearAll's posted runnable has bound the workspace and hotseat items,
		// and false again whenever a welcome view is attached.
		return workspaceBound;
	}

	@Override
	public void setComplete(boolean isRemoved)
	{
		hidden = isRemoved;
	}

	@Override
	public abstract void finishBinding();

	// ================= Event listener callback functions ===================
	// ================= TouchEventsCapturable ===================
	@Override
	public void onTouchDown(TouchEvent event, float x, float y, int pointer, int button)
	{
	}

	@Override
	public void onTouchDragged(TouchEvent event, float x, float y, int pointer, int button)
	{
	}

	@Override
	public void onTouchUp(TouchEvent event, float x, float y, int pointer, int button)
	{
	}

	@Override
	public void onTouchCancelled(TouchEvent event, int pointer, int button)
	{
	}

	// ================= GestureCapturable ===================
	@Override
	public void onTap(TouchEvent event, float x, float y, int count, int button)
	{
	}

	@Override
	public boolean onLongPress(TouchEvent event, float x, float y)
	{
	    return false;
	}

	@Override
	public void onFling(TouchEvent event, float velocityX, float velocityY, int button)
	{
	}

	@Override
	public void onPan(TouchEvent event, float x, float y, float deltaX, float deltaY)
	{
	}

	@Override
	public void onPinch(TouchEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
	{
	}

	@Override
	public void onZoom(TouchEvent event, float initialDistance, float distance)
	{
	    // Ignored while an item is being dragged. Otherwise the scene first takes the gesture away
	    // from other touch targets.
	    if (!dragLayer.isDragging())
	    {
	        rootView.cancelOtherTouchFocus(rootView.getOnGestureCaptureListener());

			// A step is accepted only if more than 1000 ms have passed since the last one. Example
			// at threshold 7: initial distance 200 and current 210 count as zoom in (difference 10
			// > 7), while 205 does not count.
			if ((System.currentTimeMillis() - lastZoomTime) > 1000)
	        {
			    if (distance > initialDistance && (distance - initialDistance) > zoomThreshold)
		        {
					lastZoomTime = System.currentTimeMillis();
					if(canZoomIn())
					{
					}
		        }
			    if (distance < initialDistance && (initialDistance - distance) > zoomThreshold)
		        {
					lastZoomTime = System.currentTimeMillis();
					if ( canZoomOut())
					{
					}
		        }
	        }
	        else if (System.currentTimeMillis() - lastZoomTime < 60000)
	        {
			    // Inside the one-second window, and under a minute since the last step,
			    // lastZoomTime keeps moving forward. A pinch that keeps going is therefore held
			    // off until it pauses for over a second.
			    lastZoomTime = System.currentTimeMillis();
	        }

	    }
	}

	// ================= KeypadCapturable ===================
	public void onPause2()
	{
	}

	/**
	 * Handles a home key event: closes an open folder, or resets the visible
	 * hotseat drawer, workspace or preview view.
	 */
	@Override
	public void onResume2()
	{
	    // Handles one thing per call, in priority order: open folder, overlay with hotseat,
	    // visible workspace, visible preview. Nothing happens when none of them apply.
	    if (isFolderOpen())
		{
			closeOpenFolder();
		}
		else if (isOverlayShowing() && hotseatView != null)
		{
			hotseatView.resetDrawerState();
		}
		else if (workspaceView != null && workspaceView.isVisible())
		{
			workspaceView.onHomePressed();
		}
		else if (previewView != null && previewView.isVisible())
		{
			previewView.onHomeClicked();
		}
	}

	@Override
	public void notifyRefresh()
	{
    	Gdx.app.log("LauncherScene", "onStartBinding");

    	// Cell metrics are read on the calling thread and stored at once, so any icon packing that
    	// runs after this call uses these sizes and bounds.
    	screenWidth = IconRenderer.getWorkspaceCellWidth();
		screenHeight = IconRenderer.getCellWidth();
		GridUtils.getWorkspaceCellHeight();

		int iconWidth = IconRenderer.getAppIconSize();
		int iconHeight = IconRenderer.getAppIconSize();
		// The icon is centred horizontally at the top of the cell. For a cell 96 wide and an icon
		// of 72, x starts at (96 - 72) / 2 = 12.
		int iconStartX = (screenWidth - iconWidth) / 2;
		int iconStartY = 0;
		iconBounds = new IconRect(iconStartX, iconStartY, iconWidth, iconHeight);

		// The label area overlaps the icon area by 6 pixels.
		int textStartX = 0;
		// Example with icon 72 and margin 4: the label starts at 4 + 72 - 6 = 70, spans the whole
		// cell width, and is the text height plus 6 tall.
		int textStartY = IconRenderer.getIconTextMargin() + iconHeight - 6;
		int textWidth = screenWidth;
		int textHeight = IconRenderer.getIconTextHeight() + 6;
		textBounds = new IconRect(textStartX, textStartY, textWidth, textHeight);

		((AndroidApplication)activity).postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				Gdx.app.log("LauncherScene", "onStartBinding--run");

                // The lists are cleared on the render thread. bindItemsRange's posted steps also
                // append there, so the two never interleave mid-step.
                workspaceItems.clear();
                hotseatItems.clear();
                appInfosByKey.clear();

                workspaceView.refresh();
            }
		});
	}

	/**
	 * Receives window requests as a map. window_state (Boolean) selects show or hide. Showing also
	 * needs window_width and window_height (Float) and content_view (Node). Objects that are not a
	 * HashMap are ignored; a missing or wrongly typed entry fails at the cast or at unboxing.
	 */
	private NotificationReceiver windowListener = new NotificationReceiver()
	{
		@Override
		public void onReceive(Object userObject)
		{
			if (userObject instanceof HashMap)
			{
        		HashMap<String, Object> userData = (HashMap<String, Object>)userObject;
				boolean showDialog = (Boolean)userData.get("window_state");

				if (showDialog)
				{
					float w = (Float)userData.get("window_width");
					float h = (Float)userData.get("window_height");
					Node contentView = (Node)userData.get("content_view");
					// The content is named "dialog" too, but only rootView's direct children are
					// checked below, and only the dialog layer is added there.
					contentView.setName("dialog");

		            // Shows only when no dialog is attached, so a second request while one is up
		            // is ignored rather than replacing the content.
		            if (rootView.getChildByName("dialog") == null)
		            {
						dialogLayer.removeAllChildren();
						dialogLayer.addChild(contentView);
						dialogLayer.setSize(w, h);
						// Positioned at half the scene's width and height. attachNode is an empty
						// hook for subclasses, called before the layer is added at z-order 1100.
						dialogLayer.setPosition(getWidth() / 2, getHeight() / 2);

		            	attachNode(rootView);
		            	rootView.addChild(dialogLayer, 1100);
		            }
		        }
				else
				{
		            if (rootView.getChildByName("dialog") != null)
		            {
		            	// Hiding clears and shrinks the layer, then calls onDialogClosed before
		            	// detaching it. Nothing happens if no dialog is attached.
		            	dialogLayer.removeAllChildren();
		    			dialogLayer.setSize(0, 0);
		    			onDialogClosed();
		            	rootView.removeChild(dialogLayer);
		            }
		        }
			}
		}
	};

	/**
	 * Empty hook, called with rootView just before the dialog layer is attached to it.
	 */
	public void attachNode(Node parent)
	{
	}

	public void onDialogClosed()
	{
	}

	@Override
	public void bindItemsRange(final ArrayList<PendingItemInfo> shortcuts, final int start, final int end)
	{
            // These local lists shadow the fields with the same names. Results are gathered here
            // and appended to the scene's fields only on the render thread.
            final ArrayList<PendingItemInfo> workspaceItems = new ArrayList<PendingItemInfo>();
            final ArrayList<PendingItemInfo> hotseatItems = new ArrayList<PendingItemInfo>();

    		Gdx.app.log("LauncherScene", "onBindItems");
			// workspaceLock is held while packing. The posted runnable takes the same lock, so its
			// append waits until this loop has released it.
			synchronized (workspaceLock)
			{
				Launcher launcher = (Launcher)activity;
				IconCache iconcache = launcher.getIconCache();
				// Processes shortcuts from start up to end, with end exclusive. When start equals
				// end nothing is packed, but a runnable is still posted that sets
				// workspaceBindDone.
				for (int i = start; i < end; i++)
				{
	                PendingItemInfo item = shortcuts.get(i);
	                switch (item.itemType)
	                {
	                // Types -999, 0 and 1 must be ShortcutInfo instances or the cast throws. Their
	                // pack key is the component name when there is one, otherwise the intent
	                // string.
	                case -999:
	                case 0:
	                case 1:
	                    ShortcutInfo info = (ShortcutInfo) item;
						// 打包 item里 icon和 label在一张 图里
	                    String name = LauncherUtils.intentToString(info.intent);
	                    ComponentName cn = info.getComponentName();
	                    if (cn != null) {
	                    	name = cn.toString();
	                    }
						// Packed into drawer_packer with a null atlas target, so no atlas file is
						// rebuilt at this point.
						packShortcutInfo("drawer_packer", launcher, name, iconcache, info);
	                    break;
	                case 2:
	                case 1020:
	                	// Types 2 and 1020 are cast to FolderInfo. Only their ShortcutInfo
	                	// children are packed; other content types are skipped.
	                	FolderInfo folderInfo = (FolderInfo)item;
	                	ArrayList<PendingItemInfo> contents = folderInfo.getContents();

	                	for (int j = 0; j < contents.size(); j++)
	                	{
	                		if (contents.get(j) instanceof ShortcutInfo)
	                		{
	    	                    ShortcutInfo shortcutinfo = (ShortcutInfo)contents.get(j);
	    						// 打包 item里 icon和 label在一张 图里
	                            String shortcutname = LauncherUtils.intentToString(shortcutinfo.intent);
	                            ComponentName shortcutcn = shortcutinfo.getComponentName();
	                            if (shortcutcn != null) {
	                                shortcutname = shortcutcn.toString();
	                            }

	                            packShortcutInfo("drawer_packer", launcher, shortcutname, iconcache, shortcutinfo);
	                		}
	                	}
	                	break;
	                default:
	                	break;
	                }
	                // Routing depends only on container: -100 goes to the workspace list and -101
	                // to the hotseat list. Anything else is packed but not listed.
	                if (item.container == -100L) {
	                    workspaceItems.add(item);
	                } else if (item.container == -101L) {
	                    hotseatItems.add(item);
	                }
				}

				((AndroidApplication)activity).postRunnable(new Runnable()
				{
		            @Override
		            public void run()
		            {
		        		Gdx.app.log("LauncherScene", "onBindItems--run");
		                synchronized (workspaceLock)
		                {
		                    // Skips the append when the scene was disposed before the render
		                    // thread ran this, since dispose nulls both lists. workspaceBindDone
		                    // is then left unset.
		                    if (!isDisposed())
		                    {
		                        LauncherScene.this.workspaceItems.addAll(workspaceItems);
		                        LauncherScene.this.hotseatItems.addAll(hotseatItems);

		                        workspaceBindDone = true;
		                        workspaceLock.notifyAll();
		                    }
		                }
		            }
				});
			}
	}

	@Override
	public void bindFolders(final HashMap<Long, FolderInfo> folders)
	{
		((AndroidApplication)activity).postRunnable(new Runnable()
		{
            @Override
            public void run()
            {
                // Replaces the static folder cache as a whole on the render thread. Folders cached
                // by addFolder or addOnlineFolder that are not in this map are dropped.
                if (!isDisposed())
                {
                    folderInfosById.clear();
                    folderInfosById.putAll(folders);
                }
            }
		});
	}

	@Override
	public void clearAll()
	{
		Gdx.app.log("LauncherScene", "onFinishBindingItems");
		((AndroidApplication)activity).postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				Gdx.app.log("LauncherScene", "onFinishBindingItems--run");
			    if (!isDisposed())
			    {
			        // Order: the drawer packer is cleared, atlases are reset, then folderBindDone
			        // is set under folderLock. That wakes AppBindingTask and PackageWidgetsTask,
			        // which wait on that lock.
			        ResourceAtlases.clearDrawerPacker();

	                synchronized (folderLock)
	                {
	                    ResourceAtlases.onReset();

	                    folderBindDone = true;
	                    folderLock.notifyAll();
	                }

					// Binds the items that earlier-posted bindItemsRange steps appended.
					// postRunnable runs runnables in posting order.
					workspaceView.bindApps(workspaceItems, hotseatItems);
					workspaceBound = true;

					// The welcome view is finished only if setComplete has not set hidden. onStop
					// is called as the last step of this pass.
					if (welcomeView != null && !hidden)
					{
						welcomeView.finish();
					}

			        ResourceManager.getInstance().applyThemeIfChanged();
					onStop();
				}
			}
		});
	}

	@Override
	public void removeAppWidget(final LauncherWidgetInfo item)
	{
		Gdx.app.log("LauncherScene", "onBindAppWidget");
		((AndroidApplication)activity).postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				Gdx.app.log("LauncherScene", "onBindAppWidget--run");
	            // Adds the given widget item to the workspace on the render thread. It is dropped
	            // if the scene was disposed in between.
	            if (!isDisposed())
	            {
					workspaceView.addItem(item);
	            }
			}
		});
	}

	@Override
	public void bindItems(final ArrayList<PendingItemInfo> nativeAppWidgets)
	{
		((AndroidApplication)activity).postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
                if (!isDisposed())
                {
                    // Hands the list to the workspace view on the render thread, unless the scene
                    // was disposed in between.
                    workspaceView.bindWorkspaceApps(nativeAppWidgets);
                }
			}
		});
	}

	@Override
	public void removeItems(ArrayList<PendingItemInfo> apps)
	{
		Gdx.app.log("LauncherScene", "onBindAllApplications");
		// Starts AppBindingTask, which blocks in the background until folder binding is done and
		// then packs these apps into the drawer.
		new AppBindingTask((AndroidApplication)activity, apps).execute();
	}

	/**
	 * As async task to do package widgets and shortcus.
	 */
	@Override
	public void removeWidgets(ArrayList<Object> widgetsAndShortcuts)
	{
		// PackageWidgetsTask also waits for folder binding; its render-thread step replaces
		// widgetItems and sets widgetBindDone.
		new PackageWidgetsTask((AndroidApplication)activity, widgetsAndShortcuts).execute();
	}

	/**
	 * Runs the final binding step in the background.
	 */
	@Override
	public void startDrag()
	{
		// FinishBindingTask waits for both app and widget binding, so this can be called before
		// either has finished.
		new FinishBindingTask((AndroidApplication)activity).execute();
	}

	@Override
	public void setItemsEnabled(final ArrayList<PendingItemInfo> apps, final boolean installed)
	{
		// Retries later until the initial binding has finished.
		if ( ! finishBindDone)
		{
			// Until the final bind is done, this reschedules itself every 0.2 s with the same
			// arguments. There is no retry limit; it keeps polling until finishBindDone turns
			// true.
			Timer.schedule(new Timer.Task(){
	            @Override
	            public void run()
	            {
	                setItemsEnabled(apps, installed);
	            }}, 0.2f);
		}
		else
		{
			((AndroidApplication)activity).postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the render thread, after the initial hotseat fill has completed.
					addAppsToDrawer((AndroidApplication)activity, apps, installed);
				}
			});
		}
	}

	@Override
	public void updateItems(final ArrayList<PendingItemInfo> apps)
	{
		// Retries later until the initial binding has finished.
		if ( ! finishBindDone)
		{
			// Polls every 0.2 s, like setItemsEnabled, until the initial bind has finished.
			Timer.schedule(new Timer.Task(){
	            @Override
	            public void run()
	            {
	                updateItems(apps);
	            }}, 0.2f);
		}
		else
		{
			((AndroidApplication)activity).postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					refreshAppIcons((AndroidApplication)activity, apps);
				}
			});
		}

	}

	@Override
	public void bindPackageItems(final ArrayList<String> packageNames, final ArrayList<PendingItemInfo> appInfos,
	final boolean permanent)
	{
		// Retries later until the initial binding has finished.
		if ( ! finishBindDone)
		{
			// Polls every 0.2 s until finishBindDone, so package removals are applied only to a
			// fully bound hotseat and drawer.
			Timer.schedule(new Timer.Task(){
	            @Override
	            public void run()
	            {
	                bindPackageItems(packageNames, appInfos, permanent);
	            }}, 0.2f);
		}
		else
		{
			((AndroidApplication)activity).postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					removePackageApps((AndroidApplication)activity, packageNames, appInfos, permanent);
				}
			});
		}
	}

	@Override
	public void addWidgets(final ArrayList<Object> widgetsAndShortcuts)
	{
		// Retries later until the initial binding has finished.
		if ( ! finishBindDone)
		{
			// Widget changes poll at 0.4 s instead of 0.2 s. They too wait indefinitely for
			// finishBindDone.
			Timer.schedule(new Timer.Task(){
	            @Override
	            public void run()
	            {
	                addWidgets(widgetsAndShortcuts);
	            }}, 0.4f);
		}
		else
		{
			((AndroidApplication)activity).postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					refreshAddedWidgets((AndroidApplication)activity, widgetsAndShortcuts);
				}
			});
		}
	}

	@Override
	public void bindWidgets(final ArrayList<PendingItemInfo> apps, final ArrayList<Object> widgetsAndShortcuts)
	{
		// Retries later until the initial binding has finished.
		if ( ! finishBindDone)
		{
			// Polls every 0.4 s. Once the bind is done, the existing entries for these widgets are
			// replaced on the render thread.
			Timer.schedule(new Timer.Task(){
	            @Override
	            public void run()
	            {
	                bindWidgets(apps, widgetsAndShortcuts);
	            }}, 0.4f);
		}
		else
		{
			((AndroidApplication)activity).postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					refreshWidgetsAndApps((AndroidApplication)activity, apps, widgetsAndShortcuts);
				}
			});
		}
	}

	@Override
	public void removePackages(final ArrayList<String> widgetsAndShortcuts)
	{
		// Retries later until the initial binding has finished.
		if ( ! finishBindDone)
		{
			// Polls every 0.4 s. Despite the parameter name, the list holds package names, which
			// are matched against stored widgets and shortcuts.
			Timer.schedule(new Timer.Task(){
	            @Override
	            public void run()
	            {
	                removePackages(widgetsAndShortcuts);
	            }}, 0.4f);
		}
		else
		{
			((AndroidApplication)activity).postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					removeWidgetsByPackage((AndroidApplication)activity, widgetsAndShortcuts);
				}
			});
		}
	}

	@Override
	public void moveShortcut(final ShortcutInfo info, final long container, final int screen, final int[] cellXY, final int[] touchXY,
	final boolean workspaceLocked, final int cellX, final int cellY, final Runnable callback)
	{
		// Delegates with identical arguments; both names follow the same path.
		moveShortcutAnimated(info, container, screen, cellXY, touchXY, workspaceLocked, cellX, cellY, callback);
	}

	@Override
	public void moveShortcutAnimated(final ShortcutInfo info, final long container, final int screen, final int[] cellXY, final int[] touchXY,
	final boolean workspaceLocked, final int cellX, final int cellY, final Runnable callback)
	{
		Launcher launcher = (Launcher)getActivity();
        IconCache iconcache = launcher.getIconCache();
        ComponentName cn = info.getComponentName();
		String name = LauncherUtils.intentToString(info.intent);
        if (cn != null) {
        	name = cn.toString();
        }
		// The icon is packed into dynamic_packer, and the pack step is asked to rebuild
		// dynamic_textureatlas. Nothing is repacked if the key is already in either packer.
		packShortcutInfoToAtlas("dynamic_packer", launcher, name, iconcache,
				info, "dynamic_textureatlas");

		if (workspaceView != null)
		{
		    workspaceView.placeItem(info, container, screen, cellXY, touchXY, workspaceLocked, cellX, cellY, callback);
		}
	}

	@Override
	public void moveItemToScreen(long container, int screen, int cellX, int cellY,
	boolean insertAtFirst, int intersectX, int intersectY, final Runnable callback)
	{
		// Creates a new folder at the given cell. The callback then runs synchronously on this
		// thread, whether or not a folder view was created.
		LauncherScene.this.addFolder(container, screen, cellX, cellY);

		if (callback != null)
		{
		    callback.run();
		}
	}

	@Override
	public void bindOnlineFolder(OnlineFolderTag info, LauncherModel model)
	{
		// Three cases, depending on whether the folder id is cached. Clear-all empties the cached
		// folder and refills it (status 0). Otherwise the intents are merged into it (status 3).
		// An unknown id creates a new folder on the first free 1×1 cell (status 0).
		FolderInfo fInof = null;
		OnlineFolderUpdateInfo updateInfo = new OnlineFolderUpdateInfo();
		if (folderInfosById.containsKey(info.getFolderId()))
		{
			if (info.isClearAll())
			{
				fInof = (FolderInfo)folderInfosById.get(info.getFolderId());
				if (fInof != null && fInof instanceof OnlineFolderInfo)
				{
					((OnlineFolderInfo)fInof).removeAllItems();
					FolderIconView icon = ((OnlineFolderInfo)fInof).getFolderIcon();
					if (icon != null && icon instanceof FolderIcon)
					{
						// In the clear-all case the info is swapped for the one behind the folder
						// icon's folder. Intents are added only when the icon is a FolderIcon.
						fInof = (OnlineFolderInfo)icon.getFolder().getInfo();
						addFolderIntents(model, (OnlineFolderInfo)fInof, true, info.getIntents(), info.getFolderId());
						updateInfo.setStatus(0);
					}
				}
			}
			else
			{
				fInof = folderInfosById.get(info.getFolderId());
				if (fInof != null && fInof instanceof OnlineFolderInfo)
				{
					addFolderIntents(model, (OnlineFolderInfo)fInof, false, info.getIntents(), info.getFolderId());
					updateInfo.setStatus(3);
				}
			}
		}
		else
		{
			FolderIconView icon = addOnlineFolder(info);
			if (icon != null && icon instanceof FolderIcon)
			{
				fInof = icon.getFolder().getInfo();
				if (fInof != null && fInof instanceof OnlineFolderInfo)
				{
					addFolderIntents(model, (OnlineFolderInfo)fInof, true, info.getIntents(), info.getFolderId());
					updateInfo.setStatus(0);
				}
			}
		}
		// If addOnlineFolder found no free cell, or no online folder info was reached, fInof is
		// null or of another type and nothing is saved.
		if (fInof != null && fInof instanceof OnlineFolderInfo)
		{
			updateInfo.setCellX(fInof.cellX);
			updateInfo.setCellY(fInof.cellY);
			updateInfo.setScreen(fInof.screen);
			updateInfo.setFolderId(info.getFolderId());
			updateInfo.setContent(OnlineFolderHelper.buildContent(
					(OnlineFolderInfo)fInof));
			OnlineFolderHelper.saveUpdateInfo(UIAndroidHelper.getContext(), updateInfo);
		}
	}

	@Override
	public void addItemAtPosition(int screen, int cellX, int cellY, LauncherWidgetInfo launcherInfo, Runnable callback)
	{
		if (workspaceView != null)
		{
			workspaceView.addItemAt(screen, cellX, cellY, launcherInfo, callback);
		}
	}

	// ================= LauncherEventListener ===================
	@Override
	public boolean addAppWidget(
			final AppWidgetProviderInfo pendingWidgetInfo,
			final PendingItemInfo pendingAddInfo,
			final int resultCode,
			final int appWidgetId,
			final Runnable callback)
	{
		if (workspaceView != null)
		{
			// Without a workspace view the widget is refused and false is returned.
			return workspaceView.addPendingWidget(pendingWidgetInfo, pendingAddInfo, resultCode, appWidgetId, callback);
		}
		return false;
	}

	@Override
	public boolean canAddItem(final PendingItemInfo pendingAddInfo, final int appWidgetId)
	{
		if (workspaceView != null)
		{
			// Acceptance is decided entirely by the workspace view; without one the answer is
			// false.
			return workspaceView.acceptPendingWidget(pendingAddInfo, appWidgetId);
		}
		return false;
	}

	@Override
	public void removeShortcut(ShortcutInfo info)
	{
		Launcher launcher = (Launcher)activity;
		IconCache iconcache = launcher.getIconCache();
		ComponentName cn = info.getComponentName();
		String name = LauncherUtils.intentToString(info.intent);
        if (cn != null) {
        	name = cn.toString();
        }
		// The icon is packed into dynamic_packer and dynamic_textureatlas is rebuilt, unless the
		// key is already packed.
		packShortcutInfoToAtlas("dynamic_packer", launcher, name, iconcache,
				info, "dynamic_textureatlas");
		if (workspaceView != null)
		{
			// Placed in container -100 with screen -1, cells -1 and null arrays and callback, so
			// placeItem chooses the position.
			workspaceView.placeItem(info, -100L, -1,
					null, null, false, -1, -1, null);
		}
	}

	@Override
	public void attachActivity(android.content.res.Configuration configuration, Activity activity)
	{
		// On any configuration change the clear-pack-cache preference is set to false and the
		// launcher restarts. The configuration value is not read.
		LauncherConfigPrefs.setClearPackCache(activity, false);
		LauncherUtils.restartLauncher();
	}

	// ================= Functional definitions. ===================
	/**
	 * Waits until the apps and the widgets are bound, then fills the hotseat
	 * view and marks the binding as finished.
	 */
	private class FinishBindingTask extends AsyncTask<Void, Void, Void>
	{
		private AndroidApplication activity;

		public FinishBindingTask(AndroidApplication activity)
		{
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			// The service is started before the background wait and stopped in onPostExecute.
			// onPostExecute runs once doInBackground returns, which is before the posted
			// render-thread step has run.
			activity.startService(new Intent(activity, LiveForegroundEmptyService.class));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			final AndroidApplication context = activity;
			Gdx.app.log("LauncherScene", "FinishBindingTask--doInBackground");

            // Waits once on appLock if appBindDone is false; AppBindingTask's render-thread step
            // sets the flag and notifies. An interrupt is printed and the task carries on as if
            // binding were done.
            synchronized (appLock)
            {
                // Waits until onBindAllApplications is done.
            	if ( ! appBindDone)
					try
	                {
						appLock.wait();
					}
	                catch (InterruptedException e)
	                {
						e.printStackTrace();
					}
            }

    		Gdx.app.log("LauncherScene", "FinishBindingTask--doInBackground--1");
            // Same pattern for widgets: PackageWidgetsTask's render-thread step sets
            // widgetBindDone and notifies all waiters.
            synchronized (widgetLock)
            {
                // Waits until widget binding is done.
                if ( ! widgetBindDone)
					try
	                {
						widgetLock.wait();
					}
	                catch (InterruptedException e)
	                {
						e.printStackTrace();
					}
            }

    		Gdx.app.log("LauncherScene", "FinishBindingTask--doInBackground--2");
			context.postRunnable(new Runnable()
			{
	            @Override
	            public void run()
	            {
            		Gdx.app.log("LauncherScene", "FinishBindingTask--run");
            		 if ( ! isDisposed())
            		 {
                        // On the render thread, the drawer packer is reset and the icon cache
                        // flushed before the hotseat is filled.
                        ResourceAtlases.resetDrawerPacker();
                        Launcher launcher = (Launcher) context;
                        IconCache iconcache = launcher.getIconCache();
                        iconcache.flush();
						if (hotseatView != null)
						{
							// Apps come from getAppList, a copy of appInfosByKey. Widgets are
							// merged under widgetLock, so no other holder of that lock changes the
							// lists while they are copied.
							hotseatView.addApps(getAppList());

	                        synchronized (widgetLock)
	                        {
	        		            ArrayList<PendingAddWidgetInfo> allWidgetsList = new ArrayList<PendingAddWidgetInfo>();
	        		            allWidgetsList.addAll(nativeWidgetItems);
	        		            allWidgetsList.addAll(widgetItems);
								hotseatView.addShortcutsAndWidgets(allWidgetsList);
	                        }
							hotseatView.onShow();
						}

                        // finishBindDone is set even when hotseatView is null. This flag is what
                        // stops the polling in setItemsEnabled, updateItems and the other deferred
                        // callbacks.
                        synchronized (finishLock)
                        {
	                        finishBindDone = true;
	                        finishLock.notifyAll();
                        }
            		 }
        		}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			activity.stopService(new Intent(activity, LiveForegroundEmptyService.class));
		}
	}

    // Workspace binding lock
	protected Object workspaceLock = new Object();
    /**
     * Set by bindItemsRange's render-thread step while workspaceLock is held.
     */
    protected boolean workspaceBindDone = false;

    // 文件夹操作锁
    protected Object folderLock = new Object();
    /**
     * Set by clearAll. AppBindingTask and PackageWidgetsTask wait on folderLock until it is true.
     */
    protected boolean folderBindDone = false;

    // 应用程序 操作锁
    protected Object appLock = new Object();
    /**
     * Guards widgetItems and nativeWidgetItems during packing, refreshes and the hotseat fill.
     */
    protected Object widgetLock = new Object();
    /**
     * appBindDone is set by AppBindingTask's posted step, widgetBindDone by PackageWidgetsTask's.
     * FinishBindingTask waits for both.
     */
    protected boolean appBindDone = false;
    protected boolean widgetBindDone = false;

    // 最终锁，这个锁才真正表示Launcher进入工作状态阶段。
    protected Object finishLock = new Object();
    /**
     * Polled with Timer by the deferred update callbacks until it turns true.
     */
    protected boolean finishBindDone = false;

    /**
	 * Packs all apps into the drawer atlas and caches them by key.
	 */
	private class AppBindingTask extends AsyncTask<Void, Void, Void>
	{
		private AndroidApplication activity;
		private ArrayList<PendingItemInfo> apps;

		public AppBindingTask(AndroidApplication activity, ArrayList<PendingItemInfo> apps)
		{
			this.activity = activity;
			this.apps = apps;
		}

		@Override
		protected void onPreExecute()
		{
			activity.startService(new Intent(activity, LiveForegroundEmptyService.class));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Gdx.app.log("LauncherScene", "onBindAllApplications--doInBackground");
			final AndroidApplication context = activity;

			// Waits until onFinishBindingItems is done.
            synchronized (folderLock)
            {
            	// The check and the wait both happen under folderLock, and clearAll sets the flag
            	// under the same lock. A notify therefore cannot fall between the check and the
            	// wait.
            	if ( ! folderBindDone)
            	{
					try
	                {
						folderLock.wait();
					}
	                catch (InterruptedException e)
	                {
						e.printStackTrace();
					}
            	}
            }

    		Gdx.app.log("LauncherScene", "onBindAllApplications--1");
            // Filled in the background and handed to the render thread, keyed by component name. A
            // later app with the same key replaces an earlier one.
            final HashMap<String, PendingItemInfo> allAppsList = new HashMap<String, PendingItemInfo>();
            synchronized (appLock)
            {
                // Returns early for a disposed scene, without setting appBindDone.
                if (isDisposed())
                {
                    return null;
                }
                Launcher launcher = ((Launcher)context);
                IconCache iconcache = launcher.getIconCache();
                for (PendingItemInfo item : apps)
                {
                    if (item instanceof AppInfo)
                    {
                        AppInfo app = (AppInfo)item;
                        String key = app.getComponentName().toString();
                        allAppsList.put(key, item);
                        // Every bound app is given container -200 before it is packed into
                        // drawer_packer.
                        app.container = -200L;
                        packAppInfo("drawer_packer", launcher, key, iconcache, app);
                    }
                }
            }

    		Gdx.app.log("LauncherScene", "onBindAllApplications--2");
			context.postRunnable(new Runnable()
			{
	            @Override
	            public void run()
	            {
	        		Gdx.app.log("LauncherScene", "onBindAllApplications--run");
	                synchronized (appLock)
	                {
	                    // Binds all apps list.
	                    appInfosByKey.clear();
	                    appInfosByKey.putAll(allAppsList);
	                    appBindDone = true;
	                    appLock.notify();
	                }
			    }
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			activity.stopService(new Intent(activity, LiveForegroundEmptyService.class));
		}
	}

	/**
	 * Packs widgets and shortcuts into the drawer atlas and caches them.
	 */
	private class PackageWidgetsTask extends AsyncTask<Void, Void, Void>
	{
		private AndroidApplication activity;
		private ArrayList<Object> widgetsAndShortcuts;

		public PackageWidgetsTask(AndroidApplication activity, ArrayList<Object> widgetsAndShortcuts)
		{
			this.activity = activity;
			this.widgetsAndShortcuts = widgetsAndShortcuts;
		}

		@Override
		protected void onPreExecute()
		{
			activity.startService(new Intent(activity, LiveForegroundEmptyService.class));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Gdx.app.log("LauncherScene", "onPackageWidgetAndShortcuts--doInBackground");
			final AndroidApplication context = activity;

	        synchronized (folderLock)
	        {
    			// Waits until onFinishBindingItems is done.
            	if ( ! folderBindDone)
            	{
					try
	                {
						folderLock.wait();
					}
	                catch (InterruptedException e)
	                {
						e.printStackTrace();
					}
			    }
	        }

            Gdx.app.log("LauncherScene", "onPackageWidgetAndShortcuts--doInBackground--1");
            // Starts from a copy of the current widgetItems. Packing appends to the copy without
            // touching the live list until the render-thread swap.
            final ArrayList<PendingAddWidgetInfo> oldWidgetsAndShortcuts = new ArrayList<PendingAddWidgetInfo>(widgetItems);

            synchronized (widgetLock)
            {
                if (isDisposed())
                {
                    return null;
                }
				Launcher launcher = ((Launcher)context);
				IconCache iconcache = launcher.getIconCache();

				for (Object obj : widgetsAndShortcuts)
				{
					// Each object is packed into drawer_packer and appended to the copy, unless an
					// entry with the same key is already there.
					packWidgetOrShortcut("drawer_packer", launcher, iconcache, obj, oldWidgetsAndShortcuts);
				}
            }

    		Gdx.app.log("LauncherScene", "onPackageWidgetAndShortcuts--doInBackground--2");
			context.postRunnable(new Runnable()
			{
	            @Override
	            public void run()
	            {
	        		Gdx.app.log("LauncherScene", "onPackageWidgetAndShortcuts--run");
	                synchronized (widgetLock)
	                {
	                    // The live list is swapped for the packed copy and widgetBindDone is set
	                    // in the same locked step.
	                    widgetItems.clear();
	                    widgetItems.addAll(oldWidgetsAndShortcuts);
	                    widgetBindDone = true;
	                    widgetLock.notifyAll();
	                }
			}});

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			activity.stopService(new Intent(activity, LiveForegroundEmptyService.class));
		}
	}

    protected void addAppsToDrawer(AndroidApplication context, final ArrayList<PendingItemInfo> apps, final boolean installed)
    {
        if (!isDisposed())
        {
            Launcher launcher = ((Launcher)context);
            IconCache iconcache = launcher.getIconCache();
            for (PendingItemInfo item : apps)
            {
                if (item instanceof AppInfo)
                {
                    AppInfo app = (AppInfo)item;
        			String key = app.getComponentName().toString();
                    // An existing entry for the key is kept, not replaced. The new AppInfo is
                    // still marked and offered for packing.
                    if (!appInfosByKey.containsKey(key)) {
                    	appInfosByKey.put(key, app);
                    }
                    app.container = -200L;
                    // Icons go to dynamic_packer, but packAppInfo skips keys already in either
                    // packer. An app with an unchanged component and title is therefore not
                    // repacked.
                    packAppInfo("dynamic_packer", launcher, key, iconcache, app);
                }
            }

            // The dynamic atlas is rebuilt once after the loop rather than once per app, and only
            // then are the hotseat views updated.
            TextureAtlasCache.packAtlasLinear("dynamic_packer", "dynamic_textureatlas");
            if (hotseatView != null)
            {
                    hotseatView.updateApps(apps, installed);
            }
            refreshHotseat();
        }
    }

    protected void refreshAppIcons(AndroidApplication context, final ArrayList<PendingItemInfo> apps)
    {
        if (!isDisposed())
        {
            Launcher launcher = ((Launcher)context);
            IconCache iconcache = launcher.getIconCache();
            for (PendingItemInfo item : apps)
            {
                if (item instanceof AppInfo)
                {
                    AppInfo app = (AppInfo)item;

                    String name = app.getComponentName().toString();
					String title = app.title.toString();
        			// Pack keys join component name and title with LauncherUtils.appendSuffix, the
        			// same form packAppInfoToAtlas checks. A title change therefore gives a new
        			// key.
        			String packKey = LauncherUtils.appendSuffix(name, title);

        			// addBitmap is called on each packer that already holds the key, before
        			// packAppInfo runs. packAppInfo returns early for keys still reported as
        			// packed.
        			if (TextureAtlasCache.isPacked("dynamic_packer", packKey))
        			{
        				TextureAtlasCache.addBitmap("dynamic_packer", packKey);
        			}
        			if (TextureAtlasCache.isPacked("drawer_packer", packKey))
        			{
        				TextureAtlasCache.addBitmap("drawer_packer", packKey);
        			}

                    packAppInfo("dynamic_packer", launcher, name, iconcache, app);
                }
            }
            TextureAtlasCache.packAtlasLinear("dynamic_packer", "dynamic_textureatlas");

            // A second pass sends one NotificationBus flag per app with the same key form, falling
            // back to the intent string when there is no component.
            int appCount = apps.size();
			for (int k = 0; k < appCount; k++)
			{
				PendingItemInfo item = apps.get(k);
				if (item instanceof AppInfo)
				{
					AppInfo app = (AppInfo)item;
					Intent intent = app.intent;

					String name = LauncherUtils.intentToString(intent);
                    ComponentName cn = app.getComponentName();
                    if (cn != null) {
                    	name = cn.toString();
                    }

                    NotificationBus.sendFlag(
							LauncherUtils.appendSuffix(
									name, app.title.toString()));
				}
			}
        }
    }

    private void removePackageApps(AndroidApplication context, ArrayList<String> packageNames,
            ArrayList<PendingItemInfo> appInfos, boolean permanent)
    {
        if (!isDisposed())
        {
        	// Workspace items are filtered first, then the hotseat, then the drawer map.
        	// workspaceView must be non-null here.
        	workspaceView.filterApps(packageNames, appInfos, permanent);
        	if (hotseatView != null)
        	{
        		hotseatView.removeApps(packageNames, appInfos, permanent);
        	}
            for (PendingItemInfo item : appInfos)
            {
                if (item instanceof AppInfo)
                {
                    AppInfo app = (AppInfo)item;
                    String key = app.getComponentName().toString();
        			// Only AppInfo entries are dropped from the drawer map, by component-name key;
        			// missing keys are ignored.
        			if (appInfosByKey.containsKey(key)) {
        				appInfosByKey.remove(key);
        			}
                }
            }
            refreshHotseat();
        }
    }

	private void refreshAddedWidgets(AndroidApplication context, ArrayList<Object> widgetsAndShortcuts)
    {
        synchronized (widgetLock)
        {
    	    if (!isDisposed())
    	    {
    	        ArrayList<PendingAddWidgetInfo> allWidgetsList = new ArrayList<PendingAddWidgetInfo>();
    			// Everything here, including the disposed check, runs under widgetLock on the
    			// render thread. New entries go into widgetItems through dynamic_packer, and the
    			// sorted list follows the native widgets in the hotseat list.
    			packAddedWidgets(context, widgetsAndShortcuts, widgetItems);
    	        allWidgetsList.addAll(nativeWidgetItems);
    	        allWidgetsList.addAll(widgetItems);

    	        if(hotseatView != null)
    	        {
    	            hotseatView.updateShortcutsAndWidgets(allWidgetsList);
    	        }
    	        refreshHotseat();
    	    }
        }
    }

	private void refreshWidgetsAndApps(AndroidApplication context, ArrayList<PendingItemInfo> apps,
			ArrayList<Object> widgetsAndShortcuts)
    {
        synchronized (widgetLock)
        {
            if (!isDisposed())
            {
                // Entries that share a component with an incoming widget are removed first.
                // Otherwise packAddedWidgets's duplicate check would keep the old entry instead of
                // the fresh one.
                removeMatchingWidgets(widgetsAndShortcuts, widgetItems);

                packAddedWidgets(context, widgetsAndShortcuts, widgetItems);

    	        ArrayList<PendingAddWidgetInfo> allWidgetsList = new ArrayList<PendingAddWidgetInfo>();
    	        allWidgetsList.addAll(nativeWidgetItems);
    	        allWidgetsList.addAll(widgetItems);

                if(hotseatView != null)
                {
                	hotseatView.updateShortcutsAndWidgets(allWidgetsList);
                }

                refreshHotseat();
            }
        }
    }

	private void removeWidgetsByPackage(AndroidApplication context, ArrayList<String> widgetsAndShortcuts)
    {
        synchronized (widgetLock)
        {
            if (!isDisposed())
            {
                // The hotseat is refreshed only when some entry was actually removed.
                boolean removed = removeWidgetsForPackages(widgetsAndShortcuts, widgetItems);

                if (removed)
                {
        	        ArrayList<PendingAddWidgetInfo> allWidgetsList = new ArrayList<PendingAddWidgetInfo>();
        	        allWidgetsList.addAll(nativeWidgetItems);
        	        allWidgetsList.addAll(widgetItems);

                    if(hotseatView != null)
                    {
                    	hotseatView.updateShortcutsAndWidgets(allWidgetsList);
                    }
                    refreshHotseat();
                }
            }
        }
    }

	public void refreshHotseat() {
		if (hotseatView != null) {
			// Resets the hotseat drawer after every app or widget change made above.
			hotseatView.resetDrawer();
		}
	}
    public boolean isOverlayShowing() {
        // Default is false, so onResume2's overlay branch is reached only when a subclass
        // overrides this.
        return false;
    }

    @Override
    public void onFolderOpenStart()
    {
        if (iconNode != null)
        {
            // Moves the pivot to the node's position offset by half the screen size before
            // scaling. The old origin is saved so it can be restored.
            savedOriginX = iconNode.getOriginX();
            savedOriginY = iconNode.getOriginY();
            float x = iconNode.getX();
            float y = iconNode.getY();
            float orginX = x + Gdx.graphics.getWidth() / 2;
            float orginY = y + Gdx.graphics.getHeight() / 2;
            iconNode.setOrigin(orginX, orginY);
        }
    }

    @Override
    public void onFolderOpenProgress(float value)
    {
        if (iconNode != null)
        {
            // Scale grows linearly from 1.0 to 1.2 as value goes from 0 to 1. At 0.5 it is 1.1.
            iconNode.setScale(1.0f + 0.2f * value);
        }
    }

    @Override
    public void onFolderOpenEnd(boolean isSucceed)
    {
        if (iconNode != null)
        {
            if (isSucceed)
            {
                // A successful open leaves the node at 1.2 with the moved origin until the folder
                // closes.
                iconNode.setScale(1.2f);
            }
            else
            {
                iconNode.setScale(1.0f);
                iconNode.setOriginX(savedOriginX);
                iconNode.setOriginY(savedOriginY);
            }
        }
    }

    @Override
    public void onFolderCloseStart()
    {
        if (iconNode != null)
        {
            savedIconScale = iconNode.getScale();
        }
    }

    @Override
    public void onFolderCloseProgress(float value)
    {
        if (iconNode != null)
        {
            // Shrinks from the saved scale by up to 0.2: from 1.2, value 1 brings it back to 1.0.
            // onFolderCloseEnd then sets 1.0 and the saved origin whatever the start was.
            iconNode.setScale(savedIconScale - 0.2f * value);
        }
    }

    @Override
    public void onFolderCloseEnd()
    {
        if (iconNode != null)
        {
            iconNode.setScale(1.0f);
            iconNode.setOriginX(savedOriginX);
            iconNode.setOriginY(savedOriginY);
        }
    }

    private void packAddedWidgets(AndroidApplication context, ArrayList<Object> addedWidgets, ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList)
    {
		Launcher launcher = ((Launcher)context);
		IconCache iconcache = launcher.getIconCache();
		for (Object widgetObject : addedWidgets)
		{
			// Each object is packed into dynamic_packer and appended unless an entry with the same
			// key exists.
			packWidgetOrShortcut("dynamic_packer", launcher, iconcache, widgetObject, allShortcutAndWidgetsList);
		}
        TextureAtlasCache.packAtlasLinear("dynamic_packer", "dynamic_textureatlas");
        // The dynamic atlas is rebuilt once, and the list is re-sorted by label after every batch,
        // so the hotseat receives it in label order.
        Collections.sort(allShortcutAndWidgetsList, new LauncherModel.LabelComparator());
    }

    public void setSceneVisible(boolean visible) {
    }

    public FolderIconView addFolder(long container, int screen, int cellX, int cellY)
    {
    	Context context = activity.getApplicationContext();
        FolderInfo folderInfo = new FolderInfo();
        // A new folder always gets the default folder name from resources.
        folderInfo.setTitle((CharSequence) context.getString(R.string.folder_default_name));
        folderInfo.screen = screen;
        folderInfo.cellX = cellX;
        folderInfo.cellY = cellY;

        FolderIconView folderIcon = null;
        // Only containers -100 and -101 get a view from the workspace. For other containers the
        // info is still cached and null is returned.
        if (container == -100L || container == -101L) {
           folderIcon = workspaceView.addFolder(folderInfo, container, screen,
                   cellX, cellY);
        }

        // Keyed by folderInfo.id as it stands after addFolder. Folders sharing an id overwrite
        // each other in the cache.
        folderInfosById.put(folderInfo.id, folderInfo);
        return folderIcon;
    }

    public FolderIconView addOnlineFolder(OnlineFolderTag info)
    {
    	Context context = UIAndroidHelper.getContext();
    	OnlineFolderInfo folderInfo = new OnlineFolderInfo();
    	folderInfo.setFolderId(info.getFolderId());
    	// The title comes from the icon package's context when OnlineFolderHelper finds it,
    	// otherwise from this app's context. A zero resource id or an empty string falls back to
    	// the default folder name.
    	Context ctx = OnlineFolderHelper.getPackageContext(context, info.getIconPackage());
    	if (ctx == null)
    	{
    		if (info.getTitleResId() != 0)
    		{
    			String folderName = context.getString(info.getTitleResId());
    			if ( ! TextUtils.isEmpty(folderName))
    			{
    				folderInfo.setTitle((CharSequence)folderName);
    			}
    			else
    			{
            		folderInfo.setTitle((CharSequence) context.getString(R.string.folder_default_name));
    			}
    		}
    		else
    		{
        		folderInfo.setTitle((CharSequence) context.getString(R.string.folder_default_name));
    		}
    	}
    	else
    	{
    		if (info.getTitleResId() != 0)
    		{
    			String folderName = ctx.getString(info.getTitleResId());
    			if ( ! TextUtils.isEmpty(folderName))
    			{
    				folderInfo.setTitle((CharSequence)folderName);
    			}
    			else
    			{
            		folderInfo.setTitle((CharSequence) context.getString(R.string.folder_default_name));
    			}
    		}
    		else
    		{
        		folderInfo.setTitle((CharSequence) context.getString(R.string.folder_default_name));
    		}
    	}
		folderInfo.setIconPackage(info.getIconPackage());
		folderInfo.setIconName(info.getIconName());
    	folderInfo.itemType = 1010;

        int[] spanXY = new int[2];
        spanXY[0] = 1;
        spanXY[1] = 1;
        int[] cellXY = new int[2];
        cellXY[0] = -1;
        cellXY[1] = -1;
        int screen = -1;

        int pageCount = workspaceView.getWorkspace().getPageCount();
        int mainPage = workspaceView.getWorkspace().getDefaultPage();
        // Searches only from the default page to the last page for a free 1×1 cell; earlier pages
        // are never tried. cellXY stays at -1, -1 when nothing is found.
        for (int i = mainPage; i < pageCount; i++)
        {
        	CellLayout3 layout = ((CellLayout3)workspaceView.getWorkspace().getPage(i));
        	boolean foundCellSpan = layout.findCellForSpan(cellXY, spanXY[0], spanXY[1]);
        	if (foundCellSpan)
        	{
        		screen = i;
        		break;
        	}
        }

        FolderIconView folderIcon = null;
        // No free cell means no folder: null is returned and nothing is cached.
        if (cellXY[0] == -1 || cellXY[1] == -1 || screen == -1)
        {
        	return null;
        }
        else
        {
        	folderIcon = workspaceView.bindFolder(folderInfo, -100L,
        			screen, cellXY[0],  cellXY[1]);
        	// The id is set after bindFolder returns. The online folder id is therefore the key
        	// used in the cache below.
        	folderInfo.id = info.getFolderId();
        }

        if (folderIcon != null)
        {
        	folderInfosById.put(folderInfo.id, folderInfo);
        }
        return folderIcon;
    }

    public void removeFolder(FolderInfo folder)
    {
    	((FolderInfo)folder).unbind();
    	// Long.valueOf boxes the id to match the map's Long keys. The folder is unbound before it
    	// leaves the cache.
    	folderInfosById.remove(Long.valueOf(folder.id));
    }

    public void showFolder(FolderIconView folderIcon)
    {
    	showFolderWithParams(folderIcon, null);
    }

    public void showFolderWithParams(final FolderIconView folderIcon, final Object params)
    {
    	final Folder folder = folderIcon.getFolder();
    	// Registered as a drop target at once, while attaching and opening happen later on the
    	// render thread. A folder that is not an InputView is only registered, never opened.
    	dragLayer.addDropTarget(folder);
    	if (folder instanceof InputView)
    	{
	        Gdx.app.postRunnable(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                InputView folderUIView = (InputView) folder;
	                if (folderUIView.getParentNode() != null)
	                {
	                    // Detached first, so the folder never has two parents, then added to the
	                    // drag layer at z-order 1200.
	                    folderUIView.removeFromParentAndCleanup(false);
	                }

	                dragLayer.addChild(folderUIView, 1200);
	                // The scene passes itself as the IconScaleCallback, so the onFolderOpen and
	                // onFolderClose methods above drive iconNode.
	                folderIcon.getFolder().open(LauncherScene.this);
	            }
	        });
    	}
    }

    public void closeFolder(Folder folder)
    {
    	applyFolderParams(folder, null);
    }

    public void applyFolderParams(Folder folder, Object params)
    {
    	// Both close paths end here, and the params object is passed through to the folder
    	// unchanged.
    	folder.close(params);
    }

    public void closeOpenFolder()
    {
        Folder folder = findOpenFolder();
        if (folder != null)
        {
        	// Only the first opened folder found in the drag layer is closed.
        	closeFolder(folder);
        }
    }

    public static long getFolderScreen(long container)
    {
        // Returns the container that holds the folder with this id, or -1 when no folder with that
        // id is known.
        FolderInfo info = findFolderInfo(container);
        return info != null ? info.container : -1;
    }

    /**
     * The container that holds the folder with this id, or the container itself when no folder
     * has that id; so an item in a drawer folder counts as in the drawer.
     */
    public static long getContainerType(long container)
    {
        FolderInfo info = findFolderInfo(container);
        return info != null ? info.container : container;
    }

    public static FolderInfo findFolderInfo(long container)
    {
        // Checks the id map first, then scans tempFolderInfos linearly. Returns null when neither
        // holds the id.
        FolderInfo info = folderInfosById.get(container);
        if (info == null)
        {
            for (FolderInfo folderInfo : tempFolderInfos)
            {
                if (container == folderInfo.id)
                {
                    info = folderInfo;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Removes the widgets or shortcuts with same provider component as newly
     * added.
     */
    protected void removeMatchingWidgets(ArrayList<Object> widgetsAndShortcuts, ArrayList<PendingAddWidgetInfo> allWidgetAndShortcuts)
    {
        // For each incoming AppWidgetProviderInfo or ResolveInfo, collects stored entries whose
        // component package and class both match, and removes them before the next incoming item.
        // Other object types match nothing.
        ArrayList<Object> removed = new ArrayList<Object>();
        for (Object item : widgetsAndShortcuts)
        {
            for (int i = 0; i < allWidgetAndShortcuts.size(); i++)
            {
                if (item instanceof AppWidgetProviderInfo)
                {
                    AppWidgetProviderInfo updateWidget = (AppWidgetProviderInfo)item;
                    Object shortcutAndWidget = allWidgetAndShortcuts.get(i);
                    if (shortcutAndWidget instanceof PendingAddAppWidgetInfo)
                    {
                        // The provider and its package and class must be non-null. The stored
                        // entry's componentName is dereferenced, so it must be set.
                        if (updateWidget.provider != null && updateWidget.provider.getPackageName() != null
                                && updateWidget.provider.getClassName() != null
                                && updateWidget.provider.getPackageName().equals(((PendingAddAppWidgetInfo) shortcutAndWidget).componentName.getPackageName())
                                && updateWidget.provider.getClassName().equals(((PendingAddAppWidgetInfo) shortcutAndWidget).componentName.getClassName()))
                        {
                            removed.add(shortcutAndWidget);
                        }
                    }
                    else if (shortcutAndWidget instanceof PendingAddShortcutInfo)
                    {
                        if (updateWidget.provider != null && updateWidget.provider.getPackageName() != null
                                && updateWidget.provider.getClassName() != null
                                && updateWidget.provider.getPackageName().equals(((PendingAddShortcutInfo)shortcutAndWidget).componentName.getPackageName())
                                && updateWidget.provider.getClassName().equals(((PendingAddShortcutInfo)shortcutAndWidget).componentName.getClassName()))
                        {
                            removed.add(shortcutAndWidget);
                        }
                    }
                }
                else if (item instanceof ResolveInfo)
                {
                    // For a ResolveInfo, the package comes from activityInfo.applicationInfo and
                    // the class from activityInfo.name.
                    ResolveInfo updateWidget = (ResolveInfo)item;
                    Object shortcutAndWidget = allWidgetAndShortcuts.get(i);
                    if (shortcutAndWidget instanceof PendingAddAppWidgetInfo)
                    {
                        if (updateWidget.activityInfo.applicationInfo != null && updateWidget.activityInfo.applicationInfo.packageName != null
                                && updateWidget.activityInfo.name != null
                                && updateWidget.activityInfo.applicationInfo.packageName.equals(((PendingAddAppWidgetInfo) shortcutAndWidget).componentName.getPackageName())
                                && updateWidget.activityInfo.name.equals(((PendingAddAppWidgetInfo) shortcutAndWidget).componentName.getClassName()))
                        {
                            removed.add(shortcutAndWidget);
                        }
                    }
                    else if (shortcutAndWidget instanceof PendingAddShortcutInfo)
                    {
                        if (updateWidget.activityInfo != null && updateWidget.activityInfo.applicationInfo.packageName != null
                                && updateWidget.activityInfo.name != null
                                && updateWidget.activityInfo.applicationInfo.packageName.equals(((PendingAddShortcutInfo)shortcutAndWidget).componentName.getPackageName())
                                && updateWidget.activityInfo.name.equals(((PendingAddShortcutInfo)shortcutAndWidget).componentName.getClassName()))
                        {
                            removed.add(shortcutAndWidget);
                        }
                    }
                }
            }

            if (removed.size() > 0)
            {
                allWidgetAndShortcuts.removeAll(removed);
                removed.clear();
            }
        }
    }

    /**
     * Removes the widgets or shortcuts which contains the removed packages.
     */
    private boolean removeWidgetsForPackages(ArrayList<String> removedWidgets, ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList)
    {
        // Matches by package only, so every widget and shortcut from a removed package goes.
        // Returns true if anything was removed for any of the packages.
        boolean removeBoolean = false;
        ArrayList<Object> removed = new ArrayList<Object>();
        for (String packgeName : removedWidgets)
        {
            for (int i = 0; i < allShortcutAndWidgetsList.size(); i++)
            {
                Object shortcutAndWidget = allShortcutAndWidgetsList.get(i);
                if (shortcutAndWidget instanceof PendingAddAppWidgetInfo)
                {
                	if (packgeName.equals(((PendingAddAppWidgetInfo)shortcutAndWidget).componentName.getPackageName()))
                    {
                        removed.add(shortcutAndWidget);
                    }
                }
                else if (shortcutAndWidget instanceof PendingAddShortcutInfo)
                {
                	if (packgeName.equals(((PendingAddShortcutInfo)shortcutAndWidget).componentName.getPackageName()))
                    {
                        removed.add(shortcutAndWidget);
                    }
                }
            }

            if (removed.size() > 0)
            {
                removeBoolean = true;
                allShortcutAndWidgetsList.removeAll(removed);
                removed.clear();
            }
        }
        return removeBoolean;
    }

    public void packWidgetOrShortcut(String packerFile, Launcher launcher, IconCache iconcache, Object widgetObject, ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList)
    {
        String title = null;
        Bitmap bitmap = null;
        PendingAddWidgetInfo pengdingAddItemInfo = null;
        Context context = UIAndroidHelper.getContext();
        if (widgetObject instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo appWidgetProviderInfo = (AppWidgetProviderInfo) widgetObject;
            // Widgets are considered only when LauncherUtils.isSupportedOrDebuggable() is true;
            // otherwise the object is skipped entirely.
            if (LauncherUtils.isSupportedOrDebuggable())
            {
                // The provider's ComponentName string serves as both the atlas key and the
                // duplicate-check key.
                title = appWidgetProviderInfo.provider.toString();
                boolean hasPack = TextureAtlasCache.isPacked(packerFile, title);

                int[] span = Launcher.getSpanForWidget(context, appWidgetProviderInfo.provider,
                        appWidgetProviderInfo.minWidth,
                        appWidgetProviderInfo.minHeight);
                // A zero span in either direction drops the widget before any preview is made.
                if (span[0] == 0 || span[1] == 0)
                {
                    return;
                }
                // A preview is rendered only when the key is not yet in this packer. An
                // OutOfMemoryError while rendering drops the widget.
                if (!hasPack)
                {
                    try {
                        bitmap = Launcher.getWidgetPreview(launcher,
                                iconcache, appWidgetProviderInfo, span[0],
                                span[1]);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return;
                    }
                }
                pengdingAddItemInfo = new PendingAddAppWidgetInfo(
                        appWidgetProviderInfo, span[0], span[1]);

                // Appended unless an entry with the same provider key exists, so packing one
                // provider again keeps a single entry.
                boolean find = false;
                for (PendingAddWidgetInfo allPendingAddItemInfo : allShortcutAndWidgetsList)
                {
                    if (allPendingAddItemInfo instanceof PendingAddAppWidgetInfo)
                    {
                        String addWidgetKey = ((PendingAddAppWidgetInfo)allPendingAddItemInfo).providerInfo.provider.toString();
                        if (addWidgetKey.equals(title))
                        {
                            find = true;
                        }
                    }
                }
                if (!find)
                {
                    allShortcutAndWidgetsList.add(pengdingAddItemInfo);
                }
            }
        } else if (widgetObject instanceof ResolveInfo) {
            ResolveInfo resolveInfo = (ResolveInfo) widgetObject;
            // Shortcut keys are the package name, a slash and the activity name, the same form
            // used by the duplicate check below.
            title = resolveInfo.activityInfo.packageName + "/"
                    + resolveInfo.activityInfo.name;
            boolean hasPack = TextureAtlasCache.isPacked(packerFile, title);

            if (!hasPack)
            {
                try {
                    bitmap = Launcher.getShortcutPreview(resolveInfo, iconcache);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }
            }
            pengdingAddItemInfo = new PendingAddShortcutInfo(
                    resolveInfo.activityInfo, iconcache.getIcon(resolveInfo));

            boolean find = false;
            for (PendingAddWidgetInfo allPendingAddItemInfo : allShortcutAndWidgetsList)
            {
                if (allPendingAddItemInfo instanceof PendingAddShortcutInfo)
                {
                    ActivityInfo activityInfo = ((PendingAddShortcutInfo)allPendingAddItemInfo).activityInfo;
                    String activityInfoKey = activityInfo.packageName + "/" + activityInfo.name;

                    if (activityInfoKey.equals(title))
                    {
                        find = true;
                    }
                }
            }
            if (!find)
            {
                allShortcutAndWidgetsList.add(pengdingAddItemInfo);
            }
        }

        // Runs for both kinds. When the key was already packed, bitmap is null and the callback
        // inserts nothing. Objects of other types leave title null and are ignored.
        if (title != null) {
        	final String key = title;
        	final Bitmap icon = bitmap;
        	final PendingAddWidgetInfo pi = pengdingAddItemInfo;
        	TextureAtlasCache.packPixmap(packerFile, title, new TextureAtlasCache.PackCallback()
        	{
				@Override
				public void onPack(TexturePacker packer)
				{
					if (icon != null)
					{
						Pixmap imagePixmap = UIGraphics2D
								.bitmapToPixmap(icon, true);
						packer.insert(key, imagePixmap);
						imagePixmap.dispose();
					}
				}
			});
        	// componentKey is set on the newly built info, which is the one appended unless a
        	// duplicate was found.
        	pi.componentKey = key;
        }
    }

    public void packAppInfo(String packerFile, Context context, String name, IconCache iconcache, AppInfo app)
    {
    	packAppInfoToAtlas(packerFile, context, name, iconcache, app, null);
    }
    private void packAppInfoToAtlas(final String packerFile, final Context context,
    		final String name, IconCache iconcache, final AppInfo app,
    		final String updateToAtlasFile)
    {
    	// Skips the app when its key already exists in dynamic_packer or drawer_packer, whichever
    	// packer was requested. Otherwise it renders icon plus title and then releases the icon
    	// from the cache.
    	final String title = app.title.toString();
		final String packKey = LauncherUtils.appendSuffix(name, title);
		if (TextureAtlasCache.isPacked("dynamic_packer", packKey)
				|| TextureAtlasCache.isPacked("drawer_packer", packKey))
		{
			return;
		}
		else
		{
			packIconWithTitle(packerFile, context, packKey, app.getIcon(iconcache), app.title, app.intent, updateToAtlasFile);
			app.releaseIcon(iconcache);
		}
    }

    public void packShortcutInfo(final String packerFile, final Context context, String name, IconCache iconcache, final ShortcutInfo shortcutinfo)
    {
    	packShortcutInfoToAtlas(packerFile, context, name, iconcache, shortcutinfo, null);
    }
    public void packShortcutInfoToAtlas(final String packerFile, final Context context,
    		final String name, IconCache iconcache, final ShortcutInfo shortcutinfo,
    		final String updateToAtlasFile)
    {
    	final String title = shortcutinfo.title.toString();
		// Same key rule and skip as for apps. The icon is read from the cache, packed with the
		// title, and released afterwards.
		final String packKey = LauncherUtils.appendSuffix(name, title);
		Log.i("jdoe","packShortcutInfo name=" + name + " packkey=" + packKey + " info=" + shortcutinfo);

		if (TextureAtlasCache.isPacked("dynamic_packer", packKey)
				|| TextureAtlasCache.isPacked("drawer_packer", packKey))
		{
			Log.i("jdoe","PixmapCache hasPixmapPakc!");
			return;
		}
		else
		{
			packIconWithTitle(packerFile, context, packKey, shortcutinfo.getIcon(iconcache), shortcutinfo.title, shortcutinfo.intent, updateToAtlasFile);
			shortcutinfo.releaseIcon(iconcache);
		}
    }

    public void packShortcutWithIcon(final String packerFile, final Context context,
    		String name, IconCache iconcache, final ShortcutInfo shortcutinfo,
    		final String updateToAtlasFile, Bitmap icon)
    {
    	final Bitmap fIcon = icon;
    	final String title = shortcutinfo.title.toString();
		// Same as packShortcutInfoToAtlas, but it uses a bitmap from the caller instead of one
		// read from the icon cache. The cached icon is still released.
		final String packKey = LauncherUtils.appendSuffix(name, title);
		if (TextureAtlasCache.isPacked("dynamic_packer", packKey)
				|| TextureAtlasCache.isPacked("drawer_packer", packKey))
		{
			return;
		}
		else
		{
			packIconWithTitle(packerFile, context, packKey, fIcon, shortcutinfo.title, shortcutinfo.intent, updateToAtlasFile);
			shortcutinfo.releaseIcon(iconcache);
		}
    }

    private void packIconWithTitle(final String packerFile, final Context context, final String packKey,
    		final Bitmap icon, final CharSequence title, final Intent intent, final String updateToAtlasFile)
    {
    	Log.i("jdoe","packInfo title=" + title + " intent=" + intent.toUri(0) );
    	final String finalPackerFile = packerFile;

    	// The pack callback composes icon and label at cell size screenWidth × screenHeight, using
    	// iconBounds and textBounds from notifyRefresh. A null title falls back to the intent
    	// string as the label.
    	TextureAtlasCache.packPixmap(finalPackerFile, packKey, new TextureAtlasCache.PackCallback()
    	{
			@Override
			public void onPack(TexturePacker packer)
			{
				Pixmap imagePixmap = UIGraphics2D.bitmapToPixmap(icon);
				Pixmap iconPixmap;
				if (title != null) {
					iconPixmap = iconFactory
							.createIconPixmap(context,
									imagePixmap,
									title.toString(),
									"Droid Sans Fallback",
									IconRenderer.getIconTextFontSize(),
									screenWidth,
									screenHeight,
									iconBounds,
									textBounds);
				} else {
					iconPixmap = iconFactory.createIconPixmap(
									context,
									imagePixmap,
									LauncherUtils
											.intentToString(intent),
									"Droid Sans Fallback",
									IconRenderer.getIconTextFontSize(),
									screenWidth,
									screenHeight,
									iconBounds,
									textBounds);
				}

				// The source pixmap is disposed once composed, and the composed one once inserted,
				// so neither outlives the pack step.
				imagePixmap.dispose();
				packer.insert(packKey, iconPixmap);
				iconPixmap.dispose();
				// With a target atlas name, the packer's atlas is rebuilt right after insertion. A
				// null target leaves that to a later packAtlasLinear call.
				if (updateToAtlasFile != null)
				{
					TextureAtlasCache.packAtlasLinear(finalPackerFile, updateToAtlasFile);
				}
			}
		});
    }

	@Override
	public int[] findSpanPosition(long container, int screen, int touchX, int touchY, int minSpanX, int minSpanY,
	int spanX, int spanY, int[] cellXY, int[] finalSpan)
	{
		if (workspaceView != null)
		{
			// Returns null when there is no workspace view; otherwise the workspace's result, with
			// cellXY and finalSpan filled as it decides.
			return workspaceView.findFreeSpot(container, screen, touchX, touchY,
					minSpanX, minSpanY, spanX, spanY, cellXY, finalSpan);
		}
		return null;
	}

	@Override
	public boolean findEmptyCell(long container, int screen, int[] cellXY, int spanX, int spanY)
	{
		if (workspaceView != null)
		{
			// Without a workspace view every area is reported as not empty.
			return workspaceView.isAreaEmpty(
					container, screen, cellXY, spanX, spanY);
		}
		return false;
	}

	@Override
	public void onDestroy()
	{
        // Marks the wallpaper as changed, then calls refreshWallpaper, which does nothing unless a
        // subclass overrides it.
        WallpaperController.notifyWallpaperChanged();
        refreshWallpaper();
	}

	public void onResize(int width, int height)
	{
		Log.i("asmith", "LauncherScene--resize() width="+width+",height="+height);
		// Passes the new size to workspace, hotseat, preview and, when available, the related-app
		// manager. Each one is skipped while null.
		if (this.workspaceView != null)
		{
			this.workspaceView.onScrollChanged(width, height);
		}
		if (this.hotseatView != null)
		{
			this.hotseatView.updateSize(width, height);
		}
        if(previewView != null)
        {
            previewView.onSizeChanged(width, height);
        }

        RelatedAppManager relatedMgr = RelatedAppManager.getInstance();
        if (relatedMgr != null && relatedMgr.isAvailable())
        {
            relatedMgr.setSize(width, height);
        }

        // Only GameFolderAdView children of the drag layer are resized in this loop.
        ArrayList<Node> nodes = dragLayer.getChildren();
        for (Node uiNode : nodes) {
            if (uiNode instanceof GameFolderAdView) {
                ((GameFolderAdView)uiNode).onSizeChanged(width, height);
            }
        }
	}

    /**
     * Empty by default. It is called at start-up when there is no custom wallpaper, and from
     * onDestroy.
     */
    public void refreshWallpaper() {
	}

    private void updateUnlockAction() {
        // Animates the current workspace page, the page control and the hotseat, so workspaceView
        // must be set.
        Node page = workspaceView.getWorkspace().getPage(workspaceView.getWorkspace().getCurrentPage());
        Node indicator = workspaceView.getPageControl();
        AbstractHotSeat hotseat = workspaceView.getHotseat();

        UnlockAnimation.play(0.5f, 2, page,
                indicator, hotseat);
    }
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_USER_PRESENT, the action registered in the constructor, triggers the
            // animation.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                updateUnlockAction();
            }
        }
    };

    public void launchItem(final LauncherItemView child, final PendingItemInfo tag, int from, int effectType) {
        if (tag instanceof ShortcutInfo) {
            final Intent intent = ((ShortcutInfo)tag).intent;
            float[] pos = new float[] {child.getX() ,child.getY()};
            // Converts the child's position to world coordinates, then to Android's top-left
            // origin by flipping y. With screen height 1920, world y 1000 and child height 100,
            // the top becomes 1920 - 1000 - 50 = 870 and the bounds run to 970.
            pos = child.getParentNode().convertToWorldSpace(pos[0], pos[1]);
            // x is shifted left by half the child's width before the source bounds are built.
            pos[0] -= (child.getWidth() / 2);
            pos[1] = Gdx.graphics.getHeight() - pos[1] - (child.getHeight() / 2);
            intent.setSourceBounds(new Rect((int)pos[0], (int)pos[1], (int)pos[0] + (int)child.getWidth(),
                    (int)pos[1] + (int)child.getHeight()));

            final ShortcutInfo info = (ShortcutInfo) tag;
            // Every launch intent carries this boolean extra set to true.
            intent.putExtra("com.milarix.launcherframework.taskKiller", true);
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    String packageName = info.intent.getPackage();
                    ComponentName componentName = info.getComponentName();
                    if (componentName != null) {
                        packageName = componentName.getPackageName();
                    }
                    // A launch is recorded only with a package and a positive launchCount. The
                    // package comes from the component when there is one.
                    if (packageName != null && info.launchCount > 0) {
                        LauncherLog.recordLaunch(UIAndroidHelper.getContext(), packageName, info.launchCount);
                    }
                    // Signed icons that have a sign intent hand it to LauncherSdk, with package
                    // and class extras taken from the shortcut's own intent. All other cases
                    // launch the shortcut intent.
                    if (child instanceof IntentSignIcon) {
                       IntentSignIcon signView = (IntentSignIcon) child;
                       if (signView.hasSign()) {
                           Intent iconSignIntent = signView.getSignIntent();
                           if (iconSignIntent != null) {
                               String iconSignIntentPackageName = intent.getPackage();
                               String iconSignIntentClassName = null;
                               ComponentName iconSignIntentComponentName = intent.getComponent();
                               if (iconSignIntentComponentName != null) {
                                   iconSignIntentPackageName = iconSignIntentComponentName.getPackageName();
                                   iconSignIntentClassName = iconSignIntentComponentName.getClassName();
                               }
                               if (iconSignIntentPackageName != null) {
                                   iconSignIntent.putExtra("package", iconSignIntentPackageName);
                               }
                               if (iconSignIntentClassName != null) {
                                   iconSignIntent.putExtra("class", iconSignIntentClassName);
                               }
                               LauncherSdk.handleIntent(getActivity(), iconSignIntent);
                           } else {
                               LauncherLog.launch(intent, tag, 0);
                           }
                       } else {
                           LauncherLog.launch(intent, tag, 0);
                       }
                    } else {
                        LauncherLog.launch(intent, tag, 0);
                    }
                    // Cleared when the click effect calls back. Until then, further shortcut taps
                    // are ignored.
                    animating = false;
                }
            };

            if (!animating) {
                child.startClickEffect(LauncherConfigPrefs.getWorkspaceIconClickEffectType(
                                    UIAndroidHelper.getContext()), callback);
                animating = true;
            }
        }
        else if (tag instanceof FolderInfo)
        {
            // Folders toggle: the child must be a FolderIcon. An opened folder is closed;
            // otherwise it is shown.
            FolderIcon folderIcon = (FolderIcon)child;
            if (((FolderInfo)tag).isOpened())
            {
            	closeFolder((Folder)folderIcon.getFolderView());
            }
            else
            {
            	showFolder((FolderIconView)folderIcon);
            }
        }
    }

	private void addFolderIntents(LauncherModel model, FolderInfo fInof, boolean isFolderClearAll, ArrayList<Intent> folderIntentList, long folderId) {
		// Does nothing for a null or empty list. Items are built per intent, added to the folder
		// and saved, and the clear-all flag selects between fresh fill and merge.
		if (folderIntentList != null && !folderIntentList.isEmpty()) {
			Launcher launcher = (Launcher)UIAndroidHelper.getActivityContext();
			IconCache iconcache = launcher.getIconCache();
			Context context = UIAndroidHelper.getContext();
			if (isFolderClearAll) {
				for (Intent intent : folderIntentList) {
					ShortcutInfo info = null;
					// The "type" extra defaults to 0. Only 0 (a package name) and 2 (a parsed
					// shortcut) produce items.
					int type = intent.getIntExtra("type", 0);
					switch (type) {
					case 0:
						String packageName = intent.getStringExtra("package");
						// Intents with an empty "package" extra are skipped without adding
						// anything.
						if (!TextUtils.isEmpty(packageName)) {
							info = model.loadAppInfo(context.getPackageManager(),
									OnlineFolderHelper.getLaunchIntent(context, packageName), context);
							if (info != null) {
								OnlineFolderHelper.recordPackageIntent(packageName, info.intent);
							}
						} else {
							continue;
						}
						break;
					case 2:
						OnlineFolderPlusParseInfo mOnlineFolderPlusParseInfo = OnlineFolderHelper.parseIntent(intent);
						info = model.createOnlineFolderInfo(context, mOnlineFolderPlusParseInfo);
						OnlineFolderHelper.recordParseInfoIntent(mOnlineFolderPlusParseInfo, info.intent);
						if (info != null) {
	                        String name = LauncherUtils.intentToString(info.intent);
                            ComponentName cn = info.getComponentName();
                            if (cn != null) {
                            	name = cn.toString();
                            }
							// Type 2 shortcuts are packed with their own icon into dynamic_packer
							// and rebuild dynamic_textureatlas. Type 0 apps are not packed here.
							packShortcutWithIcon("dynamic_packer", launcher, name, iconcache,
									info, "dynamic_textureatlas", info.getIcon(iconcache));
						}
						break;
					default:
						break;
					}
					if (info != null) {
			        	// Items go to the folder icon when there is one, otherwise straight into
			        	// the folder info.
			        	OnlineFolderIcon folderIcon = ((OnlineFolderInfo)fInof).getFolderIcon();
			        	if (folderIcon != null) {
			        		folderIcon.addItem(info);
			        	} else {
			        		fInof.add(info);
			        	}
			        	LogcatLogger.d("abcdef", "LauncherScene.addOnlineFolderShortCut()====" + type);
			        	// Saved with local id set to info.id. Type 2 items are saved as
			        	// OnlineShortcutItemInfo. Others are saved as OnlineAppItemInfo and must
			        	// be of that class, with the folder id filled in when it is -1.
			        	if (type == 2) {
			        		((OnlineShortcutItemInfo)info).setLocalId(info.id);
			        		OnlineFolderHelper.saveShortcutItem(context,
			        				(OnlineShortcutItemInfo)info);
			        	} else {
			        		((OnlineAppItemInfo)info).setLocalId(info.id);
			        		if (((OnlineAppItemInfo)info).getFolderId() == -1) {
			        			((OnlineAppItemInfo)info).setFolderId(folderId);
			        		}
			        		OnlineFolderHelper.saveAppItem(context,
			        				(OnlineAppItemInfo)info);
			        	}
					}
				}
			} else {
				for (Intent intent : folderIntentList) {
					ShortcutInfo info = null;
					int type = intent.getIntExtra("type", 0);
					switch (type) {
					case 0:
						String packageName = intent.getStringExtra("package");
						if (!TextUtils.isEmpty(packageName)) {
							// The merge path first removes items of the same package, so a re-sent
							// entry replaces the old one instead of doubling it.
							removePackageItems((OnlineFolderInfo) fInof, packageName);
							info = model.loadAppInfo(context.getPackageManager(),
									OnlineFolderHelper.getLaunchIntent(context, packageName), context);
							if (info != null) {
								OnlineFolderHelper.recordPackageIntent(packageName, info.intent);
					        	OnlineFolderIcon folderIcon = ((OnlineFolderInfo)fInof).getFolderIcon();
					        	if (folderIcon != null) {
					        		folderIcon.addItem(info);
					        	} else {
					        		fInof.add(info);
					        	}
							}
						} else {
							continue;
						}
						break;
					case 2:
						OnlineFolderPlusParseInfo mOnlineFolderPlusParseInfo = OnlineFolderHelper.parseIntent(intent);
						if (mOnlineFolderPlusParseInfo.getIntent() != null && mOnlineFolderPlusParseInfo.getIntent().getComponent() != null
								&& mOnlineFolderPlusParseInfo.getIntent().getComponent().getPackageName() != null) {
							// Existing items are removed only when the parsed intent has a
							// component with a package name.
							removePackageItems((OnlineFolderInfo) fInof, mOnlineFolderPlusParseInfo.getIntent().getComponent().getPackageName());
						}
						info = model.createOnlineFolderInfo(context, mOnlineFolderPlusParseInfo);
						OnlineFolderHelper.recordParseInfoIntent(mOnlineFolderPlusParseInfo, info.intent);
						if (info != null && info instanceof OnlineShortcutItemInfo) {
	                        String name = LauncherUtils.intentToString(info.intent);
                            ComponentName cn = info.getComponentName();
                            if (cn != null) {
                            	name = cn.toString();
                            }
							packShortcutWithIcon("dynamic_packer", launcher, name, iconcache,
									info, "dynamic_textureatlas", info.getIcon(iconcache));
				        	OnlineFolderIcon folderIcon = ((OnlineFolderInfo)fInof).getFolderIcon();
				        	if (folderIcon != null) {
				        		folderIcon.addItem(info);
				        	} else {
				        		// Without a folder icon, shortcuts with item type 0 go to the
				        		// front of the folder and all others to the end.
				        		switch (((OnlineShortcutItemInfo)info).getItemType()) {
				        		case 0:
				        			fInof.add(0, info);
				        			break;
				        			default:
				        				fInof.add(info);
				        				break;
				        		}
				        	}
						}
						break;
					default:
						break;
					}
					if (info != null) {
			        	if (type == 2) {
			        		((OnlineShortcutItemInfo)info).setLocalId(info.id);
			        		OnlineFolderHelper.saveShortcutItem(context,
			        				(OnlineShortcutItemInfo)info);
			        	} else {
			        		((OnlineAppItemInfo)info).setLocalId(info.id);
			        		if (((OnlineAppItemInfo)info).getFolderId() == -1) {
			        			((OnlineAppItemInfo)info).setFolderId(folderId);
			        		}
			        		OnlineFolderHelper.saveAppItem(context,
			        				(OnlineAppItemInfo)info);
			        	}
					}
				}
			}
		}
	}

	private void removePackageItems(OnlineFolderInfo fInof, String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			// Matches are collected first and removed in one call after the loop, so the contents
			// list is not changed while it is iterated. Items with no intent or no component are
			// kept.
			ArrayList<PendingItemInfo> items = fInof.getContents();
			ArrayList<PendingItemInfo> removeItems = new ArrayList<PendingItemInfo>();
			for (PendingItemInfo itemInfo : items) {
				if (itemInfo instanceof ShortcutInfo && ((ShortcutInfo)itemInfo).intent != null && ((ShortcutInfo)itemInfo).intent.getComponent() != null
						&& packageName.equals(((ShortcutInfo)itemInfo).intent.getComponent().getPackageName())) {
					removeItems.add(itemInfo);
				}
			}
			fInof.removeItems(removeItems);
		}
	}

	@Override
	public void dispose() {
        // A second call does nothing. super.dispose runs first, then the receiver is unregistered,
        // and a failure there is only printed.
        if (!isDisposed()) {
	        super.dispose();
	        try {
	            activity.unregisterReceiver(unlockReceiver);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        iconFactory = null;
	        widgetFactory = null;
	        // The drag layer and workspace are nulled. Runnables posted earlier check isDisposed
	        // before touching them.
	        dragLayer = null;
	        workspaceView = null;
	        if (iconNode != null && !iconNode.isDisposed()) {
	            iconNode.dispose();
	        }
	        iconNode = null;
	        // Disposes every packed atlas. The static folder caches are cleared too, which affects
	        // any other scene that shares them.
	        TextureAtlasCache.disposeAll();
	        workspaceItems.clear();
	        workspaceItems = null;
	        hotseatItems.clear();
	        hotseatItems = null;
	        folderInfosById.clear();
	        tempFolderInfos.clear();
	        appInfosByKey.clear();
	        widgetItems.clear();
	        nativeWidgetItems.clear();
        }
	}
}
