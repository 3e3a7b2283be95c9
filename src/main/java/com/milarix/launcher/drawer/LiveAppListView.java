/*
 * Shows the drawer as horizontal pages of cell grids, app pages first and widget-preview pages
 * after them, and handles taps, edit drags, folders, hiding and search on them. allItems keeps
 * apps, folders and EmptyItemInfo page-gap placeholders in stored order; items, the display list,
 * is rebuilt from it through getVisibleItem and bound page by page into pooled CellLayout3 pages.
 * Order changes touch both lists and are saved as an order string through
 * LauncherConfigPrefs.setSortSelf. An edit drag passes through startEditDrag, onDragEnter,
 * onDragOver with a delayed reorder alarm, onDragExit, acceptDrop, onDrop and finally
 * onDropCompleted.
 */
package com.milarix.launcher.drawer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Interpolator;

import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.PendingAddLiveWidgetInfo;
import com.android.launcher.sdk10.PendingAddShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.LiveMainScene;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.interpolator.BounceOut;
import com.milarix.uiengine.interpolator.QuadOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lf.launcher.R;

/**
 * Builds on the inherited DrawerPagedView, which supplies pages, items, widgets, appIconNodes, the
 * grid specs and the page pools used here. The view is its own drag source, drag scroller and drop
 * target; isDropEnabled and acceptDrop let drops in only while editMode is set.
 */
public class LiveAppListView extends com.milarix.launcherframework.views.drawer.DrawerPagedView implements ConfigCenterDrawerListener,
        DrawerAppOrder.DrawerRefreshListener,
        com.milarix.launcherframework.views.drawer.DrawerView.TabSwitchListener,
        com.milarix.uiengine.widgets.draglayer.DragListener, com.milarix.uiengine.widgets.draglayer.DragScroller,
        com.milarix.uiengine.widgets.draglayer.DropTarget, com.milarix.uiengine.widgets.textlabels.TextField.TextFieldListener {

    /**
     * Gap between the half drawer and the app bar above it.
     */
    private static final float gapDp = 10 * com.badlogic.gdx.Gdx.graphics.getDensity();

    /**
     * Folders kept apart from the app list; setItems inserts them at the front of the list it
     * receives, so they lead allItems at that point.
     */
    private ArrayList<com.android.launcher.sdk10.FolderInfo> drawerFolders;

    /**
     * Told through onEditEnd when back is pressed in edit mode; it must be set through
     * setDataListener before onBackInEditMode can run in edit mode.
     */
    private DrawerActionListener dataListener;

    /**
     * Told through onHideEnd when back is pressed in hide mode; it must be set through
     * setStateListener before onBackInHideMode can run in hide mode.
     */
    private SearchListener stateListener;

    /**
     * Lower-cased last search text. It stays null until search runs, and icon setup tests
     * "".equals on it, so before the first search an icon's animations are stopped just when
     * hideMode is off.
     */
    private String searchKeyword;

    /**
     * Called by handleOutsideTap when a tap lands outside the config center during a hide
     * operation; it has to be set through setSortAppsClickListener before that can happen.
     */
    private SortAppsClickListener sortAppsClickListener;

    /**
     * Receives the new tag each time setCurrentTabTag runs; it may stay null.
     */
    private com.milarix.configcenter.TabListener configListener;

    /** Backboard region drawn behind the drawer pages. */
    private com.badlogic.gdx.graphics.g2d.TextureRegion panelRegion;

    /** Layout currently under the dragged item. */
    private DrawerCellLayout activeLayout;

    /** Layout the current drop is going to. */
    private DrawerCellLayout dragStartLayout;

    /** Whether the page was switched during the drag. */
    private boolean pageSwitchPending;

    /**
     * Set by onDragExit when the drag left in drag mode 2 (create folder); createFolderIfNeeded
     * requires it and clears it, so a drop builds a folder only after the folder focus had been
     * shown.
     */
    private boolean shortcutPending = false;

    /**
     * Same handshake for drag mode 3 (add to folder): set by onDragExit, read and cleared by
     * addToExistingFolder.
     */
    private boolean folderPending = false;

    /**
     * Cell info of the icon being dragged out of this view. Set in startEditDrag, replaced with
     * the new page's cell info by the cross-page moves, and cleared at the end of onDropCompleted.
     */
    private com.milarix.uiengine.widgets.celllayout.CellInfo dragInfo;

    /**
     * Cell info made for a drag that started outside this view; built once in onDragEnter with
     * screen -1 and set back to null at the end of onDrop.
     */
    private com.milarix.uiengine.widgets.celllayout.CellInfo pendingDragInfo;

    /**
     * Copy of the foreign drag's item info; onDragOver reads its spans in preference to the drag
     * session's info.
     */
    private PendingItemInfo pendingItemInfo;

    /** Cell taken out of a full layout to make room for a pending drag. */
    private com.milarix.uiengine.widgets.celllayout.CellItem pendingCellItem;

    /**
     * Outline image of the dragged node, passed to visualizeDropLocation as the drop preview;
     * disposed and nulled in onDropCompleted and onDragEnd.
     */
    private com.badlogic.gdx.graphics.Pixmap dragBitmap;

    /** Folder the dragged item hovers over. */
    private com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon hoverFolder;

    /** Focus effect shown over the target of a new folder. */
    private com.milarix.launcherframework.views.folder.FolderAnimation folderFocusView;

    /**
     * Screen holding the app bar and the drawer model; read by the half-drawer switches,
     * onDropCompleted and createDynamicIcon.
     */
    protected LiveDrawerScreen drawerScreen;

    private final String effectConfigFile = "new_app_effect.plist";

    /**
     * edit mode
     */
    public boolean editMode = false;
    /**
     * Set when a drag ends with a successful drop in edit mode; exitEditMode then moves hidden
     * apps to the end of allItems, shows the saved-order toast and clears it.
     */
    public boolean selfOrderDirty = false;

    /**
     * hide drawer mode
     */
    public boolean hideMode = false;

    /**
     * edit text mode
     */
    public boolean filterActive = false;

    /**
     * True while the drawer is shrunk by enterHalfDrawer: icons scale to 0.8, app and widget pages
     * come from the half-size pools, and a tap adds the item to the workspace instead of opening
     * it.
     */
    private boolean halfDrawer = false;

    /**
     * True from enterHideOperating until an exit or cancel call; it blocks long presses and drags
     * and routes icon taps to the selection handlers.
     */
    protected boolean hideOperating = false;

    /**
     * Page currently drawn as drag-overlapped; setFocusedLayout moves the flag from the old page
     * to the new one.
     */
    protected DrawerCellLayout focusedLayout = null;

    /**
     * Page that scrollLeft or scrollRight is moving to; handleCrossScreenDrag reads it while the
     * pager is still scrolling, and it goes back to -1 when moveToPage refuses the move.
     */
    private int pendingPage = -1;

    /** 0: none, 1: reorder, 2: create folder, 3: add to folder. */
    private int dragMode = 0;

    /**
     * Last cell passed to updateTargetCell; a change of either coordinate resets the drag mode to
     * 0.
     */
    private int lastTargetX = -1;

    private int lastTargetY = -1;

    /**
     * Cell the last reorder alarm worked on; onDragOver schedules a new alarm only when the target
     * differs from it, and cleanupReorder sets both coordinates back to -1.
     */
    private int lastReorderX = -1;

    private int lastReorderY = -1;

    /** The image outline. */
    private final com.milarix.uiengine.graphics.OutlineRenderer outlinePainter = new com.milarix.uiengine.graphics.OutlineRenderer();

    /**
     * Reused buffer for the drag view position: getDragViewCenter writes world coordinates and
     * mapToLayout then turns them into page coordinates in place.
     */
    private float[] dragCenter = new float[2];

    /**
     * Target cell of the current drag, overwritten by findNearestArea, the alarm listener and the
     * drop searches; onDrop reads what the last drag-over left in it.
     */
    private int[] targetCell = new int[2];

    /**
     * Delays a reorder until the drag has rested on one cell; cleanupReorder(true) cancels it.
     */
    private final com.milarix.launcherframework.utils.AlarmTask dragAlarm = new com.milarix.launcherframework.utils.AlarmTask();

    /**
     * Easing for the drop animations run by animateView.
     */
    private QuadOut interpolator2 = new QuadOut();

    /**
     * Easing for the icon pop-in of playSortAnimation.
     */
    private BounceOut bounceInterpolator = new BounceOut();

    /**
     * Overwritten in the constructor from the saved drawer tab type; the hide and show selection
     * paths act only when it is 2.
     */
    private int tabMode = 2;

    /**
     * Overwritten in the constructor from the saved order type. 300 is the mode onSortDefault
     * applies and the one in which the full drawer shows EmptyItemInfo gaps; onSortByName uses 301
     * and 304, onSortByInstallTime 302 and onSortByRecentUse 303.
     */
    private int sortMode = 300;

    /**
     * 200 is the idle value the exit and cancel paths restore; onHideAppsStart sets 202 and
     * onShowAppsStart 203.
     */
    private int operateMode = 200;

    /**
     * Checked by handlePendingSort and cancelHideOperating; a tap or back press that finds it set
     * clears it, and a tap also hides the config center's detail panel.
     */
    private boolean pendingSort = false;

    /**
     * Full-drawer height, fixed offset and position, captured in the constructor; exitHalfDrawer
     * restores them and onSizeChanged shifts normalY.
     */
    private float normalHeight = -1;

    private float normalOffset = -1;

    private float normalX = -1;

    private float normalY = -1;

    /** The full drawer's grid while the half drawer's stands in appGridSpec. */
    private com.milarix.launcherframework.utils.GridUtils.GridAttributes normalGridSpec;

    /**
     * Cell size for half-drawer app pages; the width matches the full grid, the height comes from
     * GridUtils.
     */
    private int cellWidth2 = -1;

    private int cellHeight2 = -1;

    /**
     * Cell size for half-drawer widget pages, built the same way.
     */
    private int widgetCellWidth2 = -1;

    private int widgetCellHeight2 = -1;

    /**
     * Backboard sprites are named this prefix plus the page index, so showPageBackboards adds one
     * per page and hidePageBackboards finds them again.
     */
    private String backboardPrefix = "backboard_prefix_";

    /**
     * Empty page appended while dragging in order mode 300; removeTempPage drops it unless cells
     * were dropped onto it.
     */
    private com.milarix.uiengine.widgets.celllayout.CellLayout3 tempPage = null;

    /**
     * 1 while the temp page exists; placeDroppedItem counts it as a page when deciding whether a
     * drop is on the last page.
     */
    private int extraScreens = 0;

    /**
     * Adds and removes that arrive while an edit drag is running; exitEditMode replays them in
     * order and clears the list.
     */
    private ArrayList<OperateModel> pendingOperations = new ArrayList<OperateModel>();

    /** Icons picked in the hide or show operation. */
    protected ArrayList<com.milarix.launcherframework.nodes.EditableAppView> selectedViews = new ArrayList<com.milarix.launcherframework.nodes.EditableAppView>();

    /**
     * Cells per page; applyResources resets it to columnCount times rowCount, e.g. 4 × 5 = 20, and
     * it is passed to DrawerAppOrder.postRemoveEmptyPages.
     */
    protected int maxCount = 20;

    /**
     * listener of gesture in widget and shortcut cell
     */
    protected final com.milarix.uiengine.events.GestureHandler cellGestureListener = new com.milarix.uiengine.events.GestureHandler() {

        // Starts an edit or workspace drag for the pressed cell. It returns true whenever the
        // drawer accepted the press, even if no drag started, so the gesture counts as consumed.
        @Override
        public boolean onLongPress(com.milarix.uiengine.events.TouchEvent gesture, float gestureX, float gestureY) {
            boolean handled = false;
            // the half drawer takes long presses in edit mode, which it alone has
            if (LiveAppListView.this.isTransitionIdle() && (!LiveAppListView.this.halfDrawer || LiveAppListView.this.editMode) && !LiveAppListView.this.hideOperating) {
                com.milarix.uiengine.nodes.InputView itemView = getView();
                // A press on a cell is lifted two parents up to its CellLayout3, and that node's
                // user object is read as the CellInfo of the press.
                if (!(itemView instanceof com.milarix.uiengine.widgets.celllayout.CellLayout3)) {
                    itemView = (com.milarix.uiengine.nodes.InputView) itemView.getParentNode().getParentNode();
                }
                // get the cell item info.
                com.milarix.uiengine.widgets.celllayout.CellInfo cellObject = (com.milarix.uiengine.widgets.celllayout.CellInfo) itemView
                        .getUserObject();
                // A long press during a running drag does not start a second one.
                if (cellObject != null && !LiveAppListView.this.dragLayer.isDragging()) {
                    LiveAppListView.this.startDragCell(cellObject, gesture.getStageX(), gesture.getStageY());
                }
                handled = true;
            }
            return handled;
        }

        // Taps on cells go straight to onViewTap with stage coordinates, which the outside-tap and
        // badge checks compare against.
        @Override
        public void onTap(com.milarix.uiengine.events.TouchEvent gesture, float x, float y, int tapcount, int buttonid) {
            super.onTap(gesture, x, y, tapcount, buttonid);
            com.milarix.uiengine.nodes.InputView itemView = (com.milarix.uiengine.nodes.InputView) gesture.getTarget();
            LiveAppListView.this.onViewTap(itemView, gesture.getStageX(), gesture.getStageY());
        }
    };

    /**
     * listener of gesture in layout can shortcut and widget
     */
    protected final com.milarix.uiengine.events.GestureHandler layoutGestureListener = new com.milarix.uiengine.events.GestureHandler() {

        // Tap handler that createCellLayout attaches to the full-size pages it builds.
        @Override
        public void onTap(com.milarix.uiengine.events.TouchEvent gesture, float x, float y, int tapcount, int buttonid) {
            super.onTap(gesture, x, y, tapcount, buttonid);
            com.milarix.uiengine.nodes.InputView itemView = (com.milarix.uiengine.nodes.InputView) gesture.getTarget();
            // an icon's tap is its own listener's (cellGestureListener): this one takes the empty parts
            if (itemView.getOnGestureListener() != cellGestureListener) {
                LiveAppListView.this.onViewTap(itemView, gesture.getStageX(), gesture.getStageY());
            }
        }
    };

    /**
     * The owning scene, checked to be a LiveMainScene in the constructor and used for folders, the
     * config center and the hotseat screen.
     */
    private LiveMainScene mainScene;

    /** Maximal distance for dropping onto another cell. */
    private float dragThreshold;

    /**
     * Full widget list built by setWidgets; widgets is refilled from it after removeWidgetPages
     * empties it.
     */
    protected ArrayList<PendingAddWidgetInfo> widgetItems;

    /**
     * Stored order of apps, folders and EmptyItemInfo page gaps, including hidden apps and apps
     * inside folders; the display list items is derived from it.
     */
    protected ArrayList<PendingItemInfo> allItems;

    /**
     * Pools of half-drawer pages; full-size pages come from the inherited appPagePool and
     * widgetPagePool.
     */
    protected CellLayoutPool appPagePool2;

    protected CellLayoutPool widgetPagePool2;

    /**
     * Grid for half-drawer app pages, built in the constructor; enterHalfDrawer swaps it into
     * appGridSpec.
     */
    protected com.milarix.launcherframework.utils.GridUtils.GridAttributes halfCellAttr;

    /**
     * Grid for half-drawer widget pages, built in the constructor with the same total height as
     * the app half grid.
     */
    protected com.milarix.launcherframework.utils.GridUtils.GridAttributes widgetHalfCellAttr;

    /**
     * Reads the effect, order and tab settings, sizes the view and builds the half-drawer grids.
     * The height and position captured here are the full-drawer values exitHalfDrawer returns to.
     */
    public LiveAppListView(LauncherScene drawerScene) {
        super(drawerScene);

        // The view needs LiveMainScene for folders, the config center and the workspace, so
        // another scene type fails here at once.
        if (!(drawerScene instanceof LiveMainScene)) {
            throw new RuntimeException("LiveAppListView must be in LiveMainScene");
        }
        this.mainScene = (LiveMainScene) drawerScene;
        // Largest distance from a cell centre, 35 density-independent pixels, at which hovering or
        // dropping on a cell can make or join a folder.
        dragThreshold = com.badlogic.gdx.Gdx.graphics.getDensity() * 35;

        // get effect, sort mode & tab mode from setting
        setEffect(com.milarix.launcherframework.config.LauncherConfigPrefs.getDrawerEffectsPosition(context, computeEffectsPosition()));
        setSortMode(com.milarix.launcherframework.config.LauncherConfigPrefs.getDrawerAppsOrderType(context));
        setTabMode(com.milarix.launcher.config.LauncherConfig.getDrawerTabType(context));

        widgetItems = new ArrayList<PendingAddWidgetInfo>();
        allItems = new ArrayList<PendingItemInfo>();

        // page recycler
        this.appPagePool2 = new CellLayoutPool(4);
        // Grid mode 1 makes this pool build widget layouts instead of app layouts.
        this.widgetPagePool2 = new CellLayoutPool((byte) 1, 4);

        // the height is the drawer pannel height.
        setHeight(layoutHeight);
        // Saved so exitHalfDrawer and onSizeChanged can bring back the full-drawer geometry.
        normalHeight = getHeight();
        normalOffset = getFixedY();
        normalX = getX();
        normalY = getY();

        // the CellLayout for drawer in half screen mode.
        this.cellWidth2 = cellWidth;
        // Half-drawer app cells keep the full cell width but use the shorter half-drawer height.
        this.cellHeight2 = com.milarix.launcherframework.utils.GridUtils.getHalfDrawerCellHeight();
        // App grid three half-cells tall across the full layout width.
        if (halfCellAttr == null) {
            halfCellAttr = com.milarix.launcherframework.utils.GridUtils.createAutoGridAttributes(0.5f, layoutWidth,
                    com.milarix.launcherframework.utils.GridUtils.getHalfDrawerCellHeight() * 3, cellWidth2, cellHeight2);
            // Total height is set to rows times the half-cell height, e.g. 3 rows of 120 give 360,
            // so the page height is an exact multiple of the cell height.
            halfCellAttr.totalHeight = halfCellAttr.cellCountY * com.milarix.launcherframework.utils.GridUtils.getHalfDrawerCellHeight();
        }

        // the CellLayout for widget drawer in half screen mode.
        this.widgetCellWidth2 = widgetCellWidth;
        this.widgetCellHeight2 = com.milarix.launcherframework.utils.GridUtils.getHalfDrawerWidgetCellHeight();
        if (widgetHalfCellAttr == null) {
            widgetHalfCellAttr = com.milarix.launcherframework.utils.GridUtils.createAutoGridAttributes(0.5f, layoutWidth,
                    com.milarix.launcherframework.utils.GridUtils.getHalfDrawerCellHeight() * 3, widgetCellWidth2,
                    widgetCellHeight2);
            // Widget half pages take the app half grid's height so both kinds of half page are the
            // same height.
            widgetHalfCellAttr.totalHeight = halfCellAttr.totalHeight;
        }
    }

    public int getSortMode() {
        return sortMode;
    }

    /**
     * Sets the field alone; applySortMode also saves the mode and re-sorts allItems.
     */
    public void setSortMode(int mode) {
        sortMode = mode;
    }

    public int getOperateMode() {
        return operateMode;
    }

    public void setOperateMode(int mode) {
        operateMode = mode;
    }

    public void setStateListener(SearchListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDataListener(DrawerActionListener dataListener) {
        this.dataListener = dataListener;
    }

    public int getTabMode() {
        return tabMode;
    }

    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    /**
     * Casts the node to DrawerWidgetView, so another node type throws ClassCastException.
     */
    public PendingItemInfo getItemInfo(com.milarix.uiengine.nodes.Node view) {
        return ((com.milarix.launcherframework.views.drawer.DrawerWidgetView) view).getItemInfo();
    }

    /**
     * Returns the item shown at the given position of the display list.
     */
    private PendingItemInfo getVisibleItem(int position) {
        // Show-hidden mode (203) counts hidden apps only. Example: with [A hidden, B, C hidden]
        // and position 1, count reaches 1 at C, so C is returned.
        if (getOperateMode() == 203) {
            // show mode
            PendingItemInfo userInfo = null;
            int count = -1;
            for (int i = 0; i < allItems.size(); i++) {
                userInfo = allItems.get(i);
                if (userInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    com.android.launcher.sdk10.AppInfo shortcut_ = (com.android.launcher.sdk10.AppInfo) userInfo;
                    if (shortcut_.hidden) {
                        count++;
                    }
                }
                if (count == position) {
                    return userInfo;
                }
            }
        } else {
            PendingItemInfo userInfo = null;
            int count = -1;
            for (int i = 0; i < allItems.size(); i++) {
                userInfo = allItems.get(i);
                if (userInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    com.android.launcher.sdk10.AppInfo shortcut_ = (com.android.launcher.sdk10.AppInfo) userInfo;
                    // Container -200 marks an app placed directly on the drawer grid; a positive
                    // container is the id of the folder holding it.
                    if (!shortcut_.hidden && shortcut_.container == -200) {
                        count++;
                    } else if (!shortcut_.hidden && shortcut_.container > 0 && hideMode && !filterActive) {
                        count++;
                    }
                } else if (userInfo instanceof FolderInfo) {
                    // Folders are listed in every mode except show-hidden.
                    count++;
                } else if (userInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                    // Page-gap placeholders are counted only in the full drawer under order mode
                    // 300, where they keep later items on their pages; otherwise they are skipped.
                    if (!halfDrawer && getSortMode() == 300) {
                        count++;
                    }
                }

                if (count == position) {
                    return userInfo;
                }
            }
        }
        // Null when fewer than position + 1 items are visible; onDrawerStateChanged relies on this
        // to stop adding entries.
        return null;
    }

    /**
     * True only when the drawer alone is showing, on the apps tab, with no folder open and no
     * hide, filter or edit state active.
     */
    public boolean isIdleOnAppsTab() {
        return !getScene().getWorkspaceView().isVisible() && !mainScene.isFolderOpen() && !hideMode && !filterActive && !editMode ? currentTabTag.equals("APPS")
                : false;
    }

    /**
     * Whether the drawer content is at its bottom edge, which LiveMainScene.finishDrawerPull asks
     * before a pull-down; nothing sets it yet, so it stays false.
     */
    public boolean atBottom = false;

    /** The drawer's effect list (the array that EffectUtils.loadEffects reads), as setEffect uses it. */
    public int getDrawerEffectIds() {
        return computeLayoutId();
    }

    /** An effect may be picked only while no page transition runs, as in EffectPageView. */
    public boolean isEffectEnabled() {
        return isTransitionIdle();
    }

    /** True once both the apps and the widgets are bound. */
    public boolean isLoaded() {
        return hasContent();
    }

    public boolean isHideOperating() {
        return hideOperating;
    }

    public boolean isHalfDrawer() {
        return halfDrawer;
    }

    public void setDrawerScreen(LiveDrawerScreen drawerScreen) {
        this.drawerScreen = drawerScreen;
    }

    @Override
    public void setCurrentTabTag(String tag) {
        super.setCurrentTabTag(tag);
        if (configListener != null) {
            configListener.onTabChanged(tag);
        }
    }

    public void setConfigListener(com.milarix.configcenter.TabListener configListener) {
        this.configListener = configListener;
    }

        /**
         * Effect list resource; setEffect loads it to build the random set.
         */
        protected int computeLayoutId() {
        return R.array.live_drawer_effects_preference;
    }

        /**
         * Default effect index from resources, used by the constructor when no effect is saved.
         */
        protected int computeEffectsPosition() {
        return UIAndroidHelper.getContext().getResources().getInteger(R.integer.live_drawer_default_effect_id);
    }

    /**
     * Effect -1 means random: on first use the random set is filled from the effect list, skipping
     * negative ids, before the superclass applies the choice.
     */
    @Override
    public void setEffect(int effectId) {
        if (effectId == -1 && getRandomEffects() == null) {
            ArrayList<Integer> preset = new ArrayList<Integer>();
            ArrayList<com.milarix.launcherframework.utils.EffectUtils.EffectModel> effectModels = com.milarix.launcherframework.utils.EffectUtils.loadEffects(
                    UIAndroidHelper.getContext(), computeLayoutId());
            for (com.milarix.launcherframework.utils.EffectUtils.EffectModel model : effectModels) {
                int id = model.getId();
                if (id >= 0)
                    preset.add(id);
            }
            setRandomEffects(preset);
        }
        super.setEffect(effectId);
    }

    /**
     * Builds a folder icon from the drawer folder layouts at screen size, attaches it to this
     * view's drag layer and enables touch on it.
     */
    public com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon createFolderIcon(FolderInfo info) {
        com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon drawerFolderView = com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon.create(scene, "live_drawer_foldericon.xml",
                "live_drawer_folder.xml",
                info, scene.getScreenWidth(), scene.getScreenHeight(), scene.getIconBounds(), scene.getTextBounds(), scene.getWidgetFactory());
        drawerFolderView.setDragLayer(dragLayer);
        drawerFolderView.enableTouch();
        return drawerFolderView;
    }

    /**
     * Reads theme regions after the superclass has applied its resources; a missing attribute or
     * texture is printed and leaves the previous regions in place.
     */
    @Override
    public void applyResources(XmlReader.Element jsonValue) {
        super.applyResources(jsonValue);
        // Computed after super.applyResources so it uses the grid values current at that point.
        maxCount = columnCount * rowCount;
        try {
            // get texture atlas
            String atlas = jsonValue.getAttribute("atlas");
            // get textureregions
            String regionName_panel_normal = jsonValue.getAttribute("panel_normal");
            panelRegion = com.milarix.launcherframework.resources.theme.ThemeResourceLoader.loadTexture(atlas, regionName_panel_normal);

            String bgRegionName = jsonValue.getAttribute("widget_bg");
            defaultIconRegion = com.milarix.launcherframework.resources.theme.ThemeResourceLoader.loadTexture(atlas, bgRegionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pages. Widget pages are skipped while edit, hide, filter or hide-operating
     * state is on, since those states keep them removed, and a full-size drawer in a hide
     * operation replays the sort animation.
     */
    @Override
    public void refreshPages() {
        removeAllPages();
        rebuildAppPages();
        if (!hideOperating && !editMode && !hideMode && !filterActive) {
            rebuildWidgetPages();
        }

        if (!halfDrawer && hideOperating) {
            playSortAnimation();
        }
    }

    @Override
    protected void rebuildAppPages() {
        synchronized (pages) {
            com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout;
            // Index 0 is read each pass because removePage shifts the next app page down; the loop
            // runs appPageCount times with the count from before the rebuild.
            for (int i = 0; i < appPageCount; i++) {

                // retreive a drawer page.
                cellLayout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) pages.get(0);

                // clear the drawer page.
                removePage(cellLayout);

                // take it to the pool for recycling.
                if (cellLayout instanceof HalfDrawerCellLayout) {
                    appPagePool2.recycle(cellLayout);
                } else {
                    appPagePool.recycle(cellLayout);
                }
            }

            // clear all association between pages and views in super class
            updatePageCounts();

            // appPageCount here is the fresh count from updatePageCounts, so the number of pages
            // rebuilt can differ from the number removed.
            for (int j = 0; j < appPageCount; j++) {

                // rebind all the items to the current page.
                if (!halfDrawer) {
                    // Full pages bind through the superclass loadPageContent; half pages bind
                    // directly with the half grid.
                    cellLayout = appPagePool.obtain();
                    insertPage(cellLayout, j);
                    loadPageContent(j);
                } else {
                    cellLayout = appPagePool2.obtain();
                    insertPage(cellLayout, j);
                    bindAppPage(true, j);
                }
            }
        }
    }

    /**
     * Takes down the widget pages that follow the app pages, pools them by kind, recounts, and
     * rebuilds them after the app pages.
     */
    @Override
    protected void rebuildWidgetPages() {
        synchronized (pages) {
            int size = pages.size();
            // Widget pages sit after the app pages, so index appPageCount is removed again and
            // again until the size captured before the loop is used up.
            for (int j = appPageCount; j < size; j++) {
                com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) pages.get(appPageCount);

                // clear the screen.
                removePage(cellLayout);

                // take it to the pool for recycling.
                if (cellLayout instanceof HalfDrawerCellLayout) {
                    widgetPagePool2.recycle(cellLayout);
                } else {
                    widgetPagePool.recycle(cellLayout);
                }
            }

            // reset the cell layout to screen map in the super class,
            // or it will be mess when removing pages.
            updatePageCounts();

            // the widget pages follow the app pages.
            for (int k = 0; k < widgetPageCount; k++) {
                // Widget page k goes to index appPageCount + k, right after the rebuilt app pages.
                if (!halfDrawer) {
                    com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = widgetPagePool.obtain();

                    // adding to the page containter
                    insertPage(cellLayout, appPageCount + k);

                    // bind the items to the pages.
                    loadPageContent(appPageCount + k);
                } else {
                    com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = widgetPagePool2.obtain();
                    insertPage(cellLayout, appPageCount + k);
                    bindWidgetPage(true, k);
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself as allItems, not a copy, and inserts the drawer folders at
     * its front; items starts as the same sequence until onDrawerStateChanged filters it.
     */
    @Override
    public void setItems(ArrayList<PendingItemInfo> appItems) {
        allItems = appItems;

        if (drawerFolders != null && !drawerFolders.isEmpty()) {
            allItems.addAll(0, drawerFolders);
        }

        items.clear();
        items.addAll(allItems);
    }

    /**
     * Refills the widget lists. Supported or debuggable builds list the given entries unchanged;
     * other builds start with the all-widgets entry and keep only app widgets and live widgets,
     * leaving shortcuts and other types out.
     */
    @Override
    public void setWidgets(ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList) {
        widgets.clear();

        widgetItems.clear();
        if (LauncherUtils.isSupportedOrDebuggable()) {
            widgetItems.addAll(allShortcutAndWidgetsList);
        } else {
            // add a placeholder as the title of widget tab
            addAllWidgetsEntry();

            for (PendingAddWidgetInfo pendingAddItemInfo : allShortcutAndWidgetsList) {
                if (pendingAddItemInfo instanceof com.android.launcher.sdk10.PendingAddAppWidgetInfo) {
                    widgetItems.add(pendingAddItemInfo);
                } else if (pendingAddItemInfo instanceof PendingAddLiveWidgetInfo) {
                    widgetItems.add(pendingAddItemInfo);
                } else if (pendingAddItemInfo instanceof PendingAddShortcutInfo) {
                    continue;
                }
            }
        }
        widgets.addAll(widgetItems);
        // Page counts follow the new widget count.
        updatePageCounts();
    }

    @Override
    public void reload() {
        // Marks hidden apps in allItems, then re-sorts with the current mode and rebuilds the
        // display list.
        com.milarix.launcherframework.views.drawer.utils.DrawerUtils.applyHidden(allItems);
        applySortMode(getSortMode());
    }

    @Override
    public void refresh() {
        onDrawerStateChanged();
    }

    /**
     * Rebuilds items from allItems through getVisibleItem, trims trailing placeholders and rebinds
     * the current page. Asking for allItems.size() positions covers the longest possible display
     * list; positions past the visible count return null and add nothing.
     */
    @Override
    public void onDrawerStateChanged() {
        items.clear();
        for (int i = 0; i < allItems.size(); i++) {
            PendingItemInfo info = getVisibleItem(i);
            if (info != null) {
                items.add(info);
            }
        }

        // drop the trailing empty placeholders
        for (int i = items.size() - 1; i > 0; i--) {
            // Trailing placeholders would only add empty pages; the loop runs down to index 1, so
            // index 0 is not checked.
            PendingItemInfo info = items.get(i);
            if (info instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                items.remove(i);
            } else {
                break;
            }
        }
        refreshIfHasData();

        // Pages rebound during a hide operation need their backboards again.
        if (hideOperating) {
            showPageBackboards();
        }
    }

    @Override
    public void onFlingDrop(com.milarix.uiengine.widgets.draglayer.DragSession dragObject, com.badlogic.gdx.math.Vector2 vel) {

    }

    /**
     * Ends a drag that started here. On success to another target the cell leaves its page; in
     * edit mode the order is marked changed and the drawer screen leaves edit mode, and hide or
     * filter state ends with the app bar search reset. On failure the cell goes back to its grid
     * place.
     */
    @Override
    public void onDropCompleted(com.milarix.uiengine.widgets.draglayer.DropTarget target,
            com.milarix.uiengine.widgets.draglayer.DragSession dragObject, boolean isFlingToDelete, boolean success) {

        if (success) {
            // A drop on this view moves the cell itself in onDrop, so only drops elsewhere remove
            // it here.
            if (target != this && dragInfo != null) {
                com.milarix.uiengine.widgets.celllayout.CellItem cell = dragInfo.cell;
                com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf(cell);
                if (cellLayout != null && cell != null) {
                    cellLayout.removeCell(cell);
                }
            }

            if (editMode) {
                selfOrderDirty = true;
                ((LiveDrawerScreen) mainScene.getHotseatView()).exitEditMode();
            }

            if (hideMode || filterActive) {
                exitHideMode();
                ((DrawerAppBar) drawerScreen.getAppBar()).resetSearch();
            }

        } else if (dragInfo != null) {
            com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf(dragInfo.cell);
            if (cellLayout != null && dragInfo.cell != null) {
                // Re-enabling layout and re-marking the cell's area puts it back in the grid where
                // it was before the drag.
                dragInfo.cell.layoutEnabled = true;
                cellLayout.markCellsAsOccupied((com.milarix.uiengine.nodes.Node) dragInfo.cell);
                cellLayout.onDropChild(dragInfo.cell);
            }
            refreshIfHasData();
        }

        // A failed or cancelled drop shows the original cell again.
        if ((!success || (success && dragObject.cancelled)) && dragInfo != null && dragInfo.cell != null) {
            dragInfo.cell.setVisible(true);
        }

        if (dragInfo != null && dragInfo.cell != null) {
            // Undoes the 1.1 lift scale applied in startEditDrag; in edit mode the shake and
            // uninstall marks come back too.
            dragInfo.cell.setScale(1.0f);
            if (editMode) {
                // restore the delete marks after dragging
                if (dragInfo.cell instanceof com.milarix.launcherframework.nodes.EditableAppView) {
                    ((com.milarix.launcherframework.nodes.EditableAppView) dragInfo.cell).startShake();
                    ((com.milarix.launcherframework.nodes.EditableAppView) dragInfo.cell).showUninstallState();
                }
            }
        }
        if (dragBitmap != null) {
            dragBitmap.dispose();
            dragBitmap = null;
        }
        // Clearing dragInfo ends the drag for the folder, reorder and cross-page code that reads
        // it.
        dragInfo = null;

        refreshDragLayouts();
    }

    /**
     * Reverts temporary reorder moves on the page under the drag and on the drop page, once each,
     * while the drawer is on screen.
     */
    private void refreshDragLayouts() {
        if (super.isVisibleFromRoot()) {
            if (activeLayout != null) {
                activeLayout.revertTempState();
                activeLayout.onDragExit(); // refresh layer cache.
            }
            if (dragStartLayout != null && dragStartLayout != activeLayout) {
                dragStartLayout.revertTempState();
                dragStartLayout.onDragExit(); // refresh layer cache.
            }
        }
    }

    /**
     * Switches between the apps and widgets tabs. Direction 0 and unknown values jump to the tab's
     * first page and fade it in, 1 scrolls there, and 2 moves that first page next to the current
     * tab so the scroll is one page: the first app page becomes the last app page, or the first
     * widget page moves to index 1.
     */
    @Override
    public synchronized void onTabSelected(int direction, String targetTag) {
        if (!currentTabTag.equals(targetTag)) {
            // point to the apptab page
            appsPageNode = getPage(0);
            // point to the widgettab page
            widgetsPageNode = getPage(appPageCount);

            // Without both first pages there is nothing to switch to, and the current tag stays as
            // it was.
            if (widgetsPageNode == null || appsPageNode == null) {
                return;
            }

            if ("APPS".equals(targetTag)) {
                switch (direction) {
                case 0:
                    moveToPage(0, false, 0.45F);
                    fadeInNode(appsPageNode);
                    break;
                case 1:
                    scrollToPage(0);
                    break;
                case 2:
                    removePage(appsPageNode);
                    insertPage(appsPageNode, appPageCount - 1);
                    scrollToPage(appPageCount - 1);
                    break;
                default:
                    moveToPage(0, false, 0.45F);
                    fadeInNode(appsPageNode);
                    break;
                }
            } else if ("WIDGETS".equals(targetTag)) {
                switch (direction) {
                case 0:
                    moveToPage(appPageCount, false, 0.45F);
                    fadeInNode(widgetsPageNode);
                    break;
                case 1:
                    scrollToPage(appPageCount);
                    break;
                case 2:
                    removePage(widgetsPageNode);
                    insertPage(widgetsPageNode, 1);
                    scrollToPage(1);
                    break;
                default:
                    moveToPage(appPageCount, false, 0.45F);
                    fadeInNode(widgetsPageNode);
                    break;
                }
            }

            this.currentTabTag = targetTag;
        }
    }

    /**
     * Full-size pages are DrawerCellLayout with the page tap handler attached; half pages come
     * from the local pools instead.
     */
    @Override
    protected com.milarix.uiengine.widgets.celllayout.CellLayout3 createCellLayout(int widthSize, int heightSize, int paddingLeft,
            int paddingTop, int paddingRight, int paddingBottom, int capX, int capY, int cellWidth, int cellHeight,
            int hgap, int vgap, int hgap2, int vgap2) {

        com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = new DrawerCellLayout(widthSize, heightSize, paddingLeft,
                paddingTop, paddingRight, paddingBottom, capX, capY, cellWidth, cellHeight, hgap, vgap, hgap2, vgap2);

        // add the gesture listener for the page.
        cellLayout.setOnGestureListener(layoutGestureListener);
        return cellLayout;
    }

    @Override
    protected com.milarix.uiengine.widgets.celllayout.CellLayout3 newCellLayout(int widthSize, int heightSize, int paddingLeft,
            int paddingTop, int paddingRight, int paddingBottom, int capX, int capY, int cellWidth, int cellHeight,
            int hgap, int vgap, int hgap2, int vgap2) {

        return super.newCellLayout(widthSize, heightSize, paddingLeft, paddingTop, paddingRight, paddingBottom, capX, capY, cellWidth, cellHeight, hgap, vgap, hgap2, vgap2);
    }

    /**
     * Returns true when a drag starts. In edit mode the drag stays in the drawer through
     * startEditDrag; otherwise hide mode is ended first and the workspace takes the drag. Cells
     * that refuse touch, the all-widgets entry in non-debug builds, and any cell during a hide
     * operation do not drag.
     */
    @Override
    public boolean startDragCell(com.milarix.uiengine.widgets.celllayout.CellInfo cellInfo, float x, float y) {
        boolean isEnablePressDrag = false;
        com.milarix.uiengine.widgets.celllayout.CellItem dragView = cellInfo.cell;
        if (dragView != null && dragView.isTouchEnabled()) {
            if (!LauncherUtils.isSupportedOrDebuggable() && dragView instanceof com.milarix.launcherframework.nodes.DrawerWidgetNode) {
                com.milarix.launcherframework.nodes.DrawerWidgetNode drawerWidget = (com.milarix.launcherframework.nodes.DrawerWidgetNode) dragView;
                if (drawerWidget.getItemInfo() != null && drawerWidget.getItemInfo() instanceof PendingAddWidgetInfo) {
                    PendingAddWidgetInfo pendingAddItemInfo = (PendingAddWidgetInfo) drawerWidget.getItemInfo();
                    // the "all widgets" entry can not be dragged
                    if (widgetAllTag.equals(pendingAddItemInfo.componentKey) && pendingAddItemInfo.providerInfo == null) {
                        return isEnablePressDrag;
                    }
                }
            }
            // The CellInfo rides on the cell so later handlers can read it back.
            dragView.setUserObject(cellInfo);
            // During a hide operation the press is refused and false is returned.
            if (!hideOperating) {
                if (editMode) {
                    startEditDrag(cellInfo);
                } else {
                    if (hideMode) {
                        ((LiveDrawerScreen) mainScene.getHotseatView()).onHideEnd();
                    }
                    getScene().getWorkspaceView().getWorkspace().beginDragFrom(dragView, this);
                }
                isEnablePressDrag = true;
            }
        }
        return isEnablePressDrag;
    }

    /**
     * Dispatches a tap by node type: widget previews, app and folder icons, and empty page space.
     * Every path returns true, so the tap counts as handled even while a page transition blocks
     * it.
     */
    @Override
    protected boolean onViewTap(com.milarix.uiengine.nodes.InputView view, float x, float touchY) {
        if (isTransitionIdle()) {
            if (view instanceof com.milarix.launcherframework.nodes.DrawerWidgetNode) {
                // In the half drawer a widget tap places that widget on the workspace at the
                // preview's world position.
                if (halfDrawer && ((com.milarix.launcherframework.nodes.DrawerWidgetNode) view).getItemInfo() != null
                        && ((com.milarix.launcherframework.nodes.DrawerWidgetNode) view).getItemInfo() instanceof PendingAddWidgetInfo) {
                    PendingAddWidgetInfo info = (PendingAddWidgetInfo) ((com.milarix.launcherframework.nodes.DrawerWidgetNode) view)
                            .getItemInfo();

                    com.milarix.launcherframework.nodes.DrawerWidgetNode item = (com.milarix.launcherframework.nodes.DrawerWidgetNode) view;
                    float x_ = item.getX();
                    float y_ = item.getY();
                    // A detached node has no world position; the tap is consumed without effect.
                    if (item.getParentNode() == null) {
                        return true;
                    }
                    float[] world = item.getParentNode().convertToWorldSpace(x_, y_);
                    x_ = world[0];
                    y_ = world[1];
                    com.milarix.launcher.LiveWorkspace workspace = (com.milarix.launcher.LiveWorkspace) getScene().getWorkspaceView().getWorkspace();

                    // The all-widgets entry has no provider; tapping it notifies the launcher
                    // instead of placing a widget.
                    if (widgetAllTag.equals(info.componentKey) && info.providerInfo == null) {
                        notifyLauncher();
                        return true;
                    }
                    workspace.addNewItemAt(info, x_, y_, item);
                }

                // A 0.05 move of 10 units up and back, played as tap feedback on the preview.
                com.milarix.uiengine.actions.interval.MoveBy action1 = com.milarix.uiengine.actions.interval.MoveBy.create(0.05f, 0f, 10f);
                Sequence2 seq = Sequence2.sequence(action1, action1.reverse2());

                // In non-debug builds the all-widgets entry notifies the launcher from the full
                // drawer only, and skips the nudge in either drawer.
                if (!LauncherUtils.isSupportedOrDebuggable()) {
                    if (((com.milarix.launcherframework.nodes.DrawerWidgetNode) view).getItemInfo() != null
                            && ((com.milarix.launcherframework.nodes.DrawerWidgetNode) view).getItemInfo() instanceof PendingAddWidgetInfo
                            && widgetAllTag.equals(((PendingAddWidgetInfo) ((com.milarix.launcherframework.nodes.DrawerWidgetNode) view)
                                    .getItemInfo()).componentKey)
                            && ((PendingAddWidgetInfo) ((com.milarix.launcherframework.nodes.DrawerWidgetNode) view)
                                    .getItemInfo()).providerInfo == null) {
                        if (!halfDrawer) {
                            notifyLauncher();
                        }
                        return true;
                    }

                    view.runAction(seq);
                } else {
                    view.runAction(seq);
                }

                // The full drawer hints that previews are dragged to the desktop rather than
                // tapped.
                if (!halfDrawer) {
                    LauncherUtils.showToastMessageWithDuration(R.string.can_drag_to_desktop, 1);
                }
            } else if (view instanceof com.milarix.launcherframework.nodes.EditableAppView) {
                // Order matters: a half-drawer tap adds the item to the workspace, an outside tap
                // during a hide operation closes the sort choice, and a pending sort panel is
                // closed, each before the tap can open anything.
                if (openInHalfDrawer((com.milarix.launcherframework.nodes.EditableAppView) view) || handleOutsideTap(x, touchY)
                        || handlePendingSort()) {
                    return true;
                }

                PendingItemInfo info = ((com.milarix.launcherframework.nodes.EditableAppView) view).getItemInfo();
                // A folder tap closes it when open; otherwise, outside the half drawer, it opens
                // it if no other folder is open.
                if (info instanceof FolderInfo) {
                    com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon folderIconView = ((com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon) view);
                    if (((FolderInfo) info).isOpened()) {
                        getScene().closeFolder((com.milarix.launcherframework.views.folder.Folder) folderIconView.getDrawerFolder());
                    } else {
                        if (openInHalfDrawer(folderIconView)) {
                            return true;
                        }

                        // open the folder only when no other folder is open
                        if (getScene().findOpenFolder() == null) {
                            getScene().showFolder((com.milarix.launcherframework.views.folder.FolderIconView) folderIconView);
                        }
                    }
                } else if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    // Tap consumers for app icons, tried in order: the badge in hide mode locates
                    // the item, edit mode asks to uninstall, and a hide or show selection toggles
                    // the icon.
                    if (handleHideTap((com.milarix.launcherframework.nodes.EditableAppView) view, x, touchY) || handleEditTap(info)
                            || handleHideSelection((com.milarix.launcherframework.nodes.EditableAppView) view)) {
                        return true;
                    }

                    float[] pos = new float[2];
                    pos[0] = view.getX();
                    pos[1] = view.getY();
                    if (view.getParentNode() == null) {
                        return true;
                    }
                    pos = view.getParentNode().convertToWorldSpace(pos[0], pos[1]);

                    // Builds the launch source bounds in Android screen space: x moves back half a
                    // width, and y is flipped from the bottom-up stage and moved back half a
                    // height. Example: stage height 1920, world y 400 and icon height 100 give a
                    // top of 1470.
                    pos[0] -= (view.getWidth() / 2f);
                    pos[1] = com.badlogic.gdx.Gdx.graphics.getHeight() - pos[1] - (view.getHeight() / 2f);

                    ((com.android.launcher.sdk10.AppInfo) info).intent.setSourceBounds(new Rect((int) pos[0],
                            (int) pos[1], (int) pos[0] + (int) view.getWidth(),
                            (int) pos[1] + (int) view.getHeight()));

                    // Runs when the click effect ends. A signed icon with a sign intent launches
                    // through the SDK with the target package and class as extras; other apps
                    // launch through LauncherLog with their own intent.
                    Runnable animationAction = new Runnable() {
                        @Override
                        public void run() {
                            if (view instanceof com.milarix.launcherframework.views.icon.nqsdksign.IntentSignIcon) {
                                com.milarix.launcherframework.views.icon.nqsdksign.IntentSignIcon appView = ((com.milarix.launcherframework.views.icon.nqsdksign.IntentSignIcon) view);
                                if (appView.hasSign()) {
                                    Intent intent = appView.getSignIntent();
                                    if (intent != null) {
                                        // launch through the icon sign
                                        String packageSign = ((com.android.launcher.sdk10.AppInfo) info).intent
                                                .getPackage();
                                        String className = null;
                                        ComponentName componentSign = ((com.android.launcher.sdk10.AppInfo) info).intent
                                                .getComponent();
                                        // An explicit component replaces the intent's package and
                                        // supplies the class name.
                                        if (componentSign != null) {
                                            packageSign = componentSign.getPackageName();
                                            className = componentSign.getClassName();
                                        }
                                        if (packageSign != null) {
                                            intent.putExtra("package", packageSign);
                                        }
                                        if (className != null) {
                                            intent.putExtra("class", className);
                                        }
                                        com.milarix.launcher.sdk.LauncherSdk.handleIntent(LiveAppListView.this.getScene().getActivity(), intent);
                                    } else {
                                        com.milarix.launcherframework.log.LauncherLog.launch(((com.android.launcher.sdk10.AppInfo) info).intent, info, 1);
                                    }
                                } else {
                                    com.milarix.launcherframework.log.LauncherLog.launch(
                                            ((com.android.launcher.sdk10.AppInfo) info).intent, info, 1);
                                }
                            } else {
                                com.milarix.launcherframework.log.LauncherLog.launch(
                                        ((com.android.launcher.sdk10.AppInfo) info).intent, info, 1);
                            }
                            // Cleared here, so taps made while the click effect plays are ignored
                            // by the launching check below.
                            LiveAppListView.this.launching = false;
                        }
                    };

                    // launch the app after the click animation of the icon.
                    if (!launching) {
                        // Marked before the effect starts so a second tap cannot launch twice; the
                        // app also loses its new-install marker in memory, in preferences and on
                        // the icon.
                        launching = true;
                        ((com.milarix.launcherframework.nodes.EditableAppView) view).startClickEffect(
                                com.milarix.launcherframework.config.LauncherConfigPrefs.getDrawerIconClickEffectType(UIAndroidHelper.getContext()),
                                animationAction);
                        ((com.android.launcher.sdk10.AppInfo) info).installed = false;
                        com.milarix.launcherframework.config.LauncherConfigPrefs.removeNewInstalled(
                                UIAndroidHelper.getContext(),
                                ((com.android.launcher.sdk10.AppInfo) info).getComponentName().flattenToString());
                        ((com.milarix.launcherframework.views.drawer.DrawerWidgetView) view).removeNewInstallEffect();
                    }
                }
            } else if (handleOutsideTap(x, touchY) || handlePendingSort()) {
                // A tap on empty page space still ends a hide-operation choice or closes a pending
                // sort panel.
                return true;
            }

            // hide the cell menu.
            mainScene.hideSoftInput();
        }
        return true;
    }

    /**
     * Adds the item to the smart screen when the drawer is in half mode.
     */
    private boolean openInHalfDrawer(com.milarix.launcherframework.nodes.EditableAppView view) {
        // In the half drawer an app or folder tap adds that item to the workspace at the icon's
        // world position and reports it handled; the full drawer returns false so the normal
        // action runs.
        if (halfDrawer) {
            float x_ = view.getX();
            float y_ = view.getY();
            float[] world = view.getParentNode().convertToWorldSpace(x_, y_);
            x_ = world[0];
            y_ = world[1];
            com.milarix.launcher.LiveWorkspace workspace = (com.milarix.launcher.LiveWorkspace) getScene().getWorkspaceView().getWorkspace();
            workspace.addNewItemAt(view.getItemInfo(), x_, y_, null);
            return true;
        }

        return false;
    }

    /**
     * With a sort choice waiting during a hide operation on tab mode 2, a tap hides the config
     * center's detail panel and clears the wait instead of acting on the icon.
     */
    private boolean handlePendingSort() {
        if (hideOperating && getTabMode() == 2) {
            if (pendingSort) {
                mainScene.getDrawerConfigCenter().hideDetailPanel(true);
                pendingSort = false;
                return true;
            }
        }
        return false;
    }

    /**
     * In hide mode, a tap on the icon's badge locates the item on its page or in its folder; taps
     * elsewhere fall through.
     */
    private boolean handleHideTap(com.milarix.launcherframework.nodes.EditableAppView view, float x, float y) {
        if (hideMode && !filterActive) {
            if (view.isInBadgeArea(x, y)) {
                locateItem(view);
                return true;
            }
        }
        return false;
    }

    /**
     * In edit mode a tap on an app starts the uninstall flow instead of launching it.
     */
    private boolean handleEditTap(PendingItemInfo info) {
        if (editMode) {
            LauncherUtils.uninstallApp(context, (com.android.launcher.sdk10.AppInfo) info);
            return true;
        }
        return false;
    }

    /**
     * While a hide (202) or show (203) selection runs on tab mode 2, a tap toggles the icon in
     * selectedViews; updateMode(true) marks the show-hidden variant.
     */
    private boolean handleHideSelection(com.milarix.launcherframework.nodes.EditableAppView view) {
        if (hideOperating && getTabMode() == 2) {
            if (getOperateMode() != 200) {
                ((com.milarix.launcherframework.views.drawer.DrawerWidgetView) view).updateMode(getOperateMode() == 203 ? true : false);
                toggleSelection((com.milarix.launcherframework.views.drawer.DrawerWidgetView) view);
                return true;
            }
        }
        return false;
    }

    /**
     * During a hide operation that is not selecting (neither 202 nor 203), a tap outside the
     * config center returns to idle and tells the sort-apps listener.
     */
    private boolean handleOutsideTap(float x, float y) {
        if (hideOperating && getOperateMode() != 202 && getOperateMode() != 203) {
            if (!isInsideConfigCenter(mainScene.getDrawerConfigCenter(), x, y)) {
                setOperateMode(200);
                sortAppsClickListener.onSortAppsClick();
                return true;
            }
        }
        return false;
    }

    private boolean isInsideConfigCenter(com.milarix.configcenter.DrawerConfigCenter view, float x, float y) {
        return view.isPointInside(x, y);
    }

    /**
     * Returns to order mode 300; nothing is re-sorted when it is already active.
     */
    @Override
    public void onSortDefault() {
        setOperateMode(200);

        if (getSortMode() != 300) {
            applySortMode(300);
        }
    }

    /**
     * Toggles name order between 301 (ascending toast) and 304 (descending toast), or from another
     * mode applies the direction saved last time. Returns the mode applied. In the toggle cases
     * the tapped setting item gets the matching icon and type, so its item info must be a
     * SettingItemInfo.
     */
    @Override
    public int onSortByName(com.milarix.uiengine.nodes.InputView view) {
        PendingItemInfo info = ((com.milarix.launcherframework.nodes.EditableAppView) view).getItemInfo();
        int updateType = 0;
        boolean isOldNameAcs = com.milarix.launcherframework.config.LauncherConfigPrefs.getDrawerAppsOrderNameAsc(context);

        if (getSortMode() == 301) {
            applySortMode(304);
            LauncherUtils.showToastAtPosition(R.string.lq_drawer_setting_name_order_desc, 0, 0,
                    com.badlogic.gdx.Gdx.graphics.getHeight() / 3);
            com.milarix.uiengine.nodes.Sprite newSprite = mainScene.getDrawerConfigCenter().getDescSprite(1);

            if (view instanceof com.milarix.launcherframework.views.IconLabel) {
                ((com.milarix.launcherframework.views.IconLabel) view).setIconImage(newSprite);
            }
            ((com.milarix.configcenter.SettingPagedView.SettingItemInfo) info).settingItemType = 304;
            ((com.milarix.configcenter.SettingPagedView.SettingItemInfo) info).icon = newSprite;
            com.milarix.launcherframework.config.LauncherConfigPrefs.setDrawerAppsOrderNameAsc(context, false);
            updateType = 304;
        } else if (getSortMode() == 304) {
            applySortMode(301);
            LauncherUtils.showToastAtPosition(R.string.lq_drawer_setting_name_order_asc, 0, 0,
                    com.badlogic.gdx.Gdx.graphics.getHeight() / 3);

            com.milarix.uiengine.nodes.Sprite newSprite = mainScene.getDrawerConfigCenter().getAscSprite(1);
            if (view instanceof com.milarix.launcherframework.views.IconLabel) {
                ((com.milarix.launcherframework.views.IconLabel) view).setIconImage(newSprite);
            }

            ((com.milarix.configcenter.SettingPagedView.SettingItemInfo) info).settingItemType = 301;
            ((com.milarix.configcenter.SettingPagedView.SettingItemInfo) info).icon = newSprite;
            com.milarix.launcherframework.config.LauncherConfigPrefs.setDrawerAppsOrderNameAsc(context, true);
            updateType = 301;
        } else {
            // Example: coming from install-time order (302) with ascending saved applies 301.
            if (isOldNameAcs) {
                applySortMode(301);
                updateType = 301;
                LauncherUtils.showToastAtPosition(R.string.lq_drawer_setting_name_order_asc, 0, 0,
                        com.badlogic.gdx.Gdx.graphics.getHeight() / 3);
            } else {
                applySortMode(304);
                updateType = 304;
                LauncherUtils.showToastAtPosition(R.string.lq_drawer_setting_name_order_desc, 0, 0,
                        com.badlogic.gdx.Gdx.graphics.getHeight() / 3);
            }

            // Writes back the direction just applied, which equals the saved one.
            com.milarix.launcherframework.config.LauncherConfigPrefs.setDrawerAppsOrderNameAsc(context, isOldNameAcs);
        }
        setOperateMode(200);
        return updateType;
    }

    /**
     * Switching to recent-use order (303) also clears launchedFromDrawer, which checkTimeSortTip
     * reads.
     */
    @Override
    public void onSortByRecentUse() {
        setOperateMode(200);
        if (getSortMode() != 303) {
            applySortMode(303);
            LauncherUtils.launchedFromDrawer = false;
        }
    }

    /**
     * On resume, recent-use order is re-applied after a launch from the drawer, except in hide
     * mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!hideMode) {
            checkTimeSortTip();
        }
    }

    /**
     * Install-time order (302), applied only when it is not already active.
     */
    @Override
    public void onSortByInstallTime() {
        setOperateMode(200);

        if (getSortMode() != 302) {
            applySortMode(302);
        }
    }

    /**
     * Hides the selected apps, or cancels when nothing is selected. Under order 300 a hidden
     * top-level app moves to the end of allItems and a placeholder keeps the following pages in
     * place; apps in folders are only flagged. The hidden list is extended, the display list
     * rebuilt and empty pages removed.
     */
    @Override
    public void onHideAppsConfirm() {
        if (selectedViews.isEmpty()) {
            onHideAppsCancel();
        } else {
            HashMap<Long, com.android.launcher.sdk10.AppInfo> selectPackageInFolder = new HashMap<Long, com.android.launcher.sdk10.AppInfo>();
            StringBuffer hiddenString = new StringBuffer();

            // Page count from the display list before any change. Example: 45 items on a 4 × 5
            // grid give (45 - 1) / 20 + 1 = 3 pages.
            int screenCount = items.size();
            int totalScreen = (screenCount - 1)
                    / (this.appGridSpec.cellCountX * this.appGridSpec.cellCountY) + 1;

            for (com.milarix.launcherframework.nodes.EditableAppView icon : selectedViews) {

                PendingItemInfo info = icon.getItemInfo();
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    if (info.container > 0) {
                        selectPackageInFolder.put(info.container, (com.android.launcher.sdk10.AppInfo) info);
                    } else if (getSortMode() == 300) {
                        // last index of the item's screen
                        int lastIndexInItemInfo = info.screen
                                * this.appGridSpec.cellCountX * this.appGridSpec.cellCountY
                                + this.appGridSpec.cellCountX * this.appGridSpec.cellCountY - 1;
                        // avoid adding a page when hiding on the last screen
                        if (info.screen < totalScreen - 1) {
                            // On a page before the last, a placeholder goes after the page's last
                            // slot so removing the app does not pull the next page's items back.
                            // Example: screen 0 on a 4 × 5 grid inserts at index 20.
                            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                            // Clamped so the insert lands at most at the end of items.
                            if (lastIndexInItemInfo > items.size() - 1) {
                                lastIndexInItemInfo = items.size() - 1;
                            }
                            items.add(lastIndexInItemInfo + 1, emptyInfo);
                            allItems.add(lastIndexInItemInfo + 1, emptyInfo);
                        }

                        // The app leaves the display list and moves to the end of allItems.
                        items.remove(info);
                        allItems.remove(info);
                        allItems.add(info);

                        // Placeholders left at the end would only create empty pages, so they are
                        // trimmed from both lists.
                        int size = items.size();
                        for (int i = size - 1; i >= 0; i--) {
                            PendingItemInfo lastInfo = items.get(i);
                            if (lastInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                                items.remove(lastInfo);
                                allItems.remove(lastInfo);
                            } else {
                                break;
                            }
                        }
                    }
                    // Order mode 300 stores the changed order after each selected app.
                    if (getSortMode() == 300) {
                        com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(
                                UIAndroidHelper.getContext(),
                                DrawerAppOrder.buildOrderString(allItems));
                    }

                    ComponentName componentname = ((com.android.launcher.sdk10.AppInfo) info).getComponentName();
                    // The app's hidden flag takes the icon's showingApp value, and its component
                    // joins the comma-separated list given to DrawerUtils.addHidden.
                    if (componentname != null) {
                        ((com.android.launcher.sdk10.AppInfo) info).hidden = icon.showingApp;
                        hiddenString.append(componentname.flattenToString() + ",");
                    }
                }
            }

            // Apps in folders were collected by folder id, one entry per folder; each folder info
            // is looked up and its contents read.
            if (!selectPackageInFolder.isEmpty()) {
                Iterator<Map.Entry<Long, com.android.launcher.sdk10.AppInfo>> iter = selectPackageInFolder
                        .entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<Long, com.android.launcher.sdk10.AppInfo> entry = iter
                            .next();
                    com.android.launcher.sdk10.FolderInfo info = LauncherScene
                            .findFolderInfo(entry.getKey());
                    ((FolderInfo) info).getContents();
                }
            }

            com.milarix.launcherframework.views.drawer.utils.DrawerUtils.addHidden(hiddenString.toString());
            setOperateMode(200);
            onDrawerStateChanged();
            // Empty pages left by the moves are removed after the display list is rebuilt.
            DrawerAppOrder.postRemoveEmptyPages(this, allItems, items, maxCount, this);
        }
    }

    /**
     * Unhides the selected apps. The stored hidden list is a comma-separated component string; a
     * trailing comma is added so each name can be cut out as "name,". Example: "a/b,c/d" becomes
     * "a/b,c/d,", cutting "a/b," leaves "c/d,", and trimming stores "c/d". With an empty stored
     * list nothing changes and the mode stays 203.
     */
    @Override
    public void onShowAppsConfirm() {
        Context context = this.context;
        if (selectedViews.isEmpty()) {
            onShowAppsCancel();
        } else {
            HashMap<Long, com.android.launcher.sdk10.AppInfo> selectPackageInFolder = new HashMap<Long, com.android.launcher.sdk10.AppInfo>();
            String hadHideString = com.milarix.launcherframework.config.LauncherConfigPrefs.getHide(context);
            if (!("").equals(hadHideString)) {
                hadHideString += ",";
                for (com.milarix.launcherframework.nodes.EditableAppView icon : selectedViews) {
                    PendingItemInfo info = icon.getItemInfo();
                    if (info instanceof com.android.launcher.sdk10.AppInfo) {
                        if (info.container > 0) {
                            selectPackageInFolder.put(info.container,
                                    (com.android.launcher.sdk10.AppInfo) info);
                        } else {
                            if (getSortMode() == 300) {
                                // Under order 300 the app is taken out and reinserted right after
                                // the last visible top-level app or folder.
                                if (allItems.contains(info)) {
                                    allItems.remove(info);
                                }
                                // put it right after the last visible item
                                int size = allItems.size();
                                int lastIndex = -1;
                                for (int i = size - 1; i >= 0; i--) {
                                    PendingItemInfo lastInfo = allItems.get(i);
                                    if (lastInfo instanceof com.android.launcher.sdk10.AppInfo) {
                                        com.android.launcher.sdk10.AppInfo appInfo = (com.android.launcher.sdk10.AppInfo) lastInfo;
                                        if (!appInfo.hidden
                                                && appInfo.container == -200L) {
                                            lastIndex = i;
                                            break;
                                        }
                                    } else if (lastInfo instanceof FolderInfo) {
                                        lastIndex = i;
                                        break;
                                    }
                                }

                                // With no such entry lastIndex stays -1, so the app goes to index
                                // 0.
                                allItems.add(lastIndex + 1, info);
                            }
                        }

                        ComponentName componentname = ((com.android.launcher.sdk10.AppInfo) info).getComponentName();
                        if (componentname != null) {
                            ((com.android.launcher.sdk10.AppInfo) info).hidden = icon.showingApp;
                            hadHideString = hadHideString.replace(componentname
                                    .flattenToString() + ",", "");
                        }
                    }
                }

                if (getSortMode() == 300) {
                    com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(
                            UIAndroidHelper.getContext(),
                            DrawerAppOrder.buildOrderString(allItems));
                }

                if (!selectPackageInFolder.isEmpty()) {
                    Iterator<Map.Entry<Long, com.android.launcher.sdk10.AppInfo>> iter = selectPackageInFolder
                            .entrySet().iterator();

                    while (iter.hasNext()) {

                        Map.Entry<Long, com.android.launcher.sdk10.AppInfo> entry = iter
                                .next();

                        com.android.launcher.sdk10.FolderInfo info = LauncherScene.findFolderInfo(entry.getKey());
                        ((FolderInfo) info).getContents();

                    }
                }

                // The trailing comma is trimmed unless the list became empty.
                com.milarix.launcherframework.config.LauncherConfigPrefs.setHide(context,
                        "".equals(hadHideString) ? "" : hadHideString.substring(0,
                                hadHideString.length() - 1));

                setOperateMode(200);
                // Rebuilding with mode 200 brings the unhidden apps back into the normal list.
                onDrawerStateChanged();
            }
        }
    }

    @Override
    public void onHideAppsCancel() {
        // Clears the selection marks and returns to idle without rebuilding the display list.
        resetHideSelection();

        setOperateMode(200);
    }

    @Override
    public void onShowAppsCancel() {
        // Show mode had filtered the display list down to hidden apps, so it is rebuilt after
        // going idle.
        setOperateMode(200);
        onDrawerStateChanged();
    }

    @Override
    public void onHideAppsStart() {
        // Starts a hide selection with nothing picked; icons switch to their selectable look for
        // hiding.
        selectedViews.clear();
        setOperateMode(202);

        // the mode is for hiding apps
        setIconsSelectable(false);
    }

    @Override
    public void onShowAppsStart() {
        // Mode 203 is set before the rebuild so getVisibleItem lists hidden apps only.
        selectedViews.clear();
        setOperateMode(203);

        onDrawerStateChanged();
        // the mode is for showing hidden apps
        setIconsSelectable(true);
    }

    @Override
    public void onEffectSelected(int selectedEffectId) {
        // Applies the effect and saves it as the drawer's choice.
        setEffect(selectedEffectId);
        com.milarix.launcherframework.config.LauncherConfigPrefs.setDrawerEffectsPosition(context, selectedEffectId);
    }

    /**
     * Widget pages are removed so the hide operation works on app pages alone.
     */
    public void enterHideOperating() {
        removeWidgetPages();

        hideOperating = true;
    }

    /**
     * After a launch from the drawer, recent-use order is applied again so the list reflects it,
     * and the flag is cleared.
     */
    public void checkTimeSortTip() {
        if (getSortMode() == 303 && LauncherUtils.launchedFromDrawer) {
            applySortMode(303);
            LauncherUtils.launchedFromDrawer = false;
        }
    }

    /**
     * Removes widget pages and starts icon shaking with uninstall marks.
     */
    public void prepareEditIcons() {
        removeWidgetPages();
        startIconsEditing();
    }

    /**
     * Ends the hide operation when its panel is gone: show mode returns to idle with a rebuild,
     * other modes just return to idle.
     */
    @Override
    public void onHidden() {
        hideOperating = false;
        resetIconStates();
        if (getOperateMode() == 203) {
            // show all hide apps in normal mode
            setOperateMode(200);
            onDrawerStateChanged();
        } else {
            setOperateMode(200);
        }
    }

    /**
     * Back press during a hide operation on tab mode 2 steps out of a show selection, a hide
     * selection or a pending sort, one per call, returning true while the operation stays open.
     * When none is active it clears icon states, ends the operation and returns false.
     */
    public boolean cancelHideOperating() {
        if (getTabMode() == 2) {
            if (getOperateMode() == 203) {
                onShowAppsCancel();
                return true;
            }
            if (getOperateMode() == 202) {
                onHideAppsCancel();
                return true;
            }
            if (pendingSort) {
                clearPendingSort();
                return true;
            }
            resetIconStates();
        }

        hideOperating = false;
        setOperateMode(200);
        return false;
    }

    /**
     * Ends the hide operation from any sub-mode: widget pages come back, a show selection is
     * undone with a rebuild, and the mode returns to 200.
     */
    public boolean exitHideOperating() {
        restoreWidgetPages();
        hideOperating = false;
        pendingSort = false;
        if (getTabMode() == 2) {
            resetIconStates();
            if (getOperateMode() == 203) {
                // show all hide apps in normal mode
                setOperateMode(200);
                onDrawerStateChanged();
            } else if (getOperateMode() == 202) {
                setOperateMode(200);
            }
        }

        setOperateMode(200);
        // the drawer stays open: its callers then close just the drawer's config center
        return false;
    }

    @Override
    public void loadAppPage(int screenId) {
        // Full-drawer binding entry called by the superclass.
        bindAppPage(false, screenId);
    }

    /**
     * Binds one page's slice of items into its layout. Items fill cells left to right starting at
     * row cellCountY - 1 and step down a row each time a row fills. Example on a 4-column, 5-row
     * grid: offset 6 on the page goes to column 6 % 4 = 2, row 5 - 1 - 6 / 4 = 3.
     */
    private synchronized void bindAppPage(boolean halfmode, int screenId) {
        com.milarix.launcherframework.utils.GridUtils.GridAttributes attributes = appGridSpec;
        if (halfmode) {
            attributes = halfCellAttr;
        }

        int space = attributes.cellCountX * attributes.cellCountY;

        int startIndex = screenId * space;
        // The last page may hold fewer items than it has cells.
        int endIndex = Math.min(startIndex + space, items.size());

        com.milarix.uiengine.widgets.celllayout.CellLayout3 layout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) getPage(screenId);

        // make sure the page is empty
        layout.removeAllCells();

        for (int i = startIndex; i < endIndex; i++) {
            PendingItemInfo itemInfo = items.get(i);
            int column = (i - startIndex) % attributes.cellCountX;
            int row = attributes.cellCountY - 1 - (i - startIndex) / (attributes.cellCountX);

            if (itemInfo instanceof com.android.launcher.sdk10.AppInfo) {
                com.android.launcher.sdk10.AppInfo appInfo = (com.android.launcher.sdk10.AppInfo) itemInfo;
                // The item info records where it was bound; removal and hide code read its screen
                // back.
                appInfo.cellX = column;
                appInfo.cellY = row;
                appInfo.screen = screenId;

                // Calendar and clock apps may get live icons; other apps use the cached or a new
                // static icon.
                com.milarix.launcherframework.nodes.EditableAppView appicon3d = createDynamicIcon(appInfo);
                if (appicon3d != null) {
                    addChildToLayout(layout, appicon3d, screenId, -1, appInfo.title.toString());
                } else {
                    appicon3d = getOrCreateAppIcon(appInfo);
                    int zOrder = appicon3d.getZOrder();
                    addChildToLayout(layout, appicon3d, screenId, zOrder, appInfo.title.toString());
                }
            } else if (itemInfo instanceof FolderInfo) {
                FolderInfo userFolderInfo = (FolderInfo) itemInfo;

                userFolderInfo.cellX = column;
                userFolderInfo.cellY = row;
                userFolderInfo.screen = screenId;

                // Folder icons come from the cache or are built by createFolderIcon.
                com.milarix.launcherframework.nodes.EditableAppView appicon3d = getFolderIcon(userFolderInfo);
                int zOrder = appicon3d.getZOrder();
                addChildToLayout(layout, appicon3d, itemInfo.screen, zOrder, userFolderInfo.getTitle().toString());
            }
        }
    }

    /**
     * Binds one page of widget previews in the same cell order as app pages. Preview nodes are
     * cached in widgetNodes by component key and taken off their old page when reused.
     */
    private synchronized void bindWidgetPage(boolean halfmode, int pageIndex) {
        com.milarix.launcherframework.utils.GridUtils.GridAttributes attributes = widgetGridSpec;
        if (halfmode) {
            attributes = this.widgetHalfCellAttr;
        }

        int space = attributes.cellCountX * attributes.cellCountY;

        int startIndex = pageIndex * space;
        int endIndex = Math.min(startIndex + space, getShortcutCount());

        com.milarix.uiengine.widgets.celllayout.CellLayout3 widgetPage = (com.milarix.uiengine.widgets.celllayout.CellLayout3) pages.get(appPageCount + pageIndex);
        widgetPage.removeAllCells();
        // go through the widget items in the screen
        for (int i = startIndex; i < endIndex; i++) {
            int column = (i - startIndex) % attributes.cellCountX;
            int row = attributes.cellCountY - 1 - (i - startIndex) / (attributes.cellCountX);

            PendingAddWidgetInfo widgetshortcutinfo = getShortcutInfo(i);
            com.milarix.launcherframework.nodes.DrawerWidgetNode widget2dshortcut = widgetNodes.get(widgetshortcutinfo.componentKey);
            if (widget2dshortcut == null) {

                com.badlogic.gdx.graphics.g2d.TextureRegion widget2dshortcutT;
                // The all-widgets entry uses its own region; live widgets load from their atlas
                // path, which may be on external storage, and others load by key.
                if (widgetAllTag != null && widgetAllTag.equals(widgetshortcutinfo.componentKey)) {
                    widget2dshortcutT = widgetAllRegion;
                    widgetshortcutinfo.componentKey = widgetAllTag;
                } else if (widgetshortcutinfo instanceof PendingAddLiveWidgetInfo) {
                    widget2dshortcutT = com.milarix.launcherframework.resources.ResourceAtlases.loadRegion(((PendingAddLiveWidgetInfo) widgetshortcutinfo).widgetInfo.atlasPath,
                            widgetshortcutinfo.componentKey, ((PendingAddLiveWidgetInfo) widgetshortcutinfo).widgetInfo.isSdcard);
                } else {
                    widget2dshortcutT = com.milarix.launcherframework.resources.ResourceAtlases.loadRegion(widgetshortcutinfo.componentKey);
                }
                widget2dshortcut = createWidgetNode(widgetshortcutinfo.componentKey, widget2dshortcutT, defaultIconRegion);
                widget2dshortcut.setTitleAlignment(titleAlignment);
                widget2dshortcut.setItemInfo(widgetshortcutinfo);
                widget2dshortcut.buildWidgetView(widgetCellWidth, widgetPreviewRegion);
            } else {
                com.milarix.uiengine.widgets.celllayout.CellLayout3 widgetPageCellLayout = getCellLayoutOf((com.milarix.uiengine.widgets.celllayout.CellItem) widget2dshortcut);
                if (widgetPageCellLayout != null) {
                    widgetPageCellLayout.removeCell(widget2dshortcut);
                    widgetPageCellLayout.setVisible(true);
                }
            }

            widget2dshortcut.updateShadowVisibility();
            widget2dshortcut.cellX = column;
            widget2dshortcut.cellY = row;
            widgetshortcutinfo.screen = pageIndex;
            addChildToLayout(widgetPage, widget2dshortcut, pageIndex, widget2dshortcut.getZOrder(),
                    widgetshortcutinfo.label);
            // Cached so later rebinds reuse the node and its loaded region.
            widgetNodes.put(widgetshortcutinfo.componentKey, widget2dshortcut);
        }
    }

    @Override
    public void loadWidgetPage(int pageIndex) {
        bindWidgetPage(false, pageIndex);
    }

    /**
     * Counts pages by rounding up. Example: 45 items on a 20-cell grid give ceil(2.25) = 3 app
     * pages. Apps keep at least one page; widgets can have zero.
     */
    @Override
    protected void updatePageCounts() {
        if (halfDrawer) {
            widgetPageCount = (int) Math.ceil((float) widgets.size()
                    / (float) (widgetHalfCellAttr.cellCountX * widgetHalfCellAttr.cellCountY));
            appPageCount = (int) Math.ceil((float) items.size() / (float) (halfCellAttr.cellCountX * halfCellAttr.cellCountY));
            if (appPageCount == 0) {
                appPageCount = 1;
            }
        } else {
            widgetPageCount = (int) Math.ceil((float) widgets.size() / (float) (widgetGridSpec.cellCountX * widgetGridSpec.cellCountY));
            appPageCount = (int) Math.ceil((float) items.size() / (float) (appGridSpec.cellCountX * appGridSpec.cellCountY));
            if (appPageCount == 0) {
                appPageCount = 1;
            }
        }
    }

    /**
     * Adds the labelled entry with widgetAllTag as key and no provider; the tap and drag code
     * recognises it by that pair.
     */
    @Override
    protected void addAllWidgetsEntry() {
        PendingAddWidgetInfo add = new PendingAddWidgetInfo();
        String name = context.getString(R.string.drawer_all_widget);
        add.componentKey = widgetAllTag;
        add.label = name;
        widgetItems.add(add);
    }

    /**
     * Adds installed or restored items one at a time through addItem.
     */
    @Override
    protected void insertApps(ArrayList<PendingItemInfo> list, boolean installed) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            PendingItemInfo info = list.get(i);
            addItem(info, installed);
        }
    }

    /**
     * add item
     */
    private void addItem(PendingItemInfo pinfo, boolean installed) {
        // Takes apps whose package is not marked hidden, and folders; other item types are
        // ignored.
        if ((!(pinfo instanceof com.android.launcher.sdk10.AppInfo) ||
                !com.milarix.launcherframework.config.LauncherConfigPrefs.isHidePackage(context,
                        ((com.android.launcher.sdk10.AppInfo) pinfo).getComponentName().getPackageName())) &&
                (pinfo instanceof com.android.launcher.sdk10.AppInfo || pinfo instanceof FolderInfo)) {
            // While an edit drag runs, the add is queued and replayed by exitEditMode.
            if (editMode && dragLayer.isDragging()) {
                pendingOperations.add(new OperateModel(pinfo, 1, installed));
            } else {
                // Matched by component or folder id rather than by object, so a fresh info for a
                // known app replaces its old entry.
                int fullAppIndex = indexOfItem(allItems, pinfo);
                int appIndex = indexOfItem(items, pinfo);

                PendingItemInfo addInfo = pinfo;

                if (fullAppIndex > -1) {
                    // The stored entry is the one reinserted, so its fields survive the update.
                    addInfo = allItems.remove(fullAppIndex);
                }

                if (appIndex > -1) {
                    items.remove(appIndex);
                }

                // allItems keeps the original order of all items
                if (getSortMode() == 300) {
                    // In the half drawer the item is appended to the display list and inserted
                    // into allItems right after its visible entries.
                    if (halfDrawer) {
                        items.add(addInfo);
                        int index = com.milarix.launcherframework.views.drawer.utils.DrawerUtils.getVisibleCount(allItems);
                        allItems.add(index, addInfo);
                    } else {
                        // In the full drawer the item goes back to its old index when that is
                        // still inside items, otherwise to the end; allItems gets it at the same
                        // index, which keeps both lists aligned at the front.
                        if (fullAppIndex > -1) {
                            if (fullAppIndex < items.size()) {
                                items.add(fullAppIndex, addInfo);
                            } else {
                                items.add(addInfo);
                            }
                        } else {
                            items.add(addInfo);
                        }

                        allItems.add(items.indexOf(addInfo), addInfo);
                    }

                    com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));
                } else {
                    // Sorted modes reuse the old display index, or find the place with
                    // DrawerUtils.findSortedIndex.
                    if (appIndex > -1) {
                        items.add(appIndex, addInfo);
                    } else {
                        int binarySearchindex = com.milarix.launcherframework.views.drawer.utils.DrawerUtils.findSortedIndex(
                                items, addInfo, getSortMode());

                        // A negative result is an insertion point encoded as -(index + 1), as with
                        // Collections.binarySearch, so -4 inserts at 3; a result of 999 appends.
                        if (binarySearchindex < 0) {
                            items.add(-(binarySearchindex + 1), addInfo);
                        } else if (binarySearchindex == 999) {
                            items.add(addInfo);
                        }
                    }

                    if (fullAppIndex > -1) {
                        allItems.add(fullAppIndex, addInfo);
                    } else {
                        int binarySearchindex = com.milarix.launcherframework.views.drawer.utils.DrawerUtils.findSortedIndex(
                                allItems, addInfo, getSortMode());

                        if (binarySearchindex < 0) {
                            allItems.add(-(binarySearchindex + 1), addInfo);
                        } else if (binarySearchindex == 999) {
                            allItems.add(addInfo);
                        }
                    }
                }

                // New installs are flagged in the item and in preferences so the icon shows its
                // new-install effect until it is tapped.
                if (installed && addInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    ((com.android.launcher.sdk10.AppInfo) addInfo).installed = true;
                    com.milarix.launcherframework.config.LauncherConfigPrefs.setNewInstalled(UIAndroidHelper.getContext(),
                            ((com.android.launcher.sdk10.AppInfo) addInfo).getComponentName()
                            .flattenToString(), true);
                }
            }
        }
    }

    /**
     * @param permanent
     *        whether totally remove
     * @param force
     *        remove even while editing
     * @return remove index in the display list
     */
    private int removeItem(PendingItemInfo pinfo, boolean permanent, boolean force) {
        // Returns the former display index, or -1 when the removal was queued or the item was not
        // shown.
        int removeIndex = -1;
        if (editMode && dragLayer.isDragging() && !force) {
            pendingOperations.add(new OperateModel(permanent, pinfo, 2));
        } else {
            removeIndex = indexOfItem(items, pinfo);
            int removeIndexInFull = indexOfItem(allItems, pinfo);

            PendingItemInfo removeInfo = null;

            if (removeIndex > -1) {
                removeInfo = items.get(removeIndex);

                // Under order 300 a placeholder is left at the end of the item's page so later
                // pages do not shift, except on the last page. Example: an item on screen 1 of 3
                // with a 4 × 5 grid inserts at index 40.
                if (getSortMode() == 300) {
                    int screen = removeInfo.screen;
                    int cellCountX = this.columnCount;
                    int cellCountY = this.rowCount;

                    // In the half drawer the screen is worked out from the item's index in
                    // allItems using the full grid size, and only allItems gets the placeholder.
                    // Example: index 27 on a 20-cell grid is screen 1.
                    if (halfDrawer) {
                        removeInfo = allItems.get(removeIndexInFull);
                        screen = removeIndexInFull / (cellCountX * cellCountY);

                        int size = com.milarix.launcherframework.views.drawer.utils.DrawerUtils.getVisibleCount(allItems);

                        int lastIndexInItemInfo = screen * cellCountX * cellCountY + cellCountX
                                * cellCountY - 1;

                        // The page count is (visible - 1) / cells + 1, so this condition excludes
                        // the last page.
                        if (screen < (size - 1) / (cellCountY * cellCountX) + 1 - 1) {
                            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                            allItems.add(lastIndexInItemInfo + 1, emptyInfo);
                        }
                    } else {
                        int lastIndexInItemInfo = screen * cellCountX * cellCountY + cellCountX
                                * cellCountY - 1;

                        // avoid adding a page when removing on the last screen
                        if (screen < (items.size() - 1) / (cellCountY * cellCountX) + 1 - 1) {
                            // Same rule for the full drawer, applied to both lists.
                            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                            items.add(lastIndexInItemInfo + 1, emptyInfo);
                            allItems.add(lastIndexInItemInfo + 1, emptyInfo);
                        }
                    }

                }

                // Removed from both lists; List.remove(Object) takes the first equal entry.
                allItems.remove(removeInfo);
                items.remove(removeInfo);

                // clear the view cache
                if (removeInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    // Icon cache keys mirror getOrCreateAppIcon: the intent string without a
                    // component, the component string otherwise. A permanent removal also clears
                    // the app from the hidden list, the stored order, and the new-install and
                    // frequency records.
                    if (((com.android.launcher.sdk10.AppInfo) removeInfo).getComponentName() == null) {
                        appIconNodes.remove(LauncherUtils
                                .intentToString(((com.android.launcher.sdk10.AppInfo) removeInfo).intent));
                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo).intent
                                    .getComponent().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.DrawerUtils.removeHidden(key);
                            DrawerAppOrder.removeAppFromOrder(removeInfo.screen, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeNewInstalled(context, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeFrequency(context, key);
                        }
                    } else {
                        appIconNodes.remove(((com.android.launcher.sdk10.AppInfo) removeInfo).getComponentName().toString());
                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo).getComponentName().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.DrawerUtils.removeHidden(key);
                            DrawerAppOrder.removeAppFromOrder(removeInfo.screen, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeNewInstalled(context, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeFrequency(context, key);
                        }
                    }
                } else if (removeInfo instanceof FolderInfo) {
                    // The folder is also dropped from the stored order under its id.
                    appIconNodes.remove(Long.valueOf(removeInfo.id));
                    DrawerAppOrder.removeAppFromOrder(removeInfo.screen, "" + removeInfo.id);
                }
            } else if (removeIndexInFull > -1) {
                // An item held in allItems but not shown, such as an app inside a folder, also
                // leaves its folder, and the change is written to the database.
                removeInfo = allItems.remove(removeIndexInFull);

                // clear the folder reference
                if (removeInfo.container > 0) {
                    FolderInfo userFolderInfo = (FolderInfo) LauncherScene.findFolderInfo(removeInfo.container);
                    if (userFolderInfo != null) {
                        LauncherModel.updateItemInDatabase(context, removeInfo);
                        userFolderInfo.remove(removeInfo);
                    }
                }
                // clear the view cache
                if (removeInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) removeInfo).getComponentName() == null) {
                        appIconNodes.remove(LauncherUtils
                                .intentToString(((com.android.launcher.sdk10.AppInfo) removeInfo).intent));

                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo).intent
                                    .getComponent().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.DrawerUtils.removeHidden(key);
                            DrawerAppOrder.removeAppFromOrder(removeInfo.screen, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeNewInstalled(context, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeFrequency(context, key);
                        }
                    } else {
                        appIconNodes.remove(((com.android.launcher.sdk10.AppInfo) removeInfo).getComponentName().toString());

                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo).getComponentName().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.DrawerUtils.removeHidden(key);
                            DrawerAppOrder.removeAppFromOrder(removeInfo.screen, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeNewInstalled(context, key);
                            com.milarix.launcherframework.config.LauncherConfigPrefs.removeFrequency(context, key);
                        }
                    }
                }
            }
            // When an app leaves and the hidden list is empty, the config center's operate pages
            // refresh on the render thread.
            if (removeInfo != null && removeInfo instanceof com.android.launcher.sdk10.AppInfo
                    && TextUtils.isEmpty(com.milarix.launcherframework.config.LauncherConfigPrefs.getHide(
                            UIAndroidHelper.getContext()))) {
                // an app was removed and the hidden list is empty

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mainScene.getDrawerConfigCenter().getOperateContainer() != null) {
                            mainScene.getDrawerConfigCenter().getOperateContainer().refreshPages();
                        }
                    }
                });
            }

            // Pages emptied by the removal are dropped afterwards.
            DrawerAppOrder.postRemoveEmptyPages(this, allItems, items, maxCount, this);
        }

        return removeIndex;
    }

    @Override
    protected int removeApp(PendingItemInfo pinfo, boolean permanent) {
        // Regular removals wait while an edit drag runs.
        return removeItem(pinfo, permanent, false);
    }

    @Override
    public void removeItem(FolderInfo folderInfo) {
        // Folder removal runs at once, even during an edit drag, and counts as permanent.
        removeItem(folderInfo, true, true);
    }

    /**
     * Replaces a folder in the grid with the app it held: the app takes the folder's screen, cell
     * and container, gets a shaking icon, and takes the folder's slot in both lists. A hidden app
     * is unhidden, and the config center refreshes if that changed whether the hidden list is
     * empty.
     */
    @Override
    public void updateItem(FolderInfo uInfo, PendingItemInfo itemInfo) {
        if (itemInfo instanceof com.android.launcher.sdk10.AppInfo) {
            com.android.launcher.sdk10.AppInfo info = (com.android.launcher.sdk10.AppInfo) itemInfo;
            info.screen = uInfo.screen;
            info.cellX = uInfo.cellX;
            info.cellY = uInfo.cellY;

            info.container = uInfo.container;

            com.milarix.launcherframework.nodes.EditableAppView view = null;
            // Plain app items (type 0) get a view here.
            switch (info.itemType) {
            case 0:
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    view = getOrCreateAppIcon(info);
                }
                break;
            default:
                break;
            }

            addChildToScreen(view, info.screen, info.cellX, info.cellY, info.spanX, info.spanY);

            view.startShake();
            view.showUninstallState();
            items.remove(info);
            allItems.remove(info);

            int removeFolderIndex = items.indexOf(uInfo);
            int removeFolderIndexInFull = allItems.indexOf(uInfo);

            if (removeFolderIndex != -1) {
                // set keeps the folder's index, so the app lands exactly where the folder was.
                items.set(removeFolderIndex, info);
            }

            if (removeFolderIndexInFull != -1) {
                allItems.set(removeFolderIndexInFull, info);
            }

            appIconNodes.remove(Long.valueOf(uInfo.id));
            if (info.hidden) {
                info.hidden = false;
                String oldHideString = com.milarix.launcherframework.config.LauncherConfigPrefs.getHide(UIAndroidHelper.getContext());
                boolean oldIsEmptyHide = TextUtils.isEmpty(oldHideString);

                PendingItemInfo itemInfo1 = (com.android.launcher.sdk10.AppInfo) itemInfo;
                com.milarix.launcherframework.views.drawer.utils.DrawerUtils.removeHidden(((com.android.launcher.sdk10.AppInfo) itemInfo1).intent.getComponent()
                        .flattenToString());
                String newHideString = com.milarix.launcherframework.config.LauncherConfigPrefs.getHide(UIAndroidHelper.getContext());
                boolean newIsEmptyHide = TextUtils.isEmpty(newHideString);

                // A refresh is needed only when the hidden list switched between empty and
                // non-empty.
                if (oldIsEmptyHide != newIsEmptyHide) {
                    // the hidden list changed between empty and non-empty

                    UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mainScene.getDrawerConfigCenter().getOperateContainer() != null) {
                                mainScene.getDrawerConfigCenter().getOperateContainer().refreshPages();
                            }
                        }
                    });
                }
            }
            com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));
        }
    }

    /**
     * Rebinds through reloadCurrentPage.
     */
    @Override
    protected void refreshIfHasData() {
        reloadCurrentPage();
    }

    /**
     * Walks the icon cache, so cached icons not on a page change too; null entries are skipped.
     */
    private void setIconsEditing(boolean enterEdit) {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView>> ite = appIconNodes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView> e = ite.next();
            com.milarix.launcherframework.nodes.EditableAppView view = e.getValue();

            if (view == null) {
                continue;
            }

            if (enterEdit) {
                view.startShake();
                view.showUninstallState();
            } else {
                view.stopShake();
                view.hideAllIcons();
            }
        }
    }

    /**
     * Removes selection marks from the cached icons.
     */
    private void resetHideSelection() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView>> ite = appIconNodes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView> e = ite.next();
            com.milarix.launcherframework.nodes.EditableAppView view = e.getValue();
            if (view == null) {
                continue;
            }
            view.hideSelectionIcons();
        }
    }

    /**
     * Restores the normal state of all icons.
     */
    public void resetIconStates() {
        // Stops shaking, marks and other animations on the cached icons.
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView>> ite = appIconNodes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView> e = ite.next();
            com.milarix.launcherframework.nodes.EditableAppView view = e.getValue();
            if (view == null) {
                continue;
            }
            view.stopAllAnimations();
        }
    }

    /**
     * Refreshes cached icons for a selection, telling them whether order mode 300 is active and
     * whether the selection is for showing hidden apps.
     */
    private void setIconsSelectable(boolean isForShowApp) {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView>> ite = appIconNodes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView> e = ite.next();
            com.milarix.launcherframework.nodes.EditableAppView view = e.getValue();
            if (view == null) {
                continue;
            }

            view.refreshState(getSortMode() == 300, isForShowApp);
        }
    }

    public void startIconsEditing() {
        setIconsEditing(true);
    }

    /**
     * Adds the icon when absent and removes it when present.
     */
    public void toggleSelection(com.milarix.launcherframework.nodes.EditableAppView itemView) {
        if (selectedViews.contains(itemView)) {
            selectedViews.remove(itemView);
        } else {
            selectedViews.add(itemView);
        }
    }

    /**
     * Saves a new tab mode and resets the operate mode; returns whether it changed. Switching to
     * tab mode 1 also clears icon states.
     */
    public boolean switchTabMode(int tabMode, boolean isFromSetting) {

        boolean modleChanged = false;

        if (getTabMode() != tabMode) {
            modleChanged = true;
            setTabMode(tabMode);

            com.milarix.launcher.config.LauncherConfig.setDrawerTabType(context, tabMode);
            switch (tabMode) {
            case 1:
                resetIconStates();
                setOperateMode(200);
                break;
            case 2:
                setOperateMode(200);
                break;
            default:
                break;
            }
        }

        return modleChanged;
    }

    /**
     * Half-drawer look for cached widget previews: 0.8 scale with the background child hidden.
     */
    private void shrinkWidgetViews() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.DrawerWidgetNode>> iterator = widgetNodes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.DrawerWidgetNode> e = iterator.next();
            com.milarix.launcherframework.nodes.DrawerWidgetNode widgetView = e.getValue();
            if (widgetView == null) {
                continue;
            }

            widgetView.setScale(0.8f);
            if (widgetView.getChildByName("HSDrawerWidgetView_bg") != null) {
                widgetView.getChildByName("HSDrawerWidgetView_bg").setVisible(false);
            }
        }
    }

    /**
     * Undoes shrinkWidgetViews on the render thread through postRunnable.
     */
    private void restoreWidgetViews() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.DrawerWidgetNode>> ite = widgetNodes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.DrawerWidgetNode> e = ite.next();
            final com.milarix.launcherframework.nodes.DrawerWidgetNode widget = e.getValue();

            if (widget != null) {
                com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        widget.setScale(1.0f);
                        if (widget.getChildByName("HSDrawerWidgetView_bg") != null) {
                            widget.getChildByName("HSDrawerWidgetView_bg").setVisible(true);
                        }
                    }
                });

            }
        }
    }

    /**
     * Half-drawer scale for the cached app icons.
     */
    private void shrinkIcons() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView>> ite = appIconNodes.entrySet()
                .iterator();

        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView> e = ite.next();
            com.milarix.launcherframework.nodes.EditableAppView view = e.getValue();
            if (view == null) {
                continue;
            }

            view.setScale(0.8f);
        }
    }

    /**
     * The scale restore is posted to the render thread.
     */
    private void restoreIconScale() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView>> ite = appIconNodes.entrySet()
                .iterator();

        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.EditableAppView> e = ite.next();
            final com.milarix.launcherframework.nodes.EditableAppView view = e.getValue();
            if (view == null) {
                continue;
            }

            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    view.setScale(1.0f);
                }
            });

        }
    }

    /**
     * Shrinks the drawer to its half-height form at the foot of the screen, with height equal to
     * the half grid plus the title bar and a 10 dp gap. Icons shrink and the grid swap happens
     * before onDrawerStateChanged, so the rebuilt pages use the half layouts; the tab then returns
     * to apps.
     */
    public void enterHalfDrawer(float titleBarHeight) {
        shrinkIcons();
        shrinkWidgetViews();
        this.halfDrawer = true;
        // the edit drag's cell-to-index math reads appGridSpec: the half grid while half
        normalGridSpec = appGridSpec;
        appGridSpec = halfCellAttr;
        setHeight(halfCellAttr.totalHeight + titleBarHeight + gapDp);
        // Fixed offset of half the grid height minus the top bar. Example: a 360-pixel grid and a
        // 60-pixel top bar give 120.
        setFixedY((float) ((halfCellAttr.totalHeight / 2) - topBarHeight));
        // at the foot of the drawer screen (exitHalfDrawer puts it back at normalY)
        setY(0);
        onDrawerStateChanged();
        onTabSelected(0, "APPS");
        if (drawerScreen != null) {
            DrawerAppBar appBar = (DrawerAppBar) drawerScreen.getAppBar();
            appBar.resetToApps();
        }
    }

    /**
     * Reverses enterHalfDrawer with the full grid saved there and the geometry saved in the
     * constructor, then rebuilds the pages and returns to the apps tab.
     */
    public void exitHalfDrawer() {
        restoreIconScale();
        restoreWidgetViews();
        this.halfDrawer = false;
        appGridSpec = normalGridSpec;
        setFixedY(normalOffset);
        setHeight(normalHeight);
        this.setPosition(normalX, normalY);
        onDrawerStateChanged();
        onTabSelected(0, "APPS");
        if (drawerScreen != null) {
            DrawerAppBar appBar = (DrawerAppBar) drawerScreen.getAppBar();
            appBar.resetToApps();
        }
    }

    /**
     * Text field hooks that this view leaves to default handling by returning false.
     */
    @Override
    public boolean onInterceptDraw(com.milarix.uiengine.widgets.textlabels.TextField textField) {
        return false;
    }

    @Override
    public boolean onTextFieldAttachToIME(com.milarix.uiengine.widgets.textlabels.TextField textField) {
        return false;
    }

    @Override
    public boolean onTextFieldDetachFromIME(com.milarix.uiengine.widgets.textlabels.TextField textField) {
        return false;
    }

    @Override
    public boolean onTextFieldInsertText(com.milarix.uiengine.widgets.textlabels.TextField textField, String text) {
        return false;
    }

    @Override
    public boolean onTextFieldDeleteBackward(
            com.milarix.uiengine.widgets.textlabels.TextField textField, String delText) {
        return false;
    }

    /**
     * Each text change re-runs the search with surrounding spaces removed.
     */
    @Override
    public void onTextFieldTextChanged(com.milarix.uiengine.widgets.textlabels.TextField textField) {
        if (textField.getString() != null) {
            search(textField.getString().trim());
        }
    }

    /**
     * Filters the display list by the lower-cased search string.
     */
    public void search(final String searchString) {
        // Lower-cased once here; an app matches when its sortKey or title contains it, with the
        // title compared as stored. Example: "Ma" searches for "ma", so a title "Maps" alone does
        // not match.
        searchKeyword = searchString.toLowerCase();

        // Empty text restores the normal list.
        if (TextUtils.isEmpty(searchString)) {
            onDrawerStateChanged();

            filterActive = false;

        } else {
            // Filtering runs over the visible items, so hidden apps stay out and folders are
            // dropped; apps inside folders appear only where getVisibleItem lists them.
            items.clear();

            for (int i = 0; i < allItems.size(); i++) {
                PendingItemInfo info = getVisibleItem(i);

                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) info).sortKey.contains(searchKeyword)
                            || ((com.android.launcher.sdk10.AppInfo) info).title
                                    .toString().contains(searchKeyword)) {

                        String key = LauncherUtils
                                .intentToString(((com.android.launcher.sdk10.AppInfo) info).intent);

                        ComponentName componentName = ((com.android.launcher.sdk10.AppInfo) info).getComponentName();
                        if (componentName != null) {
                            key = componentName.toString();
                        }

                        // An app from a folder may have no cached icon yet; one is created so its
                        // highlight can be set.
                        if (info.container > 0 && appIconNodes.get(key) == null) {
                            com.milarix.launcherframework.nodes.EditableAppView appicon3d = getOrCreateAppIcon((com.android.launcher.sdk10.AppInfo) info);
                            appicon3d.showSelectedState();
                        } else {
                            if (appIconNodes.get(key) != null) {
                                appIconNodes.get(key).showSelectedState();
                            }
                        }

                        items.add(info);
                    }
                }
            }
            refreshIfHasData();

            // Both branches leave filterActive false.
            filterActive = false;
        }
    }

    /**
     * Shows where an app lives: filterActive is set so the rebuilt list leaves folder contents
     * out, then on the next frame the screen's onHideEnd runs and the drawer moves to the app's
     * page, or to its folder's page, and highlights the app or folder.
     */
    public void locateItem(final com.milarix.launcherframework.nodes.EditableAppView itemView) {
        filterActive = true;
        final com.milarix.launcherframework.nodes.EditableAppView changedItem = itemView;
        final com.android.launcher.sdk10.AppInfo changedinfo = (com.android.launcher.sdk10.AppInfo) changedItem
                .getItemInfo();

        onDrawerStateChanged();

        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                // Only drawer icons are located.
                if (changedItem instanceof com.milarix.launcherframework.views.drawer.DrawerWidgetView) {
                    ((LiveDrawerScreen) mainScene.getHotseatView()).onHideEnd();

                    if (changedinfo.container == -200L) {
                        moveToPage(changedinfo.screen, false, 0.45F);
                        resetIconStates();
                        changedItem.showLocationState();
                    } else {
                        FolderInfo folderInfo = (FolderInfo) LauncherScene.findFolderInfo(changedinfo.container);
                        if (folderInfo != null) {
                            moveToPage(folderInfo.screen, false, 0.45F);
                            resetIconStates();
                            com.milarix.launcherframework.nodes.EditableAppView view = appIconNodes.get("" + folderInfo.id);
                            if (view != null) {
                                view.showLocationState();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Hide mode works without widget pages.
     */
    public void enterHideMode() {
        removeWidgetPages();

        // setting hide operating tag
        hideMode = true;
    }

    /**
     * Starts editing. Outside order 300, hidden apps and apps in folders are moved to the end of
     * allItems, keeping the rest in their order.
     */
    public void enterEditMode() {

        prepareEditIcons();

        if (getSortMode() != 300) {
            // move hidden items and items in folders to the end
            ArrayList<PendingItemInfo> removeItems = new ArrayList<PendingItemInfo>();
            for (PendingItemInfo info : allItems) {
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) info).hidden || info.container > 0) {
                        removeItems.add(info);
                    }
                }
            }

            allItems.removeAll(removeItems);
            allItems.addAll(removeItems);
        }

        editMode = true;

    }

    /**
     * Refills widgets from widgetItems and rebuilds the display list.
     */
    public void exitHideMode() {
        widgets.clear();
        widgets.addAll(widgetItems);
        hideMode = false;
        filterActive = false;
        onDrawerStateChanged();
    }

    /**
     * Ends editing: widget pages return, a changed order moves hidden apps to the end and is
     * confirmed with a toast, and the adds and removes queued during drags are replayed. editMode
     * is cleared first so the replayed calls run at once instead of being queued again.
     */
    public void exitEditMode() {

        restoreWidgetPages();
        editMode = false;
        if (selfOrderDirty) {
            // move hidden items to the end
            ArrayList<PendingItemInfo> removeItems = new ArrayList<PendingItemInfo>();

            for (PendingItemInfo info : allItems) {
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) info).hidden) {
                        removeItems.add(info);
                    }
                }
            }

            allItems.removeAll(removeItems);
            allItems.addAll(removeItems);

            LauncherUtils.showToastAtPosition(R.string.edit_save_self_order, 0, 0,
                    com.badlogic.gdx.Gdx.graphics.getHeight() / 3);
            selfOrderDirty = false;

        }

        resetIconStates();

        // process the operations delayed while editing
        if (pendingOperations.size() > 0) {

            for (OperateModel operateModel : pendingOperations) {
                if (operateModel.operateType == 1) {
                    // Replayed in the order they arrived.
                    addItem(operateModel.itemInfo, operateModel.installed);
                } else {
                    removeApp(operateModel.itemInfo, operateModel.permanent);
                }
            }

            pendingOperations.clear();
            refreshIfHasData();

        }
    }

    /**
     * Back in hide mode is handed to the state listener and consumed.
     */
    public boolean onBackInHideMode() {
        if (hideMode) {
            stateListener.onHideEnd();
            return true;
        } else {
            return false;
        }

    }

    public boolean onBackInEditMode() {
        if (editMode) {
            dataListener.onEditEnd();
            return true;
        } else {
            return false;
        }
    }

    public void setSortAppsClickListener(SortAppsClickListener listener) {
        this.sortAppsClickListener = listener;
    }

    /**
     * Must be set before setItems for the folders to lead the list.
     */
    public void setDrawerFolders(ArrayList<com.android.launcher.sdk10.FolderInfo> drawerFolders) {
        this.drawerFolders = drawerFolders;
    }

    public void clearPendingSort() {
        pendingSort = false;
    }

    /**
     * Clamps currentPage to the last page, writing it back, before returning that page.
     */
    public com.milarix.uiengine.widgets.celllayout.CellLayout3 getCurrentCellLayout() {
        currentPage = Math.min(getPageCount() - 1, currentPage);
        return (com.milarix.uiengine.widgets.celllayout.CellLayout3) getPage(currentPage);
    }

    /**
     * Creates a folder icon and places it at the given page and cell with a 1 × 1 span.
     */
    @Override
    public com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon createFolder(FolderInfo folderInfo,
            int index, int cellX, int cellY) {
        com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon newFolder = createFolderIcon(folderInfo);
        addChildToScreen(newFolder, index, cellX, cellY, 1, 1);
        return newFolder;
    }

    /**
     * While the drawer is on screen, a starting drag adds the temp page and marks touch state as
     * dragging.
     */
    @Override
    public void onDragStart(com.milarix.uiengine.widgets.draglayer.DragSource source, com.milarix.uiengine.nodes.Node v, Object dragInfo, int dragAction) {
        if (super.isVisibleFromRoot()) {
            addTempPage();

            com.milarix.uiengine.nodes.UITouchState.getInstance().setDragging(true);
        }
    }

    /**
     * Clears dragging state, folder focus and the outline image, then drops the temp page if it
     * stayed empty.
     */
    @Override
    public void onDragEnd() {
        com.milarix.uiengine.nodes.UITouchState.getInstance().setDragging(false);
        clearFolderFocus();
        if (dragBitmap != null) {
            dragBitmap.dispose();
            dragBitmap = null;
        }
        getCurrentCellLayout().onDragExit();
        removeTempPage();

        if (!super.isVisibleFromRoot()) {
        }
    }

    /**
     * Paging is horizontal, so edge scrolling is offered for left and right only.
     */
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * The drag entered a page-edge area: direction 0 aims at the previous page, other values the
     * next. The active page is released and the neighbour highlighted if it exists, otherwise
     * false is returned. pageSwitchPending stops onDragOver until the exit.
     */
    @Override
    public boolean onEnterScrollArea(float x, float y, int direction) {
        if (!super.isVisibleFromRoot()) {
            return false;
        }
        pageSwitchPending = true;
        int newPage = getTargetPage() + ((direction == 0) ? -1 : 1);

        setActiveLayout((DrawerCellLayout) null);

        if (newPage >= 0 && newPage < getPageCount()) {
            DrawerCellLayout layout = (DrawerCellLayout) getPage(newPage);
            setFocusedLayout(layout);
        } else {
            return false;
        }

        return true;
    }

    /**
     * When a page switch was pending, the page now shown becomes the active and highlighted one.
     */
    @Override
    public boolean onExitScrollArea() {
        if (!super.isVisibleFromRoot()) {
            return false;
        }
        boolean res = false;
        if (pageSwitchPending) {
            DrawerCellLayout newAppCellLayout = getCurrentLayout();
            setActiveLayout(newAppCellLayout);
            setFocusedLayout(newAppCellLayout);

            res = true;
            pageSwitchPending = false;
        }
        return res;
    }

    /**
     * Only an edit drag pages the drawer; pendingPage records where it is heading.
     */
    @Override
    public void scrollLeft() {
        if (editMode && super.isVisibleFromRoot() && getCurrentPage() > 0) {
            pendingPage = getCurrentPage() - 1;
            if (!moveToPage(pendingPage, true, 0.45F)) {
                pendingPage = -1;
            }
        }
    }

    @Override
    public void scrollRight() {
        if (editMode && super.isVisibleFromRoot() && getCurrentPage() < getPageCount() - 1) {
            pendingPage = getCurrentPage() + 1;
            if (!moveToPage(pendingPage, true, 0.45F)) {
                pendingPage = -1;
            }
        }
    }

    @Override
    public void scrollUp() {

    }

    @Override
    public void scrollDown() {

    }

    /**
     * Drops are taken only in edit mode.
     */
    @Override
    public boolean isDropEnabled() {
        return editMode;
    }

    @Override
    public com.milarix.uiengine.widgets.draglayer.DropTarget getDropTargetDelegate(com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {
        return null;
    }

    /**
     * Sets up a drag arriving on the drawer: folder flags and the drop page are reset, a foreign
     * drag gets cell info of its own, and the current page becomes active.
     */
    @Override
    public void onDragEnter(com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {
        if (!super.isVisibleFromRoot()) {
            return;
        }

        PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
        shortcutPending = false;
        folderPending = false;
        dragStartLayout = null;

        DrawerCellLayout newAppCellLayout = getCurrentLayout();

        // drags coming from outside of this view
        if (pendingDragInfo == null && dragObject.dragSource != this) {
            // A drag from another source needs its own cell info; it is made once and kept until
            // onDrop.
            pendingItemInfo = new PendingItemInfo(info);
            pendingDragInfo = new com.milarix.uiengine.widgets.celllayout.CellInfo();
            pendingDragInfo.screen = -1;
            pendingDragInfo.cell = (com.milarix.uiengine.widgets.celllayout.CellItem) dragObject.dragView;
            pendingDragInfo.spanX = pendingItemInfo.spanX = info.spanX;
            pendingDragInfo.spanY = pendingItemInfo.spanY = info.spanY;
        }

        // place the pending drag after the last child of the page
        if (pendingDragInfo != null) {
            int[] cellXY = new int[2];
            int count = 0;
            if (newAppCellLayout != null) {
                count = newAppCellLayout.getChildrenContainer().getChildrenCount();
            }
            // The foreign item is placed after the page's last child. Example: 7 children on a 4 ×
            // 5 grid give column 7 % 4 = 3 and row 4 - 7 / 4 = 3.
            cellXY[0] = count % appGridSpec.cellCountX;
            cellXY[1] = (appGridSpec.cellCountY - 1)
                    - (count / appGridSpec.cellCountX);

            pendingDragInfo.cellX = pendingItemInfo.cellX = pendingDragInfo.cell.cellX = cellXY[0];
            pendingDragInfo.cellY = pendingItemInfo.cellY = pendingDragInfo.cell.cellY = cellXY[1];
        }

        setActiveLayout(newAppCellLayout);
        setFocusedLayout(newAppCellLayout);

        // Foreign drags get their outline here; internal ones made it in startEditDrag.
        if (dragObject.dragSource != this && dragBitmap == null) {
            createDragBitmap(dragObject.dragView);
        }
    }

    /**
     * Tracks the drag over the current page: finds the nearest cell, updates folder hover, draws
     * the drop preview and schedules a reorder when the target cell changes. Nothing happens while
     * a page switch is pending.
     */
    @Override
    public void onDragOver(com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {
        if (!super.isVisibleFromRoot()) {
            return;
        }
        if (pageSwitchPending) {
            return;
        }

        PendingItemInfo item;

        if (pendingItemInfo != null) {
            item = pendingItemInfo;
        } else {
            item = (PendingItemInfo) dragObject.dragInfo;
        }
        // Negative spans would break the cell search, so they stop the drag with an exception.
        if (item.spanX < 0 || item.spanY < 0) {
            throw new RuntimeException("Improper spans found");
        }
        // dragCenter holds the drag view's world position here and is turned into page coordinates
        // by mapToLayout below.
        dragCenter = getDragViewCenter(dragObject.dragView, dragCenter);

        // The dragged cell is this view's drag if any, else the foreign one; null when the session
        // carries no info.
        com.milarix.uiengine.widgets.celllayout.CellItem dragWidget = dragObject.dragInfo == null ? null : dragInfo != null ? dragInfo.cell
                : pendingDragInfo != null ? pendingDragInfo.cell : null;

        if (dragWidget != null) {

            boolean contained = false;
            DrawerCellLayout newAppCellLayout = null;
            if (!contained) {
                // The page under the drag is taken to be the current page.
                newAppCellLayout = getCurrentLayout();
            }
            if (newAppCellLayout != activeLayout) {
                setActiveLayout(newAppCellLayout);
                setFocusedLayout(newAppCellLayout);
            }

            // The branch runs when the feature flag is set, a current page exists, or the dragged
            // cell already sits on that page.
            if (com.milarix.launcherframework.config.LauncherConfigPrefs.isDisabledFeature(context)
                    || newAppCellLayout != null
                    || ((dragWidget.getParentNode() != null) && (dragWidget.getParentNode()
                            .getParentNode() == newAppCellLayout))) {
                if (activeLayout == null) {
                    return;
                }

                mapToLayout(activeLayout, dragCenter);

                targetCell = findNearestArea((int) dragCenter[0], (int) dragCenter[1], item.spanX, item.spanY,
                        activeLayout, targetCell);
                updateTargetCell(targetCell[0], targetCell[1]);
                float targetCellDistance = activeLayout.getDistanceFromCell(dragCenter[0], dragCenter[1],
                        targetCell);

                com.milarix.uiengine.nodes.Node dragOverView = activeLayout.getCellAt(targetCell[0], targetCell[1]);

                // Folder feedback is decided before the reorder because it can set drag mode 2 or
                // 3, which keeps the reorder below from being scheduled.
                handleFolderHover(dragObject, activeLayout, targetCell, targetCellDistance, dragOverView);

                int minSpanX = item.spanX;
                int minSpanY = item.spanY;

                boolean nearestDropOccupied = activeLayout.isNearestDropLocationOccupied((int) dragCenter[0],
                        (int) dragCenter[1], item.spanX, item.spanY, (com.milarix.uiengine.nodes.Node) dragWidget, targetCell);

                // The preview is drawn when the nearest drop place is free.
                if (!nearestDropOccupied) {
                    activeLayout.visualizeDropLocation(dragWidget, dragBitmap, targetCell[0], targetCell[1],
                            item.spanX, item.spanY);
                }

                // schedule a reorder when the target cell changed
                if ((dragMode == 0 || dragMode == 1)
                        && !dragAlarm.isPending()
                        && (lastReorderX != targetCell[0] || lastReorderY != targetCell[1])) {

                    // The drag view's cell is synced to the dragged cell's current position, which
                    // cross-page moves may have changed.
                    if (dragInfo != null
                            && dragInfo.cell != null) {
                        com.milarix.uiengine.widgets.celllayout.CellItem dragView = (com.milarix.uiengine.widgets.celllayout.CellItem) dragObject.dragView;
                        if (dragView.cellX != dragInfo.cell.cellX || dragView.cellY != dragInfo.cell.cellY) {
                            dragView.cellX = dragInfo.cell.cellX;
                            dragView.cellY = dragInfo.cell.cellY;
                        }
                    }

                    // The listener fires after the delay of 250 passed to scheduleIn; while one is
                    // pending no other is set.
                    DragAlarmListener listener = new DragAlarmListener(
                            dragCenter, minSpanX, minSpanY, item.spanX,
                            item.spanY, dragObject.dragView, dragWidget);
                    dragAlarm.setAlarmListener(listener);
                    dragAlarm.scheduleIn(250L);
                }
            }
        }
    }

    /**
     * Records the page a drop would land on (the scroll target while paging, else the active
     * page), turns drag mode 2 or 3 into the pending folder flags that onDrop reads, and clears
     * the active and focused pages.
     */
    @Override
    public void onDragExit(com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {
        if (!super.isVisibleFromRoot()) {
            return;
        }

        if (isScrolling()) {
            dragStartLayout = (DrawerCellLayout) getPage(getTargetPage());
        } else {
            dragStartLayout = activeLayout;
        }

        if (dragMode == 2) {
            shortcutPending = true;
        } else if (dragMode == 3) {
            folderPending = true;
        }

        resetDragState();

        setActiveLayout((DrawerCellLayout) null);
        setFocusedLayout((DrawerCellLayout) null);
    }

    /**
     * Accepts only in edit mode with the drawer on screen.
     */
    @Override
    public boolean acceptDrop(com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {
        if (!(super.isVisibleFromRoot() && editMode)) {
            return false;
        }

        com.milarix.uiengine.widgets.celllayout.CellLayout3 dropTargetLayout = dragStartLayout;

        // Don't accept the drop if the drop is not inside the target
        // CellLayout which is to restrict the position of shortcuts
        if (!com.milarix.launcherframework.config.LauncherConfigPrefs.isDisabledFeature(UIAndroidHelper.getContext()) && dropTargetLayout == null) {
            com.milarix.uiengine.widgets.celllayout.CellItem dragWidget = dragObject.dragInfo == null ? null : dragInfo != null ? dragInfo.cell
                    : pendingDragInfo != null ? pendingDragInfo.cell : null;

            if (dragWidget == null || dragWidget.getParentNode() == null
                    || dragWidget.getParentNode().getParentNode() != dropTargetLayout) {
                return false;
            }
        }

        // A drop onto the temp page keeps it: with the reference cleared, removeTempPage leaves
        // the page in place.
        if (dragStartLayout == tempPage) {
            tempPage = null;
        }
        return true;
    }

    /**
     * Places the dropped item. Foreign drags go to onDropExternal; an internal drag first tries to
     * make or join a folder, then looks for a cell, moves the node, re-parenting it if its page
     * changed, and after the drop animation moves the item in both lists.
     */
    @Override
    public void onDrop(final com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {
        if (!(super.isVisibleFromRoot() && dragStartLayout != null && dragStartLayout instanceof DrawerCellLayout)) {
            return;
        }

        DrawerCellLayout dropTargetLayout = dragStartLayout;

        if (dragObject.dragSource != this) {
            int[] touchXY = new int[] { (int) dragCenter[0], (int) dragCenter[1] };
            onDropExternal(touchXY, dragObject.dragInfo, dropTargetLayout, false, dragObject);
        } else if (dragInfo != null) {
            dragCenter = getDragViewCenter(dragObject.dragView, dragCenter);

            if (dropTargetLayout != null) {
                mapToLayout(dropTargetLayout, dragCenter);
            }
            com.milarix.uiengine.widgets.celllayout.CellItem cell = dragInfo.cell;
            if (cell == null || cell.getParentNode() == null) {
                return;
            }

            // Triples are {screen, cellX, cellY}: where the cell started this drop and where it
            // ends.
            final int[] sourceCellInfo = new int[] { dragInfo.screen, cell.cellX, cell.cellY };
            final int[] targetCellInfo = new int[3];

            targetCellInfo[0] = dragInfo.screen;
            targetCellInfo[1] = targetCell[0];
            targetCellInfo[2] = targetCell[1];

            if (dropTargetLayout != null) {
                if (cell == null || cell.getParentNode() == null) {
                    return;
                }
                // True when the cell's page is not the drop page.
                boolean hasMovedLayouts = cell.getParentNode().getParentNode() != dropTargetLayout;
                long container = -200L;

                // Move internally
                int screen = targetCell[0] < 0 ? dragInfo.screen : indexOfPage(dropTargetLayout);
                // A negative target column keeps the drag's own screen; otherwise the drop page's
                // index is used.
                targetCellInfo[0] = screen;
                int spanX = dragInfo != null ? dragInfo.spanX : 1;
                int spanY = dragInfo != null ? dragInfo.spanY : 1;
                targetCell = findNearestArea((int) dragCenter[0], (int) dragCenter[1], spanX, spanY, dropTargetLayout, targetCell);
                float distance = dropTargetLayout.getDistanceFromCell(dragCenter[0], dragCenter[1], targetCell);
                // Reads as (not paging and a folder was made) or the item joined a folder; either
                // ends the drop here.
                if (!pageSwitchPending && createFolderIfNeeded(cell, container, dropTargetLayout, targetCell, distance, false, dragObject.dragView, null)
                        || addToExistingFolder(cell, dropTargetLayout, targetCell, distance, dragObject, false)) {
                    return;
                }

                PendingItemInfo item = (PendingItemInfo) dragObject.dragInfo;
                int minSpanX = item.spanX;
                int minSpanY = item.spanY;
                // Resizable items may shrink to their minimum spans.
                if (item.minSpanX > 0 && item.minSpanY > 0) {
                    minSpanX = item.minSpanX;
                    minSpanY = item.minSpanY;
                }
                int[] resultSpan = new int[2];

                // Search mode 1 is used for internal moves; resultSpan receives the span found.
                targetCell = dropTargetLayout.findDropCell((int) dragCenter[0], (int) dragCenter[1], minSpanX, minSpanY, spanX, spanY, cell, targetCell, resultSpan,
                        1);
                // A cell counts as found only if it fits the full span.
                boolean foundCell = targetCell[0] >= 0 && targetCell[1] >= 0 && resultSpan[0] >= spanX && resultSpan[1] >= spanY;
                if (currentPage != screen) {
                    scrollToPage(screen);
                }

                if (foundCell) {
                    if (!(cell instanceof com.milarix.launcherframework.nodes.EditableAppView)) {
                        throw new RuntimeException("onDrop target in workspace screen must be inherits HSItemView");
                    }
                    PendingItemInfo info = ((com.milarix.launcherframework.nodes.EditableAppView) cell).getItemInfo();

                    if (hasMovedLayouts) {
                        // Reparent the cell
                        com.milarix.uiengine.widgets.celllayout.CellLayout3 oldLayout = getCellLayoutOf(cell);
                        if (oldLayout != null) {
                            oldLayout.removeCell(cell);
                        }

                        addToScreen(cell, screen, targetCell[0], targetCell[1], info.spanX, info.spanY, info.container);
                    }
                    cell.landscapeX = cell.cellX = targetCell[0];
                    cell.landscapeY = cell.cellY = targetCell[1];
                    cell.hSpan = info.spanX;
                    cell.vSpan = info.spanY;

                    info.screen = screen;
                    // The tag packs container, screen, cell and span for later lookups.
                    cell.setTag(LauncherModel.packCoordinates(container, info.screen,
                            targetCell[0], targetCell[1], info.spanX, info.spanX));
                } else {
                    // No room: the cell returns to where it was.
                    targetCell[0] = cell.cellX;
                    targetCell[1] = cell.cellY;

                    com.milarix.uiengine.widgets.celllayout.CellLayout3 layout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) cell.getParentNode().getParentNode();
                    layout.onDropChild(cell);
                }
            }
            targetCellInfo[1] = targetCell[0];
            targetCellInfo[2] = targetCell[1];

            cell.stopAllActions();
            cell.setLayoutEnabled(true);
            cell.setOpacity(1);
            com.milarix.uiengine.widgets.celllayout.CellLayout3 parentCell = getCellLayoutOf(cell);
            // Marks the final place occupied before the animation runs.
            parentCell.markCellsAsOccupied((com.milarix.uiengine.nodes.Node) cell);
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    dragObject.deferDragViewCleanup = false;
                    // Cell to list index: page × cells + columns × rows above + column. Example on
                    // a 4 × 5 grid: screen 1, cell (2, 3) gives 20 + 4 × 1 + 2 = 26. A target past
                    // the end is clamped to the last item.
                    int targetIndex =
                            targetCellInfo[0] * appGridSpec.cellCountX * appGridSpec.cellCountY + appGridSpec.cellCountX
                                    * (appGridSpec.cellCountY - targetCellInfo[2] - 1) + targetCellInfo[1];
                    if (targetIndex >= items.size()) {
                        targetIndex = items.size() - 1;
                    }
                    int dragIndex =
                            sourceCellInfo[0] * appGridSpec.cellCountX * appGridSpec.cellCountY + appGridSpec.cellCountX
                                    * (appGridSpec.cellCountY - sourceCellInfo[2] - 1) + sourceCellInfo[1];

                    // Moves the item in both lists, then rebinds the page and removes empty pages
                    // at once.
                    moveItemAcrossScreens(sourceCellInfo[0], targetCellInfo[0], dragIndex, targetIndex);
                    currentPage = targetCellInfo[0];
                    refreshIfHasData();
                    DrawerAppOrder.removeEmptyPages(LiveAppListView.this, allItems, items, maxCount, LiveAppListView.this);
                }
            };

            // The drag view stays until the runnable clears this flag.
            dragObject.deferDragViewCleanup = true;
            float duration = 0.3f;
            // A 0.3 animation to the cell, anchored on this view.
            animateDropToCell(dragObject.dragView, cell, duration, onCompleteRunnable, this);
        }
        // The foreign drag state ends with the drop.
        pendingDragInfo = null;
        pendingItemInfo = null;
    }

    /**
     * Drops an item coming from outside of this view.
     *
     * @param touchXY touch cell position.
     * @param dragInfo extra info
     * @param cellLayout Layout target.
     * @param insertAtFirst Whether insert it at first.
     */
    protected void onDropExternal(int[] touchXY, Object dragInfo, DrawerCellLayout cellLayout,
            boolean insertAtFirst, final com.milarix.uiengine.widgets.draglayer.DragSession dragObject) {

        final PendingItemInfo info = (PendingItemInfo) dragInfo;

        int spanX = info.spanX;
        int spanY = info.spanY;

        // Drop page index; the pager scrolls there if it is not shown.
        final int screen = indexOfPage(cellLayout);
        if (screen != currentPage) {
            scrollToPage(screen);
        }
        com.milarix.uiengine.widgets.celllayout.CellItem view = null;

        // App items of type 0 get an icon; for other types view stays null.
        switch (info.itemType) {
        case 0:
            if (info instanceof com.android.launcher.sdk10.AppInfo) {
                view = getOrCreateAppIcon((com.android.launcher.sdk10.AppInfo) info);
            }
            break;
        default:
            break;
        }

        // Near a cell, the drop may make or join a folder, as in onDrop.
        if (touchXY != null) {
            targetCell = findNearestArea(touchXY[0], touchXY[1], spanX, spanY, cellLayout, targetCell);
            float distance = cellLayout.getDistanceFromCell(dragCenter[0], dragCenter[1], targetCell);
            if (!pageSwitchPending && createFolderIfNeeded(view, -200L, cellLayout, targetCell, distance, true, dragObject.dragView, null)
                    || addToExistingFolder(view, cellLayout, targetCell, distance, dragObject, true)) {
                return;
            }
        }

        if (touchXY != null) {
            // Search mode 2 is used for external drops; the last argument tells whether a foreign
            // drag is active.
            targetCell = cellLayout.findExternalDropCell((int) dragCenter[0], (int) dragCenter[1], 1, 1, 1, 1, dragObject.dragView,
                    targetCell, null, 2, pendingDragInfo != null);
        } else {
            // Without a touch point the first free 1 × 1 cell is used.
            cellLayout.findCellForSpan(targetCell, 1, 1);
        }

        // Check if the item is overlapping with an existing item
        if (com.milarix.launcherframework.utils.GridUtils.isCellLayoutFull(cellLayout)) {
            com.milarix.uiengine.widgets.celllayout.CellItem removedView = cellLayout.getCellAt(targetCell[0], targetCell[1]);
            if (removedView != null) {
                cellLayout.removeCell(removedView);
            }
        }

        // Placed as a top-level drawer item (container -200).
        addToScreen(view, screen, targetCell[0], targetCell[1], info.spanX, info.spanY, -200L);

        view.cellX = view.landscapeX = info.cellX = targetCell[0];
        view.cellY = view.landscapeY = info.cellY = targetCell[1];
        view.hSpan = info.spanX;
        view.vSpan = info.spanY;
        info.screen = screen;
        info.container = -200L;

        view.setLayoutEnabled(true);
        cellLayout.markCellsAsOccupied((com.milarix.uiengine.nodes.Node) view);

        // After the animation the item goes into the lists at its cell's index, and the display
        // list rebuilds on the render thread.
        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {

                dragObject.deferDragViewCleanup = false;
                placeDroppedItem(info, screen, targetCell[0], targetCell[1]);

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onDrawerStateChanged();
                    }
                });
            }
        };
        dragObject.deferDragViewCleanup = true;

        if (dragObject.dragView != null) {
            animateDropToCell(dragObject.dragView, view, onCompleteRunnable);
        }
    }

    /**
     * Returns the cached icon for the app or builds one, then resets its cell, item info, state
     * and scale for the current modes. The cache key is the component string, or the intent string
     * when there is no component.
     */
    @Override
    protected com.milarix.launcherframework.nodes.EditableAppView getOrCreateAppIcon(com.android.launcher.sdk10.AppInfo info) {
        String key = LauncherUtils.intentToString(info.intent);
        ComponentName componentName = info.getComponentName();
        if (componentName != null) {
            key = componentName.toString();
        }

        com.milarix.launcherframework.nodes.EditableAppView appicon3d = appIconNodes.get(key);
        if (appicon3d == null) {
            String cn = key;
            // The atlas key combines the component key and the title.
            String packKey = LauncherUtils.appendSuffix(key, info.title.toString());
            com.badlogic.gdx.graphics.g2d.TextureRegion region = com.milarix.launcherframework.resources.ResourceAtlases.loadRegion(packKey);
            appicon3d = createIconForComponent(cn,
                    info.title.toString(),
                    region);

            // If createIconForComponent gives nothing, a DrawerWidgetView is built with the
            // hotseat's drawer style.
            if (appicon3d == null) {
                com.milarix.launcherframework.views.drawer.model.LiveItemStyle iconStateModel = getScene().getHotseatView().getDrawerModel();
                appicon3d = new com.milarix.launcherframework.views.drawer.DrawerWidgetView(info.title
                        .toString(), iconStateModel, region);
            }

        } else {
            // A cached icon is detached from its old page before it is rebound.
            com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf((com.milarix.uiengine.widgets.celllayout.CellItem) appicon3d);
            if (cellLayout != null) {
                cellLayout.removeCell(appicon3d);
            }
            appicon3d.setVisible(true);
        }

        // Hide (202) and show (203) selections on tab mode 2 show the icon unselected.
        boolean lockApplist = (hideOperating && getTabMode() == 2 && getOperateMode() == 202);
        boolean showApplist = (hideOperating && getTabMode() == 2 && getOperateMode() == 203);

        appicon3d.setOpacity(1.0f);
        appicon3d.cellX = info.cellX;
        appicon3d.cellY = info.cellY;
        appicon3d.landscapeX = info.cellX;
        appicon3d.landscapeY = info.cellY;
        appicon3d.setItemInfo(info);

        if (showApplist || lockApplist) {
            appicon3d.showUnselectedState();
        } else if (editMode) {
            appicon3d.startShake();
            appicon3d.showUninstallState();
        } else {
            // Animations stop when hide mode is off or the search text is empty; a null keyword
            // does not count as empty.
            if ("".equals(searchKeyword) || !hideMode) {
                appicon3d.stopAllAnimations();
            }
        }

        // Half-drawer icons use 0.8 scale.
        if (halfDrawer) {
            appicon3d.setScale(0.8f);
        } else {
            appicon3d.setScale(1.0f);
        }

        appIconNodes.put(key, appicon3d);
        return appicon3d;
    }

    @Override
    public void onAddBatch() {
        mainScene.openLauncherSettings();
    }

    @Override
    public void onOpenAppStore() {
        com.milarix.launcher.sdk.LauncherSdk.showFragment(UIAndroidHelper.getActivityContext(), 0);
    }

    /**
     * New preview nodes match the drawer size: 0.8 without background in the half drawer, 1.0 with
     * background otherwise.
     */
    @Override
    protected com.milarix.launcherframework.nodes.DrawerWidgetNode createWidgetNode(String className, com.badlogic.gdx.graphics.g2d.TextureRegion widgetRegion, com.badlogic.gdx.graphics.g2d.TextureRegion widgetBg) {
        com.milarix.launcherframework.nodes.DrawerWidgetNode appwidget = super.createWidgetNode(className, widgetRegion, widgetBg);
        if (halfDrawer) {
            appwidget.setScale(0.8f);
            if (appwidget.getChildByName("HSDrawerWidgetView_bg") != null) {
                appwidget.getChildByName("HSDrawerWidgetView_bg").setVisible(false);
            }
        } else {
            appwidget.setScale(1.0f);
            if (appwidget.getChildByName("HSDrawerWidgetView_bg") != null) {
                appwidget.getChildByName("HSDrawerWidgetView_bg").setVisible(true);
            }
        }
        return appwidget;
    }

    /**
     * Folder counterpart of getOrCreateAppIcon, cached under the folder id as a string.
     */
    protected com.milarix.launcherframework.nodes.EditableAppView getFolderIcon(FolderInfo info) {
        com.milarix.launcherframework.nodes.EditableAppView folder = appIconNodes.get(""
                + info.id);

        if (folder == null) {
            folder = createFolderIcon(info);
            folder.enableTouch();

        } else {
            com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf((com.milarix.uiengine.widgets.celllayout.CellItem) folder);
            if (cellLayout != null) {
                cellLayout.removeCell(folder);
            }
            folder.setVisible(true);
        }

        if (halfDrawer) {
            folder.setScale(0.8f);
        } else {
            folder.setScale(1.0f);
        }

        boolean lockApplist = (hideOperating && getTabMode() == 2 && getOperateMode() == 202);
        boolean showApplist = (hideOperating && getTabMode() == 2 && getOperateMode() == 203);

        // Selections stop folder animations rather than showing unselected marks.
        if (showApplist || lockApplist) {
            folder.stopAllAnimations();
        } else if (editMode) {
            folder.startShake();
            folder.showUninstallState();
        } else {
            if ("".equals(searchKeyword) || !hideMode) {
                folder.stopAllAnimations();
            }
        }

        folder.cellX = info.cellX;
        folder.cellY = info.cellY;
        folder.landscapeX = info.cellX;
        folder.landscapeY = info.cellY;
        folder.setItemInfo(info);

        appIconNodes.put("" + info.id, folder);
        return folder;
    }

    /**
     * Adds a nine-patch backboard to each page that lacks one, after setting page spacing and
     * clamping the current page to the last app page.
     */
    public void showPageBackboards() {

        super.setPageSpacing(UIAndroidHelper.getContext().getResources().getDimension(R.dimen.drawer_page_spacing));

        int screen = currentPage;
        if (screen >= getAppPageCount()) {
            screen = getAppPageCount() - 1;
        }

        setCurrentPage(screen);

        int screenCount = getPageCount();
        for (int i = 0; i < screenCount; i++) {
            com.milarix.uiengine.nodes.Node parentNode = getPage(i);
            com.milarix.uiengine.nodes.Node panelSprite = parentNode.getChildByName(backboardPrefix + i);
            if (panelSprite == null) {
                // The sprite is sized to the page and added with z-order -1, below the cells.
                panelSprite = new com.milarix.uiengine.nodes.NinePatchSprite(panelRegion, 8, 8, 8, 8);
                panelSprite.ignoreAnchorPointForPosition(true);
                panelSprite.setSize(parentNode.getWidth(), parentNode.getHeight());
                panelSprite.setName(backboardPrefix + i);
                parentNode.addChild(panelSprite, -1);
            }
        }
    }

    /**
     * Removes and disposes the backboards and sets page spacing back to 0.
     */
    public void hidePageBackboards() {
        super.setPageSpacing(0.0f);
        setCurrentPage(currentPage);

        int screenCount = getPageCount();
        for (int i = 0; i < screenCount; i++) {
            com.milarix.uiengine.nodes.Node parentNode = getPage(i);
            com.milarix.uiengine.nodes.Node panelSprite = parentNode.getChildByName(backboardPrefix + i);
            if (panelSprite != null) {
                panelSprite.removeFromParent();
                panelSprite.dispose();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void addChildToLayout(com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout, com.milarix.uiengine.widgets.celllayout.CellItem child, int screen, int zOrder, String name) {
        // Drawer pages hold top-level items, so container -200 is passed.
        addInScreen(cellLayout, child, screen, zOrder, name, -200L);
    }

    /**
     * Adds a cell to a page at its own cellX, cellY and span, tags it with a cell id, attaches the
     * cell tap and long-press handler, and in edit mode saves its position to the database.
     */
    private void addInScreen(com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout, com.milarix.uiengine.widgets.celllayout.CellItem child, int screen,
            int zOrder, String name, long containerType) {

        child.setCell(child.cellX, child.cellY, child.hSpan, child.vSpan);

        // A negative span turns off grid layout for the cell.
        if (child.hSpan < 0 || child.vSpan < 0) {
            child.setLayoutEnabled(false);
        }

        // A refused add throws UIException.
        if (!cellLayout.addCell(child, zOrder, name, true)) {
            throw new com.milarix.uiengine.utils.UIException("add view to cellLayout fail in liveAppListView");
        }

        int id = makeCellId(0, screen, child.cellX, child.cellY);

        child.setTag(id);

        child.setOnGestureListener(cellGestureListener);

        // persist the position of icons while editing
        if (child instanceof com.milarix.launcherframework.nodes.EditableAppView && editMode) {
            // Folders are added or moved with the given container; apps update their existing row.
            if (child instanceof com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon) {
                LauncherModel.addOrMoveItemInDatabase(UIAndroidHelper.getContext(),
                        ((com.milarix.launcherframework.nodes.EditableAppView) child).getItemInfo(),
                        containerType, screen, child.cellX, child.cellY);
            } else {
                LauncherModel.updateItemInDatabase(UIAndroidHelper.getContext(),
                        ((com.milarix.launcherframework.nodes.EditableAppView) child).getItemInfo());
            }
        }
    }

    private void addToScreen(com.milarix.uiengine.widgets.celllayout.CellItem child, int screen, int cellX, int cellY,
            int spanX, int spanY, long container) {

        // Keeps the child's z-order and name.
        addToScreen(child, screen, cellX, cellY, spanX, spanY, child.getZOrder(), child.getName(), container);

    }

    private void addToScreen(com.milarix.uiengine.widgets.celllayout.CellItem child, int screen, int cellX, int cellY,
            int spanX, int spanY, int zOrder, String name, long container) {

        // An unknown page index adds nothing.
        com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) getPage(screen);
        if (cellLayout != null) {
            child.cellX = cellX;
            child.cellY = cellY;
            child.hSpan = spanX;
            child.vSpan = spanY;
            addInScreen(cellLayout, child, screen, zOrder, name, container);
        }
    }

    /**
     * Converts the point to world space before the superclass hit test.
     */
    @Override
    public com.milarix.uiengine.nodes.InputView hitSelf(float x, float y,
            boolean useTouchArea) {

        float[] origin = { x, y };
        convertToWorldSpace(origin);
        return super.hitSelf(origin[0], origin[1], useTouchArea);
    }

    /**
     * Starts an in-drawer drag of a cell in edit mode: records dragInfo, lets the page prepare the
     * cell, builds the outline with 2 pixels of padding, lifts the cell to 1.1 scale and hands it
     * to the drag layer as a move.
     */
    protected void startEditDrag(com.milarix.uiengine.widgets.celllayout.CellInfo cellInfo) {

        com.milarix.uiengine.widgets.celllayout.CellItem child = cellInfo.cell;

        if (child == null || !(child.isTouchEnabled())) {
            return;
        }
        dragInfo = cellInfo;

        child.setOpacity(1);
        com.milarix.uiengine.widgets.celllayout.CellLayout3 layout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) child.getParentNode().getParentNode();
        layout.prepareChildForDrag(child);

        Canvas canvas = new Canvas();
        if (dragBitmap != null) {
            dragBitmap.dispose();
        }
        dragBitmap = createDragOutline(child, canvas, 2);
        child.setScale(1.1f);
        dragLayer.startDrag(child, null, this, ((com.milarix.launcherframework.nodes.EditableAppView) child).getItemInfo(), com.milarix.uiengine.widgets.draglayer.DragLayer.DRAG_ACTION_MOVE);
    }

    /**
     * Outline for a foreign drag node; onDragEnter calls it when none exists.
     */
    public void createDragBitmap(com.milarix.uiengine.nodes.Node dragNode) {
        Canvas canvas = new Canvas();

        dragBitmap = createDragOutline(dragNode, canvas, 2);
    }

    /**
     * Creates a drag outline
     *
     * @param v
     *        The view that is being dragged.
     * @param canvas
     *        The canvas used to draw the bitmap.
     */
    private com.badlogic.gdx.graphics.Pixmap createDragOutline(com.milarix.uiengine.nodes.Node v,
            Canvas canvas, int manipulatePadding) {

        // Draws the node into an ARGB bitmap enlarged by manipulatePadding, traces its outline in
        // the theme colour, and returns it as a pixmap. For a DrawerWidgetView the icon node alone
        // is drawn, so the label stays out of the outline.
        int color = UIAndroidHelper.getContext().getResources().getColor(R.color.lf_outline_color);
        Bitmap b = Bitmap.createBitmap((int) v.getWidth() + manipulatePadding,
                (int) v.getHeight() + manipulatePadding,
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(b);

        if (v instanceof com.milarix.launcherframework.views.drawer.DrawerWidgetView) {
            drawNode(((com.milarix.launcherframework.views.drawer.DrawerWidgetView) v).getIconNode(), canvas,
                    manipulatePadding);
        } else {
            drawNode(v, canvas, manipulatePadding);
        }

        // Make the outline
        outlinePainter.drawOutline(b, canvas, color, color);

        // Detaching the bitmap from the canvas is done from API 15 on.
        if (Build.VERSION.SDK_INT >= 15) {
            canvas.setBitmap(null);
        }
        return UIGraphics2D.bitmapToPixmap(b, true);
    }

    /**
     * Captures the node through a RenderTexture and draws it inset by half the padding, so padding
     * 2 leaves 1 pixel on each side; the capture and the temporary bitmap are freed afterwards.
     */
    private void drawNode(com.milarix.uiengine.nodes.Node v, Canvas destCanvas, int manipulatePadding) {
        destCanvas.save();

        com.milarix.uiengine.nodes.RenderTexture renderTexture = new com.milarix.uiengine.nodes.RenderTexture(v);
        Bitmap bitmap = UIGraphics2D.pixmapToBitmap(renderTexture.capturePixmap(false), true);

        destCanvas.translate(manipulatePadding / 2, manipulatePadding / 2);
        destCanvas.drawBitmap(bitmap, 0, 0, null);
        destCanvas.restore();

        renderTexture.dispose();
        bitmap.recycle();
    }

    /**
     * Shows the folder feedback for the cell under the dragged item.
     */
    private void handleFolderHover(
            com.milarix.uiengine.widgets.draglayer.DragSession dragObject,
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout, int[] targetCell,
            float distance, final com.milarix.uiengine.nodes.Node dragOverView) {

        // Chooses folder feedback for the hovered cell: with no drag mode active, a possible new
        // folder shows the focus animation on the next tick; joining an existing folder switches
        // to mode 3. Leaving those conditions returns the mode to 0.
        final PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;

        final boolean userFolderPending = willCreateFolder(dragObject, targetLayout, targetCell,
                distance, false);

        if (dragMode == 0 && userFolderPending) {
            // Deferred to the hovered node's next scheduler tick.
            dragOverView.scheduleOnce(new com.milarix.uiengine.scheduler.ScheduleCallback() {

                @Override
                public void onTick(Object component, float delta) {
                    LiveAppListView.this.showFolderFocus(targetLayout, dragOverView);
                }

            }, 0.0f);

        } else {
            final boolean willAddToFolder = willAddToFolder(info, targetLayout, targetCell, distance);

            if (willAddToFolder && dragMode == 0) {
                // The hovered folder is told of the item, and the page drops its drag outlines.
                hoverFolder = (com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon) dragOverView;
                hoverFolder.onDragEnter((Object) info);
                if (null != targetLayout) {
                    targetLayout.clearDragOutlines();
                }
                setDragMode(3);
            } else {
                if (dragMode == 3 && !willAddToFolder) {
                    setDragMode(0);
                }
                if (dragMode == 2 && !userFolderPending) {
                    setDragMode(0);
                }
            }
        }
    }

    private void clearHoverFolder() {
        if (hoverFolder != null) {
            hoverFolder.onDragExit(null);
            hoverFolder = null;
        }
    }

    /**
     * Tells whether dropping here would make a new folder: within dragThreshold, not a widget,
     * over a drawer icon other than the dragged node, not back on the cell the drag started from,
     * and with an item of type 0 or 1.
     */
    protected boolean willCreateFolder(com.milarix.uiengine.widgets.draglayer.DragSession dragObject,
            com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout, int[] targetCell, float distance,
            final boolean considerTimeout) {

        boolean result = false;

        if (distance > dragThreshold
                || (dragObject.dragInfo instanceof PendingAddWidgetInfo)) {
            return result;
        }

        final com.milarix.uiengine.widgets.celllayout.CellItem dropOverView = targetLayout.getCellAt(targetCell[0], targetCell[1]);

        // A landscape cell shown away from its grid cell does not count as hit.
        final boolean dropNotHittingCell = dropOverView != null
                && dropOverView.landscape
                && (dropOverView.landscapeX != dropOverView.cellX || dropOverView.landscapeY != dropOverView.cellY);
        if (dropNotHittingCell) {
            return result;
        }

        // Hovering over the drag's own starting cell on the same page is not a folder target.
        boolean parentHasntMoved = false;
        if (dragInfo != null) {
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 cellParent = getCellLayoutOf(dragInfo.cell);
            parentHasntMoved = dragInfo.cellX == targetCell[0]
                    && dragInfo.cellY == targetCell[1]
                    && cellParent == targetLayout;
        }

        if (dropOverView == null || parentHasntMoved) {
            return result;
        }
        final boolean aboveShortcut = (dropOverView instanceof com.milarix.launcherframework.views.drawer.DrawerWidgetView);

        final PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
        final boolean willBecomeShortcut = (info.itemType == 0 || info.itemType == 1);

        result = (dropOverView != dragObject.originalNode) && aboveShortcut && willBecomeShortcut;

        return result;
    }

    /**
     * Shows the folder focus animation once per hover and sets drag mode 2. The icon rectangle's y
     * is flipped for the animation: y' = screen height - y - height, e.g. 1920 - 300 - 150 = 1470.
     */
    private void showFolderFocus(final com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout, final com.milarix.uiengine.nodes.Node baseNode) {
        if (folderFocusView == null) {
            targetLayout.clearDragOutlines();
            setDragMode(2);

            final com.milarix.launcherframework.utils.IconRect iconRect = mainScene.getIconBounds();
            int iconHeight = mainScene.getScreenHeight();
            final com.milarix.launcherframework.utils.IconRect realIconRect = new com.milarix.launcherframework.utils.IconRect(mainScene.getIconBounds());

            realIconRect.setY(iconHeight - iconRect.y - iconRect.height);

            folderFocusView = com.milarix.launcherframework.views.folder.FolderAnimation.loadAnimationFile(scene,
                    "kk_folderfocusanimation.xml",
                    baseNode, realIconRect);
            folderFocusView.show();

        }
    }

    /**
     * True when a non-widget item within dragThreshold is over a drawer folder icon that accepts
     * it.
     */
    protected boolean willAddToFolder(Object dragInfo, com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout, int[] targetCell,
            float distance) {

        if (distance > dragThreshold || (dragInfo instanceof PendingAddWidgetInfo)) {
            return false;
        }

        com.milarix.uiengine.widgets.celllayout.CellItem dropOverView = targetLayout.getCellAt(targetCell[0], targetCell[1]);

        final boolean dropNotHittingCell = dropOverView != null
                && dropOverView.landscape
                && (dropOverView.landscapeX != dropOverView.cellX || dropOverView.landscapeY != dropOverView.cellY);
        if (dropNotHittingCell) {
            return false;
        }

        if (dropOverView instanceof com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon) {
            com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon fi = (com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon) dropOverView;
            boolean willAddToFolder = fi.acceptDrop(dragInfo);
            return willAddToFolder;
        }

        return false;
    }

    /**
     * Makes a folder from the dragged app and the app under it when the drop is near enough, the
     * folder focus had been shown (shortcutPending), both are drawer icons, and the target is not
     * the start cell. Both apps take the folder id as container and cell -1, are saved target
     * first, and onFolderCreated updates the lists.
     */
    protected boolean createFolderIfNeeded(
            final com.milarix.uiengine.widgets.celllayout.CellItem newView, long container,
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout, int[] targetCell,
            float distance, boolean external, final com.milarix.uiengine.nodes.Node dragView,
            final Runnable postAnimationRunnable) {

        if (distance > dragThreshold) {
            return false;
        }

        final com.milarix.uiengine.widgets.celllayout.CellItem v = targetLayout.getCellAt(targetCell[0], targetCell[1]);

        boolean parentHasntMoved = false;
        if (dragInfo != null) {
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 cellParent = getCellLayoutOf(dragInfo.cell);
            parentHasntMoved = dragInfo.cellX == targetCell[0]
                    && dragInfo.cellY == targetCell[1]
                    && cellParent == targetLayout;
        }

        if (v == null || parentHasntMoved || !shortcutPending) {
            return false;
        }
        shortcutPending = false;

        final boolean aboveShortcut = (v instanceof com.milarix.launcherframework.views.drawer.DrawerWidgetView);
        boolean willBecomeShortcut = false;

        if (newView != null) {
            willBecomeShortcut = newView instanceof com.milarix.launcherframework.views.drawer.DrawerWidgetView;
        } else if (dragView != null) {
            willBecomeShortcut = dragView instanceof com.milarix.launcherframework.views.drawer.DrawerWidgetView;
        }

        if (aboveShortcut && willBecomeShortcut) {
            com.android.launcher.sdk10.AppInfo sourceInfo = null;

            if (newView != null) {
                sourceInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo((com.milarix.uiengine.nodes.Node) newView);
            } else if (dragView != null) {
                sourceInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo(dragView);
            }

            // Source page: the drag's recorded screen when known, else the item's own.
            int sourceScreen = sourceInfo.screen;

            if (dragInfo != null) {
                sourceScreen = dragInfo.screen;
            } else if (pendingDragInfo != null) {
                sourceScreen = pendingDragInfo.screen;
            }

            final com.android.launcher.sdk10.AppInfo destInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo((com.milarix.uiengine.nodes.Node) v);

            if (!external) {
                // An internal drag's cell is taken off its page; the target cell is removed in
                // either case.
                com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf(dragInfo.cell);
                if (cellLayout != null) {
                    cellLayout.removeCell(dragInfo.cell);
                }
            }

            targetLayout.removeCell(v);

            // Create user folder on the current page
            com.milarix.launcherframework.views.folder.FolderIconView iFolderIcon = mainScene.addFolder(
                    container,
                    getCurrentPage(), targetCell[0],
                    targetCell[1]);
            if (iFolderIcon != null && iFolderIcon instanceof com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon) {

                // The container is read before it is replaced, to choose between adding and moving
                // the database row.
                long sourceInfoContainer = sourceInfo.container;

                com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon fi = (com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon) iFolderIcon;

                FolderInfo userinfo = (FolderInfo) fi.getItemInfo();
                // Folder icon cached under its id so getFolderIcon reuses it.
                appIconNodes.put(String.valueOf(userinfo.id), fi);
                fi.cellX = destInfo.cellX;
                fi.cellY = destInfo.cellY;

                userinfo.cellX = destInfo.cellX;
                userinfo.cellY = destInfo.cellY;
                userinfo.screen = destInfo.screen;

                // Folder members carry cell -1 and the folder id as container.
                destInfo.cellX = -1;
                destInfo.cellY = -1;
                destInfo.container = userinfo.id;

                sourceInfo.cellX = -1;
                sourceInfo.cellY = -1;
                sourceInfo.container = userinfo.id;

                fi.addItem(destInfo);
                fi.addItem(sourceInfo);

                // keep this order, or saving fails when dragging to another screen
                LauncherModel.addItemToDatabase(UIAndroidHelper.getContext(), destInfo, destInfo.container, destInfo.screen,
                        destInfo.cellX, destInfo.cellY, false);

                if (sourceInfoContainer == -200L) {
                    LauncherModel.addItemToDatabase(UIAndroidHelper.getContext(), sourceInfo,
                            sourceInfo.container, sourceInfo.screen, sourceInfo.cellX, sourceInfo.cellY,
                            false);
                } else {
                    LauncherModel.addOrMoveItemInDatabase(UIAndroidHelper.getContext(), sourceInfo,
                            sourceInfo.container, sourceInfo.screen, sourceInfo.cellX, sourceInfo.cellY);
                }

                // External drags pass -1, so no placeholder is added for a source page.
                onFolderCreated(external ? -1 : sourceScreen, targetLayout, sourceInfo, destInfo, userinfo);

                return true;
            }
        }

        return false;
    }

    /**
     * Adds the dropped item to the folder under it when folderPending was set at drag exit and the
     * folder accepts it. A drop back into the item's own folder is handled as an internal folder
     * drop and treated as external here, so no cell is removed and no placeholder added.
     */
    protected boolean addToExistingFolder(final com.milarix.uiengine.nodes.Node newView,
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout, final int[] targetCell, float distance,
            final com.milarix.uiengine.widgets.draglayer.DragSession d, boolean external) {

        if (distance > dragThreshold) {
            return false;
        }

        final com.milarix.uiengine.nodes.Node dropOverView = targetLayout.getCellAt(targetCell[0],
                targetCell[1]);

        if (!folderPending) {
            return false;
        }
        folderPending = false;

        if (dropOverView instanceof com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon) {
            com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon fi = (com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon) dropOverView;

            boolean willAddToFolder = fi.acceptDrop(d.dragInfo);

            if (willAddToFolder) {
                PendingItemInfo item = (PendingItemInfo) d.dragInfo;

                // the same folder.
                if (item.container == fi.getFolderInfo().id) {
                    external = true;
                    fi.getDrawerFolder().onInternalDrop();
                }

                fi.onDrop(d);
                com.android.launcher.sdk10.AppInfo sourceInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo(newView);

                if (!external) {
                    // An item from the grid takes the folder's id as container and leaves its
                    // page.
                    sourceInfo.container = fi.getItemInfo().id;
                    com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf(dragInfo.cell);
                    if (cellLayout != null) {
                        cellLayout.removeCell(dragInfo.cell);
                    }
                }

                onAddedToFolder(external ? -1 : dragInfo.screen, sourceInfo);

                return true;
            }
        }

        return false;
    }

    private void clearFolderFocus() {

        if (folderFocusView != null) {
            folderFocusView.setActive(false);
            folderFocusView = null;
        }
    }

    /**
     * A cell's page is its grandparent node; a null cell or a missing parent returns null after
     * logging.
     */
    @Override
    protected com.milarix.uiengine.widgets.celllayout.CellLayout3 getCellLayoutOf(com.milarix.uiengine.widgets.celllayout.CellItem child) {

        try {
            if (child == null) {
                return null;
            }
            return (com.milarix.uiengine.widgets.celllayout.CellLayout3) child.getParentNode().getParentNode();
        } catch (NullPointerException e) {
            com.milarix.launcherframework.logcat.LogcatLogger.d("LiveApplistView", "LiveApplistView.getParentCellLayoutForView()====" + e.getMessage());
        } catch (Exception e) {
            com.milarix.launcherframework.logcat.LogcatLogger.d("LiveApplistView", "LiveApplistView.getParentCellLayoutForView()====" + e.getMessage());
        }
        return null;

    }

    /**
     * Moves drag state to another page: the old page reverts temporary moves and gets back a cell
     * reserved for a foreign drag, reorder state resets, the new page enters drag state and
     * reserves a cell if needed, and during a drag the dragged cell follows to the new page. The
     * target cell is reset so the next drag-over recomputes it.
     */
    private void setActiveLayout(final DrawerCellLayout currentCellLayout) {
        if (activeLayout != null) {
            activeLayout.revertTempState();
            activeLayout.onDragExit();

            if (pendingDragInfo != null) {
                restoreReservedCell((com.milarix.uiengine.widgets.celllayout.CellLayout3) activeLayout);
            }
            activeLayout = null;
        }

        activeLayout = currentCellLayout;
        cleanupReorder(true);
        if (currentCellLayout != null) {
            currentCellLayout.onDragEnter();
            if (pendingDragInfo != null) {
                reserveCellForPending((com.milarix.uiengine.widgets.celllayout.CellLayout3) currentCellLayout);
            }

            if (dragLayer.isDragging()) {
                handleCrossScreenDrag();
            }
        }

        updateTargetCell(-1, -1);

    }

    /**
     * Keeps the drag-overlapping flag on one page at a time.
     */
    void setFocusedLayout(final DrawerCellLayout layout) {
        if (this.focusedLayout != null) {
            focusedLayout.setIsDragOverlapping(false);
        }
        this.focusedLayout = layout;
        if (this.focusedLayout != null) {
            this.focusedLayout.setIsDragOverlapping(true);
        }
    }

    /**
     * Converts {screen, cellX, cellY} triples to list indices and moves the item with moveItem.
     */
    private void moveItemInScreen(int[] sourceInfo, int[] targetInfo) {
        int dragIndex = sourceInfo[0] * this.appGridSpec.cellCountX * this.appGridSpec.cellCountY + appGridSpec.cellCountX
                * (appGridSpec.cellCountY - sourceInfo[2] - 1) + sourceInfo[1];
        int targetIndex = targetInfo[0] * this.appGridSpec.cellCountX * this.appGridSpec.cellCountY + appGridSpec.cellCountX
                * (appGridSpec.cellCountY - targetInfo[2] - 1) + targetInfo[1];
        moveItem(dragIndex, targetIndex);
    }

    /**
     * Moves an item within the same screen.
     */
    private void moveItem(int dragIndex, int targetIndex) {
        // Moves an item to targetIndex in items and to the same index in allItems, then saves the
        // order; using items' index for allItems relies on both lists agreeing up to that point.
        if (dragIndex != targetIndex) {
            PendingItemInfo dragInfo = items.get(dragIndex);
            items.remove(dragInfo);
            allItems.remove(dragInfo);

            items.add(targetIndex, dragInfo);
            allItems.add(items.indexOf(dragInfo), dragInfo);
            com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));
        }
    }

    /**
     * Puts a dropped external item into the lists at its page and cell, clamped to the page's last
     * child. Before the last page, the page's trailing placeholder is removed so later pages keep
     * their items; on the last page the list is padded with placeholders up to the page start and
     * the item appended. Example on a 4 × 5 grid: screen 2 with 33 items adds placeholders at 33
     * to 39 and the item at 40.
     */
    private void placeDroppedItem(PendingItemInfo addInfo, int screen, int vCellX, int vCellY) {
        // Example: screen 1, cell (0, 4) on a 4 × 5 grid gives 20 + 4 × 0 + 0 = 20.
        int targetIndex = this.appGridSpec.cellCountX * screen * appGridSpec.cellCountY
                + appGridSpec.cellCountX * (appGridSpec.cellCountY - vCellY - 1) + vCellX;
        int currentLastIndex = this.appGridSpec.cellCountX * screen * appGridSpec.cellCountY
                + this.appGridSpec.cellCountX * appGridSpec.cellCountY - 1;
        int currentFirstIndex = this.appGridSpec.cellCountX * screen * appGridSpec.cellCountY;

        com.milarix.uiengine.widgets.celllayout.CellLayout3 layout = (com.milarix.uiengine.widgets.celllayout.CellLayout3) getPage(screen);
        int currentLastChildIndex = this.appGridSpec.cellCountX * screen * appGridSpec.cellCountY
                + layout.getChildrenContainer().getChildrenCount() - 1;
        if (targetIndex > currentLastChildIndex) {
            targetIndex = currentLastChildIndex;
        }

        // avoid adding a page when dropping behind the last screen
        if (screen < this.getAppPageCount() + extraScreens - 1) {
            // The temp page counts as a page while it exists.
            PendingItemInfo emptyInfo = null;
            if (currentLastIndex < items.size()) {
                emptyInfo = items.get(currentLastIndex);
            }

            if (emptyInfo != null
                    && emptyInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                allItems.remove(emptyInfo);
                items.remove(emptyInfo);
            }

            if (items.contains(addInfo)) {
                items.remove(addInfo);
            }
            if (targetIndex > items.size()) {
                targetIndex = items.size();
            }
            items.add(targetIndex, addInfo);

            if (allItems.contains(addInfo)) {
                allItems.remove(addInfo);
            }
            allItems.add(items.indexOf(addInfo), addInfo);
        } else {
            int currentCount = items.size();
            if (items.contains(addInfo)) {
                items.remove(addInfo);
            }
            if (allItems.contains(addInfo)) {
                allItems.remove(addInfo);
            }

            for (int i = currentCount; i < currentFirstIndex; i++) {
                com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                items.add(emptyInfo);
                allItems.add(items.indexOf(emptyInfo), emptyInfo);
            }
            items.add(addInfo);
            allItems.add(items.indexOf(addInfo), addInfo);
        }

        com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));
        DrawerAppOrder.postRemoveEmptyPages(this, allItems, items, maxCount, this);
    }

    /**
     * Index conversion as in moveItemInScreen, for moves that may change page.
     */
    private void moveItemByCells(int[] sourceInfo, int[] targetInfo) {
        int dragIndex = sourceInfo[0] * this.appGridSpec.cellCountX * this.appGridSpec.cellCountY + appGridSpec.cellCountX
                * (appGridSpec.cellCountY - sourceInfo[2] - 1) + sourceInfo[1];
        int targetIndex = targetInfo[0] * this.appGridSpec.cellCountX * this.appGridSpec.cellCountY + appGridSpec.cellCountX
                * (appGridSpec.cellCountY - targetInfo[2] - 1) + targetInfo[1];
        moveItemAcrossScreens(sourceInfo[0], targetInfo[0], dragIndex, targetIndex);
    }

    /**
     * Moves an item between pages without shifting others: the target slot becomes a placeholder,
     * the item is put at its source page's last slot, then the two swap, so the item lands on the
     * target slot and the placeholder fills the source page's end. Same-page moves shift with
     * moveItem.
     */
    private void moveItemAcrossScreens(int sourceScreen, int targetScreen, int dragIndex, int targetIndex) {
        if (sourceScreen != targetScreen) {
            int sourceLastIndex = this.appGridSpec.cellCountX * sourceScreen * appGridSpec.cellCountY
                    + appGridSpec.cellCountX * appGridSpec.cellCountY - 1;

            PendingItemInfo dragInfo = items.get(dragIndex);

            PendingItemInfo targetInfo = null;

            int size = items.size();
            // An occupied target slot gets a placeholder inserted before it, and the next
            // placeholder after it is removed to keep later pages in place.
            if (targetIndex < size) {
                targetInfo = items.get(targetIndex);
                if (!(targetInfo instanceof com.android.launcher.sdk10.EmptyItemInfo)) {
                    targetInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                    items.add(targetIndex, targetInfo);
                    allItems.add(items.indexOf(targetInfo), targetInfo);

                    // remove the nearest empty item behind
                    size = items.size();
                    for (int i = targetIndex + 1; i < size; i++) {
                        PendingItemInfo tmpInfo = items.get(i);
                        if (tmpInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                            items.remove(tmpInfo);
                            allItems.remove(tmpInfo);
                            break;
                        }
                    }
                }
            } else {
                // A target past the end is padded with placeholders up to it.
                for (int i = size; i <= targetIndex; i++) {
                    targetInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                    items.add(targetInfo);
                    allItems.add(i, targetInfo);
                }
            }

            // If the item is not already at its page's last slot it is moved there, or to the end
            // if the list is shorter.
            if (dragIndex != sourceLastIndex) {
                items.remove(dragInfo);
                allItems.remove(dragInfo);
                if (sourceLastIndex > items.size() - 1) {
                    items.add(dragInfo);
                    sourceLastIndex = items.size() - 1;
                } else {
                    items.add(sourceLastIndex, dragInfo);

                }
                allItems.add(items.indexOf(dragInfo), dragInfo);
            }

            // The swap: the placeholder goes to the source page's end and the item to the target
            // slot.
            items.set(sourceLastIndex, targetInfo);
            items.set(targetIndex, dragInfo);

            allItems.set(sourceLastIndex, targetInfo);
            allItems.set(targetIndex, dragInfo);

            // Trailing placeholders are trimmed from both lists.
            size = items.size();
            for (int i = size - 1; i >= 0; i--) {
                PendingItemInfo lastInfo = items.get(i);
                if (lastInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                    items.remove(lastInfo);
                    allItems.remove(lastInfo);
                } else {
                    break;
                }
            }
            com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));
        } else {
            moveItem(dragIndex, targetIndex);
        }
    }

    /**
     * Updates the lists after a folder was made: the folder takes the target app's slot in both
     * lists at its index in items, the source app leaves the display list, a placeholder fills the
     * source page's gap unless it was the last page, and both apps go to the end of allItems as
     * folder contents.
     */
    private void onFolderCreated(int sourceScreen, final com.milarix.uiengine.widgets.celllayout.CellLayout3 targetLayout,
            final com.android.launcher.sdk10.AppInfo sourceInfo, final com.android.launcher.sdk10.AppInfo destInfo, FolderInfo userinfo) {
        // the folder takes the place of the target item
        int index = items.indexOf(destInfo);
        items.set(index, userinfo);
        allItems.set(index, userinfo);
        items.remove(sourceInfo);
        allItems.remove(sourceInfo);

        // Example on a 4 × 5 grid: source screen 0 puts the placeholder at index 19, clamped to
        // the list end.
        if (sourceScreen >= 0 && sourceScreen < this.getAppPageCount() - 1) {
            int start = this.appGridSpec.cellCountX * sourceScreen * this.appGridSpec.cellCountY
                    + appGridSpec.cellCountX * appGridSpec.cellCountY - 1;
            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
            if (start > items.size()) {
                start = items.size();
            }
            items.add(start, emptyInfo);
            allItems.add(start, emptyInfo);
        }
        allItems.add(sourceInfo);
        allItems.add(destInfo);

        com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));

        refreshIfHasData();
        DrawerAppOrder.postRemoveEmptyPages(this, allItems, items, maxCount, this);
    }

    /**
     * List update after joining a folder, with the same placeholder rule as onFolderCreated; the
     * item is appended to allItems.
     */
    private void onAddedToFolder(int sourceScreen, final com.android.launcher.sdk10.AppInfo sourceInfo) {
        items.remove(sourceInfo);
        allItems.remove(sourceInfo);

        if (sourceScreen >= 0 && sourceScreen < this.getAppPageCount() - 1) {
            int start = this.appGridSpec.cellCountX * sourceScreen * this.appGridSpec.cellCountY
                    + appGridSpec.cellCountX * appGridSpec.cellCountY - 1;

            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
            if (start > items.size()) {
                start = items.size();
            }
            items.add(start, emptyInfo);
            allItems.add(start, emptyInfo);
        }

        allItems.add(sourceInfo);

        com.milarix.launcherframework.config.LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), DrawerAppOrder.buildOrderString(allItems));
        refreshIfHasData();
        DrawerAppOrder.postRemoveEmptyPages(this, allItems, items, maxCount, this);
    }

    /**
     * When the drag page differs from the page the dragged cell is on, the cell is moved to the
     * new page by playCrossSqueeze; while scrolling, the page being moved to counts as current.
     */
    private void handleCrossScreenDrag() {
        int currentScreen;
        if (isScrolling()) {
            currentScreen = pendingPage;
        } else {
            currentScreen = currentPage;
        }

        if (dragInfo != null) {
            int lastScreen = dragInfo.screen;
            com.milarix.uiengine.widgets.celllayout.CellInfo dragInfo = this.dragInfo;
            if (currentScreen != lastScreen) {
                boolean increase = currentScreen > lastScreen;
                final com.milarix.uiengine.widgets.celllayout.CellLayout3 lastCellLayout =
                        (com.milarix.uiengine.widgets.celllayout.CellLayout3) getPage(lastScreen);
                com.milarix.uiengine.widgets.celllayout.CellLayout3 currentCellLayout =
                        (com.milarix.uiengine.widgets.celllayout.CellLayout3) getPage(currentScreen);
                playCrossSqueeze(dragInfo, increase, lastCellLayout,
                        currentCellLayout, lastScreen, currentScreen);
            }
        }
    }

    /**
     * Frees a cell of a full layout for the pending drag.
     */
    private void reserveCellForPending(com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout) {
        // With the feature flag set and the page full, the cell in the last slot (column
        // cellCountX - 1, row 0) is taken off for a foreign drag, then the foreign item's cell is
        // set after the remaining children. Example on a full 4 × 5 page: 19 children remain,
        // giving column 3, row 0.
        pendingCellItem = null;
        boolean isFull = com.milarix.launcherframework.utils.GridUtils.isCellLayoutFull(cellLayout);
        if (isFull && com.milarix.launcherframework.config.LauncherConfigPrefs.isDisabledFeature(UIAndroidHelper.getContext())) {
            int removedCellX = appGridSpec.cellCountX - 1;
            int removedCellY = 0;

            pendingCellItem = cellLayout.getCellAt(removedCellX, removedCellY);
            cellLayout.removeCell(pendingCellItem);
        }

        if (this.pendingDragInfo != null) {
            int[] cellXY = new int[2];
            int count = 0;
            if (cellLayout != null) {
                count = cellLayout.getChildrenContainer().getChildrenCount();
            }

            cellXY[0] = count % appGridSpec.cellCountX;
            cellXY[1] = (appGridSpec.cellCountY - 1)
                    - (count / appGridSpec.cellCountX);

            pendingDragInfo.cellX = pendingItemInfo.cellX = pendingDragInfo.cell.cellX = cellXY[0];
            pendingDragInfo.cellY = pendingItemInfo.cellY = pendingDragInfo.cell.cellY = cellXY[1];
        }
    }

    private void restoreReservedCell(com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout) {
        // The removed cell goes back with its z-order and name when the drag leaves the page.
        if (pendingCellItem != null) {
            cellLayout.addCell(pendingCellItem, pendingCellItem.getZOrder(), pendingCellItem.getName(), true);
            pendingCellItem = null;
        }
    }

    /**
     * @param oldDragInfo
     * @param increase whether the drag moved to a later screen
     * @param oldCellLayout
     * @param currentCellLayout
     * @param lastScreen
     * @param currentScreen
     */
    private void playCrossSqueeze(final com.milarix.uiengine.widgets.celllayout.CellInfo oldDragInfo, boolean increase,
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 oldCellLayout,
            final com.milarix.uiengine.widgets.celllayout.CellLayout3 currentCellLayout, int lastScreen, int currentScreen) {

        // Picks a cross-page move by direction and feature flag: the sequence variants swap a slot
        // with the neighbour page, the non-sequence ones append after its last child. Reorder,
        // folder focus and hover are cleared first.
        if (oldCellLayout instanceof DrawerCellLayout && (currentCellLayout instanceof DrawerCellLayout || oldDragInfo == null)) {
            DrawerCellLayout oldPagedViewCellLayout = (DrawerCellLayout) oldCellLayout;
            DrawerCellLayout currentPagedViewCellLayout = (DrawerCellLayout) currentCellLayout;

            cleanupReorder(true);
            clearFolderFocus();
            clearHoverFolder();

            com.milarix.uiengine.widgets.celllayout.CellItem dragCell = oldDragInfo.cell;

            if (dragCell == null) {
                Log.d("test", "playCrossSqueezeAnimation出错了");
            } else if (increase) {
                if (!com.milarix.launcherframework.config.LauncherConfigPrefs.isDisabledFeature(
                        UIAndroidHelper.getContext())) {
                    playCrossSqueezeNonSequenceIncrease(oldDragInfo, currentPagedViewCellLayout, oldPagedViewCellLayout, currentScreen, lastScreen);
                } else {
                    playCrossSqueezeSequence(oldDragInfo, currentPagedViewCellLayout, oldPagedViewCellLayout, currentScreen, lastScreen);
                }
            } else if (!com.milarix.launcherframework.config.LauncherConfigPrefs.isDisabledFeature(UIAndroidHelper.getContext())) {
                playCrossSequeezeNonSequenceDecrease(oldDragInfo, currentPagedViewCellLayout,
                        oldPagedViewCellLayout, currentScreen, lastScreen);
            } else {
                playCrossSequeezeSequenceDecrease(oldDragInfo, currentPagedViewCellLayout, oldPagedViewCellLayout, currentScreen, lastScreen);
            }
        }
    }

    /**
     * Moving back a page: if the new page has room, the old page is reordered around its last
     * occupied cell, the dragged cell is appended after the new page's children, dragInfo is
     * rebuilt for the new page and the lists move with moveItemByCells. A full page leaves the
     * drag where it was.
     */
    private void playCrossSequeezeNonSequenceDecrease(com.milarix.uiengine.widgets.celllayout.CellInfo oldDragInfo, DrawerCellLayout currentPagedViewCellLayout,
            DrawerCellLayout oldPagedViewCellLayout, int currentScreen, int lastScreen) {
        com.milarix.uiengine.widgets.celllayout.CellItem dragCell = oldDragInfo.cell;

        if (dragCell == null) {
            Log.d("test", "playCrossSequeezeNonSequenceDecrease出错了");
            return;
        }

        int dragCellX = oldDragInfo.cellX;
        int dragCellY = oldDragInfo.cellY;

        oldDragInfo.spanX = 1;
        oldDragInfo.spanY = 1;

        final int dragScreen = lastScreen;

        // Example on a 4 × 5 grid: 13 children put the dragged cell at column 1, row 4 - 3 = 1.
        int countInCurrentScreen = currentPagedViewCellLayout.getChildrenContainer().getChildrenCount();
        if (countInCurrentScreen < this.appGridSpec.cellCountY * this.appGridSpec.cellCountX) { // not full
            int countInLastScreen = oldPagedViewCellLayout.getChildrenContainer().getChildrenCount();
            // Last occupied cell of the old page, clamped to 0 when the page is empty.
            int oldLastCellX = (countInLastScreen - 1) % this.appGridSpec.cellCountX;
            int oldLastCellY = this.appGridSpec.cellCountY - 1 - (countInLastScreen - 1) / this.appGridSpec.cellCountX;

            if (oldLastCellX < 0) {
                oldLastCellX = 0;
            }
            if (oldLastCellY < 0) {
                oldLastCellY = 0;
            }

            int[] pixel = new int[2];
            oldPagedViewCellLayout.cellToCenterPoint(oldLastCellX, oldLastCellY,
                    pixel);
            // The old page is reordered toward that cell before the dragged cell is removed from
            // it.
            oldPagedViewCellLayout.performReorder(pixel[0], pixel[1],
                    oldDragInfo.spanX, oldDragInfo.spanY, oldDragInfo.spanX,
                    oldDragInfo.spanY, dragCell, null, null, 1);
            oldPagedViewCellLayout.removeCell(dragCell);

            // add to current page
            int newScreen = currentScreen;
            int crossCellCountXInCurrentScreen = countInCurrentScreen
                    % this.appGridSpec.cellCountX;
            int crossCellCountYInCurrentScreen = this.appGridSpec.cellCountY - 1
                    - countInCurrentScreen / this.appGridSpec.cellCountX;

            addChildToScreen(dragCell, newScreen, crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen, 1, 1);

            currentPagedViewCellLayout.clearCellInfo();
            // dragInfo now points at the new page's cell info, so the rest of the drag and the
            // drop see the new place.
            dragInfo = currentPagedViewCellLayout.getCellInfo();
            dragInfo.cell = dragCell;
            dragInfo.cellX = crossCellCountXInCurrentScreen;
            dragCell.landscapeX = crossCellCountXInCurrentScreen;
            dragCell.cellX = crossCellCountXInCurrentScreen;
            dragInfo.cellY = crossCellCountYInCurrentScreen;
            dragCell.landscapeY = crossCellCountYInCurrentScreen;
            dragCell.cellY = crossCellCountYInCurrentScreen;
            dragInfo.spanX = 1;
            dragInfo.spanY = 1;
            dragInfo.screen = newScreen;

            currentPagedViewCellLayout.prepareChildForDrag(dragCell);

            final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                    dragCellY };
            final int[] targetCellInfo = new int[] { newScreen,
                    crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen };

            moveItemByCells(sourceCellInfo, targetCellInfo);
        }
    }

    /**
     * Drags the icon to the previous page, taking its last cell.
     */
    private void playCrossSequeezeSequenceDecrease(com.milarix.uiengine.widgets.celllayout.CellInfo oldDragInfo, DrawerCellLayout currentPagedViewCellLayout,
            DrawerCellLayout oldPagedViewCellLayout, int currentScreen, int lastScreen) {

        // Moving back a page with slot swapping: the dragged cell takes the new page's last slot
        // (column cellCountX - 1, row 0) and the cell that was there moves to the old page's first
        // slot (column 0, top row), shaking if it is an app icon. The lists move with
        // moveItemInScreen, a plain index move.
        com.milarix.uiengine.widgets.celllayout.CellItem dragCell = oldDragInfo.cell;

        if (dragCell == null) {
            Log.d("test", "playCrossSequeezeSequenceDecrease出错了");
            return;
        }

        int dragCellX = oldDragInfo.cellX;
        int dragCellY = oldDragInfo.cellY;

        oldDragInfo.spanX = 1;
        oldDragInfo.spanY = 1;

        final int dragScreen = lastScreen;

        // the first cell of the source page
        int firstCellX = 0;
        int firstCellY = this.appGridSpec.cellCountY - 1;
        int[] pixel = new int[2];
        oldPagedViewCellLayout.cellToCenterPoint(firstCellX, firstCellY,
                pixel);

        oldPagedViewCellLayout.performReorder(pixel[0], pixel[1],
                oldDragInfo.spanX, oldDragInfo.spanY, oldDragInfo.spanX,
                oldDragInfo.spanY, dragCell, null, null, 1);
        oldPagedViewCellLayout.removeCell(dragCell);

        // add to current page
        int newScreen = currentScreen;
        int crossCellCountXInCurrentScreen = this.appGridSpec.cellCountX - 1;
        int crossCellCountYInCurrentScreen = 0;

        // move the last cell of the current page to the source page
        com.milarix.uiengine.widgets.celllayout.CellItem lastChild =
                currentPagedViewCellLayout.getCellAt(crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen);
        if (lastChild != null) {
            currentPagedViewCellLayout.removeCell(lastChild);
            // Grid layout is forced on while re-adding, and the earlier setting restored
            // afterwards.
            boolean oldLockToGrid = lastChild.layoutEnabled;
            lastChild.landscape = false;
            lastChild.layoutEnabled = true;
            lastChild.stopAllActions();
            addChildToScreen(lastChild, dragScreen, firstCellX, firstCellY, 1, 1);
            lastChild.layoutEnabled = oldLockToGrid;

            if (lastChild instanceof com.milarix.launcherframework.nodes.EditableAppView) {
                com.milarix.launcherframework.nodes.EditableAppView appLauncherItemView = (com.milarix.launcherframework.nodes.EditableAppView) lastChild;
                appLauncherItemView.startShake();
                appLauncherItemView.showUninstallState();
            }
        }

        addChildToScreen(dragCell, newScreen, crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen, 1, 1);

        currentPagedViewCellLayout.clearCellInfo();
        dragInfo = currentPagedViewCellLayout.getCellInfo();
        dragInfo.cell = dragCell;
        dragInfo.cellX = crossCellCountXInCurrentScreen;
        dragCell.landscapeX = crossCellCountXInCurrentScreen;
        dragCell.cellX = crossCellCountXInCurrentScreen;
        dragInfo.cellY = crossCellCountYInCurrentScreen;
        dragCell.landscapeY = crossCellCountYInCurrentScreen;
        dragCell.cellY = crossCellCountYInCurrentScreen;
        dragInfo.spanX = 1;
        dragInfo.spanY = 1;
        dragInfo.screen = newScreen;

        currentPagedViewCellLayout.prepareChildForDrag(dragCell);
        final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                dragCellY };
        final int[] targetCellInfo = new int[] { newScreen,
                crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen };

        moveItemInScreen(sourceCellInfo, targetCellInfo);
    }

    /**
     * Drags the icon to the next page, taking its first cell.
     */
    private void playCrossSqueezeSequence(com.milarix.uiengine.widgets.celllayout.CellInfo oldDragInfo, DrawerCellLayout currentPagedViewCellLayout,
            DrawerCellLayout oldPagedViewCellLayout, int currentScreen, int lastScreen) {
        // Moving forward with slot swapping: the dragged cell takes the new page's first slot
        // (column 0, top row) and that slot's old cell moves to the old page's last occupied slot.
        com.milarix.uiengine.widgets.celllayout.CellItem dragCell = oldDragInfo.cell;

        if (dragCell == null) {
            Log.d("test", "playCrossSqueezeSequence出错了");
            return;
        }

        int dragCellX = oldDragInfo.cellX;
        int dragCellY = oldDragInfo.cellY;

        oldDragInfo.spanX = 1;
        oldDragInfo.spanY = 1;

        final int dragScreen = lastScreen;

        // the last cell of the source page
        int countInLastScreen = oldPagedViewCellLayout.getChildrenContainer().getChildrenCount();
        // Example: 13 cells on a 4 × 5 grid give the last cell at column 12 % 4 = 0, row 4 - 12 /
        // 4 = 1.
        int lastCellX = (countInLastScreen - 1) % this.appGridSpec.cellCountX;

        if (lastCellX < 0) {
            lastCellX = 0;
        }

        int lastCellY = this.appGridSpec.cellCountY - 1 - (countInLastScreen - 1) / this.appGridSpec.cellCountX;
        if (lastCellY < 0) {
            lastCellY = 0;
        }

        int[] pixel = new int[2];
        oldPagedViewCellLayout.cellToCenterPoint(lastCellX, lastCellY,
                pixel);
        oldPagedViewCellLayout.performReorder(pixel[0], pixel[1],
                oldDragInfo.spanX, oldDragInfo.spanY, oldDragInfo.spanX,
                oldDragInfo.spanY, dragCell, null, null, 1);
        oldPagedViewCellLayout.removeCell(dragCell);

        // add to current page
        int newScreen = currentScreen;
        int vCellX = 0;
        int vCellY = this.appGridSpec.cellCountY - 1;
        com.milarix.uiengine.widgets.celllayout.CellItem firstChild = currentPagedViewCellLayout.getCellAt(vCellX, vCellY);
        if (firstChild != null) {
            currentPagedViewCellLayout.removeCell(firstChild);
            firstChild.landscape = false;
            boolean oldLockToGrid = firstChild.layoutEnabled;
            firstChild.layoutEnabled = true;
            firstChild.stopAllActions();
            addChildToScreen(firstChild, dragScreen, lastCellX, lastCellY, 1, 1);

            if (firstChild instanceof com.milarix.launcherframework.nodes.EditableAppView) {
                com.milarix.launcherframework.nodes.EditableAppView appLauncherItemView = (com.milarix.launcherframework.nodes.EditableAppView) firstChild;
                appLauncherItemView.startShake();
                appLauncherItemView.showUninstallState();
            }

            firstChild.layoutEnabled = oldLockToGrid;
        }

        addChildToScreen(dragCell, newScreen, vCellX, vCellY, 1, 1);

        currentPagedViewCellLayout.clearCellInfo();
        dragInfo = currentPagedViewCellLayout.getCellInfo();
        dragInfo.cell = dragCell;
        dragInfo.cellX = vCellX;
        dragCell.landscapeX = vCellX;
        dragCell.cellX = vCellX;
        dragInfo.cellY = vCellY;
        dragCell.landscapeY = vCellY;
        dragCell.cellY = vCellY;
        dragInfo.spanX = 1;
        dragInfo.spanY = 1;
        dragInfo.screen = newScreen;

        currentPagedViewCellLayout.prepareChildForDrag(dragCell);

        final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                dragCellY };
        final int[] targetCellInfo = new int[] { newScreen,
                vCellX, vCellY };

        moveItemInScreen(sourceCellInfo, targetCellInfo);
    }

    /**
     * Drags the icon to the next page, placing it after the last child.
     */
    private void playCrossSqueezeNonSequenceIncrease(com.milarix.uiengine.widgets.celllayout.CellInfo oldDragInfo, DrawerCellLayout currentPagedViewCellLayout,
            DrawerCellLayout oldPagedViewCellLayout, int currentScreen, int lastScreen) {
        // Moving forward: as in the backward non-sequence case, the dragged cell is appended after
        // the new page's children when that page is not full.
        com.milarix.uiengine.widgets.celllayout.CellItem dragCell = oldDragInfo.cell;

        if (dragCell == null) {
            Log.d("test", "playCrossSqueezeNonSequenceIncrease出错了");
            return;
        }

        int dragCellX = oldDragInfo.cellX;
        int dragCellY = oldDragInfo.cellY;

        oldDragInfo.spanX = 1;
        oldDragInfo.spanY = 1;

        int dragScreen = lastScreen;
        int countInCurrentScreen = currentPagedViewCellLayout.getChildrenContainer().getChildrenCount();
        int countInLastScreen = oldPagedViewCellLayout.getChildrenContainer().getChildrenCount();
        boolean isFull = currentPagedViewCellLayout.getChildrenContainer().getChildrenCount() == this.appGridSpec.cellCountX * this.appGridSpec.cellCountY;
        if (!isFull) {
            int oldLastCellX = (countInLastScreen - 1) % this.appGridSpec.cellCountX;
            int oldLastCellY = this.appGridSpec.cellCountY - 1 - (countInLastScreen - 1) / this.appGridSpec.cellCountX;

            if (oldLastCellX < 0) {
                oldLastCellX = 0;
            }
            if (oldLastCellY < 0) {
                oldLastCellY = 0;
            }

            int[] pixel = new int[2];
            oldPagedViewCellLayout.cellToCenterPoint(oldLastCellX, oldLastCellY,
                    pixel);
            oldPagedViewCellLayout.performReorder(pixel[0], pixel[1],
                    oldDragInfo.spanX, oldDragInfo.spanY, oldDragInfo.spanX,
                    oldDragInfo.spanY, dragCell, null, null, 1);

            oldPagedViewCellLayout.removeCell(dragCell);

            // add to current page
            int newScreen = currentScreen;
            int crossCellCountXInCurrentScreen = countInCurrentScreen
                    % this.appGridSpec.cellCountX;
            int crossCellCountYInCurrentScreen = this.appGridSpec.cellCountY - 1
                    - countInCurrentScreen / this.appGridSpec.cellCountX;

            addChildToScreen(dragCell, newScreen, crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen, 1, 1);

            currentPagedViewCellLayout.clearCellInfo();
            dragInfo = currentPagedViewCellLayout.getCellInfo();
            dragInfo.cell = dragCell;
            dragInfo.cellX = crossCellCountXInCurrentScreen;
            dragCell.landscapeX = crossCellCountXInCurrentScreen;
            dragCell.cellX = crossCellCountXInCurrentScreen;
            dragInfo.cellY = crossCellCountYInCurrentScreen;
            dragCell.landscapeY = crossCellCountYInCurrentScreen;
            dragCell.cellY = crossCellCountYInCurrentScreen;
            dragInfo.spanX = 1;
            dragInfo.spanY = 1;
            dragInfo.screen = newScreen;

            currentPagedViewCellLayout.prepareChildForDrag(dragCell);
            final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                    dragCellY };
            final int[] targetCellInfo = new int[] { newScreen,
                    crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen };

            moveItemByCells(sourceCellInfo, targetCellInfo);
        }
    }

    /**
     * The current page, clamped into range.
     */
    private DrawerCellLayout getCurrentLayout() {
        int appScreen = getCurrentPage();
        appScreen = Math.max(Math.min(appScreen, getPageCount() - 1), 0);
        return (DrawerCellLayout) getPage(appScreen);
    }

    /**
     * A new target cell resets drag mode to 0, which clears hover, focus and reorder bookkeeping.
     */
    private void updateTargetCell(int x, int y) {
        if (x != lastTargetX || y != lastTargetY) {
            lastTargetX = x;
            lastTargetY = y;
            setDragMode(0);
        }
    }

    /**
     * @param mode 0: none, 1: reorder, 2: create folder, 3: add to folder
     */
    private void setDragMode(int mode) {
        // Each mode clears what conflicts with it: 0 clears hover and focus and forgets the last
        // reorder cell without cancelling a pending alarm; 3 cancels the alarm and focus; 2
        // cancels the alarm; 1 clears hover and focus.
        if (mode == dragMode) {
            return;
        }

        if (mode == 0) {
            clearHoverFolder();
            cleanupReorder(false);
            clearFolderFocus();
        } else if (mode == 3) {
            cleanupReorder(true);
            clearFolderFocus();
        } else if (mode == 2) {
            cleanupReorder(true);
        } else if (mode == 1) {
            clearHoverFolder();
            clearFolderFocus();
        }

        dragMode = mode;
    }

    /**
     * Position of the drag view in world coordinates, written into recycle when one is given.
     */
    private float[] getDragViewCenter(com.milarix.uiengine.nodes.Node dragView, float[] recycle) {
        float[] res = null;

        if (recycle == null) {
            res = new float[2];
        } else {
            res = recycle;
        }

        res[0] = dragView.getX();
        res[1] = dragView.getY();

        dragView.getParentNode().convertToWorldSpace(res);
        return res;
    }

    protected int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY,
            com.milarix.uiengine.widgets.celllayout.CellLayout3 layout,
            int[] recycle) {
        return layout.findNearestArea(pixelX, pixelY, spanX, spanY, recycle);
    }

    /**
     * Cancels the pending alarm when asked and forgets the last reorder cell so the next drag-over
     * can schedule again.
     */
    protected void cleanupReorder(boolean cancelled) {
        if (cancelled) {
            dragAlarm.cancelAlarm();
        }
        lastReorderX = -1;
        lastReorderY = -1;
    }

    private void mapToLayout(com.milarix.uiengine.widgets.celllayout.CellLayout3 layout, float[] xy) {
        layout.convertToNodeSpace(xy);
    }

    /**
     * Clears the page highlight and a pending page switch.
     */
    private void resetDragState() {
        setFocusedLayout((DrawerCellLayout) null);
        pageSwitchPending = false;
    }

    /**
     * Default-duration drop animation without an anchor.
     */
    public void animateDropToCell(com.milarix.uiengine.nodes.Node dragView, com.milarix.uiengine.widgets.celllayout.CellItem child,
            Runnable onFinishAnimationRunnable) {
        animateDropToCell(dragView, child, -1, onFinishAnimationRunnable, null);
    }

    /**
     * @param duration set -1, use default value: 0.3f.
     */
    public void animateDropToCell(final com.milarix.uiengine.nodes.Node dragView, final com.milarix.uiengine.widgets.celllayout.CellItem child, float duration,
            final Runnable onFinishAnimationRunnable, com.milarix.uiengine.nodes.Node anchorView) {

        // -1 selects the default duration.
        if (duration == -1) {
            duration = 0.3f;
        }

        float to[] = new float[2];
        // Without a page, the child's own world position is the destination; otherwise the nearest
        // free cell position, converted to world space.
        com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout = getCellLayoutOf(child);
        if (cellLayout == null) {
            getDragViewCenter(child, to);
        } else {
            int[] toInt = new int[2];
            cellLayout.findNearestVacantArea(child.cellX, child.cellY, child.hSpan, child.vSpan,
                    toInt);
            to[0] = toInt[0];
            to[1] = toInt[1];

            to = getCellWorldPosition(cellLayout, to);
        }

        // The child stays hidden while the drag view flies to it and reappears when the animation
        // ends.
        child.setVisible(false);

        final Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                child.setVisible(true);
                if (onFinishAnimationRunnable != null) {
                    onFinishAnimationRunnable.run();
                }
            }
        };

        animateView(dragView, to[0], to[1], 1f, 1f, 1f, onCompleteRunnable,
                0, duration, anchorView);
    }

    /**
     * Overload without interpolators.
     */
    public void animateView(com.milarix.uiengine.nodes.Node dragView, float toX, float toY, float alpha, float scaleX, float scaleY,
            Runnable onCompleteRunnable, int inMode, float duration, com.milarix.uiengine.nodes.Node anchorView) {

        animateView(dragView, toX, toY, alpha, scaleX, scaleY, duration, null, null, onCompleteRunnable, inMode,
                anchorView);
    }

    /**
     * Moves, scales and fades the view to its final state.
     */
    public void animateView(final com.milarix.uiengine.nodes.Node dragView, final float toX, final float toY, final float alpha,
            final float scaleX, final float scaleY,
            float duration, Interpolator motionInterpolator, Interpolator alphaInterpolator, final Runnable onCompleteRunnable,
            int inMode, com.milarix.uiengine.nodes.Node anchorView) {

        // QuadOut is used when either interpolator is missing, which is the case for the calls in
        // this view.
        com.milarix.uiengine.interpolator.Interpolator dragMotionInterpolator = null;
        if (alphaInterpolator == null || motionInterpolator == null) {
            dragMotionInterpolator = interpolator2;
        }

        com.milarix.uiengine.actions.interval.FadeTo alphaAction = com.milarix.uiengine.actions.interval.FadeTo.create(duration, alpha);
        ScaleTo scaleBAction = ScaleTo.scaleTo(duration, scaleX, scaleY);
        com.milarix.uiengine.actions.interval.MoveTo moveBAction = com.milarix.uiengine.actions.interval.MoveTo.create4(duration, toX, toY);
        com.milarix.uiengine.actions.interval.Spawn spawnAction = com.milarix.uiengine.actions.interval.Spawn.spawn(alphaAction, scaleBAction, moveBAction);

        com.milarix.uiengine.actions.base.Action action = com.milarix.uiengine.actions.ease.EaseInterpolator.create(spawnAction, dragMotionInterpolator);
        // When the action stops, the view is set to the end values and the completion runs.
        action.addListener(new com.milarix.uiengine.actions.base.Action.NoOpActionListener() {

            @Override
            public void onActionStop(com.milarix.uiengine.actions.base.Action action) {
                dragView.setOpacity(alpha);
                dragView.setScale(scaleX, scaleY);
                dragView.setPosition(toX, toY);

                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });

        dragView.runAction(action);
    }

    /**
     * Converts the cell position to world space with this view unscaled.
     */
    protected float[] getCellWorldPosition(final com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout, float[] cellPosition) {

        // Scale is set to 1 during the conversion so the world position ignores this view's scale,
        // then restored.
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        setScale(1.0f, 1.0f);

        cellLayout.convertToWorldSpace(cellPosition);
        setScale(scaleX, scaleY);
        return cellPosition;
    }

    /**
     * Removes all widget pages.
     */
    public void removeWidgetPages() {
        // Removing at appPageCount repeatedly takes off the pages after the app pages; widgets is
        // emptied so the counts agree.
        int lastScreen = getPageCount();
        for (int j = appPageCount; j < lastScreen; j++) {
            removePageAt(appPageCount);
        }
        widgetPageCount = 0;
        widgets.clear();
    }

    /**
     * Refills the widget list and rebinds the widget pages.
     */
    public void restoreWidgetPages() {
        widgets.clear();
        widgets.addAll(widgetItems);
        rebuildWidgetPages();
    }

    /**
     * Applies and saves the sort mode.
     */
    public void applySortMode(int sMode) {
        // Saves and applies a sort mode, re-sorting allItems before the display list is rebuilt.
        setSortMode(sMode);
        com.milarix.launcherframework.config.LauncherConfigPrefs.setDrawerAppsOrderType(context, sMode);
        DrawerAppOrder.sortApps(allItems, sMode);
        onDrawerStateChanged();
    }

    /**
     * Pops the current page's icons in from scale 0 with elastic easing. Cells where cellX ×
     * rowCount + cellY is even start 0.08 later; with 5 rows, cell (1, 2) gives 7 and starts at
     * once. A running copy of the animation is stopped by name first.
     */
    private void playSortAnimation() {
        final com.milarix.uiengine.widgets.celllayout.CellLayout3 mAppListLayout = getCurrentCellLayout();

        if (mAppListLayout != null) {
            int childCount = mAppListLayout.getChildrenContainer().getChildrenCount();
            for (int i = 0; i < childCount; i++) {
                com.milarix.uiengine.nodes.Node item = mAppListLayout.getChildrenContainer()
                        .getChildAt(i);

                if (!(item instanceof com.milarix.launcherframework.nodes.EditableAppView)) {
                    return;
                }
                final com.milarix.launcherframework.nodes.EditableAppView appicon3d = (com.milarix.launcherframework.nodes.EditableAppView) item;
                String actionName = "drawerSortAnimation";
                appicon3d.stopActionByName(actionName);
                PendingItemInfo userInfo = appicon3d.getItemInfo();

                ScaleTo scaleAction = ScaleTo.scaleTo(3.0f, 1f);
                com.milarix.uiengine.actions.interval.DelayTime delayAction = null;
                if (((userInfo.cellX * this.rowCount) + userInfo.cellY) % 2 == 0) {
                    delayAction = com.milarix.uiengine.actions.interval.DelayTime.create(0.08f);
                } else {
                    delayAction = com.milarix.uiengine.actions.interval.DelayTime.create(0.00f);
                }

                com.milarix.uiengine.actions.ease.EaseElasticOut eltAction = com.milarix.uiengine.actions.ease.EaseElasticOut
                        .create(scaleAction);
                eltAction.setPeriod(0.6f);
                com.milarix.uiengine.actions.base.Action easeAction = com.milarix.uiengine.actions.ease.EaseInterpolator
                        .create(eltAction, bounceInterpolator);
                Sequence2 seq = Sequence2.sequence(delayAction, easeAction);
                seq.setName(actionName);

                appicon3d.setScale(0f);
                seq.addListener(new com.milarix.uiengine.actions.base.Action.NoOpActionListener() {
                    @Override
                    public void onActionStop(com.milarix.uiengine.actions.base.Action action) {
                        appicon3d.setScale(1f);
                    }
                });
                appicon3d.runAction(seq);
            }
        }

    }

    /**
     * Adds an empty page at the end while dragging in free sort mode.
     */
    private void addTempPage() {

        // Added when the feature flag is off and order mode 300 is active; the page comes from the
        // full-size pool and is reused across drags.
        if (!com.milarix.launcherframework.config.LauncherConfigPrefs.isDisabledFeature(UIAndroidHelper
                .getContext()) && getSortMode() == 300) {
            if (tempPage == null) {
                tempPage = appPagePool.obtain();
            }
            tempPage.removeFromParent();
            addPage(tempPage);
            setCurrentPage(currentPage);
            layoutPages();
            extraScreens = 1;
        }
    }

    /**
     * An empty temp page is removed; one that received cells is kept as a page and forgotten. The
     * current page is clamped and the page counts recomputed.
     */
    private void removeTempPage() {
        extraScreens = 0;
        if (getSortMode() == 300) {
            if (tempPage != null) {
                if (tempPage.getChildrenContainer().getChildrenCount() == 0) {
                    removePage(tempPage);
                } else {
                    tempPage = null;
                }
            }
            if (currentPage >= getPageCount()) {
                currentPage = getPageCount() - 1;
            }
            setCurrentPage(currentPage);
            layoutPages();
            updatePageCounts();
        }
    }

    /**
     * Compared by information instead of referenced
     */
    private int indexOfItem(List<PendingItemInfo> list, PendingItemInfo item) {
        // Apps match on intent component, folders on id; other items are not found. The first
        // match is returned.
        int length = list.size();
        if (item instanceof com.android.launcher.sdk10.AppInfo) {
            com.android.launcher.sdk10.AppInfo removeShortcutInfo = (com.android.launcher.sdk10.AppInfo) item;
            ComponentName removeComponent = removeShortcutInfo.intent.getComponent();

            for (int i = 0; i < length; i++) {
                PendingItemInfo info = list.get(i);
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    com.android.launcher.sdk10.AppInfo shortcutInfo = (com.android.launcher.sdk10.AppInfo) info;
                    ComponentName componentName = shortcutInfo.intent.getComponent();

                    if (componentName.equals(removeComponent)) {
                        return i;
                    }
                }
            }
        } else if (item instanceof FolderInfo) {
            for (int i = 0; i < length; i++) {
                PendingItemInfo info = list.get(i);
                if (info instanceof FolderInfo) {
                    FolderInfo userFolderInfo = (FolderInfo) info;
                    if (userFolderInfo.id == item.id) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Creates the dynamic calendar or clock icon, or returns null.
     */
    private com.milarix.launcherframework.nodes.EditableAppView createDynamicIcon(com.android.launcher.sdk10.AppInfo iteminfo) {
        // Builds a live calendar or clock icon when the theme enables dynamic icons and the
        // resources enable that kind for this component; the icon is cached and set up like
        // getOrCreateAppIcon's.
        com.milarix.launcherframework.nodes.EditableAppView itemView = null;

        String key = LauncherUtils.intentToString(iteminfo.intent);

        ComponentName componentName = iteminfo.getComponentName();
        if (componentName != null) {
            key = componentName.toString();
        }

        Resources resources = UIAndroidHelper.getContext().getResources();
        com.milarix.launcherframework.resources.ResourceManager lfrm = com.milarix.launcherframework.resources.ResourceManager
                .getInstance(UIAndroidHelper.getContext());
        boolean dynamicIconValid = false;
        try {
            // A theme without the flag counts as disabled.
            dynamicIconValid = lfrm.getBoolByName("lq_dynamic_icon_valid", false);
        } catch (Resources.NotFoundException nfe) {
            dynamicIconValid = false;
        }

        if (dynamicIconValid) {
            String calendarName;
            boolean calendarUseDynamic = resources
                    .getBoolean(R.bool.calendar_use_dynamic_icon);
            if (calendarUseDynamic) {
                calendarName = resources.getString(R.string.calendar_component_name_string);
                if (key.equals(calendarName)) {
                    itemView = new com.milarix.launcher.dynamicIcon.DrawerCalendarIcon(iteminfo.title.toString(), mainScene.getScreenWidth(),
                            mainScene.getScreenHeight(),
                            mainScene.getIconBounds(),
                            mainScene.getTextBounds());
                    itemView.initIcons(drawerScreen.getDrawerModel());
                    itemView.setItemInfo(iteminfo);
                    itemView.enableTouch();
                }
            }

            String iDesClockName;
            boolean deskclockUseDynamic = resources
                    .getBoolean(R.bool.deskclock_use_dynamic_icon);
            if (deskclockUseDynamic) {
                iDesClockName = resources.getString(R.string.deskclock_component_name_string);
                if (key.equals(iDesClockName)) {
                    itemView = new com.milarix.launcher.dynamicIcon.DrawerClockIcon(iteminfo.title.toString(), mainScene.getScreenWidth(),
                            mainScene.getScreenHeight(),
                            mainScene.getIconBounds(),
                            mainScene.getTextBounds());
                    itemView.initIcons(drawerScreen.getDrawerModel());
                    itemView.setItemInfo(iteminfo);
                    itemView.enableTouch();
                    // Resources can turn off the clock's second hand.
                    if (!resources.getBoolean(R.bool.deskclock_has_second)) {
                        ((com.milarix.launcher.dynamicIcon.DrawerClockIcon) itemView).setShowSecond(false);
                    }
                }
            }
        }

        if (itemView != null) {
            boolean lockApptab = (hideOperating && getTabMode() == 2 && getOperateMode() == 202);
            boolean showApptab = (hideOperating && getTabMode() == 2 && getOperateMode() == 203);

            itemView.setOpacity(1.0f);
            itemView.cellX = iteminfo.cellX;
            itemView.cellY = iteminfo.cellY;
            itemView.landscapeX = iteminfo.cellX;
            itemView.landscapeY = iteminfo.cellY;
            appIconNodes.put(key, itemView);

            itemView.setItemInfo(iteminfo);

            if (lockApptab || showApptab) {
                itemView.showUnselectedState();
            } else if (editMode) {
                itemView.startShake();
                itemView.showUninstallState();
            } else {
                if ("".equals(searchKeyword) || !hideMode) {
                    itemView.stopAllAnimations();
                }
            }

            if (halfDrawer) {
                itemView.setScale(0.8f);
            } else {
                itemView.setScale(1.0f);
            }
        }

        return itemView;
    }

    /**
     * Config center tab choice, passed on as coming from settings.
     */
    @Override
    public boolean onConfigTabSelecting(int tabMode) {
        return switchTabMode(tabMode, true);
    }

    /**
     * Keeps the drawer centred when the layout height changes: the saved and current y move by
     * half the difference, e.g. 1000 to 1100 moves them by 50. The half drawer keeps its current
     * position and height.
     */
    @Override
    public void onSizeChanged(int width, int height) {

        normalY += ((height - layoutHeight) / 2);
        if (!halfDrawer) {
            setPosition(getX(), getY() + (height - layoutHeight) / 2);
            setHeight(normalHeight);
        }

        layoutHeight = height;
        layoutWidth = width;
    }

    /**
     * Reuses half-drawer pages. Mode 0 builds app pages from halfCellAttr; other modes build
     * widget pages from widgetHalfCellAttr.
     */
    protected class CellLayoutPool {

        private byte gridMode = 0;

        private ArrayList<com.milarix.uiengine.widgets.celllayout.CellLayout3> cachedLayouts;

        public CellLayoutPool(byte gridMode, int size) {
            this.gridMode = gridMode;
            this.cachedLayouts = new ArrayList<com.milarix.uiengine.widgets.celllayout.CellLayout3>(size);
        }

        public CellLayoutPool(int size) {
            this((byte) 0, size);
        }

        private com.milarix.uiengine.widgets.celllayout.CellLayout3 createLayout() {
            HalfDrawerCellLayout layout;
            if (gridMode == 0) {
                layout = new HalfDrawerCellLayout(
                        halfCellAttr.totalWidth,
                        halfCellAttr.totalHeight,
                        halfCellAttr.marginLeft,
                        halfCellAttr.marginTop,
                        halfCellAttr.marginRight,
                        halfCellAttr.marginBottom,
                        halfCellAttr.cellCountX,
                        halfCellAttr.cellCountY,
                        cellWidth2,
                        cellHeight2, halfCellAttr.paddingH, halfCellAttr.paddingV,
                        halfCellAttr.paddingH, halfCellAttr.paddingV);
            } else {
                // The widget offset dimension is added to the top margin.
                int drawerWidgetBottomOffset = (int) context.getResources().getDimension(R.dimen.drawer_widget_bottom_offset);
                layout = new HalfDrawerCellLayout(
                        widgetHalfCellAttr.totalWidth,
                        widgetHalfCellAttr.totalHeight,
                        widgetHalfCellAttr.marginLeft,
                        widgetHalfCellAttr.marginTop + drawerWidgetBottomOffset,
                        widgetHalfCellAttr.marginRight,
                        widgetHalfCellAttr.marginBottom,
                        widgetHalfCellAttr.cellCountX,
                        widgetHalfCellAttr.cellCountY,
                        widgetCellWidth2,
                        widgetCellHeight2, widgetHalfCellAttr.paddingH,
                        widgetHalfCellAttr.paddingV, widgetHalfCellAttr.paddingH, widgetHalfCellAttr.paddingV);
            }

            return layout;
        }

        public void recycle(com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout) {
            // Cells are removed before pooling, and a layout already pooled is not added twice.
            if (!this.cachedLayouts.contains(cellLayout)) {
                cellLayout.removeAllCells();
                this.cachedLayouts.add(cellLayout);
            }
        }

        public com.milarix.uiengine.widgets.celllayout.CellLayout3 obtain() {
            com.milarix.uiengine.widgets.celllayout.CellLayout3 cellLayout;
            // The last pooled layout is reused first; an empty pool builds a new one.
            if (!this.cachedLayouts.isEmpty()) {
                // Aquire one from the pool
                cellLayout = this.cachedLayouts.remove(this.cachedLayouts
                        .size() - 1);
            } else {
                // the pool is empty, create one.
                cellLayout = createLayout();
            }

            return cellLayout;
        }
    }

    /**
     * An add or remove operation delayed while editing.
     */
    class OperateModel {
        /**
         * Queued change: operateType 1 adds with installed, other values remove with permanent.
         */
        private boolean installed = false;
        private boolean permanent = false;
        private PendingItemInfo itemInfo;
        private int operateType;

        public OperateModel(PendingItemInfo itemInfo, int operateType,
                boolean install) {
            this.itemInfo = itemInfo;
            this.operateType = operateType;
            this.installed = install;
        }

        /**
         * Argument order tells the remove form from the add form.
         */
        public OperateModel(boolean permanent, PendingItemInfo itemInfo, int operateType) {
            this.itemInfo = itemInfo;
            this.operateType = operateType;
            this.permanent = permanent;
        }
    }

    /**
     * Reorders the cells when the drag rests on a target cell.
     */
    class DragAlarmListener implements com.milarix.launcherframework.utils.AlarmTask.AlarmListener {

        /**
         * Values captured at scheduling; onAlarm uses the spans, the child and the drag view, and
         * reads the current dragCenter and targetCell fields.
         */
        float[] dragViewCenter;
        int minSpanX;
        int minSpanY;
        int spanX;
        int spanY;
        com.milarix.uiengine.widgets.celllayout.CellItem child;
        com.milarix.uiengine.nodes.Node dragView;

        public DragAlarmListener(float[] dragViewCenter, int minSpanX, int minSpanY,
                int spanX, int spanY, com.milarix.uiengine.nodes.Node dragView, com.milarix.uiengine.widgets.celllayout.CellItem child) {
            this.dragViewCenter = dragViewCenter;
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.child = child;
            this.dragView = dragView;
        }

        /**
         * Runs the delayed reorder: finds the nearest cell for the current drag position, records
         * it as the last reorder cell so onDragOver does not schedule again for it, then asks the
         * page to make room (search mode 0). Success sets drag mode 1, failure reverts temporary
         * moves, and the preview is redrawn at the result.
         */
        @Override
        public void onAlarm(com.milarix.launcherframework.utils.AlarmTask alarm) {
            int resultSpan[] = new int[2];

            targetCell = findNearestArea((int) dragCenter[0], (int) dragCenter[1],
                    spanX, spanY, activeLayout, targetCell);

            lastReorderX = targetCell[0];
            lastReorderY = targetCell[1];

            if (activeLayout != null) {
                targetCell = activeLayout.findExternalDropCell(
                        (int) dragCenter[0], (int) dragCenter[1], minSpanX,
                        minSpanY, spanX, spanY, dragView,
                        targetCell, resultSpan, 0, pendingDragInfo != null);

                if (targetCell[0] >= 0 && targetCell[1] >= 0) {
                    setDragMode(1);
                } else {
                    activeLayout.revertTempState();
                }
                activeLayout.visualizeDropLocation(child, dragBitmap, targetCell[0],
                        targetCell[1], resultSpan[0], resultSpan[1]);

            }
        }
    }

    /**
     * listeners
     */
    public interface SortAppsClickListener {
        /**
         * Called when the sort button is clicked.
         */
        void onSortAppsClick();
    }
}
