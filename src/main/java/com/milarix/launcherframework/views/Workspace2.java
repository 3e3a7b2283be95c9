/*
 * Runs a horizontally paged home screen of cell-layout pages on a UI engine: icons, folders and
 * widgets move by drag and drop, their positions are saved through LauncherModel, and the Android
 * wallpaper offset follows scrolling. A long press from createGestureListener reaches startDrag
 * and beginDragFrom, which hand the cell to the DragLayer. As a DropTarget the class then gets
 * onDragEnter, onDragOver, onDragExit, acceptDrop and onDrop, and as the DragSource it gets
 * onDropCompleted. Those callbacks share dragCellInfo, currentLayout, pendingDropLayout,
 * targetCell, dragPosition, dragMode and two hover-ready flags. Model loading, package removal and
 * page reordering go through addInScreen and removeViews, and subclasses supply the view factories
 * and grid spec.
 */
package com.milarix.launcherframework.views;

import com.milarix.launcherframework.utils.LauncherUtils;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherAppWidgetHost;
import com.android.launcher.sdk10.LauncherAppWidgetHostView;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingAddAppWidgetInfo;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingAddLiveWidgetInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.android.launcher.sdk10.Workspace;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcher.lqwidget.LqWidget;
import com.milarix.launcher.lqwidget.WidgetManager;
import com.milarix.launcher.lqwidget.WidgetLoader;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.dashbox.DashInstallProgressView;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.desktopsetting.SettingsBroadcaster;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.nodes.AppWidgetTouchNode;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.AlarmTask;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.launcherframework.views.drawer.BaseDrawerView;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.Folder;
import com.milarix.launcherframework.views.folder.FolderAnimation;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo;
import com.milarix.launcherframework.views.plugins.widget.WidgetNode;
import com.milarix.launcherframework.views.preview.PreviewItem;
import com.milarix.launcherframework.views.preview.BasePreView;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.barrels.BarrelAction;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.graphics.OutlineRenderer;
import com.milarix.uiengine.interpolator.QuadOut;
import com.milarix.uiengine.interpolator.Interpolator;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UITouchState;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragListener;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragScroller;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The workspace is a wide area with a wallpaper and a finite number of screens.
 * Each
 * screen contains a number of icons, folders or widgets the user can
 * interact with.
 */
@SuppressLint("NewApi")
public abstract class Workspace2 extends LauncherPageControl implements CellLayout3.OnCellPositionChangedListener,
		DragScroller, DragListener, DragSource, DropTarget, PageControl.PageListener {

	/**
	 * Outline bitmap shown at the drop location during a drag. beginDragFrom builds it for drags
	 * that start here, and onDragEnter builds it for drags from other sources. It is disposed in
	 * onDragEnd and onDropCompleted, and before each replacement.
	 */
	protected Pixmap dragOutline;
	protected Workspace workspace2D;
	/**
	 * Render node owned by this workspace; dispose releases it and sets it to null.
	 */
	protected com.milarix.uiengine.nodes.RenderTexture workspaceNode;
	protected GridUtils.GridAttributes cellSpec;
	/**
	 * Page index requested by scrollLeft or scrollRight. It is set to -1 when
	 * scrollToPageWithDuration refuses the scroll.
	 */
	protected int pendingPage;
	private Sprite leftHoverView;
	private Sprite rightHoverView;
	/**
	 * Cell info of the item being dragged when this workspace started the drag, and null
	 * otherwise. Drop, folder and reorder decisions test it to tell an internal move from an
	 * external drop. onDropCompleted clears it.
	 */
	protected CellInfo dragCellInfo;
	protected DragLayer dragLayer;
	/**
	 * Folder focus animation shown while a drag hovers over an item that would form a new folder.
	 * clearFolderFocus hides it and drops the reference, so at most one is alive.
	 */
	protected FolderAnimation folderFocusAnimation;
	/**
	 * Folder icon that has received onDragEnter in drag mode 2. closeOpenFolder sends it
	 * onDragExit and clears it when the mode leaves that state.
	 */
	protected FolderIcon openFolder;
	/**
	 * Reused result array for cell searches. A negative entry after performReorder means no place
	 * was found.
	 */
	protected int[] targetCell = new int[2];
	/**
	 * Cell last passed to setDragPosition. A change of cell resets dragMode to 0, and -1 means
	 * none.
	 */
	protected int dragX = -1;
	protected int dragY = -1;
	/**
	 * Page that currently receives drag-over events. setCurrentDropLayout swaps it and reverts the
	 * temporary state of the previous one.
	 */
	protected ExpandableCellLayout currentLayout = null;
	/**
	 * Page drawn as drag-overlapping; setHighlightLayout keeps only one page flagged at a time.
	 */
	protected ExpandableCellLayout highlightLayout = null;
	/**
	 * Page captured in onDragExit, or null after onDragEnter. acceptDrop and onDrop place the item
	 * on this page, not on the page under the finger at drop time.
	 */
	protected ExpandableCellLayout pendingDropLayout = null;
	/**
	 * Drag view position. getDragViewPosition fills it in world space, and mapPointToLayout then
	 * converts it in place to the space of a cell layout.
	 */
	protected float[] dragPosition = new float[2];

	/**
	 * Delays reordering: onDragOver schedules a PendingDropAlarm 250 ms after the drag settles
	 * over an occupied cell, and setCurrentDropLayout or a mode change cancels it.
	 */
	protected final AlarmTask reorderAlarm = new AlarmTask();
	/**
	 * Set in onDragExit when the drag left in mode 1. createUserFolderIfNecessary only merges two
	 * icons into a folder when this is true, and clears it on use.
	 */
	protected boolean folderHoverReady = false;
	/**
	 * Set in onDragExit when the drag left in mode 2. addToExistingFolderIfNecessary only drops
	 * into a folder when this is true, and clears it on use.
	 */
	protected boolean shortcutHoverReady = false;
	/**
	 * Drag feedback state. 1 is set when the folder focus animation starts, 2 while hovering an
	 * existing folder that accepts the item, 3 after a reorder alarm found a place, and 0
	 * otherwise. setDragMode runs the cleanup for each change.
	 */
	protected int dragMode = 0;
	/**
	 * Cell at which the last reorder alarm ran. onDragOver schedules no new alarm while the target
	 * stays on this cell; cancelReorderAlarm resets it to -1.
	 */
	protected int lastTargetX = -1;
	protected int lastTargetY = -1;
	/**
	 * Snapshot texture of an AppWidgetTouchNode, used as the drag view for widgets. It is disposed
	 * when the drag ends, when a new one is made and in dispose.
	 */
	public RenderTexture animatingView = null;
	/**
	 * True from onEnterScrollArea until onExitScrollArea. While it is set, onDragOver does nothing
	 * and onDrop skips folder creation.
	 */
	protected boolean flipPending = false;
	/**
	 * Result of the last updateTouchRegion call. The scroll and exit callbacks act only when the
	 * drag was inside the vertical band below the top bar.
	 */
	private boolean inTouchRegion = false;

	protected final OutlineRenderer outlineDrawer = new OutlineRenderer();
	protected int topBarHeight = 0;
	protected int bottomBarHeight = 0;

	private QuadOut defaultInterpolator = new QuadOut();

	/**
	 * When false, onResume resumes only the selected page instead of calling the base class.
	 */
	private boolean resumeEnabled = true;

	/**
	 * Receives the setting keys registered in the constructor and reapplies looping or the page
	 * effect at once, so a change in settings shows without rebuilding the workspace.
	 */
	private NotificationReceiver settingsListener = new NotificationReceiver() {
		@Override
		public void onReceive(Object userObject) {
			if (userObject instanceof String) {
				Context context = scene.getActivity();
				if (context != null) {
					String changeSettingsKey = (String) userObject;
					if (changeSettingsKey.equals("scroll_loop")) {
						setLooping(LauncherConfigPrefs.getScrollLoop(context));
					} else if (changeSettingsKey.equals("workspace_effects_position")) {
						// The current effectsPosition is passed along with the context to
						// getWorkspaceEffectsPosition.
						setEffect(LauncherConfigPrefs.getWorkspaceEffectsPosition(context, effectsPosition));
					}
				}
			}
		}
	};

	protected int layoutId;
	protected int effectsPosition;
	private final WallpaperController wallpaperHelper;
	/**
	 * Largest distance from a cell's centre, as given by getDistanceFromCell, at which a drop
	 * still counts as over that cell for making or filling a folder.
	 */
	protected float maxDropDistance;
	/**
	 * Upper bounds for a dragged item's span; beginDragFrom clamps dragCellInfo spans to them.
	 */
	protected int maxSpanX;
	protected int maxSpanY;
	/**
	 * Page count as last saved. addShortcutToFreeCell scans pages up to this field, and
	 * setPageCount keeps it equal to the stored preference.
	 */
	protected int pageCount;
	protected int defaultPage;
	protected int screenLimit;
	protected int screenWidth;
	protected int cellAreaHeight;
	protected int trueScreenWidth;
	protected int screenHeight;
	protected int cellWidth;
	protected int cellHeight;
	protected GestureHandler gestureListener;

	/**
	 * The order of steps matters. computeLayoutId and computeEffectsPosition are abstract calls
	 * made while the subclass's own field initializers have not yet run. initWorkspace must assign
	 * cellSpec before the page loop, because createCellLayout dereferences it.
	 */
	public Workspace2(LauncherScene scene) {
		super(scene);
		Context context = scene.getActivity();
		// Abstract methods called here see a subclass whose own fields still hold default values.
		layoutId = computeLayoutId();
		effectsPosition = computeEffectsPosition();
		// Both keys share one listener, whose onReceive tells them apart by the string it
		// receives.
		SettingsBroadcaster.registerObserver(this, settingsListener, "scroll_loop", null);
		SettingsBroadcaster.registerObserver(this, settingsListener, "workspace_effects_position", null);

		wallpaperHelper = WallpaperController.getInstance();
		maxDropDistance = 57.5f;

		maxSpanX = LauncherConfigPrefs.getDefaultCellCountX(context);
		maxSpanY = LauncherConfigPrefs.getDefaultCellCountY(context);
		pageCount = LauncherConfigPrefs.getDefaultScreenCount(context);
		defaultPage = LauncherConfigPrefs.getDefaultScreen(context);
		screenLimit = LauncherConfigPrefs.getDefaultMaxScreenCount(context);

		screenWidth = Gdx.graphics.getWidth();
		cellAreaHeight = ScreenUtils.getCellAreaHeight();

		trueScreenWidth = Gdx.graphics.getBackBufferWidth();
		screenHeight = ScreenUtils.getScreenHeight();
		topBarHeight = LauncherConfigPrefs.getCelllayoutMarginBottom(context);
		bottomBarHeight = LauncherConfigPrefs.getCelllayoutMarginTop(context);

		cellWidth = GridUtils.getWorkspaceCellWidth();
		cellHeight = GridUtils.getWorkspaceCellHeight();

		if (ScreenUtils.needsFixedCellHeight()) {
			// When ScreenUtils asks for it, a fixed cell height replaces the GridUtils value
			// before any page is built.
			cellHeight = 127;
		}
		initWorkspace();

		applyScrollLoop(context);
		applyEffectsPosition(context);
		applyWallpaperEffect(context);

		setVertical(false);
		// Centers the cell area vertically and shifts it by the top bar. With screenHeight 1920,
		// cellAreaHeight 1600 and topBarHeight 40, y is (320) / 2 + 40 = 200; the division is on
		// ints.
		setPosition(0.0F,
				(screenHeight - cellAreaHeight) / 2 + topBarHeight);
		/* celllayout 固定在Y方向的位置 */
		setFixedY((cellAreaHeight - topBarHeight - bottomBarHeight) / 2);
		// The origin is the usable height of the cell area, that is the area minus both bars.
		setOriginY(cellAreaHeight - topBarHeight - bottomBarHeight);

		gestureListener = createGestureListener();
		// One page per saved page count, each with the shared gesture listener so long press and
		// tap reach createGestureListener's handler.
		for (int i = 0; i < pageCount; i++) {
			ExpandableCellLayout layout = createCellLayout();
			layout.setOnGestureListener(gestureListener);
			addPage(layout);
		}
		// Starts on the saved default page before any listener is registered.
		setCurrentPage(defaultPage);

		// From here on, scroll offsets and page changes reach onOffsetChanged and onPageChanged,
		// which keep the wallpaper and currentPage in step.
		addPageListener((PageControl.PageListener) this);

		onLayoutReady();
	}

	/**
	 * Sets currentPage directly, without scrolling or notifying listeners.
	 */
	public void setCurrentPage3(int CurrentPage) {
		this.currentPage = CurrentPage;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int getEffectsPosition() {
		return effectsPosition;
	}

	protected void applyEffectsPosition(Context context) {
		setEffect(LauncherConfigPrefs.getWorkspaceEffectsPosition(context, effectsPosition));
	}

	private void applyScrollLoop(Context context) {
		setLooping(LauncherConfigPrefs.getScrollLoop(context));
	}

	private void applyWallpaperEffect(Context context) {
		PageTransition.setTransitionType(LauncherConfigPrefs.getEnterDrawerTransitionAnimation(context));
	}

	public int getTopBarHeight() {
		return topBarHeight;
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}

	public int getDefaultPage() {
		return defaultPage;
	}

	/**
	 * Persists the value, so it is the start page the next time the constructor runs.
	 */
	public void setDefaultPage(int defaultPage) {
		this.defaultPage = defaultPage;
		LauncherConfigPrefs.setDefaultScreen(scene.getActivity(), defaultPage);
	}

	/**
	 * Only records and persists the number; pages are neither added nor removed here.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		LauncherConfigPrefs.setDefaultScreenCount(scene.getActivity(), pageCount);
	}

	/**
	 * Falls back to the node's own size before cellSpec is set.
	 */
	public int getCellAreaWidth() {
		return cellSpec != null ? cellSpec.totalWidth : (int) getWidth();
	}

	public int getCellAreaHeight() {
		return cellSpec != null ? cellSpec.totalHeight : (int) getHeight();
	}

	/** The Android-side workspace that holds the app widget views of these pages. */
	public void setWorkspace2D(Workspace workspace2D) {
		this.workspace2D = workspace2D;
	}

	public void setDragLayer(DragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}

	/**
	 * The caller must pass an AppIconView; any other node type throws ClassCastException.
	 */
	public PendingItemInfo getItemInfoOf(Node view) {
		return ((AppIconView) view).getItemInfo();
	}

	/**
	 * The first call creates both hover sprites hidden and adds them as children; later calls only
	 * swap textures. onEnterScrollArea shows and positions them, and onExitScrollArea hides them.
	 */
	public void setHoverRegions(TextureRegion leftHover, TextureRegion rightHover) {
		if (leftHoverView != null) {
			leftHoverView.setTextureRegion(leftHover);
		} else {
			leftHoverView = new Sprite(leftHover);
			leftHoverView.setVisible(false);
			leftHoverView.ignoreAnchorPointForPosition(true);
			addChild(leftHoverView);
		}
		if (rightHoverView != null) {
			rightHoverView.setTextureRegion(rightHover);
		} else {
			rightHoverView = new Sprite(rightHover);
			rightHoverView.setVisible(false);
			rightHoverView.ignoreAnchorPointForPosition(true);
			addChild(rightHoverView);
		}
	}

	@Override
	public void onResume() {
		if (resumeEnabled) {
			super.onResume();
		} else {
			mTransitionFinished = true;
			CellLayout3 cellLayout = getSelectedPageLayout();
			cellLayout.onResume();
		}
	}

	/**
	 * Hook called as the last step of the constructor, once pages exist and the default page is
	 * set.
	 */
	protected void onLayoutReady() {
	}

	protected boolean isTapAllowed() {
		return true;
	}

	protected boolean isLongPressAllowed() {
		return true;
	}

	@Override
	public void onScrollStart(PageControl pageControl) {
	}

	@Override
	public void onScrollEnd(PageControl pageControl) {
	}

	/**
	 * Animation start and end are forwarded to the scroll hooks, so subclasses handle programmatic
	 * and finger scrolling in one place.
	 */
	@Override
	public void onAnimationStart(PageControl pageControl) {
		onScrollStart(pageControl);
	}

	@Override
	public void onAnimationEnd(PageControl pageControl) {
		onScrollEnd(pageControl);
	}

	@Override
	public void onOffsetChanged(PageControl pageControl, float offset) {
		float paths = getPageCount() - 1;
		float totalDistance = getPageSpacing() + screenWidth;
		float wallpaperOffset = (currentPage * totalDistance + offset) / totalDistance;
		// 在首页向左拉时保留原偏移
		if (currentPage != 0 || !(wallpaperOffset > 0.0F)) {
			if (currentPage == getPageCount() - 1 && wallpaperOffset < 0.0F) {
				// 在尾页向右拉
				wallpaperOffset = 1.0F + wallpaperOffset;
			} else {
				wallpaperOffset = (currentPage - wallpaperOffset) / paths;
			}
		}
		// The wallpaper is moved only while the launcher window has a focused view, because its
		// window token is required by setOffsets.
		Launcher launcher = (Launcher) UIAndroidHelper.getActivityContext();

		View view = null;
		if (launcher != null && launcher.getWindow() != null && launcher.getWindow().getCurrentFocus() != null) {
			if (launcher.getWindow().getCurrentFocus() != null) {
				view = launcher.getWindow().getCurrentFocus();
			}
			IBinder token = view.getWindowToken();
			if (token != null) {
				float xStep = 0.0F;
				// With a single page paths is 0, so the step stays 0 instead of dividing by zero.
				if (paths > 0.0F) {
					xStep = 1.0F / paths;
				}
				wallpaperHelper.setOffsetSteps(xStep, 0.0F);
				wallpaperHelper.setOffsets(token, wallpaperOffset, 0.0F);
			}
		}
	}

	@Override
	public void onPageChanged(PageControl pageControl, int newPageIndex) {
		// Keeps currentPage equal to the page the control settled on; the wallpaper math and drop
		// code read this field.
		currentPage = newPageIndex;
	}

	@Override
	public void onDragStart(DragSource source, Node dragView, Object dragInfo, int dragAction) {
		if (!(source instanceof BasePreView)) {
			hideFolderPreview();
		}
		UITouchState.getInstance().setDragging(true);
	}

	@Override
	public void onDragEnd() {
		clearFolderFocus();
		if (animatingView != null) {
			animatingView.dispose();
			animatingView = null;
		}
		if (dragOutline != null) {
			dragOutline.dispose();
			dragOutline = null;
		}
		finishDrag();
		getSelectedPageLayout().onDragExit();
		UITouchState.getInstance().setDragging(false);
	}

	@Override
	public boolean canScrollHorizontally() {
		return true;
	}

	@Override
	public boolean canScrollVertically() {
		// The workspace's pages scroll only horizontally.
		return false;
	}

	@Override
	public boolean onEnterScrollArea(float posX, float posY, int direction) {
		boolean flipPrepared = false;
		if (super.isVisibleFromRoot() && updateTouchRegion(posX, posY)) {
			flipPending = true;

			int newPage = getTargetPage() + (direction == 0 ? -1 : 1);

			setCurrentDropLayout(null);
			if (newPage >= 0 && newPage < getPageCount()) {
				ExpandableCellLayout newPageLayout = (ExpandableCellLayout) pageContainer.getChildAt(newPage);
				setHighlightLayout(newPageLayout);
				flipPrepared = true;
			}

			if (flipPrepared) {
				if (leftHoverView != null && direction == 0) {
					leftHoverView.setVisible(true);
					leftHoverView.setHeight(getPage(0).getHeight());
					leftHoverView.setPosition(0.0F, getPage(0).getY());
				}
				if (rightHoverView != null && direction == 1) {
					rightHoverView.setVisible(true);
					rightHoverView.setHeight(getPage(0).getHeight());
					rightHoverView.setPosition(getWidth() - rightHoverView.getWidth(), getPage(0).getY());
				}
			}
		}
		return flipPrepared;
	}

	@Override
	public boolean onExitScrollArea() {
		boolean flipped = false;
		if (super.isVisibleFromRoot() && isInTouchRegion()) {
			if (flipPending) {
				ExpandableCellLayout currentLayout = getCurrentPageLayout();
				setCurrentDropLayout(currentLayout);
				setHighlightLayout(currentLayout);
				flipped = true;
				flipPending = false;
			}
			if (leftHoverView != null) {
				leftHoverView.setVisible(false);
			}
			if (rightHoverView != null) {
				rightHoverView.setVisible(false);
			}
		}
		return flipped;
	}

	@Override
	public void scrollLeft() {
		if (super.isVisibleFromRoot() && isInTouchRegion() && getCurrentPage() > 0) {

			pendingPage = getCurrentPage() - 1;
			final int type = getEffect();
			if (dragLayer.isDragging()) {
				setEffect(0);
			}

			if (!scrollToPageWithDuration(pendingPage, 0.55f)) {
				pendingPage = -1;
			}

			getBarrel().addListener(new BarrelAction.BarrelListener() {

				@Override
				public void onUpdate(BarrelAction barrel, float deltaTime) {
				}

				@Override
				public void onEnd(BarrelAction barrel) {
					setEffect(type);
				}

				@Override
				public void onStart(BarrelAction barrel) {
				}
			});
		}
	}

	@Override
	public void scrollRight() {
		// Same as scrollLeft but toward the next page, and only when the current page is not the
		// last.
		if (super.isVisibleFromRoot() && isInTouchRegion() && getCurrentPage() < getPageCount() - 1) {

			pendingPage = getCurrentPage() + 1;
			final int type = getEffect();

			if (dragLayer.isDragging()) {
				setEffect(0);
			}

			if (!scrollToPageWithDuration(pendingPage, 0.55f)) {
				pendingPage = -1;
			}

			getBarrel().addListener(new BarrelAction.BarrelListener() {

				@Override
				public void onUpdate(BarrelAction barrel, float deltaTime) {
				}

				@Override
				public void onEnd(BarrelAction barrel) {
					setEffect(type);
				}

				@Override
				public void onStart(BarrelAction barrel) {
				}
			});
		}
	}

	@Override
	public void scrollUp() {
	}

	@Override
	public void scrollDown() {
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public DropTarget getDropTargetDelegate(DragSession dragObject) {
		return null;
	}

	@Override
	public void onDragEnter(DragSession dragObject) {
		if (super.isVisibleFromRoot()) {
			if (dragObject.dragSource instanceof Folder) {
				hideFolderPreview();
			}
			folderHoverReady = false;
			shortcutHoverReady = false;
			pendingDropLayout = null;
			ExpandableCellLayout currentLayout = getCurrentPageLayout();
			setCurrentDropLayout(currentLayout);
			setHighlightLayout(currentLayout);

			if (dragObject.dragSource != this && dragOutline == null) {
				createOutlineFor(dragObject.dragView);
			}
		}
	}

	@Override
	public void onDragOver(DragSession d) {
		if (super.isVisibleFromRoot() && !flipPending) {
			CellItem child = null;
			PendingItemInfo item = (PendingItemInfo) d.dragInfo;
			// Negative spans are rejected outright, since every later span search assumes
			// non-negative sizes.
			if (item.spanX < 0 || item.spanY < 0) {
				throw new RuntimeException("Improper spans found");
			}
			dragPosition = getDragViewPosition(d.dragView, dragPosition);
			child = (dragCellInfo == null) ? null : dragCellInfo.cell;
			ExpandableCellLayout layout = getCurrentPageLayout();
			// The visible page changed during the drag, so drop handling and highlight move to it;
			// setCurrentDropLayout also cancels the alarm and resets the drag cell.
			if (layout != currentLayout) {
				setCurrentDropLayout(layout);
				setHighlightLayout(layout);
			}
			if (currentLayout != null) {
				mapPointToLayout(currentLayout, dragPosition);
				targetCell = findNearestArea((int) dragPosition[0], (int) dragPosition[1],
						item.spanX, item.spanY, currentLayout, targetCell);
				// Moving to a different cell resets dragMode to 0 through setDragMode, which
				// closes any hovered folder and clears focus.
				setDragPosition(targetCell[0], targetCell[1]);
				float distance = currentLayout.getDistanceFromCell(dragPosition[0],
						dragPosition[1], targetCell);
				Node dragOverView = currentLayout.getCellAt(targetCell[0], targetCell[1]);
				manageFolderFeedback(d, currentLayout, targetCell, distance, dragOverView);

				int minSpanX = item.spanX;
				int minSpanY = item.spanY;
				boolean nearestDropOccupied = currentLayout.isNearestDropLocationOccupied((int) dragPosition[0],
						(int) dragPosition[1], item.spanX, item.spanY, (Node) child, targetCell);

				if (!nearestDropOccupied) {
					currentLayout.visualizeDropLocation(child, dragOutline, targetCell[0],
							targetCell[1], item.spanX, item.spanY);
				} else if ((dragMode == 0 || dragMode == 3)
						&& !reorderAlarm.isPending()
						&& (lastTargetX != targetCell[0] || lastTargetY != targetCell[1])) {
					// The alarm is given the shared dragPosition array, but onAlarm reads the
					// field dragPosition when it fires, so it uses the latest drag point.
					PendingDropAlarm listener = new PendingDropAlarm(
							dragPosition, minSpanX, minSpanY, item.spanX, item.spanY,
							d.dragView, child);
					reorderAlarm.setAlarmListener(listener);
					reorderAlarm.scheduleIn(250L);
				}
				// In folder modes, or when the target is free, any temporary reorder is reverted
				// so the page shows its saved layout.
				if ((dragMode == 1 || dragMode == 2 || !nearestDropOccupied) && currentLayout != null) {
					currentLayout.revertTempState();
				}
			}
		}
	}

	@Override
	public void onDragExit(DragSession dragObject) {
		if (super.isVisibleFromRoot()) {
			if (isAnimating()) {
				pendingDropLayout = (ExpandableCellLayout) getPage(getTargetPage());
			} else {
				pendingDropLayout = currentLayout;
			}
			if (dragMode == 1) {
				folderHoverReady = true;
			} else if (dragMode == 2) {
				shortcutHoverReady = true;
			}
			resetDragState();
			setCurrentDropLayout(null);
			setHighlightLayout(null);
		}
	}

	@Override
	public boolean acceptDrop(DragSession dragObject) {
		if (!super.isVisibleFromRoot())
			return false;

		ExpandableCellLayout targetLayout = pendingDropLayout;

		if (dragObject.dragSource != this) {

			if (targetLayout == null) {
				return false;
			}

			dragPosition = getDragViewPosition(dragObject.dragView, dragPosition);
			mapPointToLayout(targetLayout, dragPosition);

			int spanX;
			int spanY;

			// An internal drag's clamped spans take precedence over the item's own spans.
			if (dragCellInfo != null) {
				spanX = dragCellInfo.spanX;
				spanY = dragCellInfo.spanY;
			} else {
				PendingItemInfo item = (PendingItemInfo) dragObject.dragInfo;
				spanX = item.spanX;
				spanY = item.spanY;
			}

			int minSpanX = spanX;
			int minSpanY = spanY;

			targetCell = findNearestArea((int) dragPosition[0], (int) dragPosition[1], minSpanX, minSpanY,
					targetLayout, targetCell);
			float distance = targetLayout.getDistanceFromCell(dragPosition[0], dragPosition[1], targetCell);

			if (willCreateUserFolder(dragObject, targetLayout,
					targetCell, distance, false)) {
				return true;
			}

			if (willAddToExistingFolder((PendingItemInfo) dragObject.dragInfo, targetLayout, targetCell, distance)) {
				return true;
			}

			int[] resultSpan = new int[2];
			// The reorder is a trial whose only use here is to learn whether any place exists; a
			// negative cell means the page is full.
			targetCell = targetLayout.performReorder((int) dragPosition[0], (int) dragPosition[1], minSpanX, minSpanY,
					spanX, spanY, null, targetCell, resultSpan, 0);

			boolean foundCellSpan = targetCell[0] >= 0 && targetCell[1] >= 0;

			if (!foundCellSpan) {
				LauncherUtils.showToastMessageWithDuration(R.string.out_of_space, 0);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDrop(final DragSession d1) {
		if (!super.isVisibleFromRoot()) {
			return;
		}

		ExpandableCellLayout targetLayout = pendingDropLayout;

		if (d1.dragSource != this) {

			int[] touchXY = new int[] { (int) dragPosition[0], (int) dragPosition[1] };
			onDropExternal(touchXY, d1.dragInfo, targetLayout, false, d1);

		} else if (dragCellInfo != null) {

			dragPosition = getDragViewPosition(d1.dragView, dragPosition);

			if (targetLayout != null) {
				mapPointToLayout(targetLayout, dragPosition);
			}

			final CellItem cell = dragCellInfo.cell;

			if (targetLayout != null) {
				// A cell already removed from its layout, for example merged into a folder, has
				// nothing left to place.
				if (cell == null || cell.getParentNode() == null) {
					return;
				}

				// True when the drop page differs from the page that holds the cell, which needs a
				// remove and re-add instead of a position update.
				boolean moved = getCellLayoutOf(cell) != targetLayout;

				boolean hasMovedIntoHotseat = false;
				long container = hasMovedIntoHotseat ? -101L : -100L;

				// targetCell still holds the previous search result here; a negative x keeps the
				// screen the drag started on.
				int screen = (targetCell[0] < 0) ? dragCellInfo.screen : indexOfPage(targetLayout);

				int spanX = (dragCellInfo != null) ? dragCellInfo.spanX : 1;
				int spanY = (dragCellInfo != null) ? dragCellInfo.spanY : 1;

				targetCell = findNearestArea((int) dragPosition[0], (int) dragPosition[1], spanX, spanY,
						targetLayout, targetCell);
				float distance = targetLayout.getDistanceFromCell(dragPosition[0], dragPosition[1], targetCell);

				// Folder creation is skipped while a flip is pending, so an icon crossing pages
				// over another icon does not merge with it.
				if (!flipPending
						&& createUserFolderIfNecessary(cell, container, targetLayout,
								targetCell, distance, false, d1.dragView, null)) {
					finishDrag();
					return;
				}

				if (addToExistingFolderIfNecessary(cell, targetLayout, targetCell, distance, d1, false)) {
					finishDrag();
					return;
				}

				PendingItemInfo item = (PendingItemInfo) d1.dragInfo;

				int minSpanX = item.spanX;
				int minSpanY = item.spanY;

				int[] resultSpan = new int[2];
				targetCell = targetLayout.performReorder((int) dragPosition[0], (int) dragPosition[1], minSpanX,
						minSpanY, spanX, spanY, cell, targetCell, resultSpan, 1);

				// A place counts only when reorder returned a cell and a span at least as large as
				// the dragged spans.
				boolean foundCellSpan = (targetCell[0] >= 0) && (targetCell[1] >= 0) && resultSpan[0] >= spanX
						&& resultSpan[1] >= spanY;

				// Widgets keep the span reorder produced, so the item is resized when it differs
				// from its stored span.
				if (foundCellSpan && (cell instanceof AppWidgetTouchNode || cell instanceof WidgetNode)
						&& (resultSpan[0] != item.spanX || resultSpan[1] != item.spanY)) {
					item.spanX = resultSpan[0];
					item.spanY = resultSpan[1];
				}
				if (currentPage != screen && !hasMovedIntoHotseat) {
					scrollToPage(screen);
				}

				if (foundCellSpan) {

					// Every cell on a page must be a LauncherItemView, since its item info is read
					// and saved below.
					if (!(cell instanceof LauncherItemView)) {
						throw new RuntimeException("onDrop target in workspace screen must be inherits LauncherItemView");
					}
					final PendingItemInfo itemInfo = ((LauncherItemView) cell).getItemInfo();

					// addInScreen on the new page also writes the database and registers drop
					// targets; the old layout only loses the cell.
					if (moved) {
						CellLayout3 cellLayout = getCellLayoutOf(cell);
						if (cellLayout != null) {
							cellLayout.removeCell(cell);
						}

						addInScreen(cell, screen, targetCell[0], targetCell[1],
								dragCellInfo.spanX, dragCellInfo.spanY);

					} else if (cell instanceof AppWidgetTouchNode) {
						cell.landscapeX = cell.cellX = targetCell[0];
						cell.landscapeY = cell.cellY = targetCell[1];
					}

					cell.landscapeX = cell.cellX = targetCell[0];
					cell.landscapeY = cell.cellY = targetCell[1];

					cell.hSpan = itemInfo.spanX;
					cell.vSpan = itemInfo.spanY;
					// Tag holds the packed container, starting screen, cell and spans of the drag.
					cell.setTag(LauncherModel.packCoordinates(container,
							dragCellInfo.screen, targetCell[0], targetCell[1],
							dragCellInfo.spanX, dragCellInfo.spanY));

					// Resizable widgets get a resize frame after the drop. The frame is added on
					// the engine thread and only when the workspace is not scrolling. The catch
					// covers platforms whose AppWidgetProviderInfo has no resizeMode field.
					if (container != -101L && cell instanceof AppWidgetTouchNode) {
						final ExpandableCellLayout cellLayout = targetLayout;
						LauncherWidgetInfo widget2dinfo = (LauncherWidgetInfo) ((AppWidgetTouchNode) cell).getItemInfo();

						final LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) widget2dinfo.hostView;
						AppWidgetProviderInfo pinfo = hostView.getAppWidgetInfo();
						try {
							if (isWidgetResizable(scene.getActivity()) && pinfo.resizeMode != 0) {
								final Runnable resizeRunnable = new Runnable() {
									@Override
									public void run() {
										scene.getWorkspaceView().addResizeFrame(itemInfo,
												hostView, cellLayout, cell);
									}
								};
								UIAndroidHelper.runOnGdxUiThread(new Runnable() {
									@Override
									public void run() {
										if (!isScrolling())
											resizeRunnable.run();
									}
								});
							}
						} catch (NoSuchFieldError e) {
							e.printStackTrace();
						}
					}

					LauncherModel.moveItemInDatabase(scene.getActivity(), itemInfo, container,
							screen, cell.cellX, cell.cellY);
					// the widget's view takes the cells its item has now (moveItemInDatabase sets them; before it
					// they were those of the drag)
					if (cell instanceof AppWidgetTouchNode) {
						updateWidgetPosition((AppWidgetTouchNode) cell, screen);
					}

				} else {
					targetCell[0] = cell.cellX;
					targetCell[1] = cell.cellY;

					CellLayout3 layout = (CellLayout3) cell.getParentNode().getParentNode();
					layout.markCellsAsOccupied(cell);
				}
			}

			// Stops the lift animation and hands the cell back to layout. deferDragViewCleanup
			// stays true until the 0.4 s settle animation ends, so the drag view is not cleaned up
			// while it is still moving.
			cell.stopAllActions();
			cell.setLayoutEnabled(true);
			CellLayout3 cellLayout = getCellLayoutOf(cell);
			cellLayout.onDropChild((Node) cell);
			// 为了在cell动画期间禁止其响应接触
			final Runnable onCompleteRunnable = new Runnable() {
				@Override
				public void run() {
					d1.deferDragViewCleanup = false;
				}
			};
			d1.deferDragViewCleanup = true;
			final float duration = 0.4f;
			animateViewIntoPosition(d1.dragView, cell, duration,
					onCompleteRunnable, this);

			finishDrag();
		}
	}

	/**
	 * Creates views for items dropped from outside. PendingAddWidgetInfo items go to the Launcher,
	 * which creates them itself, after the target cell and span are chosen. Other items are
	 * copied, placed here through addInScreen and animated into place. Spans come from
	 * dragCellInfo when set, or else from the item.
	 */
	public void onDropExternal(int[] touchXY, Object dragInfo,
			ExpandableCellLayout layout, boolean insertAtFirst, final DragSession d) {
		PendingItemInfo info = (PendingItemInfo) dragInfo;
		int spanX = info.spanX;
		int spanY = info.spanY;
		if (dragCellInfo != null) {
			spanX = dragCellInfo.spanX;
			spanY = dragCellInfo.spanY;
		}

		// indexOfChild compares pages by identity, so the layout must be one of this workspace's
		// pages.
		int screen = indexOfChild(layout);
		if (screen != currentPage)
			scrollToPage(screen);

		if (info instanceof PendingAddWidgetInfo) {
			PendingAddWidgetInfo pendingInfo = (PendingAddWidgetInfo) dragInfo;
			boolean findNearestVacantCell = true;
			// Only item type 1 may land on an icon or folder; in that case no vacant cell is
			// searched and targetCell keeps the cell under the drop.
			if (pendingInfo.itemType == 1) {
				targetCell = findNearestArea(touchXY[0], touchXY[1], spanX, spanY, layout, targetCell);
				float distance = layout.getDistanceFromCell(dragPosition[0], dragPosition[1], targetCell);
				if (willCreateUserFolder(d, layout, targetCell, distance, true)
						|| willAddToExistingFolder(d, layout, targetCell, distance)) {
					findNearestVacantCell = false;
				}
			}

			PendingItemInfo item = (PendingItemInfo) d.dragInfo;
			if (findNearestVacantCell) {
				int minSpanX = item.spanX;
				int minSpanY = item.spanY;

				int[] resultSpan = new int[2];
				// The reorder's result span is written back into the dragged item and passed on to
				// the widget creation calls.
				targetCell = layout.performReorder((int) dragPosition[0], (int) dragPosition[1], minSpanX, minSpanY,
						info.spanX, info.spanY, null, targetCell, resultSpan, 2);

				item.spanX = resultSpan[0];
				item.spanY = resultSpan[1];
			}

			Launcher launcher = (Launcher) UIAndroidHelper.getActivityContext();
			// Each type calls a different Launcher creation method. Nothing is added when the
			// activity context is gone, and an unknown type throws.
			switch (pendingInfo.itemType) {
			case 1:
				if (launcher != null)
					launcher.processShortcutFromDrop(pendingInfo.componentName, -100L, screen, targetCell, null);
				break;
			case 4: {
				int[] span = new int[2];
				span[0] = item.spanX;
				span[1] = item.spanY;
				if (launcher != null)
					launcher.addAppWidgetFromDrop((PendingAddAppWidgetInfo) pendingInfo, -100L, screen, targetCell,
							span, null);
				break;
			}
			case 8: {
				int[] span = new int[2];
				span[0] = item.spanX;
				span[1] = item.spanY;
				if (launcher != null)
					launcher.addLiveWidgetFromDrop((PendingAddLiveWidgetInfo) pendingInfo, -100L, screen, targetCell,
							span, null);
				break;
			}
			default:
				throw new IllegalStateException("Unknown item type: " + pendingInfo.itemType);
			}
		} else {

			CellItem view;
			switch (info.itemType) {
			case 0:
			case 1:
				// AppInfo from these containers is copied into a new ShortcutInfo so the
				// source item is left untouched. Any other item in cases 0 and 1 must already be a
				// ShortcutInfo.
				if (info.container == -1L && (info instanceof AppInfo)) {
					// 应用列表内，不能操作原始数据
					info = (AppInfo) info;
					info = new ShortcutInfo((AppInfo) info);
				} else if (info.container == -101L && (info instanceof AppInfo)) {
					// Dockbar上的向workspace移动不能影响原始数据
					info = (AppInfo) info;
					info = new ShortcutInfo((AppInfo) info);
				} else if (info.container == -200L && (info instanceof AppInfo)) {
					info = (AppInfo) info;
					info = new ShortcutInfo((AppInfo) info);
				} else if (info.container > 0L && (info instanceof AppInfo)) {
					// 文件夹内，不能操作原始数据
					info = (AppInfo) info;
					info = new ShortcutInfo((AppInfo) info);
				}
				view = createItemView((ShortcutInfo) info);
				break;
			case 2:
				// The folder info is copied, so the new view does not share the dragged object.
				info = (FolderInfo) info;
				info = new FolderInfo((FolderInfo) info);
				view = createFolderView((FolderInfo) info);
				break;
			default:
				throw new IllegalStateException("Unknown item type: " + info.itemType);
			}

			if (touchXY != null) {
				targetCell = findNearestArea(touchXY[0], touchXY[1], spanX, spanY, layout, targetCell);
				float distance = layout.getDistanceFromCell(dragPosition[0], dragPosition[1], targetCell);
				// A drop within range of an icon or folder is consumed by the folder helpers; each
				// needs its hover-ready flag from onDragExit.
				if (createUserFolderIfNecessary(view, -100L, layout, targetCell, distance, true, d.dragView, null)
						|| addToExistingFolderIfNecessary(view, layout, targetCell, distance, d, true)) {
					return;
				}
			}

			if (touchXY != null) {
				// Pending-add items are placed at 1x1 by reorder, or at the first free 1x1 cell
				// when no touch point is given.
				targetCell = layout.performReorder((int) dragPosition[0], (int) dragPosition[1], 1, 1, 1, 1, null,
						targetCell, null, 2);
			} else {
				layout.findCellForSpan(targetCell, 1, 1);
			}

			addInScreen(view, screen, targetCell[0], targetCell[1], info.spanX, info.spanY);

			// Folder views are also registered in the scene-wide map keyed by item id.
			if (view instanceof FolderIcon) {
				LauncherScene.folderInfosById.put(info.id, (FolderInfo) info);
			}

			view.landscapeX = view.cellX = targetCell[0];
			view.landscapeY = view.cellY = targetCell[1];

			view.hSpan = info.spanX;
			view.vSpan = info.spanY;
			view.setTag(LauncherModel.packCoordinates(-100L, screen, targetCell[0], targetCell[1],
					info.spanX, info.spanY));
			view.setLayoutEnabled(true);
			layout.onDropChild((Node) view);
			// 为了在cell动画期间禁止其响应接触
			final Runnable onCompleteRunnable = new Runnable() {
				@Override
				public void run() {
					d.deferDragViewCleanup = false;
				}
			};
			d.deferDragViewCleanup = true;
			// The settle animation and finishDrag both run only when a drag view exists.
			if (d.dragView != null) {
				animateViewIntoPosition(d.dragView, view, onCompleteRunnable);
				finishDrag();
			}
		}
	}

	@Override
	public void onFlingDrop(DragSession dragObject, Vector2 velocity) {
	}

	@Override
	public boolean supportsFlingDrop() {
		return true;
	}

	@Override
	public void onFlingDropCompleted() {
	}

	@Override
	public void onDropCompleted(DropTarget target, DragSession d, boolean isFlingToDelete, boolean success) {
		boolean accepted = success
				&& (!(target instanceof OverlayView) || scene.getWorkspaceView().getOverlay().isDropAllowed());
		if (accepted) {
			if (target != this && dragCellInfo != null) {
				CellItem cell = dragCellInfo.cell;
				CellLayout3 cellLayout = getCellLayoutOf(cell);
				if (cellLayout != null && cell != null) {
					cellLayout.removeCell(cell);
				}
			}
		} else if (dragCellInfo != null) {
			CellLayout3 cellLayout = (CellLayout3) getPage(dragCellInfo.screen);
			if (cellLayout != null) {
				cellLayout.onDropChild((Node) dragCellInfo.cell);
				cellLayout.markCellsAsOccupied(dragCellInfo.cell);
			}
		}

		// The cell was hidden during the drag; it is shown again when it stays here.
		if ((!accepted || d.cancelled) && dragCellInfo.cell != null) {
			dragCellInfo.cell.setVisible(true);
		}

		if (dragOutline != null) {
			dragOutline.dispose();
			dragOutline = null;
		}
		if (dragCellInfo.cell != null)
			dragCellInfo.cell.setUserObject(null);
		dragCellInfo = null;

		resetDropState();
	}

	@Override
	public void onCellPositionChanged(CellItem child, int oldCellX, int oldCellY, int newCellX, int newCellY) {
		clearFolderFocus();

		if (child instanceof LauncherItemView) {
			PendingItemInfo info = ((LauncherItemView) child).getItemInfo();

			if (oldCellX != newCellX || oldCellY != newCellY) {
				info.cellX = newCellX;
				info.cellY = newCellY;
				LauncherModel.modifyItemInDatabase(scene.getActivity(), info,
						info.container, info.screen, info.cellX, info.cellY, info.spanX, info.spanY);
			}
		}
	}

	@Override
	public boolean handleTouchDown(InputView view, TouchEvent event) {
		float[] xy = { event.getStageX(), event.getStageY() };
		dragLayer.convertToWorldSpace(xy);
		wallpaperHelper.sendTapCommand((int) xy[0],
				Gdx.graphics.getHeight() - (int) xy[1]);
		if ((dragLayer != null && dragLayer.isDragging())
				|| !super.isVisibleFromRoot())
			return false;
		return super.handleTouchDown(view, event);
	}

	@Override
	public void dispose() {
		super.dispose();

		if (workspaceNode != null) {
			workspaceNode.dispose();
			workspaceNode = null;
		}
		if (animatingView != null) {
			animatingView.dispose();
			animatingView = null;
		}
		leftHoverView = null;
		rightHoverView = null;
	}

	public ExpandableCellLayout createCellLayout() {
		// All pages share the same grid spec and cell size and report position changes to
		// onCellPositionChanged; cellSpec must be set first.
		ExpandableCellLayout layout = new ExpandableCellLayout(cellSpec.totalWidth, cellSpec.totalHeight, cellSpec.marginLeft,
				cellSpec.marginTop, cellSpec.marginRight, cellSpec.marginBottom, cellSpec.cellCountX, cellSpec.cellCountY,
				cellWidth, cellHeight, cellSpec.paddingH, cellSpec.paddingV, cellSpec.paddingH, cellSpec.paddingV);
		layout.setOnCellPositionChangedListener((CellLayout3.OnCellPositionChangedListener) this);
		return layout;
	}

	public void onPagesChanged() {
	}

	/**
	 * Resets the wallpaper to the exact page position on the engine thread, ignoring any partial
	 * scroll. On page 3 of 5 the offset is 3 / 4 = 0.75, and one page gives 0.
	 */
	public void updateWallpaperOffset() {
		UIAndroidHelper.runOnGdxUiThread(new Runnable() {
			@Override
			public void run() {
				Launcher launcher = (Launcher) UIAndroidHelper
						.getActivityContext();
				if (launcher != null && launcher.getWindow() != null
						&& launcher.getWindow().getCurrentFocus() != null) {
					View view = null;
					if (launcher.getWindow().getCurrentFocus() != null) {
						view = launcher.getWindow().getCurrentFocus();
					}
					IBinder token = view.getWindowToken();
					float paths = getPageCount() - 1;
					if (token != null) {
						float xStep = 0.0F;
						if (paths > 0.0F) {
							xStep = 1.0F / paths;
						}
						wallpaperHelper.clearOffsets(token);
						wallpaperHelper.setOffsetSteps(xStep, 0.0F);
					}
					float wallpaperOffset = 0.0F;
					if (paths > 0.0F) {
						wallpaperOffset = currentPage / paths;
					}
					wallpaperHelper.setOffsets(token, wallpaperOffset, 0.0F);
				}
			}
		});
	}

	/**
	 * Removes touch focus from all other handlers and always reports false.
	 */
	public boolean cancelTouchFocus() {
		cancelOtherTouchFocus(null);
		return false;
	}

	public boolean canDropOnPage() {
		return false;
	}

	/**
	 * Removes subclass transient views and tells the overlay the drag ended; both drop paths and
	 * onDragEnd call it.
	 */
	protected void finishDrag() {
		removeTransientViews();
		scene.getWorkspaceView().getOverlay().onDragEnd();
	}

	private void resetDropState() {
		// Undoes any temporary reorder on the current drop page and ends its drag-over state.
		if (super.isVisibleFromRoot() && currentLayout != null) {
			currentLayout.revertTempState();
			currentLayout.onDragExit();
		}
	}

	@Override
	public int indexOfChild(Node child) {
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			if (getPage(i) == child)
				return i;
		}
		return -1;
	}

	/**
	 * Invisible cells are ignored, so a cell already lifted cannot start a second drag.
	 */
	public void startDrag(CellInfo cellInfo) {
		CellItem child = cellInfo.cell;
		if (child != null && child.isVisible()) {
			dragCellInfo = cellInfo;

			beginDragFrom(child, this);
		}
	}

	/**
	 * Lifts a cell. It releases touch focus, resolves and clamps the cell info and builds the drop
	 * outline for the item's kind. It then runs a short ScaleBy pop whose end starts the real drag
	 * in the DragLayer. Cells from another source must carry their CellInfo as user object.
	 */
	public void beginDragFrom(final CellItem child, final DragSource source) {
		dragLayer.releaseTouchFocus();

		if (source != this) {
			dragCellInfo = (CellInfo) child.getUserObject();
		}

		if (child instanceof LauncherItemView) {
			dragCellInfo.spanX = ((LauncherItemView) child).getItemInfo().spanX;
			dragCellInfo.spanY = ((LauncherItemView) child).getItemInfo().spanY;

			// Example: an item spanning 5 columns with maxSpanX 4 is dragged as 4 columns.
			if (dragCellInfo.spanX > maxSpanX) {
				dragCellInfo.spanX = maxSpanX;
			}

			if (dragCellInfo.spanY > maxSpanY) {
				dragCellInfo.spanY = maxSpanY;
			}
		}

		child.setOpacity(1.0f);

		// The cell's grandparent must be its CellLayout3, which prepares the cell for lifting.
		CellLayout3 layout = (CellLayout3) child.getParentNode().getParentNode();
		layout.prepareChildForDrag(child);

		Canvas canvas = new Canvas();

		if (dragOutline != null) {
			dragOutline.dispose();
			dragOutline = null;
		}

		// Drawer shortcuts are scaled to their span size (Sprites to 0.7) only while the outline
		// is rendered, then restored. For a 1-span width of 180 and a node 120 wide, scalex is
		// 1.5.
		if (source instanceof BaseDrawerView && child instanceof LauncherItemView) {
			Node shortcut = ((LauncherItemView) child).asNode();
			PendingItemInfo info = ((LauncherItemView) child).getItemInfo();

			float oldScaleX = shortcut.getScaleX();
			float oldScaleY = shortcut.getScaleY();

			float scalex = GridUtils.getSpanWidth(info.spanX) / shortcut.getWidth();
			float scaley = GridUtils.getSpanHeight(info.spanY) / shortcut.getHeight();

			if (shortcut instanceof Sprite) {
				shortcut.setScale(0.7f);
			} else {
				shortcut.setScale(scalex, scaley);
			}

			dragOutline = createDragOutline(shortcut, canvas, 2);
			shortcut.setScale(oldScaleX, oldScaleY);

		} else if (child instanceof WidgetNode) {
			dragOutline = createEngineOutline(child, canvas, 2);
		} else if (child instanceof AppWidgetTouchNode) {
			dragOutline = createEngineOutline(child, canvas, 2);
		} else {
			Node shortcut = ((LauncherItemView) child).asNode();
			dragOutline = createDragOutline(shortcut, canvas, 2);
			// A node from asNode that has no parent is disposed once its outline is taken.
			if (shortcut.getParentNode() == null) {
				shortcut.dispose();
			}
		}

		ScaleBy scaleAction = ScaleBy.scaleBy(0.15f, 1.1f);
		final float startScale = child.getScale();
		if (child instanceof AppWidgetTouchNode) {
			if (animatingView != null)
				animatingView.dispose();
			// The widget centre goes from the parent's space to world space and then to drag-layer
			// space, so the snapshot starts exactly over the widget.
			Vector2 pos = Pools.obtain(Vector2.class);
			pos.set(child.getX() + child.getOriginX(), child.getY()
					+ child.getOriginY());
			child.getParentNode().convertToWorldSpace(pos);
			dragLayer.convertToNodeSpace(pos);

			animatingView = new RenderTexture(child);
			animatingView.ignoreAnchorPointForPosition(false);
			animatingView.setAnchorPoint(0.5f, 0.5f);
			animatingView.setPosition(pos.x, pos.y);
			Pools.free(pos);

			child.setScale(startScale);

			// The drag starts only after the pop finishes. The snapshot texture is the drag view,
			// and the drag is a move owned by this workspace.
			Action animation = Sequence2.sequence(scaleAction, CallFunc.create(new Runnable() {
						@Override
						public void run() {
							dragLayer.startDrag(
									child,
									animatingView,
									Workspace2.this,
									((AppWidgetTouchNode) child).getItemInfo(),
									DragLayer.DRAG_ACTION_MOVE);
							child.setScale(startScale);
						}
					}));

			// onActionStop also restores the starting scale, so a cell whose pop is stopped early
			// does not stay enlarged.
			animation.addListener(new Action.NoOpActionListener() {
				@Override
				public void onActionStop(Action action) {
					child.setScale(startScale);
				}
			});

			child.runAction(animation);
		} else if (child instanceof LauncherItemView) {
			Action animation = Sequence2.sequence(scaleAction, CallFunc.create(new Runnable() {
						@Override
						public void run() {
							// Drawer items start a copy drag owned by the drawer, and the scene is
							// stopped; other items start a move owned by this workspace.
							if (source instanceof BaseDrawerView) {
								dragLayer.startDrag(
										child,
										null,
										source,
										((LauncherItemView) child).getItemInfo(),
										DragLayer.DRAG_ACTION_COPY);
								scene.onStop();
							} else {
								dragLayer.startDrag(
										child,
										null,
										Workspace2.this,
										((LauncherItemView) child).getItemInfo(),
										DragLayer.DRAG_ACTION_MOVE);
							}
							child.setScale(startScale);
						}
					}));

			animation.addListener(new Action.NoOpActionListener() {
				@Override
				public void onActionStop(Action action) {
					child.setScale(startScale);
				}
			});

			child.runAction(animation);
		}
	}

	/**
	 * Sends the widget's screen rectangle to the Android widget controller. y is flipped to
	 * top-down coordinates: height 1920, widget y 300, height 400 and workspace y 200 give 1920 -
	 * 300 - 400 - 200 = 1020. The call is posted to the Android UI thread.
	 */
	protected void updateWidgetPosition(final AppWidgetTouchNode widgetNode, final int screen) {
		if (widgetNode != null) {
			final Rectangle obRect = new Rectangle(widgetNode.getX() + getX(),
					0.0F, widgetNode.getWidth(), widgetNode.getHeight());
			// 转换为 Android 坐标系（Y 轴向下）
			obRect.y = Gdx.graphics.getHeight() - widgetNode.getY()
					- widgetNode.getHeight() - getY();
			UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
				@Override
				public void run() {
					Launcher activity = (Launcher) UIAndroidHelper
							.getActivityContext();
					if (activity != null)
						activity.getWidgetController().updateWidgetPosition(widgetNode,
								screen, new Rect((int) obRect.x, (int) obRect.y, (int) (obRect.x + obRect.width),
										(int) (obRect.y + obRect.height)));
				}
			});
		}
	}

	/**
	 * The Android view is removed on its UI thread first. Disposal of the engine node is then
	 * posted back to the engine thread, so each side is touched only on its own thread.
	 */
	public void removeWidgetView(final AppWidgetTouchNode widgetNode, final PendingItemInfo itemInfo) {
		if (widgetNode != null) {
			UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
				@Override
				public void run() {
					Launcher activity = (Launcher) UIAndroidHelper
							.getActivityContext();
					if (activity != null)
						activity.getWidgetController().removeWidget(widgetNode, itemInfo);
					UIAndroidHelper.runOnGdxUiThread(new Runnable() {
						@Override
						public void run() {
							widgetNode.dispose();
						}
					});
				}
			});
		}
	}

	/**
	 * Leaves the old drop page, enters the new one and then resets drag feedback. It cancels the
	 * alarm, clears focus and sets the drag cell to -1, which returns the mode to 0 unless it was
	 * already -1.
	 */
	void setCurrentDropLayout(ExpandableCellLayout layout) {
		if (currentLayout != null) {
			currentLayout.revertTempState();
			currentLayout.onDragExit();
		}
		currentLayout = layout;
		if (currentLayout != null) {
			currentLayout.onDragEnter();
		}

		cancelReorderAlarm(true);
		clearFolderFocus();

		setDragPosition(-1, -1);
	}

	void setHighlightLayout(ExpandableCellLayout layout) {
		if (highlightLayout != null)
			highlightLayout.setIsDragOverlapping(false);

		highlightLayout = layout;
		if (highlightLayout != null)
			highlightLayout.setIsDragOverlapping(true);
	}

	/**
	 * Only a real change of cell resets the mode, so small moves inside one cell keep folder hover
	 * and reorder state.
	 */
	void setDragPosition(int x, int y) {
		if (x != dragX || y != dragY) {
			dragX = x;
			dragY = y;
			setDragMode(0);
		}
	}

	/**
	 * Each target mode runs its own cleanup. Mode 0 closes the hovered folder and clears focus but
	 * keeps a pending alarm. Mode 2 cancels the alarm and clears focus. Mode 1 cancels the alarm
	 * but keeps the focus animation it just started. Mode 3 closes the folder and clears focus.
	 */
	void setDragMode(int dragMode) {

		if (dragMode == this.dragMode)
			return;

		if (dragMode == 0) {
			closeOpenFolder();
			cancelReorderAlarm(false);
			clearFolderFocus();
		} else if (dragMode == 2) {
			cancelReorderAlarm(true);
			clearFolderFocus();
		} else if (dragMode == 1) {
			cancelReorderAlarm(true);
		} else if (dragMode == 3) {
			closeOpenFolder();
			clearFolderFocus();
		}

		this.dragMode = dragMode;
	}

	private void clearFolderFocus() {
		if (folderFocusAnimation != null) {
			folderFocusAnimation.hide();
			folderFocusAnimation = null;
		}
	}

	private void closeOpenFolder() {
		if (openFolder != null) {
			openFolder.onDragExit(null);
			openFolder = null;
		}
	}

	/**
	 * With false, the scheduled alarm survives and only the last reorder cell is forgotten, so
	 * onDragOver may schedule again for the same cell.
	 */
	private void cancelReorderAlarm(boolean cancelAlarm) {
		if (cancelAlarm) {
			reorderAlarm.cancelAlarm();
		}

		lastTargetX = -1;
		lastTargetY = -1;
	}

	/**
	 * Clamps the page index into range, unlike getSelectedPageLayout, which uses currentPage as
	 * is.
	 */
	public ExpandableCellLayout getCurrentPageLayout() {
		int page = getCurrentPage();
		page = Math.max(Math.min(page, getPageCount() - 1), 0);
		return (ExpandableCellLayout) getPage(page);
	}

	public ExpandableCellLayout getSelectedPageLayout() {
		return (ExpandableCellLayout) getPage(currentPage);
	}

	/**
	 * Returns the drag view's position in world space, reusing the given array when not null; the
	 * view must have a parent node.
	 */
	protected float[] getDragViewPosition(Node dragView, float[] recycle) {
		float[] res = recycle;

		if (res == null) {
			res = new float[2];
		}

		res[0] = dragView.getX();
		res[1] = dragView.getY();
		dragView.getParentNode().convertToWorldSpace(res);

		return res;
	}

	/**
	 * A cell sits in a container inside its layout. Null is returned when either parent is missing
	 * or the grandparent is not a CellLayout3.
	 */
	protected CellLayout3 getCellLayoutOf(CellItem node) {
		try {
			return (CellLayout3) node.getParentNode().getParentNode();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Renders the node to a pixmap, converts it to a bitmap, draws the outline there in the
	 * resource colour and converts back; the temporary render texture is disposed.
	 */
	protected Pixmap createDragOutline(Node v, Canvas canvas, int padding) {
		int outlineColor = scene.getActivity().getResources().getColor(R.color.lf_outline_color);

		RenderTexture renderTexture = new RenderTexture(v);
		Pixmap pixmap = renderTexture.capturePixmap(false);
		Bitmap b = UIGraphics2D.pixmapToBitmap(pixmap, true);
		renderTexture.dispose();

		outlineDrawer.drawOutline(b, canvas, outlineColor, outlineColor);

		return UIGraphics2D.bitmapToPixmap(b, true);
	}

	/**
	 * Builds a hollow frame the widget's size with 3 px edges; for 200 x 100 it fills two 200 x 3
	 * strips and two 3 x 100 strips.
	 */
	protected Pixmap createEngineOutline(Node v, Canvas canvas, int padding) {
		int outlineColor = scene.getActivity().getResources().getColor(R.color.lf_engine_outline_color);

		int width = (int) v.getWidth();
		int height = (int) v.getHeight();

		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pixmap.setColor(outlineColor);

		int delta = 3;

		// 只画四条边框
		pixmap.fillRectangle(0, 0, width, delta);
		pixmap.fillRectangle(0, height - delta, width, delta);
		pixmap.fillRectangle(0, 0, delta, height);
		pixmap.fillRectangle(width - delta, 0, delta, height);

		return pixmap;
	}

	public void createOutlineFor(Node dragNode) {
		// Replaces dragOutline without disposing an earlier one; onDragEnter calls this only while
		// it is null.
		Canvas canvas = new Canvas();
		dragOutline = createDragOutline(dragNode, canvas, 2);
	}

	protected int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY,
			ExpandableCellLayout layout, int[] recycle) {
		return layout.findNearestArea(pixelX, pixelY, spanX, spanY, recycle);
	}

	/**
	 * Maps the coordinates of the user interaction into the node space of the
	 * given cell layout.
	 */
	protected void mapPointToLayout(CellLayout3 layout, float[] xy) {
		layout.convertToNodeSpace(xy);
	}

	private void manageFolderFeedback(DragSession d, final CellLayout3 targetLayout, int[] targetCell,
			float distance, final Node dragOverView) {
		PendingItemInfo info = (PendingItemInfo) d.dragInfo;

		boolean userFolderPending = willCreateUserFolder(d, targetLayout,
				targetCell, distance, false);

		if (dragMode == 0 && userFolderPending) {

			dragOverView.scheduleOnce(new ScheduleCallback() {
				@Override
				public void onTick(Object data, float time) {
					startFolderFocusAnimation(targetLayout, dragOverView);
				}
			}, 0.0F);

		} else {
			boolean willAddToFolder = willAddToExistingFolder(info, targetLayout, targetCell, distance);

			if (willAddToFolder && dragMode == 0) {
				openFolder = (FolderIcon) dragOverView;
				openFolder.onDragEnter((Object) info);
				if (targetLayout != null) {
					targetLayout.clearDragOutlines();
				}
				setDragMode(2);
			} else {
				if (dragMode == 2 && !willAddToFolder) {
					setDragMode(0);
				}
				if (dragMode == 1 && !userFolderPending) {
					setDragMode(0);
				}
			}
		}
	}

	/**
	 * Returns true only for a shortcut or app that is dragged, within range, onto another plain
	 * item. That item must not be a widget, folder or DashInstallProgressView, nor the dragged cell itself.
	 */
	protected boolean willCreateUserFolder(DragSession dragObject, CellLayout3 targetLayout, int[] targetCell,
			float distance, boolean considerTimeout) {
		final boolean willDrop = false;
		// Checks run from cheapest to most specific: distance, then widget or dashbox drags, then
		// cells in landscape at another position, then the dragged cell itself.
		if (distance > maxDropDistance) {
			return willDrop;
		}

		if (dragObject.dragInfo instanceof PendingAddWidgetInfo || dragObject.dragInfo instanceof DashboxNode
				|| dragObject.dragInfo instanceof DashboxNode)
			return willDrop;

		final CellItem dropOverView = targetLayout.getCellAt(targetCell[0], targetCell[1]);
		if (dropOverView != null) {
			if (dropOverView.landscape
					&& !(dropOverView.landscapeX == dropOverView.cellX
							&& dropOverView.landscapeY == dropOverView.cellY)) {
				// there's already content on this cell, so we don't consider
				// it...
				return willDrop;
			}
		}

		boolean hasntMoved = false;

		if (dragCellInfo != null) {
			if (dropOverView == dragCellInfo.cell) {
				hasntMoved = true;
			} else {
				hasntMoved = false;
			}
		}

		final boolean notOverOwnCell = !hasntMoved;
		if (dropOverView != null && notOverOwnCell) {

			// With considerTimeout, the folder is only offered after hover readiness was reached
			// in onDragExit.
			if (considerTimeout && !folderHoverReady) {
				return willDrop;
			}

			if (dropOverView instanceof AppWidgetTouchNode ||
					dropOverView instanceof WidgetNode) {
				return willDrop;
			}

			if (dropOverView instanceof FolderIcon) {
				return willDrop;
			}

			if (dropOverView instanceof DashInstallProgressView) {
				return willDrop;
			}

			// 只有快捷方式或应用才能合成文件夹
			PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
			// Both the dragged item type and the original node are checked, so an item cannot fold
			// into its own view.
			if ((dropOverView != dragObject.originalNode)
					&& (info.itemType == 0 || info.itemType == 1)) {
				return true;
			}
		}

		return willDrop;
	}

	/**
	 * Starts at most one focus animation and switches to mode 1. The icon rectangle's y is flipped
	 * within the cell: cell height 200, icon y 40 and height 120 give 200 - 40 - 120 = 40. A null
	 * result from loadAnimationFile leaves nothing shown.
	 */
	private void startFolderFocusAnimation(CellLayout3 layout, Node baseNode) {
		if (folderFocusAnimation == null) {
			layout.clearDragOutlines();
			setDragMode(1);
			IconRect appIconRect = scene.getIconBounds();
			int appIconHeight = GridUtils.getWorkspaceCellHeight();
			IconRect realIconRect = new IconRect(scene.getIconBounds());
			realIconRect.setY(appIconHeight - appIconRect.y - appIconRect.height);
			folderFocusAnimation = FolderAnimation.loadAnimationFile(scene,
					"kk_folderfocusanimation.xml", baseNode,
					realIconRect);
			if (folderFocusAnimation != null) {
				folderFocusAnimation.show();
			}
		}
	}

	/**
	 * True only within range and over a FolderIcon whose acceptDrop accepts the object.
	 * Pending-add widgets and cells in landscape at another position are refused first.
	 */
	protected boolean willAddToExistingFolder(Object dragObject, CellLayout3 targetLayout, int[] targetCell,
			float distance) {
		final boolean willDrop = false;

		if (distance > maxDropDistance) {
			return willDrop;
		}

		if (dragObject instanceof PendingAddWidgetInfo) {
			return willDrop;
		}

		final CellItem dropOverView = targetLayout.getCellAt(targetCell[0], targetCell[1]);
		if (dropOverView != null) {
			if (dropOverView.landscape
					&& !(dropOverView.landscapeX == dropOverView.cellX
							&& dropOverView.landscapeY == dropOverView.cellY)) {
				return willDrop; // there's already content on this cell, so we
									// don't consider it...
			}
		}

		if (dropOverView instanceof FolderIcon) {
			FolderIcon fi = (FolderIcon) dropOverView;
			if (fi.acceptDrop(dragObject)) {
				return true;
			}
		}

		return willDrop;
	}

	/**
	 * Merges the dropped view and the icon under it into a new folder. This requires a target
	 * cell, the consumed folderHoverReady flag, a real move and two AppIconView items. Both views
	 * are removed, scene.addFolder creates the folder at the target, and the old item and then the
	 * new one are added with cells -1.
	 */
	protected boolean createUserFolderIfNecessary(CellItem newView, long container, CellLayout3 targetLayout,
			int[] targetCell, float distance, boolean external, Node dragView, Runnable postAnimationRunnable) {

		if (distance > maxDropDistance)
			return false;

		CellItem v = targetLayout.getCellAt(targetCell[0], targetCell[1]);

		boolean hasntMoved = false;
		if (dragCellInfo != null) {
			// Dropping back on the cell and page the drag started from does not count as a move.
			CellLayout3 cellParent = getCellLayoutOf(dragCellInfo.cell);
			if (dragCellInfo.cellX == targetCell[0]
					&& dragCellInfo.cellY == targetCell[1]
					&& cellParent == targetLayout) {
				hasntMoved = true;
			} else {
				hasntMoved = false;
			}
		}

		if (v == null || hasntMoved || !folderHoverReady) {
			return false;
		}

		folderHoverReady = false;
		int screen;
		if (targetCell == null) {
			screen = dragCellInfo.screen;
		} else {
			screen = indexOfChild(targetLayout);
		}

		boolean aboveShortcut = (v instanceof AppIconView);
		boolean willBecomeShortcut = newView instanceof AppIconView;
		if (aboveShortcut && willBecomeShortcut) {
			ShortcutInfo sourceInfo = (ShortcutInfo) getItemInfoOf((Node) newView);
			ShortcutInfo destInfo = (ShortcutInfo) getItemInfoOf((Node) v);

			// Internal drags remove the dragged cell from its page; external ones have no cell
			// there yet.
			if (!external) {
				CellLayout3 parent = getCellLayoutOf(dragCellInfo.cell);
				if (parent != null) {
					parent.removeCell(dragCellInfo.cell);
				}
			}

			targetLayout.removeCell(v);

			FolderIconView iFolderIcon = scene.addFolder(container, screen,
					targetCell[0], targetCell[1]);
			if (!(iFolderIcon instanceof FolderIcon)) {
				LogcatLogger.w("It must be FolderIcon in workspace");
				return false;
			}
			if (iFolderIcon instanceof FolderIcon) {
				FolderIcon fi = (FolderIcon) iFolderIcon;
				destInfo.cellX = -1;
				destInfo.cellY = -1;
				sourceInfo.cellX = -1;
				sourceInfo.cellY = -1;
				fi.addItem(destInfo);
				fi.addItem(sourceInfo);
			}
			return true;
		}

		return false;
	}

	/**
	 * Drops an item into the folder under it. This needs the consumed shortcutHoverReady flag and
	 * a folder that accepts the item. An item from that same folder counts as external, so the
	 * folder is told of an internal drop and no cell is removed.
	 */
	protected boolean addToExistingFolderIfNecessary(Node newView, CellLayout3 targetLayout, int[] targetCell,
			float distance, DragSession d, boolean external) {

		if (distance > maxDropDistance)
			return false;

		final Node dropOverView = targetLayout.getCellAt(targetCell[0], targetCell[1]);

		if (!shortcutHoverReady) {
			return false;
		} else {

			// The flag is consumed even when the view under the drop turns out not to be a folder.
			shortcutHoverReady = false;

			if (dropOverView instanceof FolderIcon) {

				FolderIcon fi = (FolderIcon) dropOverView;
				if (fi.acceptDrop(d.dragInfo)) {
					PendingItemInfo item = (PendingItemInfo) d.dragInfo;
					// 拖入的是本文件夹内的项
					if (item.container == fi.getFolderInfo().id) {
						external = true;
						fi.getFolder().onInternalDrop();
					}

					fi.onDrop(d);
					if (!external) {
						CellLayout3 parent = getCellLayoutOf(dragCellInfo.cell);
						if (parent != null) {
							parent.removeCell(dragCellInfo.cell);
						}
					}

					return true;
				}
			}
		}
		return false;
	}

	protected void resetDragState() {
		// Clears only the highlight and the flip flag; the drop layout is cleared separately in
		// onDragExit.
		setHighlightLayout(null);
		flipPending = false;
	}

	/**
	 * Band is above topBarHeight and up to the height: with topBarHeight 40 and height 1600, y 40
	 * is outside and y 41 to 1600 inside.
	 */
	private boolean updateTouchRegion(float posX, float posY) {
		if (posY > topBarHeight && posY <= getHeight())
			inTouchRegion = true;
		else
			inTouchRegion = false;

		return inTouchRegion;
	}

	private boolean isInTouchRegion() {
		return inTouchRegion;
	}

	/**
	 * Places a cell on a page and persists it. Out-of-range screens and null children return
	 * false. Negative spans turn off the cell's layout. A view already starting at the target cell
	 * is deleted from the database, removed and disposed. Children that are DropTargets are
	 * registered with the drag layer.
	 */
	public boolean addInScreen(CellItem child, int screen, int cellX, int cellY, int spanX, int spanY,
			int zOrder, String name) {
		if (child == null) {
			return false;
		}
		if (screen < 0 || screen >= getPageCount()) {
			LogcatLogger.d("Workspace3D",
					"The screen must be >= 0 and < " + getPageCount() + " (was " + screen + "); skipping child");
			return false;
		}
		CellLayout3 layout = (CellLayout3) getPage(screen);
		if (layout == null) {
			return false;
		}
		child.setCell(cellX, cellY, spanX, spanY);
		if (spanX < 0 || spanY < 0) {
			child.setLayoutEnabled(false);
		}
		// 目标格子已有的视图先移除
		CellItem oldCellView = layout.getCellAt(cellX, cellY);
		if (oldCellView != null) {
			if (oldCellView instanceof LauncherItemView) {
				LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(),
						((LauncherItemView) oldCellView).getItemInfo());
			}
			layout.removeCell(oldCellView);
			oldCellView.dispose();
		}
		if (layout.addCell(child, zOrder, name, true)) {
			// The tag packs container 0, while LauncherItemView items are saved with container
			// -100.
			int id = LauncherModel.packCoordinates(0L, screen, cellX, cellY, spanX, spanY);
			child.setTag(id);
			if (child instanceof LauncherItemView) {
				LauncherModel.addOrMoveItemInDatabase(scene.getActivity(), ((LauncherItemView) child).getItemInfo(), -100L,
						screen, cellX, cellY);
			}
			if (child instanceof DropTarget) {
				dragLayer.addDropTarget((DropTarget) child);
			}
			return true;
		}
		LogcatLogger.e("Workspace3D",
				"Failed to add to item at (" + child.cellX + "," + child.cellY + ") to CellLayout");
		return false;
	}

	public boolean addInScreen(CellItem child, int screen, int cellX, int cellY, int spanX, int spanY) {
		// Uses the child's own z order and name.
		return addInScreen(child, screen, cellX, cellY, spanX, spanY, child.getZOrder(), child.getName());
	}

	protected FolderIcon addFolder(FolderInfo info, int screen, int cellX, int cellY) {
		FolderIcon newFolder = createFolderView(info);
		addInScreen(newFolder, screen, cellX, cellY, 1, 1);
		return newFolder;
	}

	protected FolderIcon addOnlineFolder(FolderInfo info, int screen, int cellX, int cellY) {
		// Online folder infos keep a reference to the icon made for them.
		FolderIcon newFolder = createOnlineFolderView(info);
		if (info instanceof OnlineFolderInfo) {
			((OnlineFolderInfo) info).setFolderIcon(newFolder);
		}
		addInScreen(newFolder, screen, cellX, cellY, 1, 1);
		return newFolder;
	}

	/**
	 * A permanent removal deletes items by package name. Otherwise the apps' flattened component
	 * names are passed, and removeItemsForPackages matches those against whole components.
	 */
	public void onPackagesRemoved(ArrayList<String> packageNames, ArrayList<PendingItemInfo> appInfos, boolean permanent) {
		if (permanent) {
			removeItemsForPackages(packageNames);
		} else {
			// activities gone from a package that stays (disabled): their items go, by component
			ArrayList<String> components = new ArrayList<>();
			for (PendingItemInfo app : appInfos) {
				components.add(app.getComponentName().flattenToString());
			}
			removeItemsForPackages(components);
		}
	}

	public void addItems(ArrayList<PendingItemInfo> workSpaceAppsList) {
		for (PendingItemInfo itemInfo : workSpaceAppsList) {
			addItem(itemInfo);
		}
	}

	/**
	 * Adds one saved item. When its screen is past the last page exactly one page is added, so a
	 * screen two or more beyond still fails in addInScreen. The view kind is chosen by item type,
	 * and unknown types are ignored.
	 */
	public void addItem(PendingItemInfo iteminfo) {
		int pageCount = getPageCount();
		if (pageCount <= iteminfo.screen) {
			addNewPage();
		}
		switch (iteminfo.itemType) {
		case -999:
		case 0:
			addInScreen(createItemView((ShortcutInfo) iteminfo), iteminfo.screen, iteminfo.cellX, iteminfo.cellY,
					iteminfo.spanX, iteminfo.spanY);
			break;
		case 1:
			addInScreen(createItemView((ShortcutInfo) iteminfo), iteminfo.screen, iteminfo.cellX, iteminfo.cellY,
					iteminfo.spanX, iteminfo.spanY);
			break;
		case 2:
			addInScreen(createFolderView((FolderInfo) iteminfo), iteminfo.screen, iteminfo.cellX, iteminfo.cellY,
					iteminfo.spanX, iteminfo.spanY);
			break;
		case 8: {
			// Plugin widgets already in the widget cache are refused with a toast; the cache is
			// filled only after a successful add.
			LqWidget widgetInfo = (LqWidget) iteminfo;
			WidgetManager manager = WidgetManager.getInstance();
			WidgetInfo lQParseWidgetInfo = manager.getWidgetInfo(widgetInfo.widgetId);
			if (lQParseWidgetInfo != null
					&& WidgetManager.getInstance().getCachedWidgetInfo(lQParseWidgetInfo.id) != null) {
				LauncherUtils.showToastMessageWithDuration(R.string.lf_widget_is_added, 0);
				break;
			}
			WidgetNode widgetView = createPluginWidgetView(iteminfo);
			if (widgetView != null) {
				// This widget id adds pages until its screen exists, and reports its first add
				// once, guarded by a preference flag.
				if (widgetInfo.widgetId == 10007) {
					addWidgetOrCreateScreen(iteminfo, lQParseWidgetInfo, widgetView);
					if (!LauncherConfigPrefs.getFirstAddSearchWidget(UIAndroidHelper.getActivityContext())) {
						LauncherSdk.reportWidgetAction(UIAndroidHelper.getActivityContext(), widgetInfo.widgetId, 0);
						LauncherConfigPrefs.setFirstAddSearchWidget(UIAndroidHelper.getActivityContext(), true);
					}
					break;
				}
				boolean isAddSuccessed = addInScreen(widgetView, iteminfo.screen, iteminfo.cellX, iteminfo.cellY,
						iteminfo.spanX, iteminfo.spanY);
				if (isAddSuccessed) {
					WidgetManager.getInstance().addCachedWidgetInfo(lQParseWidgetInfo);
				}
			}
			break;
		}
		case 1010:
			addInScreen(createOnlineFolderView((FolderInfo) iteminfo), iteminfo.screen, iteminfo.cellX,
					iteminfo.cellY, iteminfo.spanX, iteminfo.spanY);
			break;
		case 1020:
			addInScreen(createSpecialFolderView((FolderInfo) iteminfo), iteminfo.screen, iteminfo.cellX,
					iteminfo.cellY, iteminfo.spanX, iteminfo.spanY);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds pages one at a time and recurses until the screen exists: with 3 pages and screen 5 it
	 * adds three pages, then places the widget.
	 */
	private void addWidgetOrCreateScreen(PendingItemInfo iteminfo, WidgetInfo lQParseWidgetInfo,
			WidgetNode widgetView) {
		int pageCount = getPageCount();
		Log.d("Workspace3D",
				"addIteminfoOrCreateScreen pageCount:" + pageCount + " screen:" + iteminfo.screen + " spanx"
						+ iteminfo.spanX + " spanY:" + iteminfo.spanY + " cellxy[" + iteminfo.cellX + " "
						+ iteminfo.cellY + "]");
		if (pageCount > iteminfo.screen) {
			boolean isAddSuccessed = addInScreen(widgetView, iteminfo.screen, iteminfo.cellX, iteminfo.cellY,
					iteminfo.spanX, iteminfo.spanY);
			if (isAddSuccessed) {
				WidgetManager.getInstance().addCachedWidgetInfo(lQParseWidgetInfo);
			}
		} else {
			addNewPage();
			addWidgetOrCreateScreen(iteminfo, lQParseWidgetInfo, widgetView);
		}
	}

	/**
	 * Returns null when the item is not an LqWidget or the manager has no info for its widget id.
	 */
	private WidgetNode createPluginWidgetView(PendingItemInfo iteminfo) {
		WidgetNode nativeView = null;
		WidgetManager manager = WidgetManager.getInstance();
		if (iteminfo instanceof LqWidget) {
			LqWidget widgetInfo = (LqWidget) iteminfo;
			WidgetInfo lQParseWidgetInfo = manager.getWidgetInfo(widgetInfo.widgetId);
			if (lQParseWidgetInfo != null) {
				nativeView = WidgetLoader.createWidgetView(lQParseWidgetInfo);
				nativeView.setItemInfo(iteminfo);
			}
		}
		return nativeView;
	}

	/**
	 * Deletes shortcuts and app widgets from the removed packages, and folder contents that match;
	 * a name may also be a flattened component, which matches that activity's shortcuts.
	 * Views are only collected during the scan and removed afterwards, so the child lists are not
	 * changed while they are being iterated.
	 */
	private void removeItemsForPackages(ArrayList<String> packages) {
		// One set holds both package names and flattened component names, so one contains check
		// per form covers either kind of input.
		HashSet<String> packageNames = new HashSet<>();
		packageNames.addAll(packages);
		ArrayList<Node> removes = new ArrayList<>();
		ArrayList<FolderInfo> folders = new ArrayList<>();
		int pageCount = getPageCount();
		for (int j = 0; j < pageCount; j++) {
			CellLayout3 layout = (CellLayout3) getPage(j);
			int childCount = layout.getChildrenContainer().getChildrenCount();
			for (int i = 0; i < childCount; i++) {
				// Every child of a page is taken to be a LauncherItemView.
				LauncherItemView view = (LauncherItemView) layout.getChildrenContainer().getChildAt(i);
				PendingItemInfo tag = view.getItemInfo();
				if (tag instanceof ShortcutInfo) {
					ShortcutInfo info = (ShortcutInfo) tag;
					ComponentName cn = info.getComponentName();
					// Shortcuts match on package or exact component. Their database row and
					// new-install mark are removed and the view is queued; the installed flag is
					// set false.
					if (cn != null && (packageNames.contains(cn.getPackageName()) || packageNames.contains(cn.flattenToString()))) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), info);
						info.installed = false;
						LauncherConfigPrefs.removeNewInstalled(scene.getActivity(), cn.flattenToString());
						removes.add(view);
					}
				} else if (tag instanceof FolderInfo) {
					FolderInfo info = (FolderInfo) tag;
					folders.add(info);
				} else if (tag instanceof LauncherWidgetInfo) {
					LauncherWidgetInfo info = (LauncherWidgetInfo) tag;
					ComponentName cn = info.providerName;
					// App widgets match by provider package only.
					if (cn != null && packageNames.contains(cn.getPackageName())) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), info);
						removes.add(view);
					}
				}
			}
		}
		ArrayList<PendingItemInfo> folderRemoves = new ArrayList<>();
		// Folder contents are matched after the page scan. ShortcutInfo and AppInfo items are
		// checked by package or component, deleted from the database and removed from the folder
		// info.
		for (FolderInfo info : folders) {
			Iterator<PendingItemInfo> iterator = info.getContents().iterator();
			while (iterator.hasNext()) {
				PendingItemInfo item = iterator.next();
				if (item instanceof ShortcutInfo) {
					ComponentName cn = ((ShortcutInfo) item).getComponentName();
					if (cn != null && (packageNames.contains(cn.getPackageName()) || packageNames.contains(cn.flattenToString()))) {
						folderRemoves.add((ShortcutInfo) item);
					}
					continue;
				}
				if (item instanceof AppInfo) {
					ComponentName cn = ((AppInfo) item).getComponentName();
					if (cn != null && (packageNames.contains(cn.getPackageName()) || packageNames.contains(cn.flattenToString()))) {
						folderRemoves.add((AppInfo) item);
					}
				}
			}
			if (folderRemoves.size() > 0) {
				iterator = folderRemoves.iterator();
				while (iterator.hasNext()) {
					PendingItemInfo remove = iterator.next();
					LauncherModel.deleteItemFromDatabase(scene.getActivity(), remove);
					info.remove(remove);
				}
			}
		}
		removeViews(removes);
	}

	protected void removeViews(ArrayList<Node> removes) {
		// Unregisters drop targets and detaches cells from their layouts; the views are not
		// disposed here.
		for (Node remove : removes) {
			if (remove instanceof DropTarget) {
				dragLayer.removeDropTarget((DropTarget) remove);
			}
			if (remove instanceof CellItem) {
				CellItem removeCellView = (CellItem) remove;
				CellLayout3 cellLayout = getCellLayoutOf(removeCellView);
				if (cellLayout != null) {
					cellLayout.removeCell(removeCellView);
				}
			}
		}
	}

	/**
	 * Hides the bubble on the first DashInstallProgressView whose package matches, and reports whether one was
	 * found.
	 */
	private boolean removeDashIconForPackage(ShortcutInfo info) {
		boolean repeat = false;
		for (int i = 0; i < getPageCount(); i++) {
			CellLayout3 layout = (CellLayout3) getPage(i);

			// The labelled loop scans columns and then rows on each page, and both loops stop at
			// the first package match.
			loopfather: for (int j = 0; j < layout.getCountX(); j++) {
				for (int k = 0; k < layout.getCountY(); k++) {
					CellItem view = layout.getCellAt(j, k);

					if (view instanceof DashInstallProgressView) {
						DashInstallProgressView icon = (DashInstallProgressView) view;
						// 判断是否存在包名相同的图标，如果存在，则取消气泡
						ShortcutInfo dashInfo = (ShortcutInfo) icon.getItemInfo();
						String name = getPackageNameOf(dashInfo);
						// An info without a component is never matched, so every cell is skipped.
						if (info == null || info.intent == null
								|| info.intent.getComponent() == null) {
							continue;
						}
						String packageName = info.intent.getComponent().getPackageName();
						if (name.equals(packageName)) {
							icon.hideBadge();
							repeat = true;
						}
					}
					if (repeat) {
						break loopfather;
					}
				}
			}
			if (repeat) {
				break;
			}
		}
		return repeat;
	}

	/**
	 * Returns "" when the intent or component is missing, so callers can compare without null
	 * checks.
	 */
	private String getPackageNameOf(ShortcutInfo info) {
		String result = "";
		if (info != null && info.intent != null
				&& info.intent.getComponent() != null) {
			result = info.intent.getComponent().getPackageName();
		}
		return result;
	}

	/**
	 * When the package already has a DashInstallProgressView, only its bubble is hidden and no shortcut is added.
	 * This launcher's own package, or a mustCreate item, goes to the first free cell.
	 */
	public void addApplicationShortcut(ShortcutInfo info, long container, int screen, int[] cellXY, int[] touchXY,
			boolean workspaceLocked, int cellX, int cellY, Runnable callback) {
		// 安装新程序时，若dashbox中已有该apk的图标，则取消其气泡
		if (!removeDashIconForPackage(info)) {

			String packageName = getPackageNameOf(info);
			String selfPackage = scene.getActivity().getPackageName();
			boolean mustCreate = info.mustCreate;

			// Items of the launcher's own package, or marked mustCreate, bypass the placement
			// below and go to the first free cell from the current page on.
			if (selfPackage.equals(packageName) || mustCreate) {
				addShortcutToFreeCell(info, mustCreate);
				return;
			}

			CellItem view = createItemView(info);

			if (cellXY == null) {
				cellXY = new int[2];
			}

			// Screen -1 means the current page.
			if (screen == -1) {
				screen = currentPage;
			}

			CellLayout3 layout = (CellLayout3) getPage(screen);

			boolean foundCellSpan;
			// An explicit cell is taken as found without checking; addInScreen then replaces any
			// view starting at that cell. The folder helpers get distance 0 and act only when
			// their hover flags are set.
			if (cellX >= 0 && cellY >= 0) {
				cellXY[0] = cellX;
				cellXY[1] = cellY;
				foundCellSpan = true;
				if (createUserFolderIfNecessary(view, container, layout, cellXY,
						0.0F, true, null, null)) {
					return;
				}
				DragSession dragObject = new DragSession();
				dragObject.dragInfo = info;
				if (addToExistingFolderIfNecessary(view, layout, cellXY, 0.0F,
						dragObject, true)) {
					return;
				}
			} else if (touchXY != null) {
				// every item's span is 1*1
				int[] result = layout.findNearestVacantArea(touchXY[0], touchXY[1], 1, 1,
						cellXY);
				foundCellSpan = result != null;
			} else {
				foundCellSpan = layout.findCellForSpan(cellXY, 1, 1);
			}
			// Out of space still runs the callback, so callers are notified whether or not a view
			// was added.
			if (!foundCellSpan) {
				LauncherUtils.showToastMessageWithDuration(R.string.out_of_space, 0);
				if (callback != null) {
					callback.run();
				}
				return;
			}
			addInScreen(view, screen, cellXY[0], cellXY[1], 1, 1);
			if (callback != null) {
				callback.run();
			}
		}
	}

	/**
	 * Scans pages from the current one to the saved count for a free 1x1 cell. If none is found,
	 * one page is added and its first free cell used. mustCreate items are marked newly installed
	 * unless their intent URI contains the fixed marker string.
	 */
	private void addShortcutToFreeCell(ShortcutInfo info, boolean mustCreate) {

		boolean found = false;

		CellItem view = createItemView(info);

		boolean isStore = false;
		if (info.intent != null
				&& info.intent.toUri(0).contains("com.lqlauncher.LocalTheme")) {
			isStore = true;
		}

		if (mustCreate && !isStore) {
			((AppIconView) view).markAsNewlyInstalled();
		}

		int[] cellXY = new int[2];

		int screen = currentPage;

		// 先从当前屏开始向后查找空位
		for (int i = currentPage; i < pageCount; ++i) {
			screen = i;

			CellLayout3 cellLayout = (CellLayout3) getPage(screen);

			found = cellLayout.findCellForSpan(cellXY, 1, 1);
			if (found)
				break;
		}

		if (!found) {

			addNewPage();

			// addNewPage updates the pageCount field through setPageCount, so pageCount - 1 is the
			// new page.
			screen = pageCount - 1;

			CellLayout3 cellLayout = (CellLayout3) getPage(screen);

			found = cellLayout.findCellForSpan(cellXY, 1, 1);
		}

		if (found) {
			addInScreen(view, screen, cellXY[0], cellXY[1], 1, 1);
		}
	}

	/**
	 * Unlike addEmptyPage, this also persists the page count and calls onPagesChanged.
	 */
	private void addNewPage() {
		CellLayout3 page = createCellLayout();
		page.setOnGestureListener(gestureListener);
		addPage(page);

		int pageCount = getPageCount();
		setPageCount(pageCount);
		onPagesChanged();
	}

	public void addAppWidget(int screen, int cellX, int cellY, LauncherWidgetInfo launcherInfo,
			Runnable callback) {
		addAppWidgetView(launcherInfo, screen, cellX, cellY, launcherInfo.spanX, launcherInfo.spanY);

		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * The widget node is sized from its span. When addInScreen fails, null is passed to the host
	 * view instead of the node.
	 */
	protected void addAppWidgetView(LauncherWidgetInfo info, int screen, int cellX, int cellY, int spanX,
			int spanY) {

		AppWidgetTouchNode widget = new AppWidgetTouchNode(info);
		widget.setWidth(GridUtils.getSpanWidth(spanX));
		widget.setHeight(GridUtils.getSpanHeight(spanY));

		setUserObject(null);

		if (!addInScreen(widget, screen, cellX, cellY, spanX, spanY))
			widget = null;

		((LauncherAppWidgetHostView) info.getWidgetHostView()).setWidgetView(widget);
	}

	/**
	 * Only the result code -1 counts. A screen of -1 becomes the current page before the callback
	 * runs, and the callback must not be null then.
	 */
	public boolean completeAddAppWidget(AppWidgetProviderInfo pendingWidgetInfo, PendingItemInfo pendingAddInfo,
			int resultCode, int appWidgetId, Runnable callback) {
		boolean completeSuccess = false;
		// -1 为 Activity.RESULT_OK
		if (resultCode == -1) {
			if (pendingAddInfo.screen == -1) {
				pendingAddInfo.screen = currentPage;
			}
			callback.run();
			completeSuccess = true;
		}

		return completeSuccess;
	}

	/**
	 * Places a plugin widget at its given cell, near its drop point, or in the first free area.
	 * The widget is registered as added only once a place is found.
	 */
	public boolean addPendingWidget(PendingItemInfo pendingAddInfo, int appWidgetId) {
		// Screen -1 means the current page.
		if (pendingAddInfo.screen == -1) {
			pendingAddInfo.screen = currentPage;
		}

		int[] cellXY = new int[2];
		int[] touchXY = pendingAddInfo.dropPos;

		WidgetManager lqAppWidgetManager = WidgetManager.getInstance();
		WidgetInfo lQParseWidgetInfo = lqAppWidgetManager.getWidgetInfo(appWidgetId);
		// A widget already in the cache is refused with a toast before any view is created.
		if (WidgetManager.getInstance().getCachedWidgetInfo(lQParseWidgetInfo.id) != null) {
			LauncherUtils.showToastMessageWithDuration(R.string.lf_widget_is_added, 0);
			return false;
		}

		WidgetNode lqWidgetView = WidgetLoader.createWidgetView(lQParseWidgetInfo);

		LqWidget lQWidgetInfo = (LqWidget) lqWidgetView.getItemInfo();

		int[] spanXY = new int[2];
		spanXY[0] = lQParseWidgetInfo.spanX;
		spanXY[1] = lQParseWidgetInfo.spanY;

		int[] finalSpan = new int[2];

		CellLayout3 layout = (CellLayout3) getPage(pendingAddInfo.screen);
		boolean foundCellSpan;
		// An explicit cell also takes the pending item's spans; a drop point searches near it on
		// the current page and may shrink the span; otherwise the first free area is used.
		if (pendingAddInfo.cellX >= 0 && pendingAddInfo.cellY >= 0) {
			cellXY[0] = pendingAddInfo.cellX;
			cellXY[1] = pendingAddInfo.cellY;
			spanXY[0] = pendingAddInfo.spanX;
			spanXY[1] = pendingAddInfo.spanY;
			foundCellSpan = true;
		} else if (touchXY != null) {
			int[] result = findNearestVacantArea(currentPage, touchXY[0],
					touchXY[1], spanXY[0], spanXY[1], spanXY[0], spanXY[1],
					cellXY, finalSpan);
			spanXY[0] = finalSpan[0];
			spanXY[1] = finalSpan[1];
			if (result != null && result[0] != -1 && result[1] != -1) {
				foundCellSpan = true;
			} else {
				foundCellSpan = false;
			}
		} else {
			foundCellSpan = layout.findCellForSpan(cellXY, spanXY[0], spanXY[1]);
		}

		if (!foundCellSpan) {
			LauncherUtils.showToastMessageWithDuration(R.string.out_of_space, 0);
			return false;
		}

		// The widget is cached and its item info synced only after a place is found, so a full
		// page leaves no cache entry.
		WidgetManager.getInstance().addCachedWidgetInfo(lQParseWidgetInfo);
		pendingAddInfo.cellX = cellXY[0];
		pendingAddInfo.cellY = cellXY[1];
		pendingAddInfo.spanX = spanXY[0];
		pendingAddInfo.spanY = spanXY[1];

		lQWidgetInfo.cellX = cellXY[0];
		lQWidgetInfo.cellY = cellXY[1];
		lQWidgetInfo.spanX = spanXY[0];
		lQWidgetInfo.spanY = spanXY[1];
		lQWidgetInfo.screen = pendingAddInfo.screen;

		lqWidgetView.setWidth(GridUtils.getSpanWidth(lQWidgetInfo.spanX));
		lqWidgetView.setHeight(GridUtils.getSpanHeight(lQWidgetInfo.spanY));

		lqWidgetView.setItemInfo(lQWidgetInfo);
		addInScreen(lqWidgetView, pendingAddInfo.screen,
				pendingAddInfo.cellX, pendingAddInfo.cellY,
				pendingAddInfo.spanX, pendingAddInfo.spanY);

		LauncherSdk.reportWidgetAction(UIAndroidHelper.getActivityContext(), appWidgetId, 1);

		return true;
	}

	/**
	 * Thin delegate so callers can search a page by index.
	 */
	public int[] findNearestVacantArea(int screen, int touchX, int touchY, int minSpanX,
			int minSpanY, int spanX, int spanY, int[] cellXY, int[] finalSpan) {
		CellLayout3 cellLayout = (CellLayout3) getPage(screen);
		return cellLayout.findNearestVacantArea(touchX, touchY, minSpanX, minSpanY, spanX, spanY,
				cellXY, finalSpan);
	}

	/**
	 * The page comes from the item's screen; the cell is removed before the Android widget view is
	 * torn down.
	 */
	public void removeWidget(AppWidgetTouchNode node, LauncherWidgetInfo item) {
		int screen = item.screen;

		CellLayout3 cellLayout = (CellLayout3) getPage(screen);
		cellLayout.removeCell(node);

		removeWidgetView(node, (PendingItemInfo) item);
	}

	/**
	 * Animates the drag view into the position of the given child within its
	 * cell layout.
	 *
	 * @param dragView
	 *            The view that is being dragged.
	 * @param child
	 *            The child of the cell layout.
	 * @param onFinishAnimationRunnable
	 *            Optional runnable to run when animation is finished.
	 */
	public void animateViewIntoPosition(Node dragView, CellItem child, Runnable onFinishAnimationRunnable) {
		animateViewIntoPosition(dragView, child, -1.0F, onFinishAnimationRunnable, null);
	}

	/**
	 * Moves the drag view onto the child's cell in world space. A duration of -1 means 0.4 s. A
	 * detached child uses its own world position. The child is hidden until the animation ends,
	 * then shown at full opacity before the caller's runnable runs.
	 */
	public void animateViewIntoPosition(Node dragView, final CellItem child, float duration,
			final Runnable onFinishAnimationRunnable, Node anchorView) {

		if (duration == -1.0F) {
			duration = 0.4f;
		}

		float[] to = new float[2];

		CellLayout3 cellLayout = getCellLayoutOf(child);
		if (cellLayout == null) {
			getDragViewPosition(child, to);
		} else {
			int[] toInt = new int[2];
			cellLayout.cellToPoint(child.cellX, child.cellY, toInt);
			to[0] = toInt[0];
			to[1] = toInt[1];
			to = mapCellToWorld(cellLayout, to);
		}

		child.setVisible(false);

		final Runnable onCompleteRunnable = new Runnable() {
			@Override
			public void run() {
				child.setVisible(true);
				child.setOpacity(1.0F);
				if (onFinishAnimationRunnable != null) {
					onFinishAnimationRunnable.run();
				}
			}
		};

		animateView(dragView, to[0], to[1], 1.0F, 1.0F, 1.0F, onCompleteRunnable,
				0, duration, anchorView);
	}

	/**
	 * Converts with the workspace scale set to 1, then restores it, so a zoomed workspace does not
	 * change the target point.
	 */
	protected float[] mapCellToWorld(CellLayout3 cellLayout, float[] cellPosition) {
		float scaleX = getScaleX();
		float scaleY = getScaleY();

		setScale(1.0F, 1.0F);
		cellLayout.convertToWorldSpace(cellPosition);
		setScale(scaleX, scaleY);
		return cellPosition;
	}

	public void animateView(Node view, float toX, float toY, float finalAlpha,
			float finalScaleX, float finalScaleY, Runnable onCompleteRunnable,
			int animationEndStyle, float duration, Node anchorView) {
		animateView(view, toX, toY, finalAlpha, finalScaleX, finalScaleY, duration,
				null, null, onCompleteRunnable, animationEndStyle, anchorView);
	}

	/**
	 * Runs fade, scale and move in parallel for the same duration under an easing wrapper. QuadOut
	 * is used only when either interpolator argument is null, and the completion runnable runs
	 * when the action stops.
	 */
	public void animateView(Node dragView, float toX, float toY, float finalAlpha,
			float finalScaleX, float finalScaleY, float duration,
			Interpolator motionInterpolator, Interpolator alphaInterpolator,
			final Runnable onCompleteRunnable, int animationEndStyle, Node anchorView) {
		Interpolator interpolator = null;

		if (alphaInterpolator == null || motionInterpolator == null) {
			interpolator = defaultInterpolator;
		}

		FadeTo alphaAction = FadeTo.create(duration, finalAlpha);
		ScaleTo scaleToAction = ScaleTo.scaleTo(duration, finalScaleX, finalScaleY);
		MoveTo moveToAction = MoveTo.create4(duration, toX, toY);
		Spawn parallelAction = Spawn.spawn(alphaAction,
				scaleToAction, moveToAction);
		Action action = EaseInterpolator.create(parallelAction, interpolator);
		action.addListener(new Action.NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
			}
		});
		dragView.runAction(action);
	}

	/**
	 * The old indexes of all kept items (state not 3) are sent to the Android widget controller on
	 * its UI thread; the engine pages are then rebuilt at once by applyPageOrder.
	 */
	public void reorderPages(List<PreviewItem> preViewItemArray) {
		final ArrayList<Integer> oldIndexs = new ArrayList<Integer>();
		for (PreviewItem item : preViewItemArray) {
			if (item.getState() != 3) {
				oldIndexs.add(Integer.valueOf(item.getLayer()));
			}
		}
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
			@Override
			public void run() {
				Launcher launcher = (Launcher) scene.getActivity();
				launcher.getWidgetController().reorderScreens(oldIndexs);
			}
		});
		applyPageOrder(preViewItemArray);
	}

	/**
	 * Rebuilds pages in preview order. State 3 items are skipped, so their pages are deleted.
	 * Items with an old index past the old pages get a new empty page. Moved pages get their
	 * items' screen rewritten and saved. States 2 and 5 can select a page, and states 4 and 5 set
	 * the default page. Dropped pages lose their items, widget ids and folder contents.
	 */
	private void applyPageOrder(List<PreviewItem> preViewItemArray) {
		int oldPageCount = getPageCount();
		int oldSelectPage = currentPage;

		ArrayList<Node> pages = removeAllPages();

		ArrayList<Node> addedPages = new ArrayList<Node>();
		int selectedPage = -1;
		boolean checkHomePage = false;

		for (PreviewItem item : preViewItemArray) {
			int oldScreen = item.getLayer();
			int newScreen = item.getIndex();
			if (item.getState() == 3) {
				item.setLayer(newScreen);
				continue;
			}
			// Example: with 4 old pages, an item with layer 4 adds an empty page instead of
			// reusing one.
			if (oldScreen > pages.size() - 1) {
				addEmptyPage();
				item.setLayer(newScreen);
				continue;
			}
			Node page = pages.get(oldScreen);
			if (oldScreen != newScreen) {
				if (page instanceof CellLayout3) {
					CellLayout3 cellLayout = (CellLayout3) page;
					// 信息之间保存成正确的新的屏幕号
					for (int j = 0; j < cellLayout.getChildrenContainer().getChildrenCount(); ++j) {
						LauncherItemView hsItemView = (LauncherItemView) cellLayout.getChildrenContainer().getChildAt(j);
						PendingItemInfo itemInfo = hsItemView.getItemInfo();
						itemInfo.screen = newScreen;
						Context context = scene.getActivity();
						LauncherModel.addOrMoveItemInDatabase(context, itemInfo,
								itemInfo.container, itemInfo.screen,
								itemInfo.cellX, itemInfo.cellY);
					}
				}
				item.setLayer(newScreen);
			}
			if (item.getState() == 2) {
				if (newScreen != currentPage) {
					selectedPage = newScreen;
				}
			} else if (item.getState() == 5) {
				if (newScreen != currentPage) {
					selectedPage = newScreen;
				}
				checkHomePage = true;
				if (item.getIndex() != defaultPage) {
					setDefaultPage(newScreen);
				}
			} else if (item.getState() == 4) {
				checkHomePage = true;
				if (item.getIndex() != defaultPage) {
					setDefaultPage(newScreen);
				}
			}
			addPage(page);
			addedPages.add(page);
		}
		// What is left in pages was not re-added and is being deleted.
		pages.removeAll(addedPages);
		for (Node removedPage : pages) {
			if (removedPage instanceof CellLayout3) {
				CellLayout3 cellLayout = (CellLayout3) removedPage;
				for (int j = 0; j < cellLayout.getChildrenContainer().getChildrenCount(); j++) {

					LauncherItemView hsItemView = (LauncherItemView) cellLayout.getChildrenContainer().getChildAt(j);
					PendingItemInfo itemInfo = hsItemView.getItemInfo();

					// Removing the plugin widget from the cache lets it be added again later.
					if (itemInfo instanceof LqWidget) {
						LqWidget lqWidgetInfo = (LqWidget) itemInfo;
						WidgetManager.getInstance().removeCachedWidgetInfo(lqWidgetInfo.widgetId);
					}
					Context context = scene.getActivity();
					LauncherModel.deleteItemFromDatabase(context, itemInfo);
					if (itemInfo instanceof LauncherWidgetInfo) {
						final LauncherWidgetInfo launcherAppWidgetInfo = (LauncherWidgetInfo) itemInfo;
						Launcher launcher = (Launcher) scene.getActivity();
						if (launcher != null) {
							final LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
							if (appWidgetHost != null) {
								// App widget ids are released on a background thread, outside the
								// UI threads.
								new Thread("deleteAppWidgetId") {
									@Override
									public void run() {
										appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
									}
								}.start();
							}
						}
					} else if (itemInfo instanceof FolderInfo) {
						FolderInfo info = (FolderInfo) itemInfo;
						for (PendingItemInfo s : info.getContents()) {
							LauncherModel.deleteItemFromDatabase(scene.getActivity(), s);
						}
						info.unbind();
					}
				}
				cellLayout.removeAllChildren();
				cellLayout.dispose();
			}
		}
		// The count is persisted once at the end, because addEmptyPage does not persist it.
		int newPageCount = getPageCount();
		if (newPageCount != oldPageCount) {
			setPageCount(newPageCount);
		}
		// With no selected page, the old page is kept if it still exists, otherwise page 0.
		// Without a page marked as home the default page becomes 0.
		if (selectedPage == -1) {
			if (oldSelectPage > newPageCount - 1) {
				moveToPage(0, false, 0.0F);
			} else {
				moveToPage(oldSelectPage, false, 0.0F);
			}
		} else {
			moveToPage(selectedPage, false, 0.0F);
		}
		if (!checkHomePage) {
			setDefaultPage(0);
		}
		onPagesChanged();
	}

	/**
	 * Adds a page without saving the count or calling onPagesChanged; applyPageOrder does both
	 * afterwards.
	 */
	private void addEmptyPage() {
		CellLayout3 layout = createCellLayout();
		layout.setOnGestureListener(gestureListener);
		addPage(layout);
	}

	/**
	 * 查询widget是否可以resize
	 */
	private boolean isWidgetResizable(Context context) {
		return context.getResources().getBoolean(R.bool.widget_resizable);
	}

	public boolean handleItemDelete(LauncherItemView child) {
		return false;
	}

	/**
	 * Long press and tap act only when allowed and when no transition, scroll or animation is
	 * running. A long press on an empty cell, or off a cell layout, runs the launcher's
	 * blank-press handling, cancels other touch focus and vibrates for 15 ms. A long press on an
	 * item starts a drag unless one is running. A tap opens an item, and an empty spot calls
	 * onPageLeftRequestedOrStart.
	 */
	protected GestureHandler createGestureListener() {
		return new GestureHandler() {
			@Override
			public boolean onLongPress(TouchEvent event, float x, float y) {
				if (isLongPressAllowed() && transition.isFinished() && !isScrolling() && !isAnimating()) {

					InputView v = getView();
					Object userObject = v.getUserObject();

					if (v instanceof CellLayout3 && userObject != null
							&& userObject instanceof CellInfo) {
						CellInfo longClickCellInfo = (CellInfo) userObject;
						if (longClickCellInfo.cell == null) {
							Launcher launcher = (Launcher) scene.getActivity();
							launcher.onWorkspaceLongPressed(x, y);
							onBlankLongPress();
							Workspace2.this.cancelOtherTouchFocus(this);
							Gdx.input.vibrate(15);
						} else if (!dragLayer.isDragging()) {
							startDrag(longClickCellInfo);
						}
					} else {
						Launcher launcher = (Launcher) scene.getActivity();
						launcher.onWorkspaceLongPressed(x, y);
						onBlankLongPress();
						Workspace2.this.cancelOtherTouchFocus(this);
						Gdx.input.vibrate(15);
					}
				}
				return true;
			}

			@Override
			public void onTap(TouchEvent event, float x, float y, int count, int button) {
				if (isTapAllowed() && transition.isFinished() && !isScrolling() && !isAnimating()) {

					InputView v = getView();

					if (!(v instanceof CellLayout3)) {
						// A tap on a cell's view is mapped to its grandparent layout, whose user
						// object holds the CellInfo.
						v = (InputView) v.getParentNode().getParentNode();
					}

					Object userObject = v.getUserObject();

					if (userObject != null
							&& userObject instanceof CellInfo) {
						CellInfo clickCellInfo = (CellInfo) userObject;
						CellItem child = clickCellInfo.cell;
						if (child != null) {
							if (child instanceof LauncherItemView) {
								scene.getWorkspaceView().addNodeToScreen((LauncherItemView) child);
							}
						} else {
							onPageLeftRequestedOrStart();
						}
					} else {
						onPageLeftRequestedOrStart();
					}
				}
			}
		};
	}

	/**
	 * On a size change, subclasses resize through onSizeChanged, then every child of each page
	 * shifts by half the height change. Going from 1920 to 1800 gives a delta of 120, so each y
	 * drops by 60; growing raises it by the same half.
	 */
	public void onScreenSizeChanged(int trueWidth, int trueHeight) {
		if (trueWidth != trueScreenWidth || screenHeight != trueHeight) {
			float detal = screenHeight - trueHeight;
			onSizeChanged(trueWidth, trueHeight, detal);

			ArrayList<Node> arrayList = getChildren();
			if (arrayList != null && arrayList.size() > 0) {
				for (Node uiNode : arrayList) {
					if (uiNode instanceof PageChildVisitor) {
						PageChildVisitor container = (PageChildVisitor) uiNode;
						ArrayList<Node> nodeList = container.getChildren();

						if (nodeList != null && nodeList.size() > 0) {
							for (Node node : nodeList) {
								if (node instanceof ExpandableCellLayout) {
									ExpandableCellLayout cellLayout = (ExpandableCellLayout) node;

									ArrayList<Node> arrayList2 = cellLayout.getChildren();
									if (arrayList2 != null && arrayList2.size() > 0) {
										for (Node uiNode2 : arrayList2) {
											if (screenHeight > trueHeight) {
												uiNode2.setY(uiNode2.getY() - Math.abs(detal / 2.0F));
											} else {
												uiNode2.setY(uiNode2.getY() + Math.abs(detal / 2.0F));
											}
										}
									}
								}
							}
						}
					}
				}
			}
			trueScreenWidth = trueWidth;
			screenHeight = trueHeight;
		}
	}

	/**
	 * Called from the constructor before the subclass's own fields are initialized.
	 */
	protected abstract int computeLayoutId();

	public abstract FolderIcon createFolderView(FolderInfo info);

	public abstract CellItem createItemView(ShortcutInfo info);

	protected abstract void onSizeChanged(int trueWidth, int trueHeight, float movedHeight);

	public abstract FolderIcon createOnlineFolderView(FolderInfo info);

	public abstract FolderIcon createSpecialFolderView(FolderInfo info);

	/**
	 * Must set cellSpec, since the constructor builds pages with createCellLayout right after it.
	 */
	protected abstract void initWorkspace();

	protected abstract int computeEffectsPosition();

	protected abstract void onPageLeftRequestedOrStart();

	protected abstract void onBlankLongPress();

	public abstract void hideFolderPreview();

	public abstract void removeTransientViews();

	/**
	 * Re-orders the items of the current drop layout once the drag has stayed
	 * over an occupied cell long enough.
	 */
	class PendingDropAlarm implements AlarmTask.AlarmListener {
		float[] dragCenter;
		int minSpanX;
		int minSpanY;
		int spanX;
		int spanY;
		CellItem childView;
		Node dragView;

		public PendingDropAlarm(float[] dragViewCenter, int minSpanX,
				int minSpanY, int spanX, int spanY,
				Node dragView, CellItem child) {
			dragCenter = dragViewCenter;
			this.minSpanX = minSpanX;
			this.minSpanY = minSpanY;
			this.spanX = spanX;
			this.spanY = spanY;
			childView = child;
			this.dragView = dragView;
		}

		@Override
		public void onAlarm(AlarmTask alarm) {
			int[] resultSpan = new int[2];
			targetCell = findNearestArea((int) dragPosition[0],
					(int) dragPosition[1], spanX, spanY, currentLayout, targetCell);
			lastTargetX = targetCell[0];
			lastTargetY = targetCell[1];

			if (currentLayout != null) {
				targetCell = currentLayout.performReorder(
						(int) dragPosition[0], (int) dragPosition[1], minSpanX, minSpanY, spanX, spanY,
						childView, targetCell, resultSpan, 0);
				if (targetCell[0] >= 0 && targetCell[1] >= 0) {
					setDragMode(3);
				} else {
					currentLayout.revertTempState();
				}
				currentLayout.visualizeDropLocation(childView, dragOutline,
						targetCell[0], targetCell[1], resultSpan[0], resultSpan[1]);
			}
		}
	}
}
