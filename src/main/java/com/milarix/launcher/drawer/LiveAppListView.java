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
import com.milarix.launcherframework.utils.o;
import com.milarix.uiengine.actions.interval.x;
import com.milarix.uiengine.actions.interval.y;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.interpolator.ac;
import com.milarix.uiengine.interpolator.af;
import com.milarix.uiengine.interpolator.u;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lf.launcher.R;

public class LiveAppListView extends com.milarix.launcherframework.views.drawer.e implements DrawerOperateListener,
        j.a,
        com.milarix.launcherframework.views.drawer.a.a_2,
        com.milarix.uiengine.widgets.draglayer.b, com.milarix.uiengine.widgets.draglayer.d,
        com.milarix.uiengine.widgets.draglayer.f, com.milarix.uiengine.widgets.textlabels.a.a_2 {

    /**
     * Gap between the half drawer and the app bar above it.
     */
    private static final float gapDp = 10 * com.badlogic.gdx.e.b.getDensity();

    private ArrayList<com.android.launcher.sdk10.FolderInfo> drawerFolders;

    private DrawerActionListener dataListener;

    private SearchListener stateListener;

    private String searchKeyword;

    private SortAppsClickListener sortAppsClickListener;

    private com.milarix.configcenter.k configListener;

    /** Backboard region drawn behind the drawer pages. */
    private com.badlogic.gdx.graphics.g2d.TextureRegion panelRegion;

    /** Layout currently under the dragged item. */
    private k activeLayout;

    /** Layout the current drop is going to. */
    private k dragStartLayout;

    /** Whether the page was switched during the drag. */
    private boolean pageSwitchPending;

    private boolean shortcutPending = false;

    private boolean folderPending = false;

    private com.milarix.uiengine.widgets.celllayout.c dragInfo;

    private com.milarix.uiengine.widgets.celllayout.c pendingDragInfo;

    private PendingItemInfo pendingItemInfo;

    /** Cell taken out of a full layout to make room for a pending drag. */
    private com.milarix.uiengine.widgets.celllayout.g pendingCellItem;

    private com.badlogic.gdx.graphics.k dragBitmap;

    /** Folder the dragged item hovers over. */
    private com.milarix.launcherframework.views.drawer.folder.d hoverFolder;

    /** Focus effect shown over the target of a new folder. */
    private com.milarix.launcherframework.views.folder.b folderFocusView;

    protected LiveDrawerScreen drawerScreen;

    private final String effectConfigFile = "new_app_effect.plist";

    /**
     * edit mode
     */
    public boolean editMode = false;
    public boolean selfOrderDirty = false;

    /**
     * hide drawer mode
     */
    public boolean hideMode = false;

    /**
     * edit text mode
     */
    public boolean filterActive = false;

    private boolean halfDrawer = false;

    protected boolean hideOperating = false;

    protected k focusedLayout = null;

    private int pendingPage = -1;

    /** 0: none, 1: reorder, 2: create folder, 3: add to folder. */
    private int dragMode = 0;

    private int lastTargetX = -1;

    private int lastTargetY = -1;

    private int lastReorderX = -1;

    private int lastReorderY = -1;

    /** The image outline. */
    private final com.milarix.uiengine.graphics.d outlinePainter = new com.milarix.uiengine.graphics.d();

    private float[] dragCenter = new float[2];

    private int[] targetCell = new int[2];

    private final com.milarix.launcherframework.utils.a dragAlarm = new com.milarix.launcherframework.utils.a();

    private af interpolator2 = new af();

    private ac bounceInterpolator = new ac();

    private int tabMode = 2;

    private int sortMode = 300;

    private int operateMode = 200;

    private boolean pendingSort = false;

    private float normalHeight = -1;

    private float normalOffset = -1;

    private float normalX = -1;

    private float normalY = -1;

    private int cellWidth2 = -1;

    private int cellHeight2 = -1;

    private int widgetCellWidth2 = -1;

    private int widgetCellHeight2 = -1;

    private String backboardPrefix = "backboard_prefix_";

    private com.milarix.uiengine.widgets.celllayout.e tempPage = null;

    private int extraScreens = 0;

    private ArrayList<OperateModel> pendingOperations = new ArrayList<OperateModel>();

    protected int maxCount = 20;

    /**
     * listener of gesture in widget and shortcut cell
     */
    protected final com.milarix.uiengine.events.c cellGestureListener = new com.milarix.uiengine.events.c() {

        @Override
        public boolean onLongPress(com.milarix.uiengine.events.e gesture, float gestureX, float gestureY) {
            boolean handled = false;
            if (LiveAppListView.this.aw() && !LiveAppListView.this.halfDrawer && !LiveAppListView.this.hideOperating) {
                com.milarix.uiengine.nodes.k itemView = getView();
                if (!(itemView instanceof com.milarix.uiengine.widgets.celllayout.e)) {
                    itemView = (com.milarix.uiengine.nodes.k) itemView.getParentNode().getParentNode();
                }
                // get the cell item info.
                com.milarix.uiengine.widgets.celllayout.c cellObject = (com.milarix.uiengine.widgets.celllayout.c) itemView
                        .getUserObject();
                if (cellObject != null && !LiveAppListView.this.B.l()) {
                    LiveAppListView.this.a(cellObject, gesture.j(), gesture.k());
                }
                handled = true;
            }
            return handled;
        }

        @Override
        public void onTap(com.milarix.uiengine.events.e gesture, float x, float y, int tapcount, int buttonid) {
            super.onTap(gesture, x, y, tapcount, buttonid);
            com.milarix.uiengine.nodes.k itemView = (com.milarix.uiengine.nodes.k) gesture.d();
            LiveAppListView.this.a(itemView, gesture.j(), gesture.k());
        }
    };

    /**
     * listener of gesture in layout can shortcut and widget
     */
    protected final com.milarix.uiengine.events.c layoutGestureListener = new com.milarix.uiengine.events.c() {

        @Override
        public void onTap(com.milarix.uiengine.events.e gesture, float x, float y, int tapcount, int buttonid) {
            super.onTap(gesture, x, y, tapcount, buttonid);
            com.milarix.uiengine.nodes.k itemView = (com.milarix.uiengine.nodes.k) gesture.d();
            LiveAppListView.this.a(itemView, gesture.j(), gesture.k());
        }
    };

    private LiveMainScene mainScene;

    /** Maximal distance for dropping onto another cell. */
    private float dragThreshold;

    protected ArrayList<PendingAddWidgetInfo> widgetItems;

    protected ArrayList<PendingItemInfo> allItems;

    protected CellLayoutPool appPagePool2;

    protected CellLayoutPool widgetPagePool2;

    protected com.milarix.launcherframework.utils.d.a halfCellAttr;

    protected com.milarix.launcherframework.utils.d.a widgetHalfCellAttr;

    /**
     * Builds the drawer for a LiveMainScene only; any other scene type throws at once, because
     * later code casts to that scene.
     */
    public LiveAppListView(LauncherScene drawerScene) {
        super(drawerScene);

        if (!(drawerScene instanceof LiveMainScene)) {
            throw new RuntimeException("LiveAppListView must be in LiveMainScene");
        }
        this.mainScene = (LiveMainScene) drawerScene;
        // Folder drops are accepted only within 35 density units of the target cell centre, e.g.
        // 70 pixels at density 2.0.
        dragThreshold = com.badlogic.gdx.e.b.getDensity() * 35;

        // get effect, sort mode & tab mode from setting
        a(com.milarix.launcherframework.config.a.l(aj, D));
        setSortMode(com.milarix.launcherframework.config.a.I(aj));
        setTabMode(com.milarix.launcher.config.a.a(aj));

        widgetItems = new ArrayList<PendingAddWidgetInfo>();
        allItems = new ArrayList<PendingItemInfo>();

        // page recycler
        this.appPagePool2 = new CellLayoutPool(4);
        // The widget pool is built with grid mode 1, so its pages get the widget cell size and the
        // extra bottom offset in createLayout.
        this.widgetPagePool2 = new CellLayoutPool((byte) 1, 4);

        // the height is the drawer pannel height.
        setHeight(t);
        // The full-mode height, offset and position are stored here so exitHalfDrawer can return
        // to them after enterHalfDrawer changes them.
        normalHeight = getHeight();
        normalOffset = aC();
        normalX = getX();
        normalY = getY();

        // the CellLayout for drawer in half screen mode.
        this.cellWidth2 = K;
        this.cellHeight2 = com.milarix.launcherframework.utils.d.e();
        // The half-mode grid is built once, three cell heights tall at half scale; its d field is
        // reset to row count times cell height.
        if (halfCellAttr == null) {
            halfCellAttr = com.milarix.launcherframework.utils.d.b(0.5f, s,
                    com.milarix.launcherframework.utils.d.e() * 3, cellWidth2, cellHeight2);
            halfCellAttr.d = halfCellAttr.b * com.milarix.launcherframework.utils.d.e();
        }

        // the CellLayout for widget drawer in half screen mode.
        this.widgetCellWidth2 = I;
        this.widgetCellHeight2 = com.milarix.launcherframework.utils.d.f();
        if (widgetHalfCellAttr == null) {
            widgetHalfCellAttr = com.milarix.launcherframework.utils.d.b(0.5f, s,
                    com.milarix.launcherframework.utils.d.e() * 3, widgetCellWidth2,
                    widgetCellHeight2);
            // The widget half grid takes the app half grid's height so both tabs share one drawer
            // height in half mode.
            widgetHalfCellAttr.d = halfCellAttr.d;
        }
    }

    public int getSortMode() {
        return sortMode;
    }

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
     * Callers must pass a view of the drawer item type; any other node fails the cast.
     */
    public PendingItemInfo getItemInfo(com.milarix.uiengine.nodes.c view) {
        return ((com.milarix.launcherframework.views.drawer.c) view).o();
    }

    /**
     * Returns the item shown at the given position of the display list.
     */
    private PendingItemInfo getVisibleItem(int position) {
        // Mode 203 lists only hidden shortcuts, so that they can be picked and shown again.
        if (getOperateMode() == 203) {
            // show mode
            PendingItemInfo userInfo = null;
            // The count starts at -1 so that the first counted item matches position 0.
            int count = -1;
            for (int i = 0; i < allItems.size(); i++) {
                userInfo = allItems.get(i);
                if (userInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    com.android.launcher.sdk10.AppInfo shortcut_ = (com.android.launcher.sdk10.AppInfo) userInfo;
                    if (shortcut_.e) {
                        count++;
                    }
                }
                // The check runs after every element, so an element that was not counted can still
                // match if the count already equals position; callers ask for increasing positions
                // and use the first match.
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
                    // A shortcut outside any folder (container -200) is listed unless hidden; one
                    // inside a folder (container > 0) is listed only in hide mode without an
                    // active filter.
                    if (!shortcut_.e && shortcut_.l == -200) {
                        count++;
                    } else if (!shortcut_.e && shortcut_.l > 0 && hideMode && !filterActive) {
                        count++;
                    }
                } else if (userInfo instanceof FolderInfo) {
                    count++;
                } else if (userInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                    if (!halfDrawer && getSortMode() == 300) {
                        count++;
                    }
                }

                if (count == position) {
                    return userInfo;
                }
            }
        }
        return null;
    }

    public boolean isIdleOnAppsTab() {
        // True only on the apps tab with no overlay, search, hide or edit state active.
        return !lf.launcher.R().isVisible() && !mainScene.V() && !hideMode && !filterActive && !editMode ? E.equals("APPS")
                : false;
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
    public void a(String tag) {
        super.a(tag);
        if (configListener != null) {
            configListener.a(tag);
        }
    }

    public void setConfigListener(com.milarix.configcenter.k configListener) {
        this.configListener = configListener;
    }

    @Override
    protected int m() {
        return R.array.live_drawer_effects_preference;
    }

    @Override
    protected int n() {
        return UIAndroidHelper.getContext().getResources().getInteger(R.integer.live_drawer_default_effect_id);
    }

    @Override
    public void a(int effectId) {
        // With effect id -1 and no preset list yet, the list is filled from the configured effect
        // models, skipping negative ids.
        if (effectId == -1 && aM() == null) {
            ArrayList<Integer> preset = new ArrayList<Integer>();
            ArrayList<com.milarix.launcherframework.utils.e.a> effectModels = com.milarix.launcherframework.utils.e.a(
                    C, UIAndroidHelper.getContext());
            for (com.milarix.launcherframework.utils.e.a model : effectModels) {
                int id = model.b();
                if (id >= 0)
                    preset.add(id);
            }
            d(preset);
        }
        super.a(effectId);
    }

    public com.milarix.launcherframework.views.drawer.folder.b createFolderIcon(FolderInfo info) {
        com.milarix.launcherframework.views.drawer.folder.b drawerFolderView = com.milarix.launcherframework.views.drawer.folder.b.a(r, "live_drawer_foldericon.xml",
                "live_drawer_folder.xml",
                info, r.O(), r.N(), r.L(), r.M(), r.Q());
        drawerFolderView.a(B);
        drawerFolderView.enableTouch();
        return drawerFolderView;
    }

    @Override
    public void a(XmlReader.Element jsonValue) {
        super.a(jsonValue);
        // maxCount is cells per page (columns times rows), used below to limit page contents.
        maxCount = M * N;
        // A missing theme key is only logged, so the drawer still works without a backboard or
        // widget background.
        try {
            // get texture atlas
            String atlas = jsonValue.getAttribute("atlas");
            // get textureregions
            String regionName_panel_normal = jsonValue.getAttribute("panel_normal");
            panelRegion = com.milarix.launcherframework.resources.theme.e.a(atlas, regionName_panel_normal);

            String bgRegionName = jsonValue.getAttribute("widget_bg");
            Y = com.milarix.launcherframework.resources.theme.e.a(atlas, bgRegionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a() {
        ap();
        o();
        if (!hideOperating && !editMode && !hideMode && !filterActive) {
            p();
        }

        // The sort pop-in animation plays only on the full drawer while the hide operation panel
        // is open.
        if (!halfDrawer && hideOperating) {
            playSortAnimation();
        }
    }

    @Override
    protected void o() {
        // Page list edits happen under the page list lock, so binding cannot run against a
        // half-rebuilt list.
        synchronized (as) {
            com.milarix.uiengine.widgets.celllayout.e cellLayout;
            // Always takes index 0, because each pass removes the first page; the loop runs Z
            // times to strip all app pages.
            for (int i = 0; i < Z; i++) {

                // retreive a drawer page.
                cellLayout = (com.milarix.uiengine.widgets.celllayout.e) as.get(0);

                // clear the drawer page.
                f(cellLayout);

                // take it to the pool for recycling.
                if (cellLayout instanceof com.milarix.launcher.drawer.a) {
                    appPagePool2.recycle(cellLayout);
                } else {
                    ab.a(cellLayout);
                }
            }

            // clear all association between pages and views in super class
            I();

            for (int j = 0; j < Z; j++) {

                // rebind all the items to the current page.
                if (!halfDrawer) {
                    // Full mode takes pages from the framework pool and binds through the base
                    // class; half mode uses the half grid and binds itself.
                    cellLayout = ab.a();
                    a(cellLayout, j);
                    k(j);
                } else {
                    cellLayout = appPagePool2.obtain();
                    a(cellLayout, j);
                    bindAppPage(true, j);
                }
            }
        }
    }

    @Override
    protected void p() {
        synchronized (as) {
            int size = as.size();
            // Widget pages follow the Z app pages, so index Z is always the next widget page to
            // strip while the list shrinks.
            for (int j = Z; j < size; j++) {
                com.milarix.uiengine.widgets.celllayout.e cellLayout = (com.milarix.uiengine.widgets.celllayout.e) as.get(Z);

                // clear the screen.
                f(cellLayout);

                // take it to the pool for recycling.
                if (cellLayout instanceof com.milarix.launcher.drawer.a) {
                    widgetPagePool2.recycle(cellLayout);
                } else {
                    ac.a(cellLayout);
                }
            }

            // reset the cell layout to screen map in the super class,
            // or it will be mess when removing pages.
            I();

            // the widget pages follow the app pages.
            for (int k = 0; k < aa; k++) {
                if (!halfDrawer) {
                    com.milarix.uiengine.widgets.celllayout.e cellLayout = ac.a();

                    // adding to the page containter
                    a(cellLayout, Z + k);

                    // bind the items to the pages.
                    k(Z + k);
                } else {
                    com.milarix.uiengine.widgets.celllayout.e cellLayout = widgetPagePool2.obtain();
                    a(cellLayout, Z + k);
                    // In half mode the widget page index passed is relative (k), because
                    // bindWidgetPage adds Z itself.
                    bindWidgetPage(true, k);
                }
            }
        }
    }

    @Override
    public void a(ArrayList<PendingItemInfo> appItems) {
        // The list passed in becomes allItems itself, so the caller's list is changed by the
        // folder insert below.
        allItems = appItems;

        if (drawerFolders != null && !drawerFolders.isEmpty()) {
            // Drawer folders go first, ahead of all apps.
            allItems.addAll(0, drawerFolders);
        }

        z.clear();
        z.addAll(allItems);
    }

    @Override
    public void b(ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList) {
        A.clear();

        widgetItems.clear();
        // Without the widget title, items go in as given; otherwise a title entry goes first and
        // only the two accepted widget types follow, other types are skipped.
        if (o.b()) {
            widgetItems.addAll(allShortcutAndWidgetsList);
        } else {
            // add a placeholder as the title of widget tab
            J();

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
        A.addAll(widgetItems);
        // Page counts are recalculated because the widget list length changed.
        I();
    }

    @Override
    public void q() {
        // Runs the list helper on allItems, then reapplies the current sort and rebuilds the
        // display list.
        com.milarix.launcherframework.views.drawer.utils.b.a(allItems);
        applySortMode(getSortMode());
    }

    @Override
    public void r() {
        s();
    }

    @Override
    public void s() {
        // Rebuilds the display list z from allItems under the current filter; looping to
        // allItems.size() covers every possible visible position.
        z.clear();
        for (int i = 0; i < allItems.size(); i++) {
            PendingItemInfo info = getVisibleItem(i);
            if (info != null) {
                z.add(info);
            }
        }

        // drop the trailing empty placeholders
        for (int i = z.size() - 1; i > 0; i--) {
            PendingItemInfo info = z.get(i);
            if (info instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                z.remove(i);
            } else {
                break;
            }
        }
        K();

        // After rebuild the page set may have changed, so backboards are added to any new pages.
        if (hideOperating) {
            showPageBackboards();
        }
    }

    @Override
    public void a(com.milarix.uiengine.widgets.draglayer.c dragObject, com.badlogic.gdx.math.g vel) {

    }

    @Override
    public void a(com.milarix.uiengine.widgets.draglayer.f target,
            com.milarix.uiengine.widgets.draglayer.c dragObject, boolean isFlingToDelete, boolean success) {

        // On success, if the item left for another target, its cell is taken out of this drawer.
        if (success) {
            if (target != this && dragInfo != null) {
                com.milarix.uiengine.widgets.celllayout.g cell = dragInfo.a;
                com.milarix.uiengine.widgets.celllayout.e cellLayout = a(cell);
                if (cellLayout != null && cell != null) {
                    cellLayout.a(cell);
                }
            }

            // A drop while editing marks the custom order dirty so exitEditMode saves it.
            if (editMode) {
                selfOrderDirty = true;
                ((LiveDrawerScreen) mainScene.S()).s();
            }

            // Dropping from hide mode or a filtered list ends that mode and refreshes the app bar.
            if (hideMode || filterActive) {
                exitHideMode();
                ((com.milarix.launcher.drawer.b) drawerScreen.M()).d();
            }

        } else if (dragInfo != null) {
            com.milarix.uiengine.widgets.celllayout.e cellLayout = a(dragInfo.a);
            if (cellLayout != null && dragInfo.a != null) {
                dragInfo.a.W = true;
                cellLayout.a((com.milarix.uiengine.nodes.c) dragInfo.a);
                cellLayout.c(dragInfo.a);
            }
            K();
        }

        // The cell shows again on failure, or on success when the drag object flag b is set;
        // otherwise it stays hidden.
        if ((!success || (success && dragObject.b)) && dragInfo != null && dragInfo.a != null) {
            dragInfo.a.setVisible(true);
        }

        // The 1.1 scale set in startEditDrag is undone here.
        if (dragInfo != null && dragInfo.a != null) {
            dragInfo.a.setScale(1.0f);
            if (editMode) {
                // restore the delete marks after dragging
                if (dragInfo.a instanceof com.milarix.launcherframework.nodes.c) {
                    ((com.milarix.launcherframework.nodes.c) dragInfo.a).k();
                    ((com.milarix.launcherframework.nodes.c) dragInfo.a).f();
                }
            }
        }
        // The outline texture is freed at drag end so each drag makes a new one.
        if (dragBitmap != null) {
            dragBitmap.dispose();
            dragBitmap = null;
        }
        // Clearing dragInfo ends the drag; later drop callbacks see no internal drag.
        dragInfo = null;

        refreshDragLayouts();
    }

    /**
     * Refreshes the layer cache of the layout under the drag and, if different, the layout of the
     * drop, so no drag preview stays.
     */
    private void refreshDragLayouts() {
        if (super.isVisibleFromRoot()) {
            if (activeLayout != null) {
                activeLayout.u();
                activeLayout.q(); // refresh layer cache.
            }
            if (dragStartLayout != null && dragStartLayout != activeLayout) {
                dragStartLayout.u();
                dragStartLayout.q(); // refresh layer cache.
            }
        }
    }

    @Override
    public synchronized void a(int direction, String targetTag) {
        // Switching to the tab already shown does nothing.
        if (!E.equals(targetTag)) {
            // point to the apptab page
            af = m(0);
            // point to the widgettab page
            ag = m(Z);

            if (ag == null || af == null) {
                return;
            }

            if ("APPS".equals(targetTag)) {
                // Direction 0 or unknown jumps with a 0.45 s scroll; 1 moves there at once; 2
                // moves the first page of the tab to the far side of the other tab first.
                switch (direction) {
                case 0:
                    a(0, false, 0.45F);
                    c(af);
                    break;
                case 1:
                    r(0);
                    break;
                case 2:
                    f(af);
                    // The first app page is moved to index Z - 1, the last slot before the widget
                    // pages.
                    a(af, Z - 1);
                    r(Z - 1);
                    break;
                default:
                    a(0, false, 0.45F);
                    c(af);
                    break;
                }
            } else if ("WIDGETS".equals(targetTag)) {
                switch (direction) {
                case 0:
                    a(Z, false, 0.45F);
                    c(ag);
                    break;
                case 1:
                    r(Z);
                    break;
                case 2:
                    f(ag);
                    a(ag, 1);
                    r(1);
                    break;
                default:
                    a(Z, false, 0.45F);
                    c(ag);
                    break;
                }
            }

            // The tag is stored only after a switch has been started.
            this.E = targetTag;
        }
    }

    @Override
    protected com.milarix.uiengine.widgets.celllayout.e a(int widthSize, int heightSize, int paddingLeft,
            int paddingTop, int paddingRight, int paddingBottom, int capX, int capY, int cellWidth, int cellHeight,
            int hgap, int vgap, int hgap2, int vgap2) {

        // Full-size app pages are of type k, and tapping an empty part of a page goes to
        // layoutGestureListener.
        com.milarix.uiengine.widgets.celllayout.e cellLayout = new k(widthSize, heightSize, paddingLeft,
                paddingTop, paddingRight, paddingBottom, capX, capY, cellWidth, cellHeight, hgap, vgap, hgap2, vgap2);

        // add the gesture listener for the page.
        cellLayout.setOnGestureListener(layoutGestureListener);
        return cellLayout;
    }

    @Override
    protected com.milarix.uiengine.widgets.celllayout.e b(int widthSize, int heightSize, int paddingLeft,
            int paddingTop, int paddingRight, int paddingBottom, int capX, int capY, int cellWidth, int cellHeight,
            int hgap, int vgap, int hgap2, int vgap2) {

        return super.b(widthSize, heightSize, paddingLeft, paddingTop, paddingRight, paddingBottom, capX, capY, cellWidth, cellHeight, hgap, vgap, hgap2, vgap2);
    }

    @Override
    public boolean a(com.milarix.uiengine.widgets.celllayout.c cellInfo, float x, float y) {
        boolean isEnablePressDrag = false;
        com.milarix.uiengine.widgets.celllayout.g dragView = cellInfo.a;
        // Disabled views never start a drag.
        if (dragView != null && dragView.isTouchEnabled()) {
            if (!o.b() && dragView instanceof com.milarix.launcherframework.nodes.b) {
                com.milarix.launcherframework.nodes.b drawerWidget = (com.milarix.launcherframework.nodes.b) dragView;
                if (drawerWidget.o() != null && drawerWidget.o() instanceof PendingAddWidgetInfo) {
                    PendingAddWidgetInfo pendingAddItemInfo = (PendingAddWidgetInfo) drawerWidget.o();
                    // the "all widgets" entry can not be dragged
                    if (X.equals(pendingAddItemInfo.c) && pendingAddItemInfo.a == null) {
                        return isEnablePressDrag;
                    }
                }
            }
            // The cell info is stored on the view so the long-press listener and drag code can
            // find it again.
            dragView.setUserObject(cellInfo);
            // No drag starts while the hide operation panel is open; the return value then stays
            // false.
            if (!hideOperating) {
                // Edit mode reorders inside the drawer; otherwise the item is handed to the
                // workspace drag, after hide mode is closed.
                if (editMode) {
                    startEditDrag(cellInfo);
                } else {
                    if (hideMode) {
                        ((LiveDrawerScreen) mainScene.S()).E();
                    }
                    ah().R().n().a(dragView, this);
                }
                isEnablePressDrag = true;
            }
        }
        return isEnablePressDrag;
    }

    @Override
    protected boolean a(com.milarix.uiengine.nodes.k view, float x, float touchY) {
        // Taps are ignored unless the base class reports the drawer as ready; the method still
        // returns true, so the tap is consumed either way.
        if (aw()) {
            if (view instanceof com.milarix.launcherframework.nodes.b) {
                // In half mode tapping a widget places it on the workspace at its world position,
                // or opens the widget picker for the "all widgets" entry.
                if (halfDrawer && ((com.milarix.launcherframework.nodes.b) view).o() != null
                        && ((com.milarix.launcherframework.nodes.b) view).o() instanceof PendingAddWidgetInfo) {
                    PendingAddWidgetInfo info = (PendingAddWidgetInfo) ((com.milarix.launcherframework.nodes.b) view)
                            .o();

                    com.milarix.launcherframework.nodes.b item = (com.milarix.launcherframework.nodes.b) view;
                    float x_ = item.getX();
                    float y_ = item.getY();
                    if (item.getParentNode() == null) {
                        return true;
                    }
                    item.getParentNode().convertToWorldSpace(x_, y_);
                    com.milarix.launcher.k workspace = (com.milarix.launcher.k) ah().R().n();

                    if (X.equals(info.c) && info.a == null) {
                        ar();
                        return true;
                    }
                    workspace.a(info, x_, y_, item);
                }

                // A short 10-unit nudge played forward then reversed, as tap feedback.
                com.milarix.uiengine.actions.interval.m action1 = com.milarix.uiengine.actions.interval.m.a(0.05f, 0f, 10f);
                y seq = y.a(action1, action1.j());

                if (!o.b()) {
                    if (((com.milarix.launcherframework.nodes.b) view).o() != null
                            && ((com.milarix.launcherframework.nodes.b) view).o() instanceof PendingAddWidgetInfo
                            && X.equals(((PendingAddWidgetInfo) ((com.milarix.launcherframework.nodes.b) view)
                                    .o()).c)
                            && ((PendingAddWidgetInfo) ((com.milarix.launcherframework.nodes.b) view)
                                    .o()).a == null) {
                        // In half mode the "all widgets" entry was already handled above, so the
                        // picker is not opened twice.
                        if (!halfDrawer) {
                            ar();
                        }
                        return true;
                    }

                    view.runAction(seq);
                } else {
                    view.runAction(seq);
                }

                if (!halfDrawer) {
                    o.a(R.string.can_drag_to_desktop, 1);
                }
            } else if (view instanceof com.milarix.launcherframework.nodes.c) {
                // The three checks are tried in order and any that handles the tap ends it:
                // half-mode placement, a tap outside the settings panel, then a pending sort.
                if (openInHalfDrawer((com.milarix.launcherframework.nodes.c) view) || handleOutsideTap(x, touchY)
                        || handlePendingSort()) {
                    return true;
                }

                PendingItemInfo info = ((com.milarix.launcherframework.nodes.c) view).o();
                if (info instanceof FolderInfo) {
                    com.milarix.launcherframework.views.drawer.folder.b folderIconView = ((com.milarix.launcherframework.views.drawer.folder.b) view);
                    // A folder with flag a set opens as a folder window; others open only when no
                    // folder is open yet.
                    if (((FolderInfo) info).a()) {
                        ah().a((com.milarix.launcherframework.views.folder.f) folderIconView.r());
                    } else {
                        if (openInHalfDrawer(folderIconView)) {
                            return true;
                        }

                        // open the folder only when no other folder is open
                        if (ah().T() == null) {
                            ah().a((com.milarix.launcherframework.views.folder.g) folderIconView);
                        }
                    }
                } else if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    // Hide-mode locate, edit-mode action and selection toggle each end the tap
                    // before any launch.
                    if (handleHideTap((com.milarix.launcherframework.nodes.c) view, x, touchY) || handleEditTap(info)
                            || handleHideSelection((com.milarix.launcherframework.nodes.d) view)) {
                        return true;
                    }

                    float[] pos = new float[2];
                    pos[0] = view.getX();
                    pos[1] = view.getY();
                    if (view.getParentNode() == null) {
                        return true;
                    }
                    pos = view.getParentNode().convertToWorldSpace(pos[0], pos[1]);

                    // The world position is centre-based with origin bottom-left; the launch
                    // bounds need the top-left corner in screen pixels with y going down, so y is
                    // flipped against the screen height. E.g. screen 1920, centre y 1000, icon 100
                    // high: top = 1920 - 1000 - 50 = 870.
                    pos[0] -= (view.getWidth() / 2f);
                    pos[1] = com.badlogic.gdx.e.b.getHeight() - pos[1] - (view.getHeight() / 2f);

                    ((com.android.launcher.sdk10.AppInfo) info).b.setSourceBounds(new Rect((int) pos[0],
                            (int) pos[1], (int) pos[0] + (int) view.getWidth(),
                            (int) pos[1] + (int) view.getHeight()));

                    // Runs after the icon's click animation; clearing ah at its end lets the next
                    // tap launch.
                    Runnable animationAction = new Runnable() {
                        @Override
                        public void run() {
                            // A signed icon with a ready intent launches through that intent,
                            // given the package and class of the original one; every other case
                            // launches the item intent directly.
                            if (view instanceof com.milarix.launcherframework.views.icon.nqsdksign.b) {
                                com.milarix.launcherframework.views.icon.nqsdksign.b appView = ((com.milarix.launcherframework.views.icon.nqsdksign.b) view);
                                if (appView.c()) {
                                    Intent intent = appView.r();
                                    if (intent != null) {
                                        // launch through the icon sign
                                        String packageSign = ((com.android.launcher.sdk10.AppInfo) info).b
                                                .getPackage();
                                        String className = null;
                                        ComponentName componentSign = ((com.android.launcher.sdk10.AppInfo) info).b
                                                .getComponent();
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
                                        com.milarix.launcher.sdk.a.a(LiveAppListView.this.ah().K(), intent);
                                    } else {
                                        com.milarix.launcherframework.log.b.a(((com.android.launcher.sdk10.AppInfo) info).b, info, 1);
                                    }
                                } else {
                                    com.milarix.launcherframework.log.b.a(
                                            ((com.android.launcher.sdk10.AppInfo) info).b, info, 1);
                                }
                            } else {
                                com.milarix.launcherframework.log.b.a(
                                        ((com.android.launcher.sdk10.AppInfo) info).b, info, 1);
                            }
                            LiveAppListView.this.ah = false;
                        }
                    };

                    // launch the app after the click animation of the icon.
                    if (!ah) {
                        ah = true;
                        ((com.milarix.launcherframework.nodes.c) view).a(
                                com.milarix.launcherframework.config.a.C(UIAndroidHelper.getContext()),
                                animationAction);
                        ((com.android.launcher.sdk10.AppInfo) info).f = false;
                        com.milarix.launcherframework.config.a.e(
                                UIAndroidHelper.getContext(),
                                ((com.android.launcher.sdk10.AppInfo) info).a().flattenToString());
                        ((com.milarix.launcherframework.views.drawer.c) view).n();
                    }
                }
            } else if (handleOutsideTap(x, touchY) || handlePendingSort()) {
                return true;
            }

            // hide the cell menu.
            mainScene.J();
        }
        return true;
    }

    /**
     * Adds the item to the smart screen when the drawer is in half mode.
     */
    private boolean openInHalfDrawer(com.milarix.launcherframework.nodes.c view) {
        if (halfDrawer) {
            float x_ = view.getX();
            float y_ = view.getY();
            view.getParentNode().convertToWorldSpace(x_, y_);
            com.milarix.launcher.k workspace = (com.milarix.launcher.k) ah().R().n();
            workspace.a(view.o(), x_, y_, null);
            return true;
        }

        return false;
    }

    private boolean handlePendingSort() {
        // In the sort panel a pending sort takes the first tap, which applies it and clears the
        // flag.
        if (hideOperating && getTabMode() == 2) {
            if (pendingSort) {
                mainScene.j().c(true);
                pendingSort = false;
                return true;
            }
        }
        return false;
    }

    private boolean handleHideTap(com.milarix.launcherframework.nodes.c view, float x, float y) {
        if (hideMode && !filterActive) {
            // Only a tap that the icon reports as hitting it (view.a) locates the app; other taps
            // fall through.
            if (view.a(x, y)) {
                locateItem(view);
                return true;
            }
        }
        return false;
    }

    private boolean handleEditTap(PendingItemInfo info) {
        if (editMode) {
            // Every edit-mode tap is consumed here, so no app launches during edit.
            o.a(aj, (com.android.launcher.sdk10.AppInfo) info);
            return true;
        }
        return false;
    }

    private boolean handleHideSelection(com.milarix.launcherframework.nodes.d view) {
        if (hideOperating && getTabMode() == 2) {
            // Mode 200 means no selection, so taps then go on to a normal launch.
            if (getOperateMode() != 200) {
                ((com.milarix.launcherframework.views.drawer.c) view).b(getOperateMode() == 203 ? true : false);
                toggleSelection((com.milarix.launcherframework.views.drawer.c) view);
                return true;
            }
        }
        return false;
    }

    private boolean handleOutsideTap(float x, float y) {
        // Outside the hide and show selection modes, a tap outside the settings panel closes the
        // sort panel.
        if (hideOperating && getOperateMode() != 202 && getOperateMode() != 203) {
            if (!isInsideConfigCenter(mainScene.j(), x, y)) {
                setOperateMode(200);
                sortAppsClickListener.onSortAppsClick();
                return true;
            }
        }
        return false;
    }

    private boolean isInsideConfigCenter(com.milarix.configcenter.e view, float x, float y) {
        return view.isPointInside(x, y);
    }

    @Override
    public void t() {
        setOperateMode(200);

        if (getSortMode() != 300) {
            applySortMode(300);
        }
    }

    @Override
    public int a(com.milarix.uiengine.nodes.k view) {
        PendingItemInfo info = ((com.milarix.launcherframework.nodes.c) view).o();
        int updateType = 0;
        boolean isOldNameAcs = com.milarix.launcherframework.config.a.K(aj);

        if (getSortMode() == 301) {
            applySortMode(304);
            o.a(R.string.lq_drawer_setting_name_order_desc, 0, 0,
                    com.badlogic.gdx.e.b.getHeight() / 3);
            // The sort button icon is replaced to match the new direction, both on the view and in
            // its info.
            com.milarix.uiengine.nodes.g newSprite = mainScene.j().b(1);

            if (view instanceof com.milarix.launcherframework.views.o) {
                ((com.milarix.launcherframework.views.o) view).a(newSprite);
            }
            ((com.milarix.configcenter.f.a) info).c = 304;
            ((com.milarix.configcenter.f.a) info).d = newSprite;
            com.milarix.launcherframework.config.a.j(aj, false);
            updateType = 304;
        } else if (getSortMode() == 304) {
            applySortMode(301);
            o.a(R.string.lq_drawer_setting_name_order_asc, 0, 0,
                    com.badlogic.gdx.e.b.getHeight() / 3);

            com.milarix.uiengine.nodes.g newSprite = mainScene.j().a(1);
            if (view instanceof com.milarix.launcherframework.views.o) {
                ((com.milarix.launcherframework.views.o) view).a(newSprite);
            }

            ((com.milarix.configcenter.f.a) info).c = 301;
            ((com.milarix.configcenter.f.a) info).d = newSprite;
            com.milarix.launcherframework.config.a.j(aj, true);
            updateType = 301;
        } else {
            if (isOldNameAcs) {
                applySortMode(301);
                updateType = 301;
                o.a(R.string.lq_drawer_setting_name_order_asc, 0, 0,
                        com.badlogic.gdx.e.b.getHeight() / 3);
            } else {
                applySortMode(304);
                updateType = 304;
                o.a(R.string.lq_drawer_setting_name_order_desc, 0, 0,
                        com.badlogic.gdx.e.b.getHeight() / 3);
            }

            // The stored direction is written back unchanged, so the next press flips it.
            com.milarix.launcherframework.config.a.j(aj, isOldNameAcs);
        }
        setOperateMode(200);
        return updateType;
    }

    @Override
    public void u() {
        setOperateMode(200);
        if (getSortMode() != 303) {
            applySortMode(303);
            // Time sort (303) clears the pending time-sort tip flag.
            o.d = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The time sort is refreshed on resume, except in hide mode.
        if (!hideMode) {
            checkTimeSortTip();
        }
    }

    @Override
    public void v() {
        setOperateMode(200);

        if (getSortMode() != 302) {
            applySortMode(302);
        }
    }

    @Override
    public void w() {
        // With nothing selected, the hide action only resets the selection.
        if (ai.isEmpty()) {
            y();
        } else {
            HashMap<Long, com.android.launcher.sdk10.AppInfo> selectPackageInFolder = new HashMap<Long, com.android.launcher.sdk10.AppInfo>();
            StringBuffer hiddenString = new StringBuffer();

            int screenCount = z.size();
            // Page count of the display list: (count - 1) / perPage + 1, e.g. 41 items at 20 per
            // page give 3.
            int totalScreen = (screenCount - 1)
                    / (this.Q.a * this.Q.b) + 1;

            for (com.milarix.launcherframework.nodes.c icon : ai) {

                PendingItemInfo info = icon.o();
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    // Items in a folder (container > 0) are grouped by folder id; each folder is
                    // updated once after the loop.
                    if (info.l > 0) {
                        selectPackageInFolder.put(info.l, (com.android.launcher.sdk10.AppInfo) info);
                    } else if (getSortMode() == 300) {
                        // last index of the item's screen
                        int lastIndexInItemInfo = info.m
                                * this.Q.a * this.Q.b
                                + this.Q.a * this.Q.b - 1;
                        // avoid adding a page when hiding on the last screen
                        if (info.m < totalScreen - 1) {
                            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                            // The slot is clamped to the list end, so a short last list still
                            // accepts the insert.
                            if (lastIndexInItemInfo > z.size() - 1) {
                                lastIndexInItemInfo = z.size() - 1;
                            }
                            z.add(lastIndexInItemInfo + 1, emptyInfo);
                            allItems.add(lastIndexInItemInfo + 1, emptyInfo);
                        }

                        z.remove(info);
                        allItems.remove(info);
                        // The hidden item moves to the end of allItems, so it sits after all
                        // visible items.
                        allItems.add(info);

                        int size = z.size();
                        // Placeholders at the tail are dropped so no empty page is left.
                        for (int i = size - 1; i >= 0; i--) {
                            PendingItemInfo lastInfo = z.get(i);
                            if (lastInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                                z.remove(lastInfo);
                                allItems.remove(lastInfo);
                            } else {
                                break;
                            }
                        }
                    }
                    // In free sort the new order is saved after each item.
                    if (getSortMode() == 300) {
                        com.milarix.launcherframework.config.a.c(
                                UIAndroidHelper.getContext(),
                                j.b(allItems));
                    }

                    ComponentName componentname = ((com.android.launcher.sdk10.AppInfo) info)
                            .a();
                    if (componentname != null) {
                        ((com.android.launcher.sdk10.AppInfo) info).e = icon.e_3;
                        hiddenString.append(componentname.flattenToString() + ",");
                    }
                }
            }

            if (!selectPackageInFolder.isEmpty()) {
                Iterator<Map.Entry<Long, com.android.launcher.sdk10.AppInfo>> iter = selectPackageInFolder
                        .entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<Long, com.android.launcher.sdk10.AppInfo> entry = iter
                            .next();
                    com.android.launcher.sdk10.FolderInfo info = LauncherScene
                            .b(entry.getKey());
                    ((FolderInfo) info).c();
                }
            }

            // The trailing comma of the list is passed on as built.
            com.milarix.launcherframework.views.drawer.utils.b.a(hiddenString.toString());
            setOperateMode(200);
            s();
            // Page contents are checked against maxCount after the list changes.
            j.a(this, allItems, z, maxCount, this);
        }
    }

    @Override
    public void x() {
        Context context = aj;
        if (ai.isEmpty()) {
            z();
        } else {
            HashMap<Long, com.android.launcher.sdk10.AppInfo> selectPackageInFolder = new HashMap<Long, com.android.launcher.sdk10.AppInfo>();
            String hadHideString = com.milarix.launcherframework.config.a.L(aj);
            // An empty stored hidden list means nothing to show, so the selection is left as is.
            if (!("").equals(hadHideString)) {
                // A comma is added so every entry, even the last, ends in a comma and can be cut
                // out by "name," below.
                hadHideString += ",";
                for (com.milarix.launcherframework.nodes.c icon : ai) {
                    PendingItemInfo info = icon.o();
                    if (info instanceof com.android.launcher.sdk10.AppInfo) {
                        if (info.l > 0) {
                            selectPackageInFolder.put(info.l,
                                    (com.android.launcher.sdk10.AppInfo) info);
                        } else {
                            if (getSortMode() == 300) {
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
                                        if (!appInfo.e
                                                && appInfo.l == -200L) {
                                            lastIndex = i;
                                            break;
                                        }
                                    } else if (lastInfo instanceof FolderInfo) {
                                        lastIndex = i;
                                        break;
                                    }
                                }

                                allItems.add(lastIndex + 1, info);
                            }
                        }

                        ComponentName componentname = ((com.android.launcher.sdk10.AppInfo) info)
                                .a();
                        if (componentname != null) {
                            ((com.android.launcher.sdk10.AppInfo) info).e = icon.e_3;
                            hadHideString = hadHideString.replace(componentname
                                    .flattenToString() + ",", "");
                        }
                    }
                }

                if (getSortMode() == 300) {
                    com.milarix.launcherframework.config.a.c(
                            UIAndroidHelper.getContext(),
                            j.b(allItems));
                }

                if (!selectPackageInFolder.isEmpty()) {
                    Iterator<Map.Entry<Long, com.android.launcher.sdk10.AppInfo>> iter = selectPackageInFolder
                            .entrySet().iterator();

                    while (iter.hasNext()) {

                        Map.Entry<Long, com.android.launcher.sdk10.AppInfo> entry = iter
                                .next();

                        com.android.launcher.sdk10.FolderInfo info = LauncherScene.b(entry.getKey());
                        ((FolderInfo) info).c();

                    }
                }

                com.milarix.launcherframework.config.a.d(context,
                        "".equals(hadHideString) ? "" : hadHideString.substring(0,
                                hadHideString.length() - 1));

                setOperateMode(200);
                s();
            }
        }
    }

    @Override
    public void y() {
        resetHideSelection();

        setOperateMode(200);
    }

    @Override
    public void z() {
        setOperateMode(200);
        s();
    }

    @Override
    public void A() {
        ai.clear();
        // Mode 202 picks apps to hide.
        setOperateMode(202);

        // the mode is for hiding apps
        setIconsSelectable(false);
    }

    @Override
    public void B() {
        ai.clear();
        // Mode 203 lists hidden apps to pick for showing, so the display list is rebuilt first.
        setOperateMode(203);

        s();
        // the mode is for showing hidden apps
        setIconsSelectable(true);
    }

    @Override
    public void e(int selectedEffectId) {
        s(selectedEffectId);
        com.milarix.launcherframework.config.a.n(aj, selectedEffectId);
    }

    public void enterHideOperating() {
        // The hide panel shows apps only, so widget pages go away.
        removeWidgetPages();

        hideOperating = true;
    }

    public void checkTimeSortTip() {
        if (getSortMode() == 303 && o.d) {
            applySortMode(303);
            o.d = false;
        }
    }

    public void prepareEditIcons() {
        removeWidgetPages();
        startIconsEditing();
    }

    @Override
    public void F() {
        hideOperating = false;
        resetIconStates();
        if (getOperateMode() == 203) {
            // show all hide apps in normal mode
            setOperateMode(200);
            s();
        } else {
            setOperateMode(200);
        }
    }

    public boolean cancelHideOperating() {
        // Back steps out one level at a time: show selection, then hide selection, then pending
        // sort; it returns true if one was cancelled.
        if (getTabMode() == 2) {
            if (getOperateMode() == 203) {
                z();
                return true;
            }
            if (getOperateMode() == 202) {
                y();
                return true;
            }
            if (pendingSort) {
                clearPendingSort();
                return true;
            }
            resetIconStates();
        }

        // Returns false when nothing was open, so the caller handles back itself.
        hideOperating = false;
        setOperateMode(200);
        return false;
    }

    public boolean exitHideOperating() {
        restoreWidgetPages();
        hideOperating = false;
        pendingSort = false;
        if (getTabMode() == 2) {
            resetIconStates();
            if (getOperateMode() == 203) {
                // show all hide apps in normal mode
                setOperateMode(200);
                s();
            } else if (getOperateMode() == 202) {
                setOperateMode(200);
            }
        }

        setOperateMode(200);
        return true;
    }

    @Override
    public void f(int screenId) {
        bindAppPage(false, screenId);
    }

    /**
     * Binds one app page from the display list: page n holds items n*cells to n*cells + cells - 1.
     */
    private synchronized void bindAppPage(boolean halfmode, int screenId) {
        com.milarix.launcherframework.utils.d.a attributes = Q;
        if (halfmode) {
            attributes = halfCellAttr;
        }

        // Cells per page, e.g. 4 columns by 5 rows = 20.
        int space = attributes.a * attributes.b;

        int startIndex = screenId * space;
        int endIndex = Math.min(startIndex + space, z.size());

        // Any old children are removed so the page holds only the items bound now.
        com.milarix.uiengine.widgets.celllayout.e layout = (com.milarix.uiengine.widgets.celllayout.e) m(screenId);

        // make sure the page is empty
        layout.s();

        for (int i = startIndex; i < endIndex; i++) {
            PendingItemInfo itemInfo = z.get(i);
            int column = (i - startIndex) % attributes.a;
            // Row indexes run from bottom (0) up, so the first item goes to the top row. With 4
            // columns and 5 rows, offset 6 gives column 2, row 5 - 1 - 1 = 3.
            int row = attributes.b - 1 - (i - startIndex) / (attributes.a);

            if (itemInfo instanceof com.android.launcher.sdk10.AppInfo) {
                com.android.launcher.sdk10.AppInfo appInfo = (com.android.launcher.sdk10.AppInfo) itemInfo;
                appInfo.n = column;
                appInfo.o = row;
                appInfo.m = screenId;

                // A live calendar or clock icon is used when one is set up; otherwise the normal
                // icon.
                com.milarix.launcherframework.nodes.c appicon3d = createDynamicIcon(appInfo);
                if (appicon3d != null) {
                    a(layout, appicon3d, screenId, -1, appInfo.a_4.toString());
                } else {
                    appicon3d = a(appInfo);
                    int zOrder = appicon3d.getZOrder();
                    a(layout, appicon3d, screenId, zOrder, appInfo.a_4.toString());
                }
            } else if (itemInfo instanceof FolderInfo) {
                r userFolderInfo = (r) itemInfo;

                userFolderInfo.n = column;
                userFolderInfo.o = row;
                userFolderInfo.m = screenId;

                com.milarix.launcherframework.nodes.c appicon3d = getFolderIcon(userFolderInfo);
                int zOrder = appicon3d.getZOrder();
                a(layout, appicon3d, itemInfo.m, zOrder, userFolderInfo.b().toString());
            }
        }
    }

    /**
     * Binds widget page pageIndex, which sits at list index Z + pageIndex.
     */
    private synchronized void bindWidgetPage(boolean halfmode, int pageIndex) {
        com.milarix.launcherframework.utils.d.a attributes = R_2;
        if (halfmode) {
            attributes = this.widgetHalfCellAttr;
        }

        int space = attributes.a * attributes.b;

        int startIndex = pageIndex * space;
        int endIndex = Math.min(startIndex + space, ao());

        com.milarix.uiengine.widgets.celllayout.e widgetPage = (com.milarix.uiengine.widgets.celllayout.e) as.get(Z + pageIndex);
        widgetPage.s();
        // go through the widget items in the screen
        for (int i = startIndex; i < endIndex; i++) {
            int column = (i - startIndex) % attributes.a;
            int row = attributes.b - 1 - (i - startIndex) / (attributes.a);

            PendingAddWidgetInfo widgetshortcutinfo = j(i);
            // Widget views are cached by class name, so one is reused rather than rebuilt.
            com.milarix.launcherframework.nodes.b widget2dshortcut = ae.get(widgetshortcutinfo.c);
            if (widget2dshortcut == null) {

                com.badlogic.gdx.graphics.g2d.TextureRegion widget2dshortcutT;
                // The "all widgets" entry gets the shared entry image U.
                if (X != null && X.equals(widgetshortcutinfo.c)) {
                    widget2dshortcutT = U;
                    widgetshortcutinfo.c = X;
                } else if (widgetshortcutinfo instanceof PendingAddLiveWidgetInfo) {
                    widget2dshortcutT = com.milarix.launcherframework.resources.a.a(((PendingAddLiveWidgetInfo) widgetshortcutinfo).h,
                            widgetshortcutinfo.c, ((PendingAddLiveWidgetInfo) widgetshortcutinfo).i.l);
                } else {
                    widget2dshortcutT = com.milarix.launcherframework.resources.a.a(widgetshortcutinfo.c);
                }
                widget2dshortcut = a(widgetshortcutinfo.c, widget2dshortcutT, Y);
                widget2dshortcut.a(F);
                widget2dshortcut.a_(widgetshortcutinfo);
                widget2dshortcut.a(I, W);
            } else {
                // A cached view is first taken out of its old page before going into this one.
                com.milarix.uiengine.widgets.celllayout.e widgetPageCellLayout = a((com.milarix.uiengine.widgets.celllayout.g) widget2dshortcut);
                if (widgetPageCellLayout != null) {
                    widgetPageCellLayout.a(widget2dshortcut);
                    widgetPageCellLayout.setVisible(true);
                }
            }

            widget2dshortcut.c();
            widget2dshortcut.N = column;
            widget2dshortcut.O = row;
            widgetshortcutinfo.m = pageIndex;
            a(widgetPage, widget2dshortcut, pageIndex, widget2dshortcut.getZOrder(),
                    widgetshortcutinfo.b);
            ae.put(widgetshortcutinfo.c, widget2dshortcut);
        }
    }

    @Override
    public void g(int pageIndex) {
        bindWidgetPage(false, pageIndex);
    }

    @Override
    protected void I() {
        if (halfDrawer) {
            aa = (int) Math.ceil((float) A.size()
                    / (float) (widgetHalfCellAttr.a * widgetHalfCellAttr.b));
            Z = (int) Math.ceil((float) z.size() / (float) (halfCellAttr.a * halfCellAttr.b));
            if (Z == 0) {
                Z = 1;
            }
        } else {
            aa = (int) Math.ceil((float) A.size() / (float) (R_2.a * R_2.b));
            Z = (int) Math.ceil((float) z.size() / (float) (Q.a * Q.b));
            if (Z == 0) {
                Z = 1;
            }
        }
    }

    @Override
    protected void J() {
        PendingAddWidgetInfo add = new PendingAddWidgetInfo();
        String name = aj.getString(R.string.drawer_all_widget);
        // The entry is marked by the shared class name X and has no provider, which is how it is
        // told apart elsewhere.
        add.c = X;
        add.b = name;
        widgetItems.add(add);
    }

    @Override
    protected void a(ArrayList<PendingItemInfo> list, boolean installed) {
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
        if ((!(pinfo instanceof com.android.launcher.sdk10.AppInfo) ||
                !com.milarix.launcherframework.config.a.j(aj,
                        ((com.android.launcher.sdk10.AppInfo) pinfo).a().getPackageName())) &&
                (pinfo instanceof com.android.launcher.sdk10.AppInfo || pinfo instanceof FolderInfo)) {
            if (editMode && B.l()) {
                pendingOperations.add(new OperateModel(pinfo, 1, installed));
            } else {
                // Items are matched by component or folder id, so an updated item replaces its old
                // copy.
                int fullAppIndex = indexOfItem(allItems, pinfo);
                int appIndex = indexOfItem(z, pinfo);

                PendingItemInfo addInfo = pinfo;

                if (fullAppIndex > -1) {
                    addInfo = allItems.remove(fullAppIndex);
                }

                if (appIndex > -1) {
                    z.remove(appIndex);
                }

                // allItems keeps the original order of all items
                if (getSortMode() == 300) {
                    if (halfDrawer) {
                        z.add(addInfo);
                        // In half mode it goes at the index given by the list helper in allItems.
                        int index = com.milarix.launcherframework.views.drawer.utils.b.b(allItems);
                        allItems.add(index, addInfo);
                    } else {
                        if (fullAppIndex > -1) {
                            if (fullAppIndex < z.size()) {
                                z.add(fullAppIndex, addInfo);
                            } else {
                                z.add(addInfo);
                            }
                        } else {
                            z.add(addInfo);
                        }

                        // allItems is kept in the same order as z, so the index in z is used.
                        allItems.add(z.indexOf(addInfo), addInfo);
                    }

                    com.milarix.launcherframework.config.a.c(r.K(), j.b(allItems));
                } else {
                    if (appIndex > -1) {
                        z.add(appIndex, addInfo);
                    } else {
                        int binarySearchindex = com.milarix.launcherframework.views.drawer.utils.b.a(
                                z, addInfo, getSortMode());

                        // A negative search result -(i + 1) gives insertion point i; 999 means add
                        // at the end; any other non-negative result inserts nothing.
                        if (binarySearchindex < 0) {
                            z.add(-(binarySearchindex + 1), addInfo);
                        } else if (binarySearchindex == 999) {
                            z.add(addInfo);
                        }
                    }

                    if (fullAppIndex > -1) {
                        allItems.add(fullAppIndex, addInfo);
                    } else {
                        int binarySearchindex = com.milarix.launcherframework.views.drawer.utils.b.a(
                                allItems, addInfo, getSortMode());

                        if (binarySearchindex < 0) {
                            allItems.add(-(binarySearchindex + 1), addInfo);
                        } else if (binarySearchindex == 999) {
                            allItems.add(addInfo);
                        }
                    }
                }

                // New installs are marked new and the mark is stored by component.
                if (installed && addInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    ((com.android.launcher.sdk10.AppInfo) addInfo).f = true;
                    com.milarix.launcherframework.config.a.a(r.K(),
                            ((com.android.launcher.sdk10.AppInfo) addInfo).a()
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
        int removeIndex = -1;
        // During an edit drag the removal is queued unless forced; then -1 is returned.
        if (editMode && B.l() && !force) {
            pendingOperations.add(new OperateModel(permanent, pinfo, 2));
        } else {
            removeIndex = indexOfItem(z, pinfo);
            int removeIndexInFull = indexOfItem(allItems, pinfo);

            PendingItemInfo removeInfo = null;

            if (removeIndex > -1) {
                removeInfo = z.get(removeIndex);

                // In free sort a removed item leaves a placeholder at its page's last slot so
                // later pages keep their layout; no placeholder on the last page.
                if (getSortMode() == 300) {
                    int screen = removeInfo.m;
                    int cellCountX = this.M;
                    int cellCountY = this.N;

                    if (halfDrawer) {
                        removeInfo = allItems.get(removeIndexInFull);
                        // In half mode the page comes from the item's index in allItems.
                        screen = removeIndexInFull / (cellCountX * cellCountY);

                        int size = com.milarix.launcherframework.views.drawer.utils.b.b(allItems);

                        int lastIndexInItemInfo = screen * cellCountX * cellCountY + cellCountX
                                * cellCountY - 1;

                        // (size - 1) / perPage + 1 - 1 is the last page index, e.g. 45 at 20 per
                        // page gives 2.
                        if (screen < (size - 1) / (cellCountY * cellCountX) + 1 - 1) {
                            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                            allItems.add(lastIndexInItemInfo + 1, emptyInfo);
                        }
                    } else {
                        int lastIndexInItemInfo = screen * cellCountX * cellCountY + cellCountX
                                * cellCountY - 1;

                        // avoid adding a page when removing on the last screen
                        if (screen < (z.size() - 1) / (cellCountY * cellCountX) + 1 - 1) {
                            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                            z.add(lastIndexInItemInfo + 1, emptyInfo);
                            allItems.add(lastIndexInItemInfo + 1, emptyInfo);
                        }
                    }

                }

                allItems.remove(removeInfo);
                z.remove(removeInfo);

                // clear the view cache
                if (removeInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    // View cache keys come from the intent when there is no component, otherwise
                    // from the component; the key used must match the one used to store the view.
                    if (((com.android.launcher.sdk10.AppInfo) removeInfo).a() == null) {
                        ad.remove(o
                                .b(((com.android.launcher.sdk10.AppInfo) removeInfo).b));
                        // A permanent removal also clears stored state for the component.
                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo).b
                                    .getComponent().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.b.b(key);
                            j.a(removeInfo.m, key);
                            com.milarix.launcherframework.views.drawer.utils.b.c(key);
                            com.milarix.launcherframework.views.drawer.utils.b.d(key);
                        }
                    } else {
                        ad.remove(((com.android.launcher.sdk10.AppInfo) removeInfo)
                                .a().toString());
                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo)
                                    .a().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.b.b(key);
                            j.a(removeInfo.m, key);
                            com.milarix.launcherframework.views.drawer.utils.b.c(key);
                            com.milarix.launcherframework.views.drawer.utils.b.d(key);
                        }
                    }
                } else if (removeInfo instanceof FolderInfo) {
                    ad.remove(Long.valueOf(removeInfo.j_2));
                    j.a(removeInfo.m, "" + removeInfo.j_2);
                }
            } else if (removeIndexInFull > -1) {
                removeInfo = allItems.remove(removeIndexInFull);

                // clear the folder reference
                if (removeInfo.l > 0) {
                    r userFolderInfo = (r) LauncherScene.b(removeInfo.l);
                    if (userFolderInfo != null) {
                        LauncherModel.b(aj, removeInfo);
                        userFolderInfo.b(removeInfo);
                    }
                }
                // clear the view cache
                if (removeInfo instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) removeInfo).a() == null) {
                        ad.remove(o
                                .b(((com.android.launcher.sdk10.AppInfo) removeInfo).b));

                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo).b
                                    .getComponent().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.b.b(key);
                            j.a(removeInfo.m, key);
                            com.milarix.launcherframework.views.drawer.utils.b.c(key);
                            com.milarix.launcherframework.views.drawer.utils.b.d(key);
                        }
                    } else {
                        ad.remove(((com.android.launcher.sdk10.AppInfo) removeInfo)
                                .a().toString());

                        if (permanent) {
                            String key = ((com.android.launcher.sdk10.AppInfo) removeInfo)
                                    .a().flattenToString();
                            com.milarix.launcherframework.views.drawer.utils.b.b(key);
                            j.a(removeInfo.m, key);
                            com.milarix.launcherframework.views.drawer.utils.b.c(key);
                            com.milarix.launcherframework.views.drawer.utils.b.d(key);
                        }
                    }
                }
            }
            // When an app goes and no hidden apps are left, the settings view is refreshed on the
            // render thread.
            if (removeInfo != null && removeInfo instanceof com.android.launcher.sdk10.AppInfo
                    && TextUtils.isEmpty(com.milarix.launcherframework.config.a.L(
                            r.K()))) {
                // an app was removed and the hidden list is empty

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mainScene.j().m() != null) {
                            mainScene.j().m().a_();
                        }
                    }
                });
            }

            // Page contents are checked against maxCount after the removal.
            j.a(this, allItems, z, maxCount, this);
        }

        return removeIndex;
    }

    @Override
    protected int a(PendingItemInfo pinfo, boolean permanent) {
        return removeItem(pinfo, permanent, false);
    }

    @Override
    public void b(FolderInfo folderInfo) {
        // Folder removal is forced, so it happens even during an edit drag.
        removeItem(folderInfo, true, true);
    }

    @Override
    public void a(FolderInfo uInfo, PendingItemInfo itemInfo) {
        if (itemInfo instanceof com.android.launcher.sdk10.AppInfo) {
            com.android.launcher.sdk10.AppInfo info = (com.android.launcher.sdk10.AppInfo) itemInfo;
            info.m = uInfo.m;
            info.n = uInfo.n;
            info.o = uInfo.o;

            info.l = uInfo.l;

            com.milarix.launcherframework.nodes.c view = null;
            // Only type 0 gets a view here; for other types view stays null and the next calls
            // fail.
            switch (info.k) {
            case 0:
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    view = a(info);
                }
                break;
            default:
                break;
            }

            a(view, info.m, info.n, info.o, info.p, info.q);

            view.k();
            view.f();
            z.remove(info);
            allItems.remove(info);

            int removeFolderIndex = z.indexOf(uInfo);
            int removeFolderIndexInFull = allItems.indexOf(uInfo);

            if (removeFolderIndex != -1) {
                // The item replaces the folder at the same index in both lists, so neighbours keep
                // their places.
                z.set(removeFolderIndex, info);
            }

            if (removeFolderIndexInFull != -1) {
                allItems.set(removeFolderIndexInFull, info);
            }

            ad.remove(Long.valueOf(uInfo.j_2));
            // An item that was hidden becomes visible; if the hidden list turns empty or
            // non-empty, the settings view is refreshed.
            if (info.e) {
                info.e = false;
                String oldHideString = com.milarix.launcherframework.config.a.L(UIAndroidHelper.getContext());
                boolean oldIsEmptyHide = TextUtils.isEmpty(oldHideString);

                PendingItemInfo itemInfo1 = (com.android.launcher.sdk10.AppInfo) itemInfo;
                com.milarix.launcherframework.views.drawer.utils.b.b(((com.android.launcher.sdk10.AppInfo) itemInfo1).b.getComponent()
                        .flattenToString());
                String newHideString = com.milarix.launcherframework.config.a.L(UIAndroidHelper.getContext());
                boolean newIsEmptyHide = TextUtils.isEmpty(newHideString);

                if (oldIsEmptyHide != newIsEmptyHide) {
                    // the hidden list changed between empty and non-empty

                    UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mainScene.j().m() != null) {
                                mainScene.j().m().a_();
                            }
                        }
                    });
                }
            }
            com.milarix.launcherframework.config.a.c(UIAndroidHelper.getContext(), j.b(allItems));
        }
    }

    @Override
    protected void K() {
        as();
    }

    /**
     * Sets edit marks on every cached icon, or clears them.
     */
    private void setIconsEditing(boolean enterEdit) {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.c>> ite = ad.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.c> e = ite.next();
            com.milarix.launcherframework.nodes.c view = e.getValue();

            if (view == null) {
                continue;
            }

            if (enterEdit) {
                view.k();
                view.f();
            } else {
                view.l();
                view.g();
            }
        }
    }

    private void resetHideSelection() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.c>> ite = ad.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.c> e = ite.next();
            com.milarix.launcherframework.nodes.c view = e.getValue();
            if (view == null) {
                continue;
            }
            view.i();
        }
    }

    /**
     * Restores the normal state of all icons.
     */
    public void resetIconStates() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.c>> ite = ad.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.c> e = ite.next();
            com.milarix.launcherframework.nodes.c view = e.getValue();
            if (view == null) {
                continue;
            }
            view.j();
        }
    }

    private void setIconsSelectable(boolean isForShowApp) {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.c>> ite = ad.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.c> e = ite.next();
            com.milarix.launcherframework.nodes.c view = e.getValue();
            if (view == null) {
                continue;
            }

            // Selection marks depend on free sort and on whether the mode shows hidden apps.
            view.a(getSortMode() == 300, isForShowApp);
        }
    }

    public void startIconsEditing() {
        setIconsEditing(true);
    }

    public void toggleSelection(com.milarix.launcherframework.nodes.c itemView) {
        if (ai.contains(itemView)) {
            ai.remove(itemView);
        } else {
            ai.add(itemView);
        }
    }

    public boolean switchTabMode(int tabMode, boolean isFromSetting) {

        boolean modleChanged = false;

        // A change is saved and the operate mode reset; the list view also resets icon marks.
        if (getTabMode() != tabMode) {
            modleChanged = true;
            setTabMode(tabMode);

            com.milarix.launcher.config.a.a(aj, tabMode);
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

    private void shrinkWidgetViews() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.b>> iterator = ae.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.b> e = iterator.next();
            com.milarix.launcherframework.nodes.b widgetView = e.getValue();
            if (widgetView == null) {
                continue;
            }

            widgetView.setScale(0.8f);
            if (widgetView.getChildByName("HSDrawerWidgetView_bg") != null) {
                widgetView.getChildByName("HSDrawerWidgetView_bg").setVisible(false);
            }
        }
    }

    private void restoreWidgetViews() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.b>> ite = ae.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.b> e = ite.next();
            final com.milarix.launcherframework.nodes.b widget = e.getValue();

            if (widget != null) {
                // Scale resets go through the render thread's queue so they run there.
                com.badlogic.gdx.e.a.postRunnable(new Runnable() {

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

    private void shrinkIcons() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.c>> ite = ad.entrySet()
                .iterator();

        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.c> e = ite.next();
            com.milarix.launcherframework.nodes.c view = e.getValue();
            if (view == null) {
                continue;
            }

            view.setScale(0.8f);
        }
    }

    private void restoreIconScale() {
        Iterator<Map.Entry<String, com.milarix.launcherframework.nodes.c>> ite = ad.entrySet()
                .iterator();

        while (ite.hasNext()) {
            Map.Entry<String, com.milarix.launcherframework.nodes.c> e = ite.next();
            final com.milarix.launcherframework.nodes.c view = e.getValue();
            if (view == null) {
                continue;
            }

            com.badlogic.gdx.e.a.postRunnable(new Runnable() {

                @Override
                public void run() {
                    view.setScale(1.0f);
                }
            });

        }
    }

    public void enterHalfDrawer(float titleBarHeight) {
        shrinkIcons();
        shrinkWidgetViews();
        this.halfDrawer = true;
        // Half height = half grid height + title bar + 10 dp gap.
        setHeight(halfCellAttr.d + titleBarHeight + gapDp);
        c((float) ((halfCellAttr.d / 2) - S));
        s();
        // Half mode always opens on the app tab.
        a(0, "APPS");
        if (drawerScreen != null) {
            com.milarix.launcher.drawer.b appBar = (com.milarix.launcher.drawer.b) drawerScreen.M();
            appBar.p();
        }
    }

    public void exitHalfDrawer() {
        restoreIconScale();
        restoreWidgetViews();
        this.halfDrawer = false;
        // Offset is reset before height and position, in the reverse order of enterHalfDrawer.
        c(normalOffset);
        setHeight(normalHeight);
        this.setPosition(normalX, normalY);
        s();
        a(0, "APPS");
        if (drawerScreen != null) {
            com.milarix.launcher.drawer.b appBar = (com.milarix.launcher.drawer.b) drawerScreen.M();
            appBar.p();
        }
    }

    @Override
    public boolean onInterceptDraw(com.milarix.uiengine.widgets.textlabels.a textField) {
        return false;
    }

    @Override
    public boolean onTextFieldAttachToIME(com.milarix.uiengine.widgets.textlabels.a textField) {
        return false;
    }

    @Override
    public boolean onTextFieldDetachFromIME(com.milarix.uiengine.widgets.textlabels.a textField) {
        return false;
    }

    @Override
    public boolean onTextFieldInsertText(com.milarix.uiengine.widgets.textlabels.a textField, String text) {
        return false;
    }

    @Override
    public boolean onTextFieldDeleteBackward(
            com.milarix.uiengine.widgets.textlabels.a textField, String delText) {
        return false;
    }

    @Override
    public void onTextFieldTextChanged(com.milarix.uiengine.widgets.textlabels.a textField) {
        if (textField.getString() != null) {
            search(textField.getString().trim());
        }
    }

    /**
     * Filters the display list by the lower-cased search string.
     */
    public void search(final String searchString) {
        searchKeyword = searchString.toLowerCase();

        if (TextUtils.isEmpty(searchString)) {
            s();

            filterActive = false;

        } else {
            z.clear();

            for (int i = 0; i < allItems.size(); i++) {
                PendingItemInfo info = getVisibleItem(i);

                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    // Matches on field g or on the title, so both must be lower case for a match.
                    if (((com.android.launcher.sdk10.AppInfo) info).g.contains(searchKeyword)
                            || ((com.android.launcher.sdk10.AppInfo) info).a_4
                                    .toString().contains(searchKeyword)) {

                        String key = o
                                .b(((com.android.launcher.sdk10.AppInfo) info).b);

                        ComponentName componentName = ((com.android.launcher.sdk10.AppInfo) info).a();
                        if (componentName != null) {
                            key = componentName.toString();
                        }

                        // Apps inside folders have no cached view, so one is built to be marked as
                        // a match.
                        if (info.l > 0 && ad.get(key) == null) {
                            com.milarix.launcherframework.nodes.c appicon3d = a((com.android.launcher.sdk10.AppInfo) info);
                            appicon3d.h();
                        } else {
                            if (ad.get(key) != null) {
                                ad.get(key).h();
                            }
                        }

                        z.add(info);
                    }
                }
            }
            K();

            filterActive = false;
        }
    }

    /**
     * Clears the filter and scrolls to the app's page, or to its folder's page, then marks it. The
     * scroll runs on the next frame after the list is rebuilt.
     */
    public void locateItem(final com.milarix.launcherframework.nodes.c itemView) {
        filterActive = true;
        final com.milarix.launcherframework.nodes.c changedItem = itemView;
        final com.android.launcher.sdk10.AppInfo changedinfo = (com.android.launcher.sdk10.AppInfo) changedItem
                .o();

        s();

        com.badlogic.gdx.e.a.postRunnable(new Runnable() {

            @Override
            public void run() {
                if (changedItem instanceof com.milarix.launcherframework.views.drawer.c) {
                    ((LiveDrawerScreen) mainScene.S()).E();

                    if (changedinfo.l == -200L) {
                        a(changedinfo.m, false, 0.45F);
                        resetIconStates();
                        changedItem.m();
                    } else {
                        r folderInfo = (r) LauncherScene.b(changedinfo.l);
                        if (folderInfo != null) {
                            a(folderInfo.m, false, 0.45F);
                            resetIconStates();
                            com.milarix.launcherframework.nodes.c view = ad.get("" + folderInfo.j_2);
                            if (view != null) {
                                view.m();
                            }
                        }
                    }
                }
            }
        });
    }

    public void enterHideMode() {
        removeWidgetPages();

        // setting hide operating tag
        hideMode = true;
    }

    public void enterEditMode() {

        prepareEditIcons();

        // Outside free sort, edit mode starts from the visible apps; hidden apps and folder items
        // are moved to the end.
        if (getSortMode() != 300) {
            // move hidden items and items in folders to the end
            ArrayList<PendingItemInfo> removeItems = new ArrayList<PendingItemInfo>();
            for (PendingItemInfo info : allItems) {
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) info).e || info.l > 0) {
                        removeItems.add(info);
                    }
                }
            }

            allItems.removeAll(removeItems);
            allItems.addAll(removeItems);
        }

        editMode = true;

    }

    public void exitHideMode() {
        A.clear();
        A.addAll(widgetItems);
        hideMode = false;
        filterActive = false;
        s();
    }

    public void exitEditMode() {

        restoreWidgetPages();
        editMode = false;
        // A changed order moves hidden apps to the end and tells the user it was saved.
        if (selfOrderDirty) {
            // move hidden items to the end
            ArrayList<PendingItemInfo> removeItems = new ArrayList<PendingItemInfo>();

            for (PendingItemInfo info : allItems) {
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    if (((com.android.launcher.sdk10.AppInfo) info).e) {
                        removeItems.add(info);
                    }
                }
            }

            allItems.removeAll(removeItems);
            allItems.addAll(removeItems);

            o.a(R.string.edit_save_self_order, 0, 0,
                    com.badlogic.gdx.e.b.getHeight() / 3);
            selfOrderDirty = false;

        }

        resetIconStates();

        // process the operations delayed while editing
        if (pendingOperations.size() > 0) {

            for (OperateModel operateModel : pendingOperations) {
                if (operateModel.operateType == 1) {
                    addItem(operateModel.itemInfo, operateModel.installed);
                } else {
                    a(operateModel.itemInfo, operateModel.permanent);
                }
            }

            pendingOperations.clear();
            K();

        }
    }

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

    public void setDrawerFolders(ArrayList<com.android.launcher.sdk10.FolderInfo> drawerFolders) {
        this.drawerFolders = drawerFolders;
    }

    public void clearPendingSort() {
        pendingSort = false;
    }

    public com.milarix.uiengine.widgets.celllayout.e getCurrentCellLayout() {
        // The current index is clamped to the last page, since pages may have been removed.
        aN = Math.min(aD() - 1, aN);
        return (com.milarix.uiengine.widgets.celllayout.e) m(aN);
    }

    @Override
    public com.milarix.launcherframework.views.drawer.folder.b a(FolderInfo folderInfo,
            int index, int cellX, int cellY) {
        com.milarix.launcherframework.views.drawer.folder.b newFolder = createFolderIcon(folderInfo);
        a(newFolder, index, cellX, cellY, 1, 1);
        return newFolder;
    }

    @Override
    public void a(com.milarix.uiengine.widgets.draglayer.e source, com.milarix.uiengine.nodes.c v, Object dragInfo, int dragAction) {
        if (super.isVisibleFromRoot()) {
            // In free sort a drag adds an empty page at the end so items can go there.
            addTempPage();

            com.milarix.uiengine.nodes.j.f().a(true);
        }
    }

    @Override
    public void d() {
        com.milarix.uiengine.nodes.j.f().a(false);
        clearFolderFocus();
        if (dragBitmap != null) {
            dragBitmap.dispose();
            dragBitmap = null;
        }
        getCurrentCellLayout().q();
        removeTempPage();

        // Intentionally empty.
        if (!super.isVisibleFromRoot()) {
        }
    }

    @Override
    public boolean W() {
        return true;
    }

    @Override
    public boolean X() {
        return false;
    }

    @Override
    public boolean a(float x, float y, int direction) {
        if (!super.isVisibleFromRoot()) {
            return false;
        }
        // The flag holds drag-over updates until the new page is reached.
        pageSwitchPending = true;
        // Direction 0 goes to the previous page, any other to the next.
        int newPage = az() + ((direction == 0) ? -1 : 1);

        setActiveLayout((k) null);

        if (newPage >= 0 && newPage < aD()) {
            k layout = (k) m(newPage);
            setFocusedLayout(layout);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean f() {
        if (!super.isVisibleFromRoot()) {
            return false;
        }
        boolean res = false;
        if (pageSwitchPending) {
            k newAppCellLayout = getCurrentLayout();
            setActiveLayout(newAppCellLayout);
            setFocusedLayout(newAppCellLayout);

            res = true;
            pageSwitchPending = false;
        }
        return res;
    }

    @Override
    public void Y() {
        // Edge-scroll is used only in edit mode; pendingPage is reset if the scroll is refused.
        if (editMode && super.isVisibleFromRoot() && ay() > 0) {
            pendingPage = ay() - 1;
            if (!a(pendingPage, true, 0.45F)) {
                pendingPage = -1;
            }
        }
    }

    @Override
    public void Z() {
        if (editMode && super.isVisibleFromRoot() && ay() < aD() - 1) {
            pendingPage = ay() + 1;
            if (!a(pendingPage, true, 0.45F)) {
                pendingPage = -1;
            }
        }
    }

    @Override
    public void aa() {

    }

    @Override
    public void ab() {

    }

    @Override
    public boolean e() {
        return editMode;
    }

    @Override
    public com.milarix.uiengine.widgets.draglayer.f f(com.milarix.uiengine.widgets.draglayer.c dragObject) {
        return null;
    }

    @Override
    public void a(com.milarix.uiengine.widgets.draglayer.c dragObject) {
        if (!super.isVisibleFromRoot()) {
            return;
        }

        PendingItemInfo info = (PendingItemInfo) dragObject.f;
        shortcutPending = false;
        folderPending = false;
        dragStartLayout = null;

        k newAppCellLayout = getCurrentLayout();

        // drags coming from outside of this view
        if (pendingDragInfo == null && dragObject.g != this) {
            pendingItemInfo = new PendingItemInfo(info);
            pendingDragInfo = new com.milarix.uiengine.widgets.celllayout.c();
            pendingDragInfo.f = -1;
            pendingDragInfo.a = (com.milarix.uiengine.widgets.celllayout.g) dragObject.e;
            pendingDragInfo.d = pendingItemInfo.p = info.p;
            pendingDragInfo.e = pendingItemInfo.q = info.q;
        }

        // place the pending drag after the last child of the page
        if (pendingDragInfo != null) {
            int[] cellXY = new int[2];
            int count = 0;
            if (newAppCellLayout != null) {
                count = newAppCellLayout.k().getChildrenCount();
            }
            // The drop target is the cell after the last child: with 4 columns, 5 rows and 6
            // children, column 2, row 3.
            cellXY[0] = count % Q.a;
            cellXY[1] = (Q.b - 1)
                    - (count / Q.a);

            pendingDragInfo.b = pendingItemInfo.n = pendingDragInfo.a.N = cellXY[0];
            pendingDragInfo.c = pendingItemInfo.o = pendingDragInfo.a.O = cellXY[1];
        }

        setActiveLayout(newAppCellLayout);
        setFocusedLayout(newAppCellLayout);

        if (dragObject.g != this && dragBitmap == null) {
            createDragBitmap(dragObject.e);
        }
    }

    @Override
    public void b(com.milarix.uiengine.widgets.draglayer.c dragObject) {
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
            item = (PendingItemInfo) dragObject.f;
        }
        // Negative spans mean bad drag data and stop the drag.
        if (item.p < 0 || item.q < 0) {
            throw new RuntimeException("Improper spans found");
        }
        dragCenter = getDragViewCenter(dragObject.e, dragCenter);

        com.milarix.uiengine.widgets.celllayout.g dragWidget = dragObject.f == null ? null : dragInfo != null ? dragInfo.a
                : pendingDragInfo != null ? pendingDragInfo.a : null;

        if (dragWidget != null) {

            boolean contained = false;
            k newAppCellLayout = null;
            if (!contained) {
                newAppCellLayout = getCurrentLayout();
            }
            // Changing the layout under the drag also resets reorder and folder state.
            if (newAppCellLayout != activeLayout) {
                setActiveLayout(newAppCellLayout);
                setFocusedLayout(newAppCellLayout);
            }

            if (com.milarix.launcherframework.config.a.P(aj)
                    || newAppCellLayout != null
                    || ((dragWidget.getParentNode() != null) && (dragWidget.getParentNode()
                            .getParentNode() == newAppCellLayout))) {
                if (activeLayout == null) {
                    return;
                }

                mapToLayout(activeLayout, dragCenter);

                targetCell = findNearestArea((int) dragCenter[0], (int) dragCenter[1], item.p, item.q,
                        activeLayout, targetCell);
                updateTargetCell(targetCell[0], targetCell[1]);
                float targetCellDistance = activeLayout.a(dragCenter[0], dragCenter[1],
                        targetCell);

                com.milarix.uiengine.nodes.c dragOverView = activeLayout.a(targetCell[0], targetCell[1]);

                handleFolderHover(dragObject, activeLayout, targetCell, targetCellDistance, dragOverView);

                int minSpanX = item.p;
                int minSpanY = item.q;

                // The outline is shown only where the nearest cell is free.
                boolean nearestDropOccupied = activeLayout.a((int) dragCenter[0],
                        (int) dragCenter[1], item.p, item.q, (com.milarix.uiengine.nodes.c) dragWidget, targetCell);

                if (!nearestDropOccupied) {
                    activeLayout.a(dragWidget, dragBitmap, targetCell[0], targetCell[1],
                            item.p, item.q);
                }

                // schedule a reorder when the target cell changed
                if ((dragMode == 0 || dragMode == 1)
                        && !dragAlarm.b()
                        && (lastReorderX != targetCell[0] || lastReorderY != targetCell[1])) {

                    if (dragInfo != null
                            && dragInfo.a != null) {
                        com.milarix.uiengine.widgets.celllayout.g dragView = (com.milarix.uiengine.widgets.celllayout.g) dragObject.e;
                        if (dragView.N != dragInfo.a.N || dragView.O != dragInfo.a.O) {
                            dragView.N = dragInfo.a.N;
                            dragView.O = dragInfo.a.O;
                        }
                    }

                    DragAlarmListener listener = new DragAlarmListener(
                            dragCenter, minSpanX, minSpanY, item.p,
                            item.q, dragObject.e, dragWidget);
                    dragAlarm.a(listener);
                    dragAlarm.a(250L);
                }
            }
        }
    }

    @Override
    public void c(com.milarix.uiengine.widgets.draglayer.c dragObject) {
        if (!super.isVisibleFromRoot()) {
            return;
        }

        // During a scroll the drop goes to the page being scrolled to.
        if (av()) {
            dragStartLayout = (k) m(az());
        } else {
            dragStartLayout = activeLayout;
        }

        // Drag modes 2 and 3 are kept as flags so onDrop can still make or fill a folder after
        // reset.
        if (dragMode == 2) {
            shortcutPending = true;
        } else if (dragMode == 3) {
            folderPending = true;
        }

        resetDragState();

        setActiveLayout((k) null);
        setFocusedLayout((k) null);
    }

    @Override
    public boolean d(com.milarix.uiengine.widgets.draglayer.c dragObject) {
        // Drops are accepted only in edit mode.
        if (!(super.isVisibleFromRoot() && editMode)) {
            return false;
        }

        com.milarix.uiengine.widgets.celllayout.e dropTargetLayout = dragStartLayout;

        // Don't accept the drop if the drop is not inside the target
        // CellLayout which is to restrict the position of shortcuts
        if (!com.milarix.launcherframework.config.a.P(r.K()) && dropTargetLayout == null) {
            com.milarix.uiengine.widgets.celllayout.g dragWidget = dragObject.f == null ? null : dragInfo != null ? dragInfo.a
                    : pendingDragInfo != null ? pendingDragInfo.a : null;

            if (dragWidget == null || dragWidget.getParentNode() == null
                    || dragWidget.getParentNode().getParentNode() != dropTargetLayout) {
                return false;
            }
        }

        // A drop on the temp page keeps it, so it is no longer treated as temporary.
        if (dragStartLayout == tempPage) {
            tempPage = null;
        }
        return true;
    }

    @Override
    public void e(final com.milarix.uiengine.widgets.draglayer.c dragObject) {
        if (!(super.isVisibleFromRoot() && dragStartLayout != null && dragStartLayout instanceof k)) {
            return;
        }

        k dropTargetLayout = dragStartLayout;

        if (dragObject.g != this) {
            int[] touchXY = new int[] { (int) dragCenter[0], (int) dragCenter[1] };
            onDropExternal(touchXY, dragObject.f, dropTargetLayout, false, dragObject);
        } else if (dragInfo != null) {
            dragCenter = getDragViewCenter(dragObject.e, dragCenter);

            if (dropTargetLayout != null) {
                mapToLayout(dropTargetLayout, dragCenter);
            }
            com.milarix.uiengine.widgets.celllayout.g cell = dragInfo.a;
            if (cell == null || cell.getParentNode() == null) {
                return;
            }

            final int[] sourceCellInfo = new int[] { dragInfo.f, cell.N, cell.O };
            final int[] targetCellInfo = new int[3];

            targetCellInfo[0] = dragInfo.f;
            targetCellInfo[1] = targetCell[0];
            targetCellInfo[2] = targetCell[1];

            if (dropTargetLayout != null) {
                if (cell == null || cell.getParentNode() == null) {
                    return;
                }
                boolean hasMovedLayouts = cell.getParentNode().getParentNode() != dropTargetLayout;
                long container = -200L;

                // Move internally
                int screen = targetCell[0] < 0 ? dragInfo.f : d(dropTargetLayout);
                targetCellInfo[0] = screen;
                int spanX = dragInfo != null ? dragInfo.d : 1;
                int spanY = dragInfo != null ? dragInfo.e : 1;
                targetCell = findNearestArea((int) dragCenter[0], (int) dragCenter[1], spanX, spanY, dropTargetLayout, targetCell);
                float distance = dropTargetLayout.a(dragCenter[0], dragCenter[1], targetCell);
                // Folder creation is tried only when no page scroll is pending; adding to a folder
                // is always tried.
                if (!pageSwitchPending && createFolderIfNeeded(cell, container, dropTargetLayout, targetCell, distance, false, dragObject.e, null)
                        || addToExistingFolder(cell, dropTargetLayout, targetCell, distance, dragObject, false)) {
                    return;
                }

                PendingItemInfo item = (PendingItemInfo) dragObject.f;
                int minSpanX = item.p;
                int minSpanY = item.q;
                // Minimum spans of r and s are used only when both are positive.
                if (item.r > 0 && item.s > 0) {
                    minSpanX = item.r;
                    minSpanY = item.s;
                }
                int[] resultSpan = new int[2];

                targetCell = dropTargetLayout.b((int) dragCenter[0], (int) dragCenter[1], minSpanX, minSpanY, spanX, spanY, cell, targetCell, resultSpan,
                        1);
                // A cell counts as found only when it is on the grid and wide and tall enough for
                // the item.
                boolean foundCell = targetCell[0] >= 0 && targetCell[1] >= 0 && resultSpan[0] >= spanX && resultSpan[1] >= spanY;
                if (aN != screen) {
                    r(screen);
                }

                if (foundCell) {
                    if (!(cell instanceof com.milarix.launcherframework.nodes.d)) {
                        throw new RuntimeException("onDrop target in workspace screen must be inherits HSItemView");
                    }
                    PendingItemInfo info = ((com.milarix.launcherframework.nodes.c) cell).o();

                    if (hasMovedLayouts) {
                        // Reparent the cell
                        com.milarix.uiengine.widgets.celllayout.e oldLayout = a(cell);
                        if (oldLayout != null) {
                            oldLayout.a(cell);
                        }

                        addToScreen(cell, screen, targetCell[0], targetCell[1], info.p, info.q, info.l);
                    }
                    cell.P = cell.N = targetCell[0];
                    cell.Q = cell.O = targetCell[1];
                    cell.S = info.p;
                    cell.T = info.q;

                    info.m = screen;
                    // The spanY argument passes info.p as given.
                    cell.setTag(LauncherModel.a(container, info.m,
                            targetCell[0], targetCell[1], info.p, info.p));
                } else {
                    // No cell: the item goes back to its old place.
                    targetCell[0] = cell.N;
                    targetCell[1] = cell.O;

                    com.milarix.uiengine.widgets.celllayout.e layout = (com.milarix.uiengine.widgets.celllayout.e) cell.getParentNode().getParentNode();
                    layout.c(cell);
                }
            }
            targetCellInfo[1] = targetCell[0];
            targetCellInfo[2] = targetCell[1];

            cell.stopAllActions();
            cell.d(true);
            cell.setOpacity(1);
            com.milarix.uiengine.widgets.celllayout.e parentCell = a(cell);
            parentCell.a((com.milarix.uiengine.nodes.c) cell);
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    dragObject.c = false;
                    // Index of the cell in z, with rows counted from the top: screen 1, x 2, y 4
                    // in a 4x5 grid gives 20 + 4 * 0 + 2 = 22. It is clamped to the last item.
                    int targetIndex =
                            targetCellInfo[0] * Q.a * Q.b + Q.a
                                    * (Q.b - targetCellInfo[2] - 1) + targetCellInfo[1];
                    if (targetIndex >= z.size()) {
                        targetIndex = z.size() - 1;
                    }
                    int dragIndex =
                            sourceCellInfo[0] * Q.a * Q.b + Q.a
                                    * (Q.b - sourceCellInfo[2] - 1) + sourceCellInfo[1];

                    moveItemAcrossScreens(sourceCellInfo[0], targetCellInfo[0], dragIndex, targetIndex);
                    aN = targetCellInfo[0];
                    K();
                    j.b(LiveAppListView.this, allItems, z, maxCount, LiveAppListView.this);
                }
            };

            // Flag c marks the drop animation as running; it is cleared when the move is done.
            dragObject.c = true;
            float duration = 0.3f;
            animateDropToCell(dragObject.e, cell, duration, onCompleteRunnable, this);
        }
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
    protected void onDropExternal(int[] touchXY, Object dragInfo, k cellLayout,
            boolean insertAtFirst, final com.milarix.uiengine.widgets.draglayer.c dragObject) {

        final PendingItemInfo info = (PendingItemInfo) dragInfo;

        int spanX = info.p;
        int spanY = info.q;

        final int screen = d(cellLayout);
        if (screen != aN) {
            r(screen);
        }
        com.milarix.uiengine.widgets.celllayout.g view = null;

        // Only type 0 shortcuts get a view; view stays null for other types.
        switch (info.k) {
        case 0:
            if (info instanceof com.android.launcher.sdk10.AppInfo) {
                view = a((com.android.launcher.sdk10.AppInfo) info);
            }
            break;
        default:
            break;
        }

        if (touchXY != null) {
            targetCell = findNearestArea(touchXY[0], touchXY[1], spanX, spanY, cellLayout, targetCell);
            float distance = cellLayout.a(dragCenter[0], dragCenter[1], targetCell);
            if (!pageSwitchPending && createFolderIfNeeded(view, -200L, cellLayout, targetCell, distance, true, dragObject.e, null)
                    || addToExistingFolder(view, cellLayout, targetCell, distance, dragObject, true)) {
                return;
            }
        }

        if (touchXY != null) {
            targetCell = cellLayout.a((int) dragCenter[0], (int) dragCenter[1], 1, 1, 1, 1, dragObject.e,
                    targetCell, null, 2, pendingDragInfo != null);
        } else {
            cellLayout.a(targetCell, 1, 1);
        }

        // Check if the item is overlapping with an existing item
        if (com.milarix.launcherframework.utils.d.a(cellLayout)) {
            com.milarix.uiengine.widgets.celllayout.g removedView = cellLayout.a(targetCell[0], targetCell[1]);
            if (removedView != null) {
                cellLayout.a(removedView);
            }
        }

        addToScreen(view, screen, targetCell[0], targetCell[1], info.p, info.q, -200L);

        view.N = view.P = info.n = targetCell[0];
        view.O = view.Q = info.o = targetCell[1];
        view.S = info.p;
        view.T = info.q;
        info.m = screen;
        info.l = -200L;

        view.d(true);
        cellLayout.a((com.milarix.uiengine.nodes.c) view);

        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {

                dragObject.c = false;
                // The list is updated after the animation, then rebuilt on the render thread.
                placeDroppedItem(info, screen, targetCell[0], targetCell[1]);

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        s();
                    }
                });
            }
        };
        dragObject.c = true;

        if (dragObject.e != null) {
            animateDropToCell(dragObject.e, view, onCompleteRunnable);
        }
    }

    @Override
    protected com.milarix.launcherframework.nodes.c a(com.android.launcher.sdk10.AppInfo info) {
        String key = o.b(info.b);
        ComponentName componentName = info.a();
        if (componentName != null) {
            key = componentName.toString();
        }

        com.milarix.launcherframework.nodes.c appicon3d = ad.get(key);
        if (appicon3d == null) {
            String cn = key;
            String packKey = o.a(key, info.a_4.toString());
            com.badlogic.gdx.graphics.g2d.TextureRegion region = com.milarix.launcherframework.resources.a.a(packKey);
            appicon3d = a(cn,
                    info.a_4.toString(),
                    region);

            if (appicon3d == null) {
                com.milarix.launcherframework.views.drawer.model.a iconStateModel = ah().S().J();
                appicon3d = new com.milarix.launcherframework.views.drawer.c(info.a_4
                        .toString(), iconStateModel, region);
            }

        } else {
            com.milarix.uiengine.widgets.celllayout.e cellLayout = a((com.milarix.uiengine.widgets.celllayout.g) appicon3d);
            if (cellLayout != null) {
                cellLayout.a(appicon3d);
            }
            appicon3d.setVisible(true);
        }

        // Hide (202) and show (203) selection take priority over edit marks.
        boolean lockApplist = (hideOperating && getTabMode() == 2 && getOperateMode() == 202);
        boolean showApplist = (hideOperating && getTabMode() == 2 && getOperateMode() == 203);

        appicon3d.setOpacity(1.0f);
        appicon3d.N = info.n;
        appicon3d.O = info.o;
        appicon3d.P = info.n;
        appicon3d.Q = info.o;
        appicon3d.a_(info);

        if (showApplist || lockApplist) {
            appicon3d.e();
        } else if (editMode) {
            appicon3d.k();
            appicon3d.f();
        } else {
            // Marks are reset unless a hide-mode search is active.
            if ("".equals(searchKeyword) || !hideMode) {
                appicon3d.j();
            }
        }

        if (halfDrawer) {
            appicon3d.setScale(0.8f);
        } else {
            appicon3d.setScale(1.0f);
        }

        ad.put(key, appicon3d);
        return appicon3d;
    }

    @Override
    public void ac() {
        mainScene.H();
    }

    @Override
    public void ad() {
        com.milarix.launcher.sdk.a.a(UIAndroidHelper.getActivityContext(), 0);
    }

    @Override
    protected com.milarix.launcherframework.nodes.b a(String className, com.badlogic.gdx.graphics.g2d.TextureRegion widgetRegion, com.badlogic.gdx.graphics.g2d.TextureRegion widgetBg) {
        com.milarix.launcherframework.nodes.b appwidget = super.a(className, widgetRegion, widgetBg);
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

    protected com.milarix.launcherframework.nodes.c getFolderIcon(FolderInfo info) {
        com.milarix.launcherframework.nodes.c folder = ad.get(""
                + info.j_2);

        if (folder == null) {
            folder = createFolderIcon(info);
            folder.enableTouch();

        } else {
            com.milarix.uiengine.widgets.celllayout.e cellLayout = a((com.milarix.uiengine.widgets.celllayout.g) folder);
            if (cellLayout != null) {
                cellLayout.a(folder);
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

        if (showApplist || lockApplist) {
            folder.j();
        } else if (editMode) {
            folder.k();
            folder.f();
        } else {
            if ("".equals(searchKeyword) || !hideMode) {
                folder.j();
            }
        }

        folder.N = info.n;
        folder.O = info.o;
        folder.P = info.n;
        folder.Q = info.o;
        folder.a_(info);

        ad.put("" + info.j_2, folder);
        return folder;
    }

    public void showPageBackboards() {

        super.b(UIAndroidHelper.getContext().getResources().getDimension(R.dimen.drawer_page_spacing));

        int screen = aN;
        // The current page is clamped to the app page range.
        if (screen >= an()) {
            screen = an() - 1;
        }

        q(screen);

        int screenCount = aD();
        for (int i = 0; i < screenCount; i++) {
            com.milarix.uiengine.nodes.c parentNode = m(i);
            com.milarix.uiengine.nodes.c panelSprite = parentNode.getChildByName(backboardPrefix + i);
            if (panelSprite == null) {
                // Each page gets one backboard, named by its index so it is not added twice;
                // z-order -1 puts it behind the icons.
                panelSprite = new com.milarix.uiengine.nodes.b(panelRegion, 8, 8, 8, 8);
                panelSprite.ignoreAnchorPointForPosition(true);
                panelSprite.setSize(parentNode.getWidth(), parentNode.getHeight());
                panelSprite.setName(backboardPrefix + i);
                parentNode.addChild(panelSprite, -1);
            }
        }
    }

    public void hidePageBackboards() {
        super.b(0.0f);
        q(aN);

        int screenCount = aD();
        for (int i = 0; i < screenCount; i++) {
            com.milarix.uiengine.nodes.c parentNode = m(i);
            com.milarix.uiengine.nodes.c panelSprite = parentNode.getChildByName(backboardPrefix + i);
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
    public void a(com.milarix.uiengine.widgets.celllayout.e cellLayout, com.milarix.uiengine.widgets.celllayout.g child, int screen, int zOrder, String name) {
        addInScreen(cellLayout, child, screen, zOrder, name, -200L);
    }

    private void addInScreen(com.milarix.uiengine.widgets.celllayout.e cellLayout, com.milarix.uiengine.widgets.celllayout.g child, int screen,
            int zOrder, String name, long containerType) {

        // Spans below zero turn off grid locking for the child.
        child.a(child.N, child.O, child.S, child.T);

        if (child.S < 0 || child.T < 0) {
            child.d(false);
        }

        // A failed add throws, since the page layout would be out of step with the lists.
        if (!cellLayout.a(child, zOrder, name, true)) {
            throw new com.milarix.uiengine.utils.j("add view to cellLayout fail in liveAppListView");
        }

        int id = a(0, screen, child.N, child.O);

        child.setTag(id);

        child.setOnGestureListener(cellGestureListener);

        // persist the position of icons while editing
        if (child instanceof com.milarix.launcherframework.nodes.c && editMode) {
            if (child instanceof com.milarix.launcherframework.views.drawer.folder.b) {
                LauncherModel.a(UIAndroidHelper.getContext(),
                        ((com.milarix.launcherframework.nodes.d) child).o(),
                        containerType, screen, child.N, child.O);
            } else {
                LauncherModel.b(UIAndroidHelper.getContext(),
                        ((com.milarix.launcherframework.nodes.c) child).o());
            }
        }
    }

    private void addToScreen(com.milarix.uiengine.widgets.celllayout.g child, int screen, int cellX, int cellY,
            int spanX, int spanY, long container) {

        addToScreen(child, screen, cellX, cellY, spanX, spanY, child.getZOrder(), child.getName(), container);

    }

    private void addToScreen(com.milarix.uiengine.widgets.celllayout.g child, int screen, int cellX, int cellY,
            int spanX, int spanY, int zOrder, String name, long container) {

        com.milarix.uiengine.widgets.celllayout.e cellLayout = (com.milarix.uiengine.widgets.celllayout.e) m(screen);
        if (cellLayout != null) {
            child.N = cellX;
            child.O = cellY;
            child.S = spanX;
            child.T = spanY;
            addInScreen(cellLayout, child, screen, zOrder, name, container);
        }
    }

    @Override
    public com.milarix.uiengine.nodes.k hitSelf(float x, float y,
            boolean useTouchArea) {

        // Hit testing uses world coordinates, so the point is converted first.
        float[] origin = { x, y };
        convertToWorldSpace(origin);
        return super.hitSelf(origin[0], origin[1], useTouchArea);
    }

    protected void startEditDrag(com.milarix.uiengine.widgets.celllayout.c cellInfo) {

        com.milarix.uiengine.widgets.celllayout.g child = cellInfo.a;

        if (child == null || !(child.isTouchEnabled())) {
            return;
        }
        dragInfo = cellInfo;

        child.setOpacity(1);
        com.milarix.uiengine.widgets.celllayout.e layout = (com.milarix.uiengine.widgets.celllayout.e) child.getParentNode().getParentNode();
        layout.b(child);

        // Outline from the dragged child; scale 1.1 lifts it visibly during the drag.
        Canvas canvas = new Canvas();
        if (dragBitmap != null) {
            dragBitmap.dispose();
        }
        dragBitmap = createDragOutline(child, canvas, 2);
        child.setScale(1.1f);
        B.a(child, null, this, ((com.milarix.launcherframework.nodes.d) child).o(), com.milarix.uiengine.widgets.draglayer.a.o);
    }

    public void createDragBitmap(com.milarix.uiengine.nodes.c dragNode) {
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
    private com.badlogic.gdx.graphics.k createDragOutline(com.milarix.uiengine.nodes.c v,
            Canvas canvas, int manipulatePadding) {

        // The bitmap is padding pixels bigger, and the node is drawn at padding / 2, so the
        // outline has room on every side.
        int color = UIAndroidHelper.getContext().getResources().getColor(R.color.lf_outline_color);
        Bitmap b = Bitmap.createBitmap((int) v.getWidth() + manipulatePadding,
                (int) v.getHeight() + manipulatePadding,
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(b);

        if (v instanceof com.milarix.launcherframework.views.drawer.c) {
            drawNode(((com.milarix.launcherframework.views.drawer.c) v).h_(), canvas,
                    manipulatePadding);
        } else {
            drawNode(v, canvas, manipulatePadding);
        }

        // Make the outline
        outlinePainter.a(b, canvas, color, color);

        // Before API 15 the bitmap is left set on the canvas.
        if (Build.VERSION.SDK_INT >= 15) {
            canvas.setBitmap(null);
        }
        return UIGraphics2D.a(b, true);
    }

    private void drawNode(com.milarix.uiengine.nodes.c v, Canvas destCanvas, int manipulatePadding) {
        destCanvas.save();

        com.milarix.uiengine.nodes.e renderTexture = new com.milarix.uiengine.nodes.e(v);
        Bitmap bitmap = UIGraphics2D.a(renderTexture.a(false), true);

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
            com.milarix.uiengine.widgets.draglayer.c dragObject,
            final com.milarix.uiengine.widgets.celllayout.e targetLayout, int[] targetCell,
            float distance, final com.milarix.uiengine.nodes.c dragOverView) {

        final PendingItemInfo info = (PendingItemInfo) dragObject.f;

        final boolean userFolderPending = willCreateFolder(dragObject, targetLayout, targetCell,
                distance, false);

        // Folder focus is shown on the next frame, and only when no other drag mode is active.
        if (dragMode == 0 && userFolderPending) {
            dragOverView.scheduleOnce(new com.milarix.uiengine.scheduler.c() {

                @Override
                public void a(Object component, float delta) {
                    LiveAppListView.this.showFolderFocus(targetLayout, dragOverView);
                }

            }, 0.0f);

        } else {
            final boolean willAddToFolder = willAddToFolder(info, targetLayout, targetCell, distance);

            if (willAddToFolder && dragMode == 0) {
                hoverFolder = (com.milarix.launcherframework.views.drawer.folder.d) dragOverView;
                hoverFolder.b((Object) info);
                if (null != targetLayout) {
                    targetLayout.t();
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
            hoverFolder.c(null);
            hoverFolder = null;
        }
    }

    protected boolean willCreateFolder(com.milarix.uiengine.widgets.draglayer.c dragObject,
            com.milarix.uiengine.widgets.celllayout.e targetLayout, int[] targetCell, float distance,
            final boolean considerTimeout) {

        boolean result = false;

        // Too far from the cell centre, or dragging a widget, never makes a folder.
        if (distance > dragThreshold
                || (dragObject.f instanceof PendingAddWidgetInfo)) {
            return result;
        }

        final com.milarix.uiengine.widgets.celllayout.g dropOverView = targetLayout.a(targetCell[0], targetCell[1]);

        // A cell still moving to a new spot (current differs from target) is not a folder target.
        final boolean dropNotHittingCell = dropOverView != null
                && dropOverView.R_2
                && (dropOverView.P != dropOverView.N || dropOverView.Q != dropOverView.O);
        if (dropNotHittingCell) {
            return result;
        }

        // Dropping back on its own cell does not make a folder.
        boolean parentHasntMoved = false;
        if (dragInfo != null) {
            final com.milarix.uiengine.widgets.celllayout.e cellParent = a(dragInfo.a);
            parentHasntMoved = dragInfo.b == targetCell[0]
                    && dragInfo.c == targetCell[1]
                    && cellParent == targetLayout;
        }

        if (dropOverView == null || parentHasntMoved) {
            return result;
        }
        final boolean aboveShortcut = (dropOverView instanceof com.milarix.launcherframework.views.drawer.c);

        final PendingItemInfo info = (PendingItemInfo) dragObject.f;
        final boolean willBecomeShortcut = (info.k == 0 || info.k == 1);

        result = (dropOverView != dragObject.d) && aboveShortcut && willBecomeShortcut;

        return result;
    }

    private void showFolderFocus(final com.milarix.uiengine.widgets.celllayout.e targetLayout, final com.milarix.uiengine.nodes.c baseNode) {
        if (folderFocusView == null) {
            targetLayout.t();
            setDragMode(2);

            final com.milarix.launcherframework.utils.k iconRect = mainScene.L();
            int iconHeight = mainScene.N();
            final com.milarix.launcherframework.utils.k realIconRect = new com.milarix.launcherframework.utils.k(mainScene.L());

            // The focus rect's y is flipped against the icon height.
            realIconRect.b(iconHeight - iconRect.b - iconRect.d);

            folderFocusView = com.milarix.launcherframework.views.folder.b.a(r,
                    "kk_folderfocusanimation.xml",
                    baseNode, realIconRect);
            folderFocusView.a();

        }
    }

    protected boolean willAddToFolder(Object dragInfo, com.milarix.uiengine.widgets.celllayout.e targetLayout, int[] targetCell,
            float distance) {

        if (distance > dragThreshold || (dragInfo instanceof PendingAddWidgetInfo)) {
            return false;
        }

        com.milarix.uiengine.widgets.celllayout.g dropOverView = targetLayout.a(targetCell[0], targetCell[1]);

        final boolean dropNotHittingCell = dropOverView != null
                && dropOverView.R_2
                && (dropOverView.P != dropOverView.N || dropOverView.Q != dropOverView.O);
        if (dropNotHittingCell) {
            return false;
        }

        if (dropOverView instanceof com.milarix.launcherframework.views.drawer.folder.d) {
            com.milarix.launcherframework.views.drawer.folder.d fi = (com.milarix.launcherframework.views.drawer.folder.d) dropOverView;
            boolean willAddToFolder = fi.a(dragInfo);
            return willAddToFolder;
        }

        return false;
    }

    protected boolean createFolderIfNeeded(
            final com.milarix.uiengine.widgets.celllayout.g newView, long container,
            final com.milarix.uiengine.widgets.celllayout.e targetLayout, int[] targetCell,
            float distance, boolean external, final com.milarix.uiengine.nodes.c dragView,
            final Runnable postAnimationRunnable) {

        if (distance > dragThreshold) {
            return false;
        }

        final com.milarix.uiengine.widgets.celllayout.g v = targetLayout.a(targetCell[0], targetCell[1]);

        boolean parentHasntMoved = false;
        if (dragInfo != null) {
            final com.milarix.uiengine.widgets.celllayout.e cellParent = a(dragInfo.a);
            parentHasntMoved = dragInfo.b == targetCell[0]
                    && dragInfo.c == targetCell[1]
                    && cellParent == targetLayout;
        }

        // A folder is made only if hover set shortcutPending; the flag is used once.
        if (v == null || parentHasntMoved || !shortcutPending) {
            return false;
        }
        shortcutPending = false;

        final boolean aboveShortcut = (v instanceof com.milarix.launcherframework.views.drawer.c);
        boolean willBecomeShortcut = false;

        if (newView != null) {
            willBecomeShortcut = newView instanceof com.milarix.launcherframework.views.drawer.c;
        } else if (dragView != null) {
            willBecomeShortcut = dragView instanceof com.milarix.launcherframework.views.drawer.c;
        }

        if (aboveShortcut && willBecomeShortcut) {
            com.android.launcher.sdk10.AppInfo sourceInfo = null;

            if (newView != null) {
                sourceInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo((com.milarix.uiengine.nodes.c) newView);
            } else if (dragView != null) {
                sourceInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo(dragView);
            }

            // The source page is taken from the drag info, falling back to the item's own page.
            int sourceScreen = sourceInfo.m;

            if (dragInfo != null) {
                sourceScreen = dragInfo.f;
            } else if (pendingDragInfo != null) {
                sourceScreen = pendingDragInfo.f;
            }

            final com.android.launcher.sdk10.AppInfo destInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo((com.milarix.uiengine.nodes.c) v);

            if (!external) {
                com.milarix.uiengine.widgets.celllayout.e cellLayout = a(dragInfo.a);
                if (cellLayout != null) {
                    cellLayout.a(dragInfo.a);
                }
            }

            targetLayout.a(v);

            // Create user folder on the current page
            com.milarix.launcherframework.views.folder.g iFolderIcon = mainScene.a(
                    container,
                    ay(), targetCell[0],
                    targetCell[1]);
            if (iFolderIcon != null && iFolderIcon instanceof com.milarix.launcherframework.views.drawer.folder.b) {

                long sourceInfoContainer = sourceInfo.l;

                com.milarix.launcherframework.views.drawer.folder.b fi = (com.milarix.launcherframework.views.drawer.folder.b) iFolderIcon;

                r userinfo = (r) fi.o();
                ad.put(String.valueOf(userinfo.j_2), fi);
                fi.N = destInfo.n;
                fi.O = destInfo.o;

                userinfo.n = destInfo.n;
                userinfo.o = destInfo.o;
                userinfo.m = destInfo.m;

                destInfo.n = -1;
                destInfo.o = -1;
                destInfo.l = userinfo.j_2;

                sourceInfo.n = -1;
                sourceInfo.o = -1;
                sourceInfo.l = userinfo.j_2;

                fi.d(destInfo);
                fi.d(sourceInfo);

                // keep this order, or saving fails when dragging to another screen
                LauncherModel.a(UIAndroidHelper.getContext(), destInfo, destInfo.l, destInfo.m,
                        destInfo.n, destInfo.o, false);

                if (sourceInfoContainer == -200L) {
                    LauncherModel.a(UIAndroidHelper.getContext(), sourceInfo,
                            sourceInfo.l, sourceInfo.m, sourceInfo.n, sourceInfo.o,
                            false);
                } else {
                    LauncherModel.a(UIAndroidHelper.getContext(), sourceInfo,
                            sourceInfo.l, sourceInfo.m, sourceInfo.n, sourceInfo.o);
                }

                // External drops pass -1 so no placeholder is added to a source page.
                onFolderCreated(external ? -1 : sourceScreen, targetLayout, sourceInfo, destInfo, userinfo);

                return true;
            }
        }

        return false;
    }

    protected boolean addToExistingFolder(final com.milarix.uiengine.nodes.c newView,
            final com.milarix.uiengine.widgets.celllayout.e targetLayout, final int[] targetCell, float distance,
            final com.milarix.uiengine.widgets.draglayer.c d, boolean external) {

        if (distance > dragThreshold) {
            return false;
        }

        final com.milarix.uiengine.nodes.c dropOverView = targetLayout.a(targetCell[0],
                targetCell[1]);

        if (!folderPending) {
            return false;
        }
        folderPending = false;

        if (dropOverView instanceof com.milarix.launcherframework.views.drawer.folder.d) {
            com.milarix.launcherframework.views.drawer.folder.d fi = (com.milarix.launcherframework.views.drawer.folder.d) dropOverView;

            boolean willAddToFolder = fi.a(d.f);

            if (willAddToFolder) {
                PendingItemInfo item = (PendingItemInfo) d.f;

                // the same folder.
                if (item.l == fi.s().j_2) {
                    external = true;
                    fi.r().r();
                }

                fi.a(d);
                com.android.launcher.sdk10.AppInfo sourceInfo = (com.android.launcher.sdk10.AppInfo) getItemInfo(newView);

                if (!external) {
                    sourceInfo.l = fi.o().j_2;
                    com.milarix.uiengine.widgets.celllayout.e cellLayout = a(dragInfo.a);
                    if (cellLayout != null) {
                        cellLayout.a(dragInfo.a);
                    }
                }

                onAddedToFolder(external ? -1 : dragInfo.f, sourceInfo);

                return true;
            }
        }

        return false;
    }

    private void clearFolderFocus() {

        if (folderFocusView != null) {
            folderFocusView.a(false);
            folderFocusView = null;
        }
    }

    @Override
    protected com.milarix.uiengine.widgets.celllayout.e a(com.milarix.uiengine.widgets.celllayout.g child) {

        // A child that is not two levels under a page logs and returns null.
        try {
            if (child == null) {
                return null;
            }
            return (com.milarix.uiengine.widgets.celllayout.e) child.getParentNode().getParentNode();
        } catch (NullPointerException e) {
            com.milarix.launcherframework.logcat.a.d("LiveApplistView", "LiveApplistView.getParentCellLayoutForView()====" + e.getMessage());
        } catch (Exception e) {
            com.milarix.launcherframework.logcat.a.d("LiveApplistView", "LiveApplistView.getParentCellLayoutForView()====" + e.getMessage());
        }
        return null;

    }

    private void setActiveLayout(final k currentCellLayout) {
        if (activeLayout != null) {
            activeLayout.u();
            activeLayout.q();

            // The cell reserved on the old layout is returned before switching.
            if (pendingDragInfo != null) {
                restoreReservedCell((com.milarix.uiengine.widgets.celllayout.e) activeLayout);
            }
            activeLayout = null;
        }

        activeLayout = currentCellLayout;
        cleanupReorder(true);
        if (currentCellLayout != null) {
            currentCellLayout.p();
            if (pendingDragInfo != null) {
                reserveCellForPending((com.milarix.uiengine.widgets.celllayout.e) currentCellLayout);
            }

            if (B.l()) {
                handleCrossScreenDrag();
            }
        }

        updateTargetCell(-1, -1);

    }

    void setFocusedLayout(final k layout) {
        if (this.focusedLayout != null) {
            focusedLayout.a(false);
        }
        this.focusedLayout = layout;
        if (this.focusedLayout != null) {
            this.focusedLayout.a(true);
        }
    }

    private void moveItemInScreen(int[] sourceInfo, int[] targetInfo) {
        int dragIndex = sourceInfo[0] * this.Q.a * this.Q.b + Q.a
                * (Q.b - sourceInfo[2] - 1) + sourceInfo[1];
        int targetIndex = targetInfo[0] * this.Q.a * this.Q.b + Q.a
                * (Q.b - targetInfo[2] - 1) + targetInfo[1];
        moveItem(dragIndex, targetIndex);
    }

    /**
     * Moves an item within the same screen.
     */
    private void moveItem(int dragIndex, int targetIndex) {
        if (dragIndex != targetIndex) {
            PendingItemInfo dragInfo = z.get(dragIndex);
            z.remove(dragInfo);
            allItems.remove(dragInfo);

            z.add(targetIndex, dragInfo);
            allItems.add(z.indexOf(dragInfo), dragInfo);
            com.milarix.launcherframework.config.a.c(UIAndroidHelper.getContext(), j.b(allItems));
        }
    }

    private void placeDroppedItem(PendingItemInfo addInfo, int screen, int vCellX, int vCellY) {
        // Target index in z for the drop cell, clamped to just after the page's last child so no
        // gap is left.
        int targetIndex = this.Q.a * screen * Q.b
                + Q.a * (Q.b - vCellY - 1) + vCellX;
        int currentLastIndex = this.Q.a * screen * Q.b
                + this.Q.a * Q.b - 1;
        int currentFirstIndex = this.Q.a * screen * Q.b;

        com.milarix.uiengine.widgets.celllayout.e layout = (com.milarix.uiengine.widgets.celllayout.e) m(screen);
        int currentLastChildIndex = this.Q.a * screen * Q.b
                + layout.k().getChildrenCount() - 1;
        if (targetIndex > currentLastChildIndex) {
            targetIndex = currentLastChildIndex;
        }

        // avoid adding a page when dropping behind the last screen
        if (screen < this.an() + extraScreens - 1) {
            PendingItemInfo emptyInfo = null;
            if (currentLastIndex < z.size()) {
                emptyInfo = z.get(currentLastIndex);
            }

            if (emptyInfo != null
                    && emptyInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                allItems.remove(emptyInfo);
                z.remove(emptyInfo);
            }

            if (z.contains(addInfo)) {
                z.remove(addInfo);
            }
            if (targetIndex > z.size()) {
                targetIndex = z.size();
            }
            z.add(targetIndex, addInfo);

            if (allItems.contains(addInfo)) {
                allItems.remove(addInfo);
            }
            allItems.add(z.indexOf(addInfo), addInfo);
        } else {
            int currentCount = z.size();
            if (z.contains(addInfo)) {
                z.remove(addInfo);
            }
            if (allItems.contains(addInfo)) {
                allItems.remove(addInfo);
            }

            // Beyond the last page, placeholders fill up to the page's first slot, then the item
            // goes there.
            for (int i = currentCount; i < currentFirstIndex; i++) {
                com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                z.add(emptyInfo);
                allItems.add(z.indexOf(emptyInfo), emptyInfo);
            }
            z.add(addInfo);
            allItems.add(z.indexOf(addInfo), addInfo);
        }

        com.milarix.launcherframework.config.a.c(UIAndroidHelper.getContext(), j.b(allItems));
        j.a(this, allItems, z, maxCount, this);
    }

    private void moveItemByCells(int[] sourceInfo, int[] targetInfo) {
        int dragIndex = sourceInfo[0] * this.Q.a * this.Q.b + Q.a
                * (Q.b - sourceInfo[2] - 1) + sourceInfo[1];
        int targetIndex = targetInfo[0] * this.Q.a * this.Q.b + Q.a
                * (Q.b - targetInfo[2] - 1) + targetInfo[1];
        moveItemAcrossScreens(sourceInfo[0], targetInfo[0], dragIndex, targetIndex);
    }

    /**
     * Across pages, the target slot becomes a placeholder and the dragged item's old page gets one
     * in its last slot, so neither page changes length; then trailing placeholders go.
     */
    private void moveItemAcrossScreens(int sourceScreen, int targetScreen, int dragIndex, int targetIndex) {
        if (sourceScreen != targetScreen) {
            int sourceLastIndex = this.Q.a * sourceScreen * Q.b
                    + Q.a * Q.b - 1;

            PendingItemInfo dragInfo = z.get(dragIndex);

            PendingItemInfo targetInfo = null;

            int size = z.size();
            if (targetIndex < size) {
                targetInfo = z.get(targetIndex);
                if (!(targetInfo instanceof com.android.launcher.sdk10.EmptyItemInfo)) {
                    targetInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                    z.add(targetIndex, targetInfo);
                    allItems.add(z.indexOf(targetInfo), targetInfo);

                    // remove the nearest empty item behind
                    size = z.size();
                    for (int i = targetIndex + 1; i < size; i++) {
                        PendingItemInfo tmpInfo = z.get(i);
                        if (tmpInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                            z.remove(tmpInfo);
                            allItems.remove(tmpInfo);
                            break;
                        }
                    }
                }
            } else {
                // A target past the list end is padded with placeholders up to it.
                for (int i = size; i <= targetIndex; i++) {
                    targetInfo = new com.android.launcher.sdk10.EmptyItemInfo();
                    z.add(targetInfo);
                    allItems.add(i, targetInfo);
                }
            }

            if (dragIndex != sourceLastIndex) {
                z.remove(dragInfo);
                allItems.remove(dragInfo);
                if (sourceLastIndex > z.size() - 1) {
                    z.add(dragInfo);
                    sourceLastIndex = z.size() - 1;
                } else {
                    z.add(sourceLastIndex, dragInfo);

                }
                allItems.add(z.indexOf(dragInfo), dragInfo);
            }

            z.set(sourceLastIndex, targetInfo);
            z.set(targetIndex, dragInfo);

            allItems.set(sourceLastIndex, targetInfo);
            allItems.set(targetIndex, dragInfo);

            size = z.size();
            for (int i = size - 1; i >= 0; i--) {
                PendingItemInfo lastInfo = z.get(i);
                if (lastInfo instanceof com.android.launcher.sdk10.EmptyItemInfo) {
                    z.remove(lastInfo);
                    allItems.remove(lastInfo);
                } else {
                    break;
                }
            }
            com.milarix.launcherframework.config.a.c(UIAndroidHelper.getContext(), j.b(allItems));
        } else {
            moveItem(dragIndex, targetIndex);
        }
    }

    private void onFolderCreated(int sourceScreen, final com.milarix.uiengine.widgets.celllayout.e targetLayout,
            final com.android.launcher.sdk10.AppInfo sourceInfo, final com.android.launcher.sdk10.AppInfo destInfo, FolderInfo userinfo) {
        // the folder takes the place of the target item
        int index = z.indexOf(destInfo);
        // The folder takes the index of the target item in both lists, so z and allItems must
        // share indexes here.
        z.set(index, userinfo);
        allItems.set(index, userinfo);
        z.remove(sourceInfo);
        allItems.remove(sourceInfo);

        // A placeholder keeps the source page's length unless it was the last page.
        if (sourceScreen >= 0 && sourceScreen < this.an() - 1) {
            int start = this.Q.a * sourceScreen * this.Q.b
                    + Q.a * Q.b - 1;
            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
            if (start > z.size()) {
                start = z.size();
            }
            z.add(start, emptyInfo);
            allItems.add(start, emptyInfo);
        }
        // Folder members are kept at the end of allItems.
        allItems.add(sourceInfo);
        allItems.add(destInfo);

        com.milarix.launcherframework.config.a.c(UIAndroidHelper.getContext(), j.b(allItems));

        K();
        j.a(this, allItems, z, maxCount, this);
    }

    private void onAddedToFolder(int sourceScreen, final com.android.launcher.sdk10.AppInfo sourceInfo) {
        z.remove(sourceInfo);
        allItems.remove(sourceInfo);

        if (sourceScreen >= 0 && sourceScreen < this.an() - 1) {
            int start = this.Q.a * sourceScreen * this.Q.b
                    + Q.a * Q.b - 1;

            com.android.launcher.sdk10.EmptyItemInfo emptyInfo = new com.android.launcher.sdk10.EmptyItemInfo();
            if (start > z.size()) {
                start = z.size();
            }
            z.add(start, emptyInfo);
            allItems.add(start, emptyInfo);
        }

        allItems.add(sourceInfo);

        com.milarix.launcherframework.config.a.c(UIAndroidHelper.getContext(), j.b(allItems));
        K();
        j.a(this, allItems, z, maxCount, this);
    }

    private void handleCrossScreenDrag() {
        int currentScreen;
        if (av()) {
            currentScreen = pendingPage;
        } else {
            currentScreen = aN;
        }

        if (dragInfo != null) {
            int lastScreen = dragInfo.f;
            com.milarix.uiengine.widgets.celllayout.c dragInfo = this.dragInfo;
            if (currentScreen != lastScreen) {
                boolean increase = currentScreen > lastScreen;
                final com.milarix.uiengine.widgets.celllayout.e lastCellLayout =
                        (com.milarix.uiengine.widgets.celllayout.e) m(lastScreen);
                com.milarix.uiengine.widgets.celllayout.e currentCellLayout =
                        (com.milarix.uiengine.widgets.celllayout.e) m(currentScreen);
                playCrossSqueeze(dragInfo, increase, lastCellLayout,
                        currentCellLayout, lastScreen, currentScreen);
            }
        }
    }

    /**
     * Frees a cell of a full layout for the pending drag.
     */
    private void reserveCellForPending(com.milarix.uiengine.widgets.celllayout.e cellLayout) {
        pendingCellItem = null;
        boolean isFull = com.milarix.launcherframework.utils.d.a(cellLayout);
        // In sequential layout a full page drops its top-right cell to make room for an incoming
        // drag.
        if (isFull && com.milarix.launcherframework.config.a.P(UIAndroidHelper.getContext())) {
            int removedCellX = Q.a - 1;
            int removedCellY = 0;

            pendingCellItem = cellLayout.a(removedCellX, removedCellY);
            cellLayout.a(pendingCellItem);
        }

        if (this.pendingDragInfo != null) {
            int[] cellXY = new int[2];
            int count = 0;
            if (cellLayout != null) {
                count = cellLayout.k().getChildrenCount();
            }

            cellXY[0] = count % Q.a;
            cellXY[1] = (Q.b - 1)
                    - (count / Q.a);

            pendingDragInfo.b = pendingItemInfo.n = pendingDragInfo.a.N = cellXY[0];
            pendingDragInfo.c = pendingItemInfo.o = pendingDragInfo.a.O = cellXY[1];
        }
    }

    private void restoreReservedCell(com.milarix.uiengine.widgets.celllayout.e cellLayout) {
        if (pendingCellItem != null) {
            cellLayout.a(pendingCellItem, pendingCellItem.getZOrder(), pendingCellItem.getName(), true);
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
    private void playCrossSqueeze(final com.milarix.uiengine.widgets.celllayout.c oldDragInfo, boolean increase,
            final com.milarix.uiengine.widgets.celllayout.e oldCellLayout,
            final com.milarix.uiengine.widgets.celllayout.e currentCellLayout, int lastScreen, int currentScreen) {

        // Works only between two k layouts.
        if (oldCellLayout instanceof k && (currentCellLayout instanceof k || oldDragInfo == null)) {
            k oldPagedViewCellLayout = (k) oldCellLayout;
            k currentPagedViewCellLayout = (k) currentCellLayout;

            cleanupReorder(true);
            clearFolderFocus();
            clearHoverFolder();

            com.milarix.uiengine.widgets.celllayout.g dragCell = oldDragInfo.a;

            if (dragCell == null) {
                Log.d("test", "playCrossSqueezeAnimation出错了");
            } else if (increase) {
                if (!com.milarix.launcherframework.config.a.P(
                        UIAndroidHelper.getContext())) {
                    playCrossSqueezeNonSequenceIncrease(oldDragInfo, currentPagedViewCellLayout, oldPagedViewCellLayout, currentScreen, lastScreen);
                } else {
                    playCrossSqueezeSequence(oldDragInfo, currentPagedViewCellLayout, oldPagedViewCellLayout, currentScreen, lastScreen);
                }
            } else if (!com.milarix.launcherframework.config.a.P(UIAndroidHelper.getContext())) {
                playCrossSequeezeNonSequenceDecrease(oldDragInfo, currentPagedViewCellLayout,
                        oldPagedViewCellLayout, currentScreen, lastScreen);
            } else {
                playCrossSequeezeSequenceDecrease(oldDragInfo, currentPagedViewCellLayout, oldPagedViewCellLayout, currentScreen, lastScreen);
            }
        }
    }

    private void playCrossSequeezeNonSequenceDecrease(com.milarix.uiengine.widgets.celllayout.c oldDragInfo, k currentPagedViewCellLayout,
            k oldPagedViewCellLayout, int currentScreen, int lastScreen) {
        com.milarix.uiengine.widgets.celllayout.g dragCell = oldDragInfo.a;

        if (dragCell == null) {
            Log.d("test", "playCrossSequeezeNonSequenceDecrease出错了");
            return;
        }

        int dragCellX = oldDragInfo.b;
        int dragCellY = oldDragInfo.c;

        oldDragInfo.d = 1;
        oldDragInfo.e = 1;

        final int dragScreen = lastScreen;

        int countInCurrentScreen = currentPagedViewCellLayout.k().getChildrenCount();
        // Only moves if the target page has a free cell.
        if (countInCurrentScreen < this.Q.b * this.Q.a) { // not full
            int countInLastScreen = oldPagedViewCellLayout.k().getChildrenCount();
            // Last occupied cell of the old page, clamped at 0 for an empty page.
            int oldLastCellX = (countInLastScreen - 1) % this.Q.a;
            int oldLastCellY = this.Q.b - 1 - (countInLastScreen - 1) / this.Q.a;

            if (oldLastCellX < 0) {
                oldLastCellX = 0;
            }
            if (oldLastCellY < 0) {
                oldLastCellY = 0;
            }

            int[] pixel = new int[2];
            oldPagedViewCellLayout.c(oldLastCellX, oldLastCellY,
                    pixel);
            oldPagedViewCellLayout.a(pixel[0], pixel[1],
                    oldDragInfo.d, oldDragInfo.e, oldDragInfo.d,
                    oldDragInfo.e, dragCell, null, null, 1);
            oldPagedViewCellLayout.a(dragCell);

            // add to current page
            int newScreen = currentScreen;
            // The item goes to the first free cell after the last child.
            int crossCellCountXInCurrentScreen = countInCurrentScreen
                    % this.Q.a;
            int crossCellCountYInCurrentScreen = this.Q.b - 1
                    - countInCurrentScreen / this.Q.a;

            a(dragCell, newScreen, crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen, 1, 1);

            currentPagedViewCellLayout.l();
            dragInfo = currentPagedViewCellLayout.m();
            dragInfo.a = dragCell;
            dragInfo.b = crossCellCountXInCurrentScreen;
            dragCell.P = crossCellCountXInCurrentScreen;
            dragCell.N = crossCellCountXInCurrentScreen;
            dragInfo.c = crossCellCountYInCurrentScreen;
            dragCell.Q = crossCellCountYInCurrentScreen;
            dragCell.O = crossCellCountYInCurrentScreen;
            dragInfo.d = 1;
            dragInfo.e = 1;
            dragInfo.f = newScreen;

            currentPagedViewCellLayout.b(dragCell);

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
    private void playCrossSequeezeSequenceDecrease(com.milarix.uiengine.widgets.celllayout.c oldDragInfo, k currentPagedViewCellLayout,
            k oldPagedViewCellLayout, int currentScreen, int lastScreen) {

        com.milarix.uiengine.widgets.celllayout.g dragCell = oldDragInfo.a;

        if (dragCell == null) {
            Log.d("test", "playCrossSequeezeSequenceDecrease出错了");
            return;
        }

        int dragCellX = oldDragInfo.b;
        int dragCellY = oldDragInfo.c;

        oldDragInfo.d = 1;
        oldDragInfo.e = 1;

        final int dragScreen = lastScreen;

        // the first cell of the source page
        int firstCellX = 0;
        int firstCellY = this.Q.b - 1;
        int[] pixel = new int[2];
        oldPagedViewCellLayout.c(firstCellX, firstCellY,
                pixel);

        oldPagedViewCellLayout.a(pixel[0], pixel[1],
                oldDragInfo.d, oldDragInfo.e, oldDragInfo.d,
                oldDragInfo.e, dragCell, null, null, 1);
        oldPagedViewCellLayout.a(dragCell);

        // add to current page
        int newScreen = currentScreen;
        int crossCellCountXInCurrentScreen = this.Q.a - 1;
        int crossCellCountYInCurrentScreen = 0;

        // move the last cell of the current page to the source page
        com.milarix.uiengine.widgets.celllayout.g lastChild =
                currentPagedViewCellLayout.a(crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen);
        if (lastChild != null) {
            currentPagedViewCellLayout.a(lastChild);
            boolean oldLockToGrid = lastChild.W;
            lastChild.R_2 = false;
            lastChild.W = true;
            lastChild.stopAllActions();
            a(lastChild, dragScreen, firstCellX, firstCellY, 1, 1);
            lastChild.W = oldLockToGrid;

            if (lastChild instanceof com.milarix.launcherframework.nodes.c) {
                com.milarix.launcherframework.nodes.c appLauncherItemView = (com.milarix.launcherframework.nodes.c) lastChild;
                appLauncherItemView.k();
                appLauncherItemView.f();
            }
        }

        a(dragCell, newScreen, crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen, 1, 1);

        currentPagedViewCellLayout.l();
        dragInfo = currentPagedViewCellLayout.m();
        dragInfo.a = dragCell;
        dragInfo.b = crossCellCountXInCurrentScreen;
        dragCell.P = crossCellCountXInCurrentScreen;
        dragCell.N = crossCellCountXInCurrentScreen;
        dragInfo.c = crossCellCountYInCurrentScreen;
        dragCell.Q = crossCellCountYInCurrentScreen;
        dragCell.O = crossCellCountYInCurrentScreen;
        dragInfo.d = 1;
        dragInfo.e = 1;
        dragInfo.f = newScreen;

        currentPagedViewCellLayout.b(dragCell);
        final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                dragCellY };
        final int[] targetCellInfo = new int[] { newScreen,
                crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen };

        moveItemInScreen(sourceCellInfo, targetCellInfo);
    }

    /**
     * Drags the icon to the next page, taking its first cell.
     */
    private void playCrossSqueezeSequence(com.milarix.uiengine.widgets.celllayout.c oldDragInfo, k currentPagedViewCellLayout,
            k oldPagedViewCellLayout, int currentScreen, int lastScreen) {
        com.milarix.uiengine.widgets.celllayout.g dragCell = oldDragInfo.a;

        if (dragCell == null) {
            Log.d("test", "playCrossSqueezeSequence出错了");
            return;
        }

        int dragCellX = oldDragInfo.b;
        int dragCellY = oldDragInfo.c;

        oldDragInfo.d = 1;
        oldDragInfo.e = 1;

        final int dragScreen = lastScreen;

        // the last cell of the source page
        int countInLastScreen = oldPagedViewCellLayout.k().getChildrenCount();
        // Swaps cells: the top-left cell of the target page goes to the source page's last cell.
        int lastCellX = (countInLastScreen - 1) % this.Q.a;

        if (lastCellX < 0) {
            lastCellX = 0;
        }

        int lastCellY = this.Q.b - 1 - (countInLastScreen - 1) / this.Q.a;
        if (lastCellY < 0) {
            lastCellY = 0;
        }

        int[] pixel = new int[2];
        oldPagedViewCellLayout.c(lastCellX, lastCellY,
                pixel);
        oldPagedViewCellLayout.a(pixel[0], pixel[1],
                oldDragInfo.d, oldDragInfo.e, oldDragInfo.d,
                oldDragInfo.e, dragCell, null, null, 1);
        oldPagedViewCellLayout.a(dragCell);

        // add to current page
        int newScreen = currentScreen;
        int vCellX = 0;
        int vCellY = this.Q.b - 1;
        com.milarix.uiengine.widgets.celllayout.g firstChild = currentPagedViewCellLayout.a(vCellX, vCellY);
        if (firstChild != null) {
            currentPagedViewCellLayout.a(firstChild);
            firstChild.R_2 = false;
            boolean oldLockToGrid = firstChild.W;
            firstChild.W = true;
            firstChild.stopAllActions();
            a(firstChild, dragScreen, lastCellX, lastCellY, 1, 1);

            if (firstChild instanceof com.milarix.launcherframework.nodes.c) {
                com.milarix.launcherframework.nodes.c appLauncherItemView = (com.milarix.launcherframework.nodes.c) firstChild;
                appLauncherItemView.k();
                appLauncherItemView.f();
            }

            firstChild.W = oldLockToGrid;
        }

        a(dragCell, newScreen, vCellX, vCellY, 1, 1);

        currentPagedViewCellLayout.l();
        dragInfo = currentPagedViewCellLayout.m();
        dragInfo.a = dragCell;
        dragInfo.b = vCellX;
        dragCell.P = vCellX;
        dragCell.N = vCellX;
        dragInfo.c = vCellY;
        dragCell.Q = vCellY;
        dragCell.O = vCellY;
        dragInfo.d = 1;
        dragInfo.e = 1;
        dragInfo.f = newScreen;

        currentPagedViewCellLayout.b(dragCell);

        final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                dragCellY };
        final int[] targetCellInfo = new int[] { newScreen,
                vCellX, vCellY };

        moveItemInScreen(sourceCellInfo, targetCellInfo);
    }

    /**
     * Drags the icon to the next page, placing it after the last child.
     */
    private void playCrossSqueezeNonSequenceIncrease(com.milarix.uiengine.widgets.celllayout.c oldDragInfo, k currentPagedViewCellLayout,
            k oldPagedViewCellLayout, int currentScreen, int lastScreen) {
        com.milarix.uiengine.widgets.celllayout.g dragCell = oldDragInfo.a;

        if (dragCell == null) {
            Log.d("test", "playCrossSqueezeNonSequenceIncrease出错了");
            return;
        }

        int dragCellX = oldDragInfo.b;
        int dragCellY = oldDragInfo.c;

        oldDragInfo.d = 1;
        oldDragInfo.e = 1;

        int dragScreen = lastScreen;
        int countInCurrentScreen = currentPagedViewCellLayout.k().getChildrenCount();
        int countInLastScreen = oldPagedViewCellLayout.k().getChildrenCount();
        boolean isFull = currentPagedViewCellLayout.k().getChildrenCount() == this.Q.a * this.Q.b;
        if (!isFull) {
            int oldLastCellX = (countInLastScreen - 1) % this.Q.a;
            int oldLastCellY = this.Q.b - 1 - (countInLastScreen - 1) / this.Q.a;

            if (oldLastCellX < 0) {
                oldLastCellX = 0;
            }
            if (oldLastCellY < 0) {
                oldLastCellY = 0;
            }

            int[] pixel = new int[2];
            oldPagedViewCellLayout.c(oldLastCellX, oldLastCellY,
                    pixel);
            oldPagedViewCellLayout.a(pixel[0], pixel[1],
                    oldDragInfo.d, oldDragInfo.e, oldDragInfo.d,
                    oldDragInfo.e, dragCell, null, null, 1);

            oldPagedViewCellLayout.a(dragCell);

            // add to current page
            int newScreen = currentScreen;
            int crossCellCountXInCurrentScreen = countInCurrentScreen
                    % this.Q.a;
            int crossCellCountYInCurrentScreen = this.Q.b - 1
                    - countInCurrentScreen / this.Q.a;

            a(dragCell, newScreen, crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen, 1, 1);

            currentPagedViewCellLayout.l();
            dragInfo = currentPagedViewCellLayout.m();
            dragInfo.a = dragCell;
            dragInfo.b = crossCellCountXInCurrentScreen;
            dragCell.P = crossCellCountXInCurrentScreen;
            dragCell.N = crossCellCountXInCurrentScreen;
            dragInfo.c = crossCellCountYInCurrentScreen;
            dragCell.Q = crossCellCountYInCurrentScreen;
            dragCell.O = crossCellCountYInCurrentScreen;
            dragInfo.d = 1;
            dragInfo.e = 1;
            dragInfo.f = newScreen;

            currentPagedViewCellLayout.b(dragCell);
            final int[] sourceCellInfo = new int[] { dragScreen, dragCellX,
                    dragCellY };
            final int[] targetCellInfo = new int[] { newScreen,
                    crossCellCountXInCurrentScreen, crossCellCountYInCurrentScreen };

            moveItemByCells(sourceCellInfo, targetCellInfo);
        }
    }

    private k getCurrentLayout() {
        int appScreen = ay();
        // Index clamped to 0 .. pageCount - 1.
        appScreen = Math.max(Math.min(appScreen, aD() - 1), 0);
        return (k) m(appScreen);
    }

    private void updateTargetCell(int x, int y) {
        if (x != lastTargetX || y != lastTargetY) {
            lastTargetX = x;
            lastTargetY = y;
            // A new target cell resets the drag mode.
            setDragMode(0);
        }
    }

    /**
     * @param mode 0: none, 1: reorder, 2: create folder, 3: add to folder
     */
    private void setDragMode(int mode) {
        // Each mode change clears the feedback of the other modes.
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

    private float[] getDragViewCenter(com.milarix.uiengine.nodes.c dragView, float[] recycle) {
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
            com.milarix.uiengine.widgets.celllayout.e layout,
            int[] recycle) {
        return layout.b(pixelX, pixelY, spanX, spanY, recycle);
    }

    protected void cleanupReorder(boolean cancelled) {
        if (cancelled) {
            dragAlarm.a();
        }
        lastReorderX = -1;
        lastReorderY = -1;
    }

    private void mapToLayout(com.milarix.uiengine.widgets.celllayout.e layout, float[] xy) {
        layout.convertToNodeSpace(xy);
    }

    private void resetDragState() {
        setFocusedLayout((k) null);
        pageSwitchPending = false;
    }

    public void animateDropToCell(com.milarix.uiengine.nodes.c dragView, com.milarix.uiengine.widgets.celllayout.g child,
            Runnable onFinishAnimationRunnable) {
        animateDropToCell(dragView, child, -1, onFinishAnimationRunnable, null);
    }

    /**
     * @param duration set -1, use default value: 0.3f.
     */
    public void animateDropToCell(final com.milarix.uiengine.nodes.c dragView, final com.milarix.uiengine.widgets.celllayout.g child, float duration,
            final Runnable onFinishAnimationRunnable, com.milarix.uiengine.nodes.c anchorView) {

        // -1 means the default 0.3 s.
        if (duration == -1) {
            duration = 0.3f;
        }

        float to[] = new float[2];
        com.milarix.uiengine.widgets.celllayout.e cellLayout = a(child);
        if (cellLayout == null) {
            getDragViewCenter(child, to);
        } else {
            int[] toInt = new int[2];
            cellLayout.a(child.N, child.O, child.S, child.T,
                    toInt);
            to[0] = toInt[0];
            to[1] = toInt[1];

            to = getCellWorldPosition(cellLayout, to);
        }

        // The child stays hidden until the drop animation ends.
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

    public void animateView(com.milarix.uiengine.nodes.c dragView, float toX, float toY, float alpha, float scaleX, float scaleY,
            Runnable onCompleteRunnable, int inMode, float duration, com.milarix.uiengine.nodes.c anchorView) {

        animateView(dragView, toX, toY, alpha, scaleX, scaleY, duration, null, null, onCompleteRunnable, inMode,
                anchorView);
    }

    /**
     * Moves, scales and fades the view to its final state.
     */
    public void animateView(final com.milarix.uiengine.nodes.c dragView, final float toX, final float toY, final float alpha,
            final float scaleX, final float scaleY,
            float duration, Interpolator motionInterpolator, Interpolator alphaInterpolator, final Runnable onCompleteRunnable,
            int inMode, com.milarix.uiengine.nodes.c anchorView) {

        u dragMotionInterpolator = null;
        // The engine interpolator is used only when either interpolator is missing; otherwise none
        // is set.
        if (alphaInterpolator == null || motionInterpolator == null) {
            dragMotionInterpolator = interpolator2;
        }

        com.milarix.uiengine.actions.interval.k alphaAction = com.milarix.uiengine.actions.interval.k.a(duration, alpha);
        x scaleBAction = x.b(duration, scaleX, scaleY);
        com.milarix.uiengine.actions.interval.n moveBAction = com.milarix.uiengine.actions.interval.n.c(duration, toX, toY);
        com.milarix.uiengine.actions.interval.o spawnAction = com.milarix.uiengine.actions.interval.o.a(alphaAction, scaleBAction, moveBAction);

        com.milarix.uiengine.actions.base.a action = com.milarix.uiengine.actions.ease.h.a(spawnAction, dragMotionInterpolator);
        action.a(new com.milarix.uiengine.actions.base.a.a_2() {

            @Override
            public void onActionStop(com.milarix.uiengine.actions.base.a action) {
                // The end state is set again after the action stops, in case the action was cut
                // short.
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
    protected float[] getCellWorldPosition(final com.milarix.uiengine.widgets.celllayout.e cellLayout, float[] cellPosition) {

        // The view scale is set to 1 during the conversion, then restored.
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
        int lastScreen = aD();
        // Index Z is removed each pass, as the list shrinks.
        for (int j = Z; j < lastScreen; j++) {
            p(Z);
        }
        aa = 0;
        A.clear();
    }

    public void restoreWidgetPages() {
        A.clear();
        A.addAll(widgetItems);
        p();
    }

    /**
     * Applies and saves the sort mode.
     */
    public void applySortMode(int sMode) {
        setSortMode(sMode);
        com.milarix.launcherframework.config.a.o(aj, sMode);
        j.a(allItems, sMode);
        s();
    }

    private void playSortAnimation() {
        final com.milarix.uiengine.widgets.celllayout.e mAppListLayout = getCurrentCellLayout();

        if (mAppListLayout != null) {
            int childCount = mAppListLayout.k().getChildrenCount();
            for (int i = 0; i < childCount; i++) {
                com.milarix.uiengine.nodes.c item = mAppListLayout.k()
                        .getChildAt(i);

                if (!(item instanceof com.milarix.launcherframework.nodes.c)) {
                    return;
                }
                final com.milarix.launcherframework.nodes.c appicon3d = (com.milarix.launcherframework.nodes.c) item;
                String actionName = "drawerSortAnimation";
                appicon3d.stopActionByName(actionName);
                PendingItemInfo userInfo = appicon3d.o();

                x scaleAction = x.b(3.0f, 1f);
                com.milarix.uiengine.actions.interval.g delayAction = null;
                // Alternate cells start 0.08 s later, giving a staggered pop-in.
                if (((userInfo.n * this.N) + userInfo.o) % 2 == 0) {
                    delayAction = com.milarix.uiengine.actions.interval.g.e(0.08f);
                } else {
                    delayAction = com.milarix.uiengine.actions.interval.g.e(0.00f);
                }

                com.milarix.uiengine.actions.ease.f eltAction = com.milarix.uiengine.actions.ease.f
                        .b(scaleAction);
                eltAction.e(0.6f);
                com.milarix.uiengine.actions.base.a easeAction = com.milarix.uiengine.actions.ease.h
                        .a(eltAction, bounceInterpolator);
                y seq = y.a(delayAction, easeAction);
                seq.a(actionName);

                appicon3d.setScale(0f);
                seq.a(new com.milarix.uiengine.actions.base.a.a_2() {
                    @Override
                    public void onActionStop(com.milarix.uiengine.actions.base.a action) {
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

        // The temp page is used only in free sort without sequential layout.
        if (!com.milarix.launcherframework.config.a.P(UIAndroidHelper
                .getContext()) && getSortMode() == 300) {
            if (tempPage == null) {
                tempPage = ab.a();
            }
            tempPage.removeFromParent();
            e(tempPage);
            q(aN);
            b();
            extraScreens = 1;
        }
    }

    private void removeTempPage() {
        extraScreens = 0;
        if (getSortMode() == 300) {
            if (tempPage != null) {
                // An empty temp page is removed; a used one stays as a normal page.
                if (tempPage.k().getChildrenCount() == 0) {
                    f(tempPage);
                } else {
                    tempPage = null;
                }
            }
            if (aN >= aD()) {
                aN = aD() - 1;
            }
            q(aN);
            b();
            I();
        }
    }

    /**
     * Compared by information instead of referenced
     */
    private int indexOfItem(List<PendingItemInfo> list, PendingItemInfo item) {
        int length = list.size();
        if (item instanceof com.android.launcher.sdk10.AppInfo) {
            com.android.launcher.sdk10.AppInfo removeShortcutInfo = (com.android.launcher.sdk10.AppInfo) item;
            ComponentName removeComponent = removeShortcutInfo.b.getComponent();

            for (int i = 0; i < length; i++) {
                PendingItemInfo info = list.get(i);
                if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    com.android.launcher.sdk10.AppInfo shortcutInfo = (com.android.launcher.sdk10.AppInfo) info;
                    ComponentName componentName = shortcutInfo.b.getComponent();

                    if (componentName.equals(removeComponent)) {
                        return i;
                    }
                }
            }
        } else if (item instanceof FolderInfo) {
            for (int i = 0; i < length; i++) {
                PendingItemInfo info = list.get(i);
                if (info instanceof FolderInfo) {
                    r userFolderInfo = (r) info;
                    if (userFolderInfo.j_2 == item.j_2) {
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
    private com.milarix.launcherframework.nodes.c createDynamicIcon(com.android.launcher.sdk10.AppInfo iteminfo) {
        com.milarix.launcherframework.nodes.c itemView = null;

        String key = o.b(iteminfo.b);

        ComponentName componentName = iteminfo.a();
        if (componentName != null) {
            key = componentName.toString();
        }

        Resources resources = UIAndroidHelper.getContext().getResources();
        com.milarix.launcherframework.resources.c lfrm = com.milarix.launcherframework.resources.c
                .b(UIAndroidHelper.getContext());
        boolean dynamicIconValid = false;
        try {
            dynamicIconValid = lfrm.a("lq_dynamic_icon_valid", false);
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
                    itemView = new com.milarix.launcher.dynamicIcon.b(iteminfo.a_4.toString(), mainScene.O(),
                            mainScene.N(),
                            mainScene.L(),
                            mainScene.M());
                    itemView.a(drawerScreen.J());
                    itemView.a_(iteminfo);
                    itemView.enableTouch();
                }
            }

            String iDesClockName;
            boolean deskclockUseDynamic = resources
                    .getBoolean(R.bool.deskclock_use_dynamic_icon);
            if (deskclockUseDynamic) {
                iDesClockName = resources.getString(R.string.deskclock_component_name_string);
                if (key.equals(iDesClockName)) {
                    itemView = new com.milarix.launcher.dynamicIcon.d(iteminfo.a_4.toString(), mainScene.O(),
                            mainScene.N(),
                            mainScene.L(),
                            mainScene.M());
                    itemView.a(drawerScreen.J());
                    itemView.a_(iteminfo);
                    itemView.enableTouch();
                    if (!resources.getBoolean(R.bool.deskclock_has_second)) {
                        ((com.milarix.launcher.dynamicIcon.d) itemView).a(false);
                    }
                }
            }
        }

        if (itemView != null) {
            boolean lockApptab = (hideOperating && getTabMode() == 2 && getOperateMode() == 202);
            boolean showApptab = (hideOperating && getTabMode() == 2 && getOperateMode() == 203);

            itemView.setOpacity(1.0f);
            itemView.N = iteminfo.n;
            itemView.O = iteminfo.o;
            itemView.P = iteminfo.n;
            itemView.Q = iteminfo.o;
            ad.put(key, itemView);

            itemView.a_(iteminfo);

            if (lockApptab || showApptab) {
                itemView.e();
            } else if (editMode) {
                itemView.k();
                itemView.f();
            } else {
                if ("".equals(searchKeyword) || !hideMode) {
                    itemView.j();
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

    @Override
    public boolean i(int tabMode) {
        return switchTabMode(tabMode, true);
    }

    @Override
    public void a(int width, int height) {

        // Keeps the drawer centred when the screen height changes by half the change.
        normalY += ((height - v) / 2);
        if (!halfDrawer) {
            setPosition(getX(), getY() + (height - v) / 2);
            setHeight(normalHeight);
        }

        v = height;
        u = width;
    }

    protected class CellLayoutPool {

        private byte gridMode = 0;

        private ArrayList<com.milarix.uiengine.widgets.celllayout.e> cachedLayouts;

        public CellLayoutPool(byte gridMode, int size) {
            this.gridMode = gridMode;
            this.cachedLayouts = new ArrayList<com.milarix.uiengine.widgets.celllayout.e>(size);
        }

        public CellLayoutPool(int size) {
            this((byte) 0, size);
        }

        private com.milarix.uiengine.widgets.celllayout.e createLayout() {
            com.milarix.launcher.drawer.a layout;
            if (gridMode == 0) {
                layout = new com.milarix.launcher.drawer.a(
                        halfCellAttr.c,
                        halfCellAttr.d,
                        halfCellAttr.e,
                        halfCellAttr.g,
                        halfCellAttr.f,
                        halfCellAttr.h,
                        halfCellAttr.a,
                        halfCellAttr.b,
                        cellWidth2,
                        cellHeight2, halfCellAttr.i, halfCellAttr.j,
                        halfCellAttr.i, halfCellAttr.j);
            } else {
                int drawerWidgetBottomOffset = (int) aj.getResources().getDimension(R.dimen.drawer_widget_bottom_offset);
                layout = new com.milarix.launcher.drawer.a(
                        widgetHalfCellAttr.c,
                        widgetHalfCellAttr.d,
                        widgetHalfCellAttr.e,
                        widgetHalfCellAttr.g + drawerWidgetBottomOffset,
                        widgetHalfCellAttr.f,
                        widgetHalfCellAttr.h,
                        widgetHalfCellAttr.a,
                        widgetHalfCellAttr.b,
                        widgetCellWidth2,
                        widgetCellHeight2, widgetHalfCellAttr.i,
                        widgetHalfCellAttr.j, widgetHalfCellAttr.i, widgetHalfCellAttr.j);
            }

            return layout;
        }

        public void recycle(com.milarix.uiengine.widgets.celllayout.e cellLayout) {
            // A page is stored only once.
            if (!this.cachedLayouts.contains(cellLayout)) {
                cellLayout.s();
                this.cachedLayouts.add(cellLayout);
            }
        }

        public com.milarix.uiengine.widgets.celllayout.e obtain() {
            com.milarix.uiengine.widgets.celllayout.e cellLayout;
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

        public OperateModel(boolean permanent, PendingItemInfo itemInfo, int operateType) {
            this.itemInfo = itemInfo;
            this.operateType = operateType;
            this.permanent = permanent;
        }
    }

    /**
     * Reorders the cells when the drag rests on a target cell.
     */
    class DragAlarmListener implements com.milarix.launcherframework.utils.a.a_2 {

        float[] dragViewCenter;
        int minSpanX;
        int minSpanY;
        int spanX;
        int spanY;
        com.milarix.uiengine.widgets.celllayout.g child;
        com.milarix.uiengine.nodes.c dragView;

        public DragAlarmListener(float[] dragViewCenter, int minSpanX, int minSpanY,
                int spanX, int spanY, com.milarix.uiengine.nodes.c dragView, com.milarix.uiengine.widgets.celllayout.g child) {
            this.dragViewCenter = dragViewCenter;
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.child = child;
            this.dragView = dragView;
        }

        @Override
        public void a(com.milarix.launcherframework.utils.a alarm) {
            int resultSpan[] = new int[2];

            // The alarm uses the current drag centre, not the one captured at scheduling.
            targetCell = findNearestArea((int) dragCenter[0], (int) dragCenter[1],
                    spanX, spanY, activeLayout, targetCell);

            lastReorderX = targetCell[0];
            lastReorderY = targetCell[1];

            if (activeLayout != null) {
                targetCell = activeLayout.a(
                        (int) dragCenter[0], (int) dragCenter[1], minSpanX,
                        minSpanY, spanX, spanY, dragView,
                        targetCell, resultSpan, 0, pendingDragInfo != null);

                // A valid cell sets reorder mode; otherwise the layout's preview is cleared.
                if (targetCell[0] >= 0 && targetCell[1] >= 0) {
                    setDragMode(1);
                } else {
                    activeLayout.u();
                }
                activeLayout.a(child, dragBitmap, targetCell[0],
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
