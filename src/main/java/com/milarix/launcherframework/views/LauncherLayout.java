/*
 * The root launcher view: it builds its page indicator, workspace, hotseat, overlay, menu and
 * optional background through subclass factory methods, adds them as children, and wires them to
 * the drag layer. The constructor runs every create* method, then every init* method, and records
 * the screen and cell sizes last. Back, menu and home keys close an open folder or toggle the menu
 * in a fixed order of priority. A list of widget resize frames supports hit testing, and the frame
 * that is hit receives drag moves until the drag ends.
 */
package com.milarix.launcherframework.views;

import com.milarix.launcherframework.utils.GridUtils;
import android.graphics.RectF;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherAppWidgetHostView;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.Workspace;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.views.menu.BaseMenu;
import com.milarix.launcherframework.views.widget.WidgetResizeFrame;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragListener;
import com.milarix.uiengine.widgets.draglayer.DragScroller;
import com.milarix.uiengine.widgets.draglayer.DropTarget;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator2;

import java.util.ArrayList;

 /**
 * 抽象类LauncherLayout继承LauncherViewBase
 */
public abstract class LauncherLayout extends LauncherViewBase {

    /**
     * Set only through setDragLayer and cleared on the first dispose.
     */
    protected DragLayer dragLayer;

    protected BaseMenu menu;

    /**
     * Only stored and read through its accessors; dispose resets it to false.
     */
    private boolean menuAnimating = false;

    protected PageIndicator pageControl;

    protected OverlayView overlay;

    protected NinePatchSprite background;

    /**
     * These four are assigned at the end of the constructor, so they are still 0 inside any
     * create* or init* override.
     */
    protected int viewWidth;

    protected int cellWidth;

    protected int trueWidth;

    protected int cellHeight;

    protected int maxCells = 15;


    private LiveItemStyle drawerModel;

    /**
     * Holds every frame added by addResizeFrame, in order; hit testing scans in this order, so
     * earlier frames win.
     */
    protected final ArrayList<WidgetResizeFrame> widgetFrames = new ArrayList<WidgetResizeFrame>();

    /**
     * The frame hit by the last successful hitTestWidgetFrame; moves and the end of a drag go only
     * to it.
     */
    protected WidgetResizeFrame currentWidgetFrame;

    /**
     * Set by onPause and cleared by onResume or by the next home press, so a home press that
     * brings the launcher back does not scroll.
     */
    private boolean paused = false;

    /**
     * 创建各个子视图并完成初始化
     */
    public LauncherLayout(LauncherScene scene) {
        // The create* methods run from this constructor, so Java runs subclass overrides before
        // the subclass's own field initializers; overrides must not rely on those fields.
        super(scene);

        enableTouch();

        background = createBackground(scene);
        pageControl = createPageControl(scene);
        workspace = createWorkspace(scene);
        hotseat = createHotseat(scene);
        overlay = createOverlay(scene);
        drawerModel = createDrawerModel(scene);
        menu = createMenu(scene);


        // initWorkspace runs before initPageControl, which needs workspace set. initMenu puts the
        // menu at the top of the z-order and initBackground puts the background below everything.
        initWorkspace();
        initHotseat();
        initMenu();
        initOverlay();
        initPageControl();
        initBackground();

        viewWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
        cellWidth = GridUtils.getWorkspaceCellWidth();
        trueWidth = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth();
        cellHeight = GridUtils.getWorkspaceCellHeight();

    }

    public abstract Workspace2 createWorkspace(LauncherScene scene);

    public abstract AbstractHotSeat createHotseat(LauncherScene scene);

    public boolean isMenuAnimating() {
        return menuAnimating;
    }

    public void setMenuAnimating(boolean isMenuAnimationing) {
        menuAnimating = isMenuAnimationing;
    }

    /**
     * The workspace must also implement DropTarget, DragListener and DragScroller, or these casts
     * throw. The hotseat is optional, and the overlay is registered as both listener and fling
     * target.
     */
    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
        workspace.setDragLayer(dragLayer);
        dragLayer.addDropTarget((DropTarget) workspace);
        dragLayer.addDragListener((DragListener) workspace);
        dragLayer.setScroller((DragScroller) workspace);

        if (hotseat != null) {
            hotseat.setDragLayer(dragLayer);
            dragLayer.addDropTarget((DropTarget) hotseat);
            dragLayer.addDragListener((DragListener) hotseat);
        }

        dragLayer.addDragListener(overlay);
        dragLayer.addDropTarget((DropTarget) overlay);
        dragLayer.setFlingTarget(overlay);
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public Workspace2 getWorkspace() {
        return workspace;
    }

    public AbstractHotSeat getHotseat() {
        return hotseat;
    }

    public PageIndicator getPageControl() {
        return pageControl;
    }

    public OverlayView getOverlay() {
        return overlay;
    }

    @Override
    public void setVisible(boolean visible) {
        // Forwards visibility to the workspace and hotseat before the base view.
        workspace.setVisible(visible);
        hotseat.setVisible(visible);

        super.setVisible(visible);
    }

    public boolean isMenuVisible() {
        return menu.isVisible();
    }

    public abstract void onScrollChanged(int scrollX, int scrollY);

    protected abstract PageIndicator createPageControl(LauncherScene scene);

    protected abstract OverlayView createOverlay(LauncherScene scene2);

    protected NinePatchSprite createBackground(final LauncherScene scene) {
        return null;
    }

    protected abstract BaseMenu createMenu(final LauncherScene scene);

    protected LiveItemStyle createDrawerModel(final LauncherScene scene) {
        return null;
    }

    @Override
    public void onKeyBackUp() {
        if (scene.isFolderOpen()) {
            scene.closeOpenFolder();
        } else if (isMenuVisible()) {
            hideMenu();
        }

    }

    @Override
    public void onKeyMenuUp() {
        if (!scene.isFolderOpen()) {
            if (isMenuVisible()) {
                hideMenu();
            } else {
                showMenu();
            }
        }
    }

    protected abstract void showMenu();

    /**
     * Steps run in order: broadcast pressed_home_button, close any folder, hide the menu, then
     * return to the default page. Example: after onPause on page 3 with default 0, the press skips
     * the scroll and clears paused; a later press scrolls. On the default page, paused is left
     * unchanged.
     */
    public void onHomePressed() {
        // 发送点击HOME键的全局消息
        NotificationCenter.getInstance()
                .postNotification("pressed_home_button");

        scene.closeOpenFolder();

        if (isMenuVisible()) {
            hideMenu();
        }

        if (workspace.getCurrentPage() != workspace.getDefaultPage()) {
            if (!paused) {
                workspace.scrollToPage(workspace.getDefaultPage());
            }
            paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void dispose() {
        if (!isDisposed()) {
            dragLayer = null;
            if (background != null) {
                background.getTexture().dispose();
                background = null;
            }
        }

        menuAnimating = false;
        super.dispose();
    }


    /**
     * 添加workspace，并与Launcher中的Workspace同步当前页
     */
    protected void initWorkspace() {
        addChild(workspace);
        Workspace workspace2D=((Launcher)UIAndroidHelper.getActivityContext()).getWorkspace();


        workspace2D.setCurrentPage(workspace.getCurrentPage());
        workspace.setWorkspace2D(workspace2D);
        workspace.onPagesChanged();


    }

    protected void initHotseat() {
        if (hotseat != null) {
            addChild(hotseat);
        }
    }

    protected void initMenu() {
        if (menu != null) {
            menu.setVisible(false);
            // Hidden at first and added with the largest z value so it draws over the other
            // children.
            addChild(menu,Integer.MAX_VALUE);
        }
    }

    /**
     * 初始化页面指示器，用于桌面滑动指示
     */
    protected void initPageControl() {
        // pageControl must implement PageControl.PageListener and be a PageIndicator2, or these
        // casts throw; it starts with the workspace's page count and default page.
        if (pageControl != null) {

            addChild(pageControl);

            if(workspace == null){
                throw new RuntimeException("workspace must be not null");
            }
            workspace.addPageListener((PageControl.PageListener) pageControl);
            workspace.setIndicator((PageIndicator2)pageControl);
            pageControl.onPagesInitialized(workspace.getPageCount(), workspace.getDefaultPage());
        }
    }

    private void initOverlay() {
        if (overlay != null) {
            overlay.setVisible(false);
            addChild(overlay);
        }
    }

    protected void initBackground() {

        if (background != null) {
            addChild(background,-1);
        }

    }

    /**
     * Returns true at once if the menu is visible; cancelTouchFocus is only called when it is
     * hidden and returns true on success. Otherwise an open folder is closed and true is returned,
     * and false means nothing was handled.
     */
    public boolean canScrollLeft() {
        if (!isMenuVisible() && !workspace.cancelTouchFocus()) {
            if (scene.isFolderOpen()) {
                scene.closeOpenFolder();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean canScrollRight() {
        // Same pattern as canScrollLeft, with canDropOnPage as the second check.
        if (!isMenuVisible() && !workspace.canDropOnPage()) {
            if (scene.isFolderOpen()) {
                scene.closeOpenFolder();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void addNodeToScreen(LauncherItemView child) {
        // If the workspace's delete handling does not take the item, it is launched with the click
        // effect from LauncherConfigPrefs.
        if (!getWorkspace().handleItemDelete(child)) {

            PendingItemInfo tag = child.getItemInfo();
            scene.launchItem(child, tag, 0, LauncherConfigPrefs.getWorkspaceIconClickEffectType(
                    scene.getActivity()));
        }
    }

    /**
     * 容器为-100时加入workspace，为-101时加入hotseat
     * @return 返回FolderIconView，其他容器返回null
     */
    public FolderIconView addFolder(FolderInfo info, long container, int screen,
                                    int cellX, int cellY) {
        FolderIcon folderIcon = null;

        // In the hotseat branch the folder is written to the database before its icon is created;
        // without a hotseat the result is null.
        if (container == -100L) {
            folderIcon = workspace.addFolder(info, screen, cellX, cellY);
        } else if (container == -101L
                && hotseat != null) {

            LauncherModel.addItemToDatabase(scene.getActivity(), info,
                    -101L, screen,
                    cellX, cellY, false);

            folderIcon = hotseat.createFolderIcon(info);
        }

        return folderIcon;
    }

    /**
     * 隐藏菜单(即menu)，由子类实现
     */
    protected abstract void hideMenu();

    /**
     * 检测坐标是否落在某个widget调整框的边框上，命中时记为当前调整框
     * @return 返回布尔值类型
     */
    public boolean hitTestWidgetFrame(float x, float y) {
        // The rectangle spans frameX to frameX + width and frameY to frameBottom; RectF.contains
        // is half-open, so a point on the right or bottom edge misses. Example: x 100, width 200,
        // y 50, bottom 250 with point (110, 240) gives local border coordinates (10, 10), with y
        // measured up from the bottom.
        for (WidgetResizeFrame frame : widgetFrames) {
            RectF rect = new RectF(frame.getFrameX(), frame.getFrameY(), frame.getFrameX() + frame.getFrameWidth(), frame.getFrameBottom());
            if (rect.contains(x, y)) {
                if (frame.hitTestBorders(x - frame.getFrameX(), frame.getFrameBottom() - y)) {
                    currentWidgetFrame = frame;
                    return true;
                }
            }
        }
       return false;
    }

    public void endWidgetDrag(float deltaX, float deltaY) {
        // Commits the resize and clears the frame, so later moves are ignored until another hit.
        if (currentWidgetFrame != null) {
            currentWidgetFrame.commitResize(deltaX, deltaY);
            currentWidgetFrame = null;
        }
    }

    public void moveWidgetDrag(float deltaX, float deltaY) {
        if (currentWidgetFrame != null) {
            currentWidgetFrame.dragBorder(deltaX, deltaY);
        }
    }

    public void addResizeFrame(PendingItemInfo pendingInfo,
                               LauncherAppWidgetHostView child, final ExpandableCellLayout parent,
                               final CellItem layout) {
        // The frame is added as a child and tracked before syncFromCell(false) aligns it with its
        // cell.
        WidgetResizeFrame frame = new WidgetResizeFrame(scene.getActivity(), pendingInfo,
                child,
                parent, layout);
        addChild(frame);
        widgetFrames.add(frame);
        frame.syncFromCell(false);
    }

    public void clearResizeFrames() {
        // Removes every frame from the view and the list; the current frame is cleared even when
        // the list is already empty.
        if (widgetFrames.size() > 0) {
            for (final WidgetResizeFrame frame : widgetFrames) {
                removeChild(frame);
            }
            widgetFrames.clear();
        }
        currentWidgetFrame = null;
    }

    public FolderIconView bindFolder(FolderInfo info, long containerType,
                                     int screenId, int cellX, int cellY) {
            // containerType is not consulted; the folder always goes to the workspace.
            return  workspace.addOnlineFolder(info,screenId,cellX,cellY);
    }

}
