/*
 * Makes the system's widget host create a LauncherAppWidgetHostView for every widget, so each
 * widget's drawing goes to an engine node instead of a visible view.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The launcher's app widget host: its views are LauncherAppWidgetHostViews, which draw into the
 * engine's widget nodes.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    /** The host id under which the launcher's widgets are kept. */
    public static final int APPWIDGET_HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are not used: every widget gets the same view type.
        return new LauncherAppWidgetHostView(context);
    }
}
