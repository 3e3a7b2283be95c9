package com.android.launcher.sdk10;

/** An entry of the drawer's widget list, to be added to the desktop. */
public class PendingAddWidgetInfo extends PendingItemInfo {
    public String label;
}
