/*
 * Holds what the launcher keeps of one desktop app widget: its allocated id, its provider, the
 * provider's minimum pixel size and, once bound, its host view. updateWidgetSize turns the current
 * spans into a dp size for the host view. onAddToDatabase adds the widget id and the flattened
 * provider to the base fields. unbind drops the host view, so updateWidgetSize does nothing until
 * the widget is bound again.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.milarix.launcherframework.utils.GridUtils;

/**
 * An app widget on the desktop (item type 4): its widget id, its provider and, once bound, the
 * view that hosts it.
 */
public class LauncherWidgetInfo extends PendingItemInfo {

    /** The id that the AppWidgetHost allocated. */
    public int appWidgetId = -1;

    public ComponentName providerName;

    /** The provider's minimum size in pixels. */
    public int minWidth;
    public int minHeight;

    /** The view that hosts the widget; set when the launcher binds it. */
    public AppWidgetHostView hostView;

    public LauncherWidgetInfo(int appWidgetId, ComponentName providerName) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        // Until the provider says otherwise the widget takes one cell.
        spanX = 1;
        spanY = 1;
    }

    public AppWidgetHostView getWidgetHostView() {
        return hostView;
    }

    /** Tells the widget the size its spans now give it, in dp. */
    public void updateWidgetSize(Context context) {
        if (hostView == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // GridUtils gives the span's size in pixels, and dividing by density gives dp, truncated.
        // For example, 300 px at density 2.0 gives 150 dp. The minimum and maximum sizes both get
        // this one value.
        int width = (int) (GridUtils.getSpanWidth(spanX) / density);
        int height = (int) (GridUtils.getSpanHeight(spanY) / density);
        hostView.updateAppWidgetSize(new Bundle(), width, height, width, height);
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("appWidgetId", appWidgetId);
        // The provider goes into the intent column as a flattened component string; with no
        // provider the column is left out of the values.
        if (providerName != null) {
            values.put("intent", providerName.flattenToString());
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        hostView = null;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }
}
