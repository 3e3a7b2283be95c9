/*
 * Hosts one CellLayout child per screen and makes only the current page visible, so only its
 * widget views show. addInScreen creates screens on demand up to the requested index.
 * updateWidgetPosition and removeWidget move or detach a widget's host view, found through the
 * touch node's item. reorderScreens rebuilds the child order. Measuring and layout give every
 * screen the whole area of the workspace, so the screens lie on top of one another.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.milarix.launcherframework.nodes.AppWidgetTouchNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The 2D workspace: the Android views of the desktop's app widgets, one CellLayout a screen. It
 * lies under the GL view; the engine's workspace shows the widgets from their drawings, and keeps
 * this one on its current page.
 */
public class Workspace extends ViewGroup {

    private int currentPage;

    public Workspace(Context context) {
        super(context);
    }

    /** Adds an empty screen at the end. */
    public void addScreen() {
        CellLayout screen = new CellLayout(getContext());
        // A new screen is visible only when its index, which is the child count before adding,
        // equals the current page.
        screen.setVisibility(getChildCount() == currentPage ? VISIBLE : INVISIBLE);
        addView(screen);
    }

    public CellLayout getScreen(int index) {
        return (CellLayout) getChildAt(index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only the current page's widget views are shown (and so drawn, for the engine). The engine
     * calls this from its own thread, so the views change on the UI thread.
     */
    public void setCurrentPage(int page) {
        // The page is clamped into the screens present. With 3 screens, 5 becomes 2 and -1 becomes
        // 0; with no screens the bound is -1, so any page becomes 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // The field changes at once, but visibility is applied later on the UI thread.
        // getCurrentPage can therefore report the new page before the views show it.
        post(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        });
    }

    private void updateVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentPage ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Puts the view on the screen at its cells, adding screens up to that one; false when the
     * cells are outside the grid.
     */
    public boolean addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY) {
        if (screen < 0) {
            return false;
        }
        // Asking for screen 4 with two screens adds screens 2, 3 and 4 before placing the view. A
        // negative screen returns false before any screen is added.
        while (getChildCount() <= screen) {
            addScreen();
        }
        return getScreen(screen).addViewToCellLayout(child, cellX, cellY, spanX, spanY);
    }

    /** Takes the view off whichever screen holds it. */
    public void removeFromScreen(View child) {
        // A view whose parent is not a CellLayout, or that has no parent, is left as it is.
        if (child.getParent() instanceof CellLayout) {
            ((CellLayout) child.getParent()).removeView(child);
        }
    }

    /**
     * Moves the view of the node's widget to the screen and the cells that its item now has (the
     * rect is where the node shows it).
     */
    public void updateWidgetPosition(AppWidgetTouchNode node, int screen, Rect rect) {
        PendingItemInfo info = node.getItemInfo();
        // Only desktop app widgets have host views here; other items, and a widget with no host
        // view yet, are ignored.
        if (!(info instanceof LauncherWidgetInfo)) {
            return;
        }
        AppWidgetHostView hostView = ((LauncherWidgetInfo) info).hostView;
        if (hostView != null) {
            // The view is detached from its old screen before it is placed at the item's current
            // cells, which may be on the same screen.
            removeFromScreen(hostView);
            addInScreen(hostView, screen, info.cellX, info.cellY, info.spanX, info.spanY);
        }
    }

    /** Takes the view of the node's widget off the workspace. */
    public void removeWidget(AppWidgetTouchNode node, PendingItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherWidgetInfo)) {
            return;
        }
        AppWidgetHostView hostView = ((LauncherWidgetInfo) itemInfo).hostView;
        if (hostView != null) {
            if (hostView instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) hostView).setWidgetView(null);
            }
            removeFromScreen(hostView);
        }
    }

    /** Puts the screens in their new order: oldIndexes.get(i) is the old index of screen i. */
    public void reorderScreens(List<Integer> oldIndexes) {
        // All screens are collected before removeAllViews because the old indexes refer to the
        // order before the change.
        ArrayList<View> screens = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            screens.add(getChildAt(i));
        }
        removeAllViews();
        ArrayList<View> placed = new ArrayList<View>();
        for (Integer oldIndex : oldIndexes) {
            // Null, out-of-range and repeated indexes are skipped. With screens A, B and C and the
            // order [2, 2, 7, 0], the result is C, A, then B appended after them.
            if (oldIndex != null && oldIndex >= 0 && oldIndex < screens.size()) {
                View screen = screens.get(oldIndex);
                if (!placed.contains(screen)) {
                    addView(screen);
                    placed.add(screen);
                }
            }
        }
        // screens the new order doesn't name keep their place after the named ones
        for (View screen : screens) {
            if (!placed.contains(screen)) {
                addView(screen);
            }
        }
        // Visibility is reapplied by index, so the page shown is whichever screen now sits at the
        // current index.
        updateVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
