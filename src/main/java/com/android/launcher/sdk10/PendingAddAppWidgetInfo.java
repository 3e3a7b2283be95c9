package com.android.launcher.sdk10;

/** A drawer entry for an Android app widget provider. */
public class PendingAddAppWidgetInfo extends PendingAddWidgetInfo {
}
