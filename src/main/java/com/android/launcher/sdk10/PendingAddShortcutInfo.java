package com.android.launcher.sdk10;

/** A drawer entry for an activity that creates shortcuts. */
public class PendingAddShortcutInfo extends PendingAddWidgetInfo {
}
