/*
 * Turns one of the launcher's own widgets into a drawer entry by copying its name, preview key,
 * component, intent and spans. The widget object itself stays referenced in widgetInfo.
 */
package com.android.launcher.sdk10;

import com.milarix.launcher.lqwidget.WidgetInfo;

/** A drawer entry for one of the launcher's own (LQ) widgets (item type 8). */
public class PendingAddLiveWidgetInfo extends PendingAddWidgetInfo {

    /** The widget that the entry adds. */
    public WidgetInfo widgetInfo;

    public PendingAddLiveWidgetInfo(WidgetInfo widgetInfo) {
        itemType = 8;
        this.widgetInfo = widgetInfo;
        // the list shows the widget's name in the user's language (its strings); its folder name otherwise
        label = widgetInfo.name != null ? widgetInfo.name : widgetInfo.widgetName;
        // the entry's picture is the widget's preview region in the widget's own atlas
        componentKey = widgetInfo.preview;
        componentName = widgetInfo.componentName;
        intent = widgetInfo.intent;
        spanX = widgetInfo.spanX;
        spanY = widgetInfo.spanY;
    }
}
