/*
 * A base view holding the scene, workspace and hotseat that routes launcher model callbacks to
 * them. Item binding and package filtering go to both containers, with the hotseat skipped when
 * null. Widget and free-space requests are answered only for container -100 and return false or
 * null for any other container. Subclasses assign workspace and hotseat; most methods here use
 * workspace without a null check.
 */
package com.milarix.launcherframework.views;

import android.appwidget.AppWidgetProviderInfo;

import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.ArrayList;

/**
 * 桌面视图基类，持有 workspace 与 hotseat
 */
public abstract class LauncherViewBase extends InputView {

    protected LauncherScene scene;

    /**
     * Assigned by subclasses and used unchecked here, so it must be set before any routing method
     * runs.
     */
    protected Workspace2 workspace;

    protected AbstractHotSeat hotseat;

    /**
     * 创建LauncherViewBase
     */
    public LauncherViewBase(LauncherScene scene) {
        this.scene = scene;
    }

    public LauncherScene getScene() {
        return this.scene;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * An empty hook that subclasses may override.
     */
    public void refresh() {
    }

    /**
     * 将LauncherWidgetInfo交给addItemAt添加
     */
    public void addItem(LauncherWidgetInfo info) {
        // Uses the widget's own screen and cell and passes no callback.
        addItemAt(info.screen, info.cellX, info.cellY, info, null);
    }

    /**
     * 将workspaceAppsList,hotseatAppsList 分别交给setWorkspaceApps和setHotseatApps方法
     */
    public void bindApps(ArrayList<PendingItemInfo> workspaceAppsList,
                         ArrayList<PendingItemInfo> hotseatAppsList) {
        // The workspace is filled before the hotseat.
        setWorkspaceApps(workspaceAppsList);
        setHotseatApps(hotseatAppsList);
    }

    public void bindWorkspaceApps(ArrayList<PendingItemInfo> nativeAppWidgetView) {
        setWorkspaceApps(nativeAppWidgetView);
    }

    /**
     * 调用filterWorkspace和filterHotseat方法
     */
    public void filterApps(ArrayList<String> packageNames,
                           ArrayList<PendingItemInfo> appInfos, boolean matchPackageNamesOnly) {
        // Both containers get the same lists and flag; the workspace is filtered first.
        filterWorkspace(packageNames, appInfos, matchPackageNamesOnly);
        filterHotseat(packageNames, appInfos, matchPackageNamesOnly);
    }

    /**
     * 在workspace中添加快捷方式
     */
    public void placeItem(ShortcutInfo item, long container, int screen,
                          int[] cellXY, int[] touchXY, boolean workspaceLocked, int cellX, int cellY,
                          Runnable callback) {
        workspace.addApplicationShortcut(item, container, screen, cellXY, touchXY,
                workspaceLocked, cellX, cellY, callback);
    }

    /**
     * 调用workspace的onPackagesRemoved方法
     */
    private void filterWorkspace(ArrayList<String> packageNames,
                                 ArrayList<PendingItemInfo> appInfos, boolean matchPackageNamesOnly) {
        workspace.onPackagesRemoved(packageNames, appInfos, matchPackageNamesOnly);
    }

    private void setWorkspaceApps(ArrayList<PendingItemInfo> workSpaceAppsList) {
        workspace.addItems(workSpaceAppsList);
    }

    /**
     * hotseat存在时交给hotseat处理
     */
    protected void filterHotseat(ArrayList<String> packageNames,
                                 ArrayList<PendingItemInfo> appInfos, boolean matchPackageNamesOnly) {
        if (hotseat != null) {
            // Filtering the hotseat is delegated to its removeItems with the same arguments the
            // workspace receives.
            hotseat.removeItems(packageNames, appInfos, matchPackageNamesOnly);
        }
    }

    protected void setHotseatApps(ArrayList<PendingItemInfo> apps) {
        // With no hotseat, the list is ignored.
        if (hotseat != null)
            hotseat.bindItems(apps);
    }

    /**
     * 在workspace的指定位置添加widget
     */
    public void addItemAt(int screen, int cellX, int cellY,
                          LauncherWidgetInfo item, Runnable callback) {
        workspace.addAppWidget(screen, cellX, cellY, item, callback);
    }

    /**
     * 容器为-100(workspace)时调用workspace的onWidgetBindResult方法
     * @return 其他容器返回false
     */
    public boolean addPendingWidget(AppWidgetProviderInfo appWidgetInfo,
                                    PendingItemInfo info, int resultCode, int appWidgetId,
                                    Runnable callback) {

        // Only workspace widgets are handled, through workspace.completeAddAppWidget with every
        // argument passed on.
        if (info.container == -100L) {
            return workspace.completeAddAppWidget(appWidgetInfo, info, resultCode,
                    appWidgetId, callback);
        }

        return false;
    }

    /**
     * 容器为-100(workspace)时调用workspace的addPendingWidget方法
     * @return 其他容器返回false
     */
    public boolean acceptPendingWidget(PendingItemInfo item, int boundWidgetId) {
        if (item.container == -100L) {
            return workspace.addPendingWidget(item, boundWidgetId);
        }

        return false;
    }

    /**
     * 容器为-100(workspace)时调用workspace的findFreeCellSpan方法
     * @return 其他容器返回null
     */
    public int[] findFreeSpot(long container, int screen, int touchX, int touchY,
                              int minSpanX, int minSpanY, int spanX, int spanY,
                              int[] result, int[] resultSpan) {

        // Delegates to workspace.findNearestVacantArea with all spans and buffers unchanged.
        if (container == -100L) {
            return workspace.findNearestVacantArea(screen, touchX, touchY, minSpanX,
                    minSpanY, spanX, spanY, result, resultSpan);
        }

        return null;
    }

    /**
     * screen为-1时使用当前页
     * @return 其他容器返回false
     */
    public boolean isAreaEmpty(long container, int screen, int[] cellXY,
                               int spanX, int spanY) {
        if (container == -100L) {
            // -1 selects the current page, and that page must be a CellLayout3; the result is
            // whatever findCellForSpan returns for cellXY and the span.
            if (screen == -1) {
                screen = workspace.getCurrentPage();
            }
            CellLayout3 childPage = ((CellLayout3) workspace.getPage(screen));
            return childPage.findCellForSpan(cellXY, spanX, spanY);
        }
        return false;
    }

}
