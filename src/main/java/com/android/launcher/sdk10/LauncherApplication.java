/*
 * Sets up process-wide launcher state at startup: a crash handler, the engine helper, the icon
 * cache and the model built on it. The model is registered as a receiver twice, once for package
 * changes and once for external-app and wallpaper broadcasts. The launcher activity attaches
 * through setLauncher. The store registers itself through setLauncherProvider when it is created,
 * and getLauncherProvider falls back to the content resolver when that weak reference is empty.
 */
package com.android.launcher.sdk10;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.IntentFilter;

import com.milarix.launcherframework.utils.CrashHandler;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.lang.ref.WeakReference;

/**
 * The launcher's Application: owns the model and the icon cache for the whole process, and has the
 * model hear the package, external storage and wallpaper broadcasts.
 */
public class LauncherApplication extends Application {

    private LauncherModel model;
    private IconCache iconCache;
    /**
     * Weak, so this object does not keep the store alive; getLauncherProvider refills it when it
     * is empty.
     */
    private WeakReference<LauncherStore> launcherProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        UIAndroidHelper.initWithApplicationContext(this);

        // Must exist before the model, whose constructor takes it.
        iconCache = new IconCache(this);
        model = new LauncherModel(this, iconCache);

        // Register intent receivers
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI; a filter with a data scheme matches only
        // intents whose data has that scheme.
        filter.addDataScheme("package");
        registerReceiver(model, filter);
        // A separate filter with no data scheme, so these actions are not held to the package
        // scheme above.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(model, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A single unregister call removes the model for both of its filters.
        unregisterReceiver(model);
    }

    /** Makes the launcher the model's listener, and hands the model to it. */
    public LauncherModel setLauncher(Launcher launcher) {
        model.setCallbacks(launcher);
        return model;
    }

    public LauncherModel getModel() {
        return model;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    void setLauncherProvider(LauncherStore provider) {
        launcherProvider = new WeakReference<LauncherStore>(provider);
    }

    /** The store; asking the resolver for it makes the system create it if it hasn't yet. */
    public LauncherStore getLauncherProvider() {
        LauncherStore provider = launcherProvider != null ? launcherProvider.get() : null;
        if (provider == null) {
            ContentProviderClient client =
                    getContentResolver().acquireContentProviderClient(LauncherSettings.AUTHORITY);
            if (client != null) {
                // Non-null only when the provider runs in this process; otherwise provider stays
                // null and null is returned.
                ContentProvider local = client.getLocalContentProvider();
                // The client is only needed to reach the local object, so it is closed at once.
                client.close();
                if (local instanceof LauncherStore) {
                    provider = (LauncherStore) local;
                    setLauncherProvider(provider);
                }
            }
        }
        return provider;
    }
}
