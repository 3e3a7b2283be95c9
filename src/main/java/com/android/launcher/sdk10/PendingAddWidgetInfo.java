/*
 * Adds to the base item the fields a drawer widget entry needs: its label, the atlas key of its
 * preview and, for app widgets, the provider info. Subclasses fill these in their constructors,
 * and toString appends the base item's description.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetProviderInfo;

/**
 * An entry of the drawer's widget list, to be added to the desktop when dropped: an app widget
 * provider, a shortcut activity or one of the launcher's own widgets. The bare class stands for
 * the "all widgets" entry.
 */
public class PendingAddWidgetInfo extends PendingItemInfo {

    /** The title shown under the entry, and the widget list's order. */
    public String label;

    /** The key of the entry's preview in the texture atlas. */
    public String componentKey;

    /** The app widget provider; null for entries that are no app widget. */
    public AppWidgetProviderInfo providerInfo;

    public PendingAddWidgetInfo() {
    }

    @Override
    public String toString() {
        return "PendingAddWidgetInfo(label=" + label + " " + super.toString() + ")";
    }
}
