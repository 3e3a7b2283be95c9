package com.android.launcher.sdk10;

/** A drawer entry for one of the launcher's own (LQ) widgets. */
public class PendingAddLiveWidgetInfo extends PendingAddWidgetInfo {
}
