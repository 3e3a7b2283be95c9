/*
 * Builds a drawer entry from an app widget provider's info, taking the component and label from
 * the provider and the spans as given.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetProviderInfo;

/** A drawer entry for an Android app widget provider (item type 4). */
public class PendingAddAppWidgetInfo extends PendingAddWidgetInfo {

    public PendingAddAppWidgetInfo(AppWidgetProviderInfo providerInfo, int spanX, int spanY) {
        itemType = 4;
        this.providerInfo = providerInfo;
        componentName = providerInfo.provider;
        label = providerInfo.label;
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
