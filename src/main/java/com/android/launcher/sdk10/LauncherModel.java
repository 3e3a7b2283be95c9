/*
 * Loads the launcher's desktop layout from the favorites content provider, rebuilds its shortcuts,
 * folders and widgets, and hands them to a Callbacks object on the main thread, followed by the
 * installed apps and the widget and shortcut pickers. A single background HandlerThread runs both
 * the LoaderTask and every database write queued by the static helpers, so those writes apply in
 * post order and only after a running load has finished. Package broadcasts become
 * PackageUpdateTasks on the same thread; they update the all-apps list and report what was added,
 * updated or removed. Callbacks are held weakly and checked against the current one, on the worker
 * or again on the main thread, before data is handed over. setCallbacks must come before
 * startLoader, because startLoader does nothing without a live Callbacks.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.milarix.launcher.lqwidget.LqWidget;
import com.milarix.launcher.lqwidget.WidgetManager;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.dashbox.DashFolderInfo;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.debugtool.CrashReportWriter;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ReflectionUtil;
import com.milarix.launcherframework.utils.SortKeyHelper;
import com.milarix.launcherframework.utils.StringUtils;
import com.milarix.launcherframework.views.folder.game.GameFolderInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo2;
import com.milarix.launcherframework.views.folder.online.OnlineFolderItemInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderHelper;
import com.milarix.launcherframework.views.folder.online.OnlineFolderParseInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderUpdateInfo;
import com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * When registered as a receiver, it turns package and external-storage broadcasts into
 * PackageUpdateTasks on the worker and only posts work, apart from wallpaper changes, which go
 * straight to the Callbacks. The item lists it keeps are filled by the worker and handed to the
 * main thread by reference. A new load that clears them therefore changes what still-queued binds
 * of an older load would see; resolveCallbacks drops those binds once the older task has been
 * stopped.
 */
public class LauncherModel extends BroadcastReceiver {

    static final String TAG = "Launcher.Model";

    // Number of workspace items bound per callback; 0 means all items in one chunk.
    private static int callbackChunkSize = 0;

    /**
     * One worker thread, started in the static block, serves every LauncherModel instance. Loader
     * tasks, package updates and all database writes queue on its looper and run one at a time in
     * the order they were posted.
     */
    private final static HandlerThread loaderThread = new HandlerThread("launcher-loader");
    private static final Handler workerHandler;
    static final ArrayList<Runnable> pendingTasks;

    /**
     * Mobile country code taken from the resource configuration when the model is built; it is not
     * refreshed afterwards.
     */
    protected int mcc;

    /**
     * Projection for the folders table. loadOnlineFolders reads the columns by position, so index
     * 0 is folderId, 8 the icon blob and 10 isPlus; reordering this array changes what each index
     * means to that reader.
     */
    private static final String[] onlineFolderColumns;

    /**
     * Orders pending widget entries by label using the default-locale Collator. Labels are cached
     * per object in a HashMap, so a label that changes after the first comparison is not seen by
     * this instance, and the instance keeps a reference to every entry it has compared.
     */
    public static class LabelComparator implements Comparator<PendingAddWidgetInfo> {
        private HashMap<Object, String> labelCache;
        private Collator collator;
        public LabelComparator() {
            labelCache = new HashMap<Object, String>();
            collator = Collator.getInstance();
        }
        /**
         * Each side is looked up in the cache first and stored on first sight; objects that are
         * equal by equals/hashCode share one cache slot.
         */
        public final int compare(PendingAddWidgetInfo pendingAddWidgetInfo, PendingAddWidgetInfo pendingAddWidgetInfo2) {
            final String labelA, labelB;
            if (labelCache.containsKey(pendingAddWidgetInfo)) {
                labelA = labelCache.get(pendingAddWidgetInfo);
            } else {
                labelA = pendingAddWidgetInfo.label;
                labelCache.put(pendingAddWidgetInfo, labelA);
            }
            if (labelCache.containsKey(pendingAddWidgetInfo2)) {
                labelB = labelCache.get(pendingAddWidgetInfo2);
            } else {
                labelB = pendingAddWidgetInfo2.label;
                labelCache.put(pendingAddWidgetInfo2, labelB);
            }
            return this.collator.compare(labelA, labelB);
        }
    };

    /**
     * Sorts the mixed list built by loadWidgetsAndShortcuts. A widget provider's label comes from
     * its label field; any other object is cast to ResolveInfo and its label is loaded through the
     * PackageManager, so an object of a third type throws ClassCastException. The cache matters
     * because loadLabel reads the app's resources and a sort compares each element many times.
     */
    public static class AppLabelComparator implements Comparator<Object> {
        private HashMap<Object, String> labelCache;
        private Collator collator;
        private PackageManager packageManager;

        public AppLabelComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
            labelCache = new HashMap<Object, String>();
            collator = Collator.getInstance();
        }
        public final int compare(Object a, Object b) {
            final String labelA, labelB;
            if (labelCache.containsKey(a)) {
                labelA = labelCache.get(a);
            } else {
                // Worked case: sorting 100 entries can take roughly 100·log2(100) ≈ 660
                // comparisons, yet loadLabel runs at most 100 times, once per entry, because later
                // comparisons read the cache.
                labelA = (a instanceof AppWidgetProviderInfo) ?
                        ((AppWidgetProviderInfo) a).label :
                            ((ResolveInfo) a).loadLabel(packageManager).toString();
                labelCache.put(a, labelA);
            }
            if (labelCache.containsKey(b)) {
                labelB = labelCache.get(b);
            } else {
                labelB = (b instanceof AppWidgetProviderInfo) ?
                        ((AppWidgetProviderInfo) b).label :
                            ((ResolveInfo) b).loadLabel(packageManager).toString();
                labelCache.put(b, labelB);
            }
            // The Collator applies the default locale's ordering rules, so labels sort by that
            // locale's accent and case rules rather than by raw char codes.
            return this.collator.compare(labelA, labelB);
        }
    };

    static {
        // The thread must be started before getLooper, which blocks until the looper exists; the
        // Handler is then bound to that looper for the life of the process.
        loaderThread.start();
        workerHandler = new Handler(loaderThread.getLooper());
        pendingTasks = new ArrayList<Runnable>();
        // The column order set here is the order loadOnlineFolders relies on when it calls
        // getInt(0), getString(2), getBlob(8) and the like.
        onlineFolderColumns = new String[] {
            "folderId",
            "shortcutNameResId",
            "shortcutName",
            "shortcutIconPackage",
            "shortcutIconName",
            "fixed",
            "weight",
            "intent",
            "bitmap",
            "favoritesInfoId",
            "isPlus"
        };
    }

    /**
     * Set by the external-apps-available broadcast. startLoader's boot-time poll posts the loader
     * immediately once this is true instead of waiting for the app count to settle.
     */
    private boolean externalAppsAvailable = false;

    private final LauncherApplication app;
    private IconCache iconCache;
    private AllAppsList allAppsList;
    /**
     * Lets loadWorkspace skip the database read and only rebind the lists already in memory;
     * setCallbacks and refresh reset it to force a fresh read.
     */
    private boolean workspaceLoaded;
    /**
     * Gates PackageUpdateTask: until the first full all-apps load sets it, package broadcasts are
     * dropped rather than queued for later.
     */
    private boolean allAppsLoaded;
    /**
     * Held weakly so the model never keeps a destroyed launcher alive; every reader must handle
     * get() returning null.
     */
    private WeakReference<Callbacks> callbacks;
    /**
     * Guards callbacks, loaderTask and the thread-priority changes made in LoaderTask.run.
     */
    private final Object lock = new Object();
    /**
     * Delay in milliseconds between all-apps batches and the number of apps per batch, both read
     * from integer resources; a batch size of 0 loads every app in one batch.
     */
    private int allAppsBatchDelay;
    private int allAppsBatchSize;
    /**
     * The current loader; the task clears this field when it finishes, but only if the field still
     * points at it.
     */
    private LoaderTask loaderTask;
    private MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    /**
     * Filled by loadWorkspaceItems with the items and folders whose container is -100 or -101, and
     * passed by reference to bindItems.
     */
    final ArrayList<PendingItemInfo> workspaceItems = new ArrayList<PendingItemInfo>();
    /**
     * App widgets and LqWidgets accepted during a load; rows of either kind are only kept for
     * container -100.
     */
    final ArrayList<LauncherWidgetInfo> appWidgets = new ArrayList<LauncherWidgetInfo>();
    final ArrayList<LqWidget> lqWidgets = new ArrayList<LqWidget>();
    /**
     * Folders by row id. An entry can be created by one of its item rows before the folder's own
     * row has been read.
     */
    final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
    final ArrayList<Object> reservedItems = new ArrayList<Object>();
    /**
     * Shortcuts for packages that LauncherSdk reports as hotseat packages; each first all-apps
     * load clears and refills this list.
     */
    final ArrayList<PendingItemInfo> hotseatItems = new ArrayList<PendingItemInfo>();

    /**
     * Projection for the shortcuts table read by loadDashItemFromDatabase; that method looks
     * columns up by name, so their order here does not matter.
     */
    private String[] itemColumns = new String[]{
            "intent",
            "appUrl",
            "categoryOne",
            "categoryTwo",
            "className",
            "description",
            "iconUrl",
            "localTime",
            "packageName",
            "rate",
            "size",
            "sourceType",
            "titleName",
            "version",
            "icon",
            "resId",
    };

    /**
     * Online folder entries from the folders table, keyed by folder id; a later row with the same
     * id replaces the earlier one.
     */
    private HashMap<Long, ShortcutInfo> onlineFolderItems = new HashMap<Long,
            ShortcutInfo>();

    /**
     * Interface definition for an object that will listen to all changes in the
     * launcher model.
     */
    public static interface Callbacks {

        /**
         * Indicates that the app widgets have been bound.
         */
        public void bindAppWidgets(ArrayList<LauncherWidgetInfo> appWidgets);

        /**
         * Indicates that some or all of the workspace items have been bound.
         *
         * @param startIndex
         *            the start index of the items that have been bound
         * @param endIndex
         *            the end index (exclusive) of the items that have been
         *            bound
         */
        public void bindItems(ArrayList<PendingItemInfo> items, int startIndex, int endIndex);

        /**
         * Indicates that the widgets and shortcuts associated with a given
         * package(s) have been removed.
         */
        public void bindPackagesRemoved(ArrayList<String> packageName,
                ArrayList<PendingItemInfo> remainApps, boolean permanent);

        /**
         * Binds newly added applications.
         */
        public void bindAppsAdded(ArrayList<PendingItemInfo> apps, boolean b);

        /**
         * Indicates that the folders have been bound.
         */
        public void bindFolders(HashMap<Long, FolderInfo> folders);

        /**
         * Binds all applications, or the first batch of them.
         */
        public void bindAllApps(ArrayList<PendingItemInfo> pendingItemInfo);

        /**
         * Indicates that the all apps have been updated.
         */
        public void bindAppsUpdated(ArrayList<PendingItemInfo> apps);

        /**
         * Receives the label-sorted list from getWidgetsAndShortcuts, which mixes
         * AppWidgetProviderInfo and ResolveInfo objects.
         */
        public void bindWidgetsAndShortcuts(ArrayList<Object> widgetsAndShortcuts);

        /**
         * Indicates that the LQ widgets have been bound.
         */
        public void bindLqWidgets(ArrayList<PendingItemInfo> appWidgets);

        /**
         * Called by PackageUpdateTask right after bindAppsAdded, with the same list.
         */
        public void onAppsAdded(ArrayList<PendingItemInfo> item);

        /**
         * Called by PackageUpdateTask right after bindAppsUpdated, with the same list.
         */
        public void onAppsUpdated(ArrayList<PendingItemInfo> item);

        /**
         * Indicates that the workspace and all apps has started binding
         */
        public void startBinding();

        /**
         * Called with the broadcast's package names for every removal report, including
         * external-storage unavailability, where bindPackagesRemoved is skipped.
         */
        public void onPackagesRemoved(ArrayList<String> item);

        /**
         * Indicates that the workspace items have been bound.
         */
        public void onItemsBound();

        /**
         * Called when the wallpaper has changed.
         */
        public void onBindComplete();

        /**
         * Indicates that the workspace is fully loaded.
         */
        public void onLoaderFinished();

        /**
         * Called on the loader thread during loadWorkspaceItems, not on the main thread, to
         * allocate fresh widget ids for widgets that must be rebound.
         */
        public LauncherAppWidgetHost getAppWidgetHost();
    }

    /**
     * The AllAppsList shares the model's icon cache. The batch settings and the mcc are read once
     * here, so later configuration changes do not reach them.
     */
    LauncherModel(LauncherApplication app, IconCache iconCache) {
        this.app = app;
        allAppsList = new AllAppsList(iconCache);
        this.iconCache = iconCache;

        final Resources res = app.getResources();
        allAppsBatchDelay = res.getInteger(R.integer.config_allAppsBatchLoadDelay);
        allAppsBatchSize = res.getInteger(R.integer.config_allAppsBatchSize);
        Configuration config = res.getConfiguration();
        mcc = config.mcc;
    }

    /**
     * Adds or moves an item in the database, depending on where it comes from and where it goes.
     */
    public static void addOrMoveItemInDatabase(Context context, final PendingItemInfo pendingItemInfo,
            final long container, final int screen, final int cellX, final int cellY) {
        // A target container of -1 means nowhere, so nothing is written.
        if (container == -1L) {
            return;
        }

        // An item in container -1, or with addState 1, has no row yet. It is inserted with a
        // freshly generated id instead of being updated. Shortcuts built by addDefaultShortcut
        // carry addState 1 until addItemToDatabase stores them.
        if (pendingItemInfo.container == -1L || pendingItemInfo.addState == 1) {
            // The item wasn't on the desktop yet
            addItemToDatabase(context, pendingItemInfo, container, screen, cellX, cellY, false);
        } else if (pendingItemInfo.container == -200L) {
            // A folder leaving container -200 for -100 or -101 gets a new row of its own, then
            // each of its ShortcutInfo children that has no row yet is inserted inside it. A move
            // into any other container just updates the folder's row.
            if (pendingItemInfo instanceof FolderInfo) {
                if (container != -100L && container != -101L) {
                    moveItemInDatabase(context, pendingItemInfo, container, screen, cellX, cellY);
                } else {
                    addItemToDatabase(context, pendingItemInfo, container, screen, cellX, cellY, false);
                    ArrayList<PendingItemInfo> items = ((FolderInfo) pendingItemInfo).getContents();
                    for (PendingItemInfo item : items) {
                        if (item instanceof ShortcutInfo && !((ShortcutInfo) item).savedInDatabase) {
                            // addItemToDatabase has already replaced the folder's id with a
                            // freshly generated one, so the children point at the new folder row.
                            // Each child takes the folder's screen and cells as its own.
                            addItemToDatabase(context, item, pendingItemInfo.id, pendingItemInfo.screen,
                                    pendingItemInfo.cellX, pendingItemInfo.cellY, false);
                        }
                    }
                }
            } else if (LauncherScene.getContainerType(container) == -200L) {
                // Both remaining branches insert, so a non-folder item leaving -200 gets a new id
                // whatever the type of its target container.
                addItemToDatabase(context, pendingItemInfo, container, screen, cellX, cellY, false);
            } else {
                addItemToDatabase(context, pendingItemInfo, container, screen, cellX, cellY, false);
            }
        } else if (LauncherScene.getContainerType(pendingItemInfo.container) == -200L) {
            // Between containers of type -200 the row is moved; leaving that type inserts a new
            // row instead.
            if (LauncherScene.getContainerType(container) == -200L) {
                moveItemInDatabase(context, pendingItemInfo, container, screen, cellX, cellY);
            } else {
                addItemToDatabase(context, pendingItemInfo, container, screen, cellX, cellY, false);
            }
        } else {
            // Every other source container is a plain update of the existing row by id.
            moveItemInDatabase(context, pendingItemInfo, container, screen, cellX, cellY);
        }
    }

    /**
     * Updates the in-memory item at once and queues the row update. The ContentValues are built
     * now, so the write uses these coordinates even if the item changes before the worker runs.
     * Spans are not written.
     */
    public static void moveItemInDatabase(Context context, final PendingItemInfo item,
            final long container, final int screen, final int cellX, final int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;

        final Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        values.put("container", item.container);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("screen", item.screen);

        Runnable r = new Runnable() {
            public void run() {
                cr.update(uri, values, null, null);
            }
        };
        // Posting to the shared worker keeps this write ordered after any earlier insert or delete
        // queued for the same row.
        workerHandler.post(r);
    }

    /**
     * Like moveItemInDatabase, but also stores the span. The debug line is built first so that it
     * records the item's old position next to the requested one before the fields are overwritten.
     */
    public static void modifyItemInDatabase(Context context, final PendingItemInfo item,
            final long container, final int screen, final int cellX, final int cellY,
            final int spanX, final int spanY) {
        String transaction = "DbDebug    Modify item in db, id: "
                + item.id + " (" + item.container + ", " + item.screen + ", " + item.cellX
                + ", " + item.cellY + ") --> (" + container + ", " + screen + ", "
                + cellX + ", " + cellY + ")";
        LogcatLogger.debug(TAG, transaction);
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        item.spanY = spanY;
        item.screen = screen;

        final Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        values.put("container", item.container);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);

        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        values.put("screen", item.screen);

        Runnable r = new Runnable() {
            public void run() {
                cr.update(uri, values, null, null);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Writes every column that onAddToDatabase fills, plus the current coordinates.
     * loadWorkspaceItems uses it to persist a widget's newly allocated appWidgetId after a rebind.
     */
    public static void updateItemInDatabase(Context context, final PendingItemInfo item) {
        final Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        item.updateValuesWithCoordinates(values, item.cellX, item.cellY);

        Runnable r = new Runnable() {
            public void run() {
                resolver.update(uri, values, null, null);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Returns true if the shortcuts already exists in the database. we identify
     * a shortcut by its title and intent.
     */
    static boolean hasShortcut(Context context, String title, Intent intent) {
        final ContentResolver cr = context.getContentResolver();
        // Runs synchronously on the caller's thread. The intent is compared by its toUri(0)
        // string, so two intents that differ in extras or flags count as different shortcuts.
        final Cursor c = cr.query(
                LauncherSettings.Favorites.CONTENT_URI,
                new String[] {
                        "title", "intent",
                },
                "title=? and intent=?",
                new String[] {
                        title, intent.toUri(0),
                }, null);

        boolean result = false;
        try {
            // moveToFirst is true exactly when at least one row matched; the cursor is closed even
            // if it throws.
            result = c.moveToFirst();
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Returns true if a shortcut with the given intent already exists in the database.
     */
    static boolean hasShortcutForIntent(Context context, Intent intent) {
        final ContentResolver cr = context.getContentResolver();
        final Cursor c = cr.query(
                LauncherSettings.Favorites.CONTENT_URI,
                new String[] {
                        "intent",
                },
                "intent=?",
                new String[] {
                        intent.toUri(0),
                }, null);

        boolean result = false;
        try {
            result = c.moveToFirst();
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Sets the position, generates the id synchronously through the provider and clears addState
     * before queuing the insert. The caller can use item.id at once, as addOrMoveItemInDatabase
     * does for folder children, even though the insert runs later on the worker.
     */
    public static void addItemToDatabase(Context context, final PendingItemInfo item,
            final long container, final int screen, final int cellX,
            final int cellY, boolean notify) {
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screen = screen;

        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        item.onAddToDatabase(values);
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        if (!LauncherSettings.Favorites.isOnlineFolderId(item.id)
                && !LauncherSettings.Favorites.isGameFolderId(item.id)) {
            // online and game folders keep their fixed ids
            item.id = app.getLauncherProvider().generateNewId();
        }
        // The id is written into the values explicitly, so the stored row keeps the id that is
        // already on the item instead of one chosen by the database.
        values.put("_id", item.id);
        item.addState = 0;
        item.updateValuesWithCoordinates(values, item.cellX, item.cellY);

        Runnable r = new Runnable() {
            public void run() {
                // notify picks between the URI whose insert notifies observers and the one whose
                // insert does not.
                cr.insert(notify ? LauncherSettings.Favorites.CONTENT_URI
                        : LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Stores a dash node's metadata as one new row in the shortcuts table;
     * loadDashItemFromDatabase reads it back by package name. Each call inserts a row, so calling
     * twice for a package leaves two rows, and the reader uses the first one returned that has an
     * intent.
     */
    public static void addDashItemToDatabase(Context context, final DashboxNode itemInfo) {
        final ContentValues values = new ContentValues();
        values.put("intent", itemInfo.getIntent().toUri(0));
        values.put("appUrl", itemInfo.getAppUrl());
        values.put("categoryOne", itemInfo.getCategoryOne());
        values.put("categoryTwo", itemInfo.getCategoryTwo());
        values.put("className", itemInfo.getClassName());
        values.put("description", itemInfo.getDescription());
        values.put("iconUrl", itemInfo.getIconUrl());
        values.put("localTime", itemInfo.getLocalTime());
        values.put("packageName", itemInfo.getPackageName());
        values.put("rate", itemInfo.getRate());
        values.put("size", itemInfo.getSize());
        values.put("sourceType", itemInfo.getSourceType());
        values.put("titleName", itemInfo.title.toString());
        values.put("version", itemInfo.getVersion());
        values.put("resId", itemInfo.getResId());

        // No icon cache is passed. A missing or recycled bitmap just leaves the icon column out of
        // the row.
        Bitmap bitmap = itemInfo.getIcon((IconCache) null);
        if (bitmap != null && !bitmap.isRecycled()) {
            byte[] iconByte = PendingItemInfo.flattenBitmap(bitmap);
            values.put("icon", iconByte);
        }
        final ContentResolver cr = context.getContentResolver();

        Runnable r = new Runnable() {
            public void run() {
                cr.insert(LauncherSettings.Shortcuts.CONTENT_URI, values);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Packs the low 8 bits of container, screen, x and y into one int, with the container in the
     * top byte. Example: container -100 is 0xFFFFFF9C as an int, so its low byte is 0x9C; with
     * screen 2, x 3 and y 4 the result is 0x9C020304, a negative int because bit 31 is set. Any
     * value above 255 loses its high bits.
     */
    public static int packCoordinates(long container, int screen, int localCellX, int localCellY, int spanX,
            int spanY) {
        int containerValue = (int) container & 0xFF;
        return (containerValue << 24) | ((screen & 0xFF) << 16)
                | ((localCellX & 0xFF) << 8) | (localCellY & 0xFF);
    }

    /**
     * Deletes only the item's own row, by id. A folder's contents need deleteFolderFromDatabase or
     * deleteFolderContentsFromDatabase.
     */
    public static void deleteItemFromDatabase(Context context, final PendingItemInfo item) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = LauncherSettings.Favorites.getContentUri(item.id, false);

        Runnable r = new Runnable() {
            public void run() {
                cr.delete(uriToDelete, null, null);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Removes every shortcuts-table row of the package, i.e. the dash entries written by
     * addDashItemToDatabase; favorites rows are untouched.
     */
    public static void deletePackageFromDatabase(Context context, String packageName) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = LauncherSettings.Shortcuts.CONTENT_URI;
        final String[] selectionArgs = new String[] { packageName };
        Runnable r = new Runnable() {
            public void run() {
                cr.delete(uriToDelete, "packageName=?", selectionArgs);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Both deletes run in one worker task: first the folder's own row, then every row whose
     * container is the folder id, built by concatenating the long id into the selection.
     */
    public static void deleteFolderFromDatabase(Context context, final FolderInfo info) {
        final ContentResolver cr = context.getContentResolver();

        final Uri uriToDeleteFolder = LauncherSettings.Favorites.getContentUri(info.id, false);

        Runnable r = new Runnable() {
            public void run() {
                cr.delete(uriToDeleteFolder, null, null);
                cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                    "container="
                    + info.id, null);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Removes the rows of the folder's items (container equal to the folder id), not the folder's
     * own row.
     */
    public static void deleteFolderContentsFromDatabase(Context context, final FolderInfo info) {
        final ContentResolver cr = context.getContentResolver();
        final String[] selectionArgs = new String[] { String.valueOf(info.id) };
        Runnable r = new Runnable() {
            public void run() {
                cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, "container=?",
                        selectionArgs);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Clears the folders-table rows of one folder id, the table loadOnlineFolders reads; favorites
     * rows are untouched.
     */
    public static void deleteFolderItemsFromDatabase(Context context, final long folderId) {
        final ContentResolver cr = context.getContentResolver();
        Runnable r = new Runnable() {
            public void run() {
                cr.delete(LauncherSettings.Folders.CONTENT_URI_NO_NOTIFICATION,
                        "folderId=" + folderId, null);
            }
        };
        workerHandler.post(r);
    }

    /**
     * Stopping the old task first makes its still-queued binds fail resolveCallbacks, so none of
     * them reach the new callbacks.
     */
    public void setCallbacks(Callbacks cb) {
        synchronized (lock) {
            LoaderTask oldTask = this.loaderTask;
            if (oldTask != null){
                oldTask.stop();
            }
            callbacks = new WeakReference<Callbacks>(cb);
            // The lists in memory don't follow the store's writes (a folder made, an item
            // deleted): a new launcher loads the workspace from the store.
            workspaceLoaded = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package actions map to an operation. A change is an update. A removal that is part of a
        // replace is ignored, because the add that follows carries EXTRA_REPLACING and becomes an
        // update. A fresh add is an add.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The package name is the scheme-specific part of the package: URI, e.g.
            // package:com.example.app gives com.example.app.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            int op = PackageUpdateTask.OP_NONE;
            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = PackageUpdateTask.OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = PackageUpdateTask.OP_REMOVE;
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (!replacing) {
                    op = PackageUpdateTask.OP_ADD;
                } else {
                    op = PackageUpdateTask.OP_UPDATE;
                }
            }
            // OP_NONE, for an empty package name or a replacing removal, queues nothing.
            if (op != PackageUpdateTask.OP_NONE) {
                postTask(new PackageUpdateTask(op, new String[] { packageName }));
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // First, schedule to add these apps back in.
            externalAppsAvailable = true;
            // External-storage broadcasts carry a list of packages; PackageUpdateTask handles the
            // returning ones with updatePackage, not addPackage.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            postTask(new PackageUpdateTask(PackageUpdateTask.OP_ADD_EXTERNAL, packages));
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            // First, schedule to remove these apps.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // The unavailable packages are removed from allAppsList like uninstalled ones.
            postTask(new PackageUpdateTask(PackageUpdateTask.OP_UNAVAILABLE_EXTERNAL, packages));

        } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
            // A wallpaper change calls onBindComplete directly on the receiving thread, without
            // going through the worker.
            Callbacks cb = callbacks != null ? callbacks.get() : null;
            if (cb !=  null) {
                cb.onBindComplete();
            }
        }
    }

    /**
     * Does nothing without a live Callbacks, so setCallbacks must come first. The new task is
     * stored in loaderTask under the lock before anything is posted, so stopLoader and
     * resolveCallbacks act on it from then on.
     */
    public void startLoader(Context context, boolean isLaunching) {
        synchronized (lock) {
            if (callbacks != null && callbacks.get() != null) {
                // If there is already one running, tell it to stop.
                // also, don't downgrade isLaunching if we're already running
                LoaderTask oldTask = loaderTask;
                if (oldTask != null) {
                    if (oldTask.isLaunching()) {
                        isLaunching = true;
                    }
                    oldTask.stop();
                }
                loaderTask = new LoaderTask(context, isLaunching);
                final LoaderTask task = loaderTask;
                // Resets the worker's Java thread priority; LoaderTask.run then sets the
                // process-level priority it needs.
                loaderThread.setPriority(Thread.NORM_PRIORITY);
                final PackageManager pm = context.getPackageManager();
                // With more than five minutes (300000 ms) since boot, the loader is posted at
                // once.
                if (SystemClock.elapsedRealtime() > 5 * 60 * 1000) {
                    workerHandler.post(loaderTask);
                } else {
                    // Shortly after boot, wait until the installed app count settles
                    // (or external apps are available) before loading, for at most 30 seconds.
                    workerHandler.post(new Runnable() {
                        private long startTime =
                            System.currentTimeMillis();

                        private long lastChangeTime =
                            System.currentTimeMillis();

                        private int lastAppCount = 0;

                        public void run() {
                            // A task that was stopped while this poll was waiting is dropped
                            // without running.
                            if (task.stopped) {
                                return;
                            }
                            long cur_time =
                                System.currentTimeMillis();
                            List<ApplicationInfo> appsInfo
                                = pm.getInstalledApplications(0);

                            // The first run always records a change, because lastAppCount starts
                            // at 0, so with any app installed the loader waits at least five
                            // seconds unless external apps become available.
                            if (
                                lastAppCount != appsInfo.size()) {
                                lastAppCount = appsInfo.size();
                                lastChangeTime =
                                    cur_time;
                            }

                            // Example: if the count stays the same from t = 0, the poll at about
                            // 5.2 s sees more than 5000 ms without a change and posts the task. If
                            // the count keeps changing, the 30 s cap posts it at about t = 30 s.
                            if (externalAppsAvailable) {
                              workerHandler.post(task);
                            } else if (
                                cur_time - lastChangeTime > 5 * 1000) {
                                workerHandler.post(task);
                            } else if (
                                cur_time - startTime < 30 * 1000) {
                                workerHandler.postDelayed(this, 200);
                            } else {
                                workerHandler.post(task);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Only flags the task. A running load checks the flag between rows and batches and leaves at
     * its next check.
     */
    public void stopLoader() {
        synchronized (lock) {
            if (loaderTask != null) {
                loaderTask.stop();
            }
        }
    }

    /**
     * Package updates share the loader's queue, so an update posted during a load runs after that
     * load finishes.
     */
    void postTask(PackageUpdateTask task) {
        workerHandler.post(task);
    }

  /**
   * Widget providers come first, then activities answering ACTION_CREATE_SHORTCUT; without sorting
   * that order is kept. Runs synchronously on the caller's thread.
   */
  public static ArrayList<Object> loadWidgetsAndShortcuts(Context context, boolean needsort) {
        PackageManager packageManager = context.getPackageManager();
        final ArrayList<Object> widgetsAndShortcuts = new ArrayList<Object>();
        widgetsAndShortcuts.addAll(AppWidgetManager.getInstance(context).getInstalledProviders());
        Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        widgetsAndShortcuts.addAll(packageManager.queryIntentActivities(shortcutsIntent, 0));
        if (needsort) {
            Collections.sort(widgetsAndShortcuts, new AppLabelComparator(packageManager));
        }
        return widgetsAndShortcuts;
    }

    public ArrayList<Object> getWidgetsAndShortcuts(Context context) {
        return loadWidgetsAndShortcuts(context, true);
    }

    /**
     * Matches by package name only. For each AppInfo in models it adds every provider and shortcut
     * activity from the same package, so two models from one package add the same entries twice.
     * Models that aren't AppInfo are skipped, and the result follows the order of models.
     */
    public ArrayList<Object> getWidgetsForApps(Context context, ArrayList<PendingItemInfo> models) {
        final ArrayList<Object> widgetsAndShortcuts = loadWidgetsAndShortcuts(context, false);
        final ArrayList<Object> data = new ArrayList<Object>();
        for (PendingItemInfo model : models) {
            if (model instanceof AppInfo) {
                AppInfo app = (AppInfo) model;
                for (Object info : widgetsAndShortcuts) {
                    if (info instanceof AppWidgetProviderInfo) {
                        AppWidgetProviderInfo widgetInfo = (AppWidgetProviderInfo) info;
                        if (app.getComponentName().getPackageName().equals(widgetInfo.provider.getPackageName())) {
                            data.add(info);
                        }
                    } else if (info instanceof ResolveInfo) {
                        ResolveInfo shortcutInfo = (ResolveInfo) info;
                        if (app.getComponentName().getPackageName()
                            .equals(shortcutInfo.activityInfo.packageName)) {
                            data.add(info);
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Runs on the worker. It applies the operation to allAppsList, takes the added, modified and
     * removed entries that list recorded, clears them there, and posts the results to the main
     * thread. Because the recorded entries are cleared here, each change is reported once.
     */
    private class PackageUpdateTask implements Runnable {
        static final int OP_NONE = 0;

        static final int OP_ADD = 1;

        static final int OP_UPDATE = 2;

        static final int OP_REMOVE = 3;

        static final int OP_UNAVAILABLE_EXTERNAL = 4;

        static final int OP_ADD_EXTERNAL = 5;

        int op;

        String[] packages;

        public PackageUpdateTask(int op, String[] packages) {
            this.op = op;
            this.packages = packages;
        }

        public void run() {
            // Before the first all-apps load has finished, the broadcast is dropped; it is not
            // kept for later.
            if (!allAppsLoaded) {
                LogcatLogger.warn(TAG, "All apps haven't been loaded. Ignore package update.");
                return;
            }

            Context context = app;
            final String[] packages = this.packages;
            final int N = packages.length;

            // Each case only changes allAppsList; the differences it records are read just below.
            switch (op) {
                case OP_ADD:
                    for (int i = 0; i < N; i++) {
                        allAppsList.addPackage(context, packages[i]);
                    }
                    break;
                case OP_UPDATE:
                case OP_ADD_EXTERNAL:
                    for (int i = 0; i < N; i++) {
                        allAppsList.updatePackage(context, packages[i]);
                    }
                    break;
                case OP_REMOVE:
                case OP_UNAVAILABLE_EXTERNAL:
                    for (int i = 0; i < N; i++) {
                        allAppsList.removePackage(packages[i]);
                    }
                    break;
            }

            // The intent will always contain the app package name, so we will
            // find out what has happened and forward the message to the UI.
           ArrayList<PendingItemInfo> added = new ArrayList<PendingItemInfo>();
           ArrayList<PendingItemInfo> modified = new ArrayList<PendingItemInfo>();
           ArrayList<PendingItemInfo> removedApps = new ArrayList<PendingItemInfo>();

            if (allAppsList.added.size() > 0) {
                added.addAll(allAppsList.added);
                allAppsList.added.clear();
            }
            if (allAppsList.modified.size() > 0) {
                modified.addAll(allAppsList.modified);
                allAppsList.modified.clear();
            }

            if (allAppsList.removed.size() > 0) {
                removedApps.addAll(allAppsList.removed);
                allAppsList.removed.clear();
            }

            final Callbacks cb = callbacks != null ? callbacks
                    .get() : null;

            if (cb != null) {
                if (!added.isEmpty()) {
                    // installed is false only for apps returning from external storage
                    // (OP_ADD_EXTERNAL).
                    final boolean installed =
                        op != PackageUpdateTask.OP_ADD_EXTERNAL;

                    final ArrayList<PendingItemInfo> addedFinal = added;
                        final Callbacks boundCallbacks = cb;
                        mainThreadExecutor.post(new Runnable() {
                          public void run() {
                            // Checked again on the main thread: a Callbacks that was replaced
                            // after this was posted gets nothing.
                            if (boundCallbacks == callbacks.get()){
                              boundCallbacks.bindAppsAdded(addedFinal, installed);
                                        boundCallbacks.onAppsAdded(addedFinal);
                            }
                          }
                        });
                }

                if (!modified.isEmpty()) {
                    final ArrayList<PendingItemInfo> modifiedFinal = modified;
                        final Callbacks boundCallbacks = cb;
                        mainThreadExecutor.post(new Runnable() {
                          public void run() {
                            if (boundCallbacks == callbacks.get()) {
                              boundCallbacks.bindAppsUpdated(modifiedFinal);
                               boundCallbacks.onAppsUpdated(modifiedFinal);
                            }
                          }
                        });
                }

                // A removal is reported for an explicit OP_REMOVE even when allAppsList removed
                // nothing, and for any op that did remove apps. permanent is true only for
                // OP_REMOVE.
                if ((op == PackageUpdateTask.OP_REMOVE || !removedApps.isEmpty())) {
                    final boolean permanent = op == PackageUpdateTask.OP_REMOVE;
                    final ArrayList<String> removedPackageNames =
                        new ArrayList<String>(Arrays.asList(packages));
                        final Callbacks boundCallbacks = cb;
                        mainThreadExecutor.post(new Runnable() {
                      public void run() {
                        Callbacks finalCallbacks =
                            callbacks != null ? callbacks.get() : null;
                        if (boundCallbacks == finalCallbacks && finalCallbacks != null) {
                            // For apps on unavailable external storage, bindPackagesRemoved is
                            // skipped and only onPackagesRemoved runs.
                            if (op != PackageUpdateTask.OP_UNAVAILABLE_EXTERNAL) {
                                boundCallbacks.bindPackagesRemoved(removedPackageNames, removedApps, permanent);
                            }
                            boundCallbacks.onPackagesRemoved(removedPackageNames);
                          }
                        }
                      });
                }
            } else {
                LogcatLogger.warn(TAG, "Nobody to tell about the new app.  Launcher is probably loading.");
            }
        }
    }

    /**
     * One full load: online folders, the workspace read and bind, then all apps, then widgets and
     * shortcuts, then onLoaderFinished. stopped is checked between the stages and inside the long
     * loops. A stopped task skips the remaining stages but still clears its context and its
     * loaderTask reference.
     */
    private class LoaderTask implements Runnable {
        private boolean stopped; // true if loop should be terminated.

        private Context context;

        private boolean isLaunching;

        /**
         * Set by the main thread in waitForMainThread's runnable and read by the worker, both
         * under the task's monitor.
         */
        private boolean callbackDone;

        LoaderTask(Context context, boolean isLaunching) {
            this.context = context;
            this.isLaunching = isLaunching;
        }

        boolean isLaunching() {
            return isLaunching;
        }

        /**
         * Reads the database only when workspaceLoaded is false; otherwise it rebinds the lists
         * kept from the last read. A stop during the read leaves the flag false and skips binding,
         * so the next load reads again.
         */
        private void loadWorkspace() {
            if (!workspaceLoaded) {
                loadWorkspaceItems();
                if (this.stopped) {
                    return;
                }
                workspaceLoaded = true;
            }
            // Bind the workspace
            bindWorkspace();
        }

        /**
         * Blocks the worker until the main thread runs a runnable posted at the front of its
         * queue, or until the task is stopped. wait releases the task monitor, so that runnable
         * and stop can take it. wait(1000) rechecks both flags every second, so a missed notify
         * delays the worker by at most a second.
         */
        private void waitForMainThread() {
            // Wait until the either we're stopped or the callback has been
            // called.
            synchronized (LoaderTask.this) {
              mainThreadExecutor.postAtFrontOfQueue(new Runnable() {
                public void run() {
                  synchronized (LoaderTask.this) {
                    callbackDone = true;
                    LoaderTask.this.notify();
                }
              }});

                while (!stopped && !callbackDone) {
                    try {
                        wait(1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        /**
         * onLoaderFinished is posted after every bind this task posted, and it is only delivered
         * if resolveCallbacks still accepts the callbacks when it runs.
         */
        private void notifyFinished() {
          final Callbacks oldCallbacks = callbacks.get();
          if (oldCallbacks == null) {
              LogcatLogger.warn(TAG, "LoaderTask running with no launcher");
          } else {
            mainThreadExecutor
            .post(new Runnable() {
              public void run() {
                  final Callbacks finalCallbacks =
                          resolveCallbacks(oldCallbacks);
                  if (finalCallbacks != null) {
                  finalCallbacks.onLoaderFinished();
                }
             }});
          }
        }

        /**
         * When launching, the load starts at priority 0 (the default); otherwise it runs at
         * background priority. A launching load drops to background after the workspace stage and
         * returns to default at the end.
         */
        public void run() {
            int priority = 0;
            synchronized (lock) {
                android.os.Process.setThreadPriority(isLaunching ?
                    priority :
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }

            // Online folder entries are read on every run, whether or not the workspace needs to
            // be read.
            loadOnlineFolders(context);
            loadWorkspace();

            if (!this.stopped) {
                synchronized (lock) {
                    if (isLaunching) {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    }
                }
                // The all-apps stage starts only after the main thread has run the front-of-queue
                // runnable, or after the task has been stopped.
                waitForMainThread();

                // get the all apps list
                loadAllApps();
                loadWidgetsAndShortcuts();

                // tell the main thread that we are done
                notifyFinished();

                synchronized (lock) {
                    if (isLaunching) {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                    }
                }
            }

            // Let the loader be garbage collected
            context = null;

            // this is the loader task that just finished, set it to null so
            // in case the launcher gets destroyed, this loader
            // won't hold a reference to the launcher anymore
            synchronized (lock) {
                // startLoader may already have stored a newer task; the field is cleared only if
                // it still points at this one.
                if (loaderTask == this) {
                    loaderTask = null;
                }
            }

            // System.gc is requested on the main thread: at the front of its queue after a full
            // load, and at the back after a stopped one.
            if (this.stopped) {
                mainThreadExecutor.post(new Runnable() {
                    public void run() {
                        System.gc();
                    }
                });
            } else {
                mainThreadExecutor.postAtFrontOfQueue(new Runnable() {
                    public void run() {
                      System.gc();
                    }
                });
            }
        }

        /**
         * notify wakes waitForMainThread at once instead of after its one-second timeout.
         */
        public void stop() {
            synchronized (this) {
                this.stopped = true;
                this.notify();
            }
        }

        /**
         * Gets the callbacks object. If we've been stopped, or if the launcher
         * object has somehow been garbage collected, return null instead. Pass
         * in the Callbacks object that was around when the deferred message was
         * scheduled, and if there's a new Callbacks object around then also
         * return null. This will save us from calling onto it with data that
         * will be ignored.
         */
        Callbacks resolveCallbacks(Callbacks oldCallbacks) {
            synchronized (lock) {
                if (this.stopped) {
                    return null;
                }
                if (callbacks == null) {
                    return null;
                }
                final Callbacks origCallbacks = callbacks.get();
                if (origCallbacks != oldCallbacks) {
                    return null;
                }
                if (origCallbacks == null) {
                    LogcatLogger.warn(TAG, "no mCallbacks");
                    return null;
                }
                return origCallbacks;
            }
        }

        /**
         * Reads every favorites row on the loader thread and rebuilds workspaceItems, appWidgets,
         * lqWidgets and folders. Along the way it collects the ids of rows to delete: bad
         * containers, duplicate game entries, apps that can't be loaded, widgets that can't be
         * bound, and items whose cells are already taken. Each row has its own try block, so an
         * exception loses only that row. Afterwards the default widgets and shortcuts go into the
         * cells left free, and the collected rows are deleted in one statement.
         */
        private void loadWorkspaceItems() {
            final Context context = this.context;
            final ContentResolver contentResolver = context.getContentResolver();
            final PackageManager manager = context.getPackageManager();
            final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
            final boolean isSafeMode = manager.isSafeMode();
            // When set, every app widget below is rebound to a fresh id if a launcher is attached,
            // and app shortcuts that can't be resolved and aren't in the hotseat are dropped.
            boolean loadDefault = app.getLauncherProvider().shouldLoadDefault(0);

            workspaceItems.clear();
            appWidgets.clear();
            lqWidgets.clear();
            folders.clear();
            // Collects ids as "_id in (1,2," and is closed into one delete selection after the
            // loop.
            com.badlogic.gdx.utils.StringBuilder itemsToRemove = new com.badlogic.gdx.utils.StringBuilder("_id in (");

            // Indexed as [screen][x][y], with one spare slot in each dimension. Example: 5 screens
            // and a 4×4 grid give a 6×5×5 array, so screen index 5 and cell index 4 still fit.
            final PendingItemInfo[][][] occupied = new PendingItemInfo[LauncherConfigPrefs.getDefaultScreenCount(context) + 1][GridUtils.getCellCountX() + 1][GridUtils.getCellCountY() + 1];

            Cursor c = contentResolver.query(
                    LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);

            if (c != null) {
                try {
                    final int idIndex = c.getColumnIndexOrThrow("_id");
                    final int intentIndex = c.getColumnIndexOrThrow("intent");
                    final int titleIndex = c.getColumnIndexOrThrow("title");
                    final int iconTypeIndex = c
                            .getColumnIndexOrThrow("iconType");
                    final int iconIndex = c.getColumnIndexOrThrow("icon");
                    final int iconPackageIndex = c
                            .getColumnIndexOrThrow("iconPackage");
                    final int iconResourceIndex = c
                            .getColumnIndexOrThrow("iconResource");
                    final int containerIndex = c.getColumnIndexOrThrow("container");
                    final int itemTypeIndex = c
                            .getColumnIndexOrThrow("itemType");
                    final int appWidgetIdIndex = c
                            .getColumnIndexOrThrow("appWidgetId");
                    final int screenIndex = c.getColumnIndexOrThrow("screen");
                    final int cellXIndex = c.getColumnIndexOrThrow("cellX");
                    final int cellYIndex = c.getColumnIndexOrThrow("cellY");
                    final int spanXIndex = c.getColumnIndexOrThrow("spanX");
                    final int spanYIndex = c.getColumnIndexOrThrow("spanY");

                    ShortcutInfo info = null;

                    HashSet<String> gamesInGameFolder = new HashSet<String>();

                    // stopped is checked before each row. A stop ends the loop early, but the work
                    // after the cursor still runs, including the delete of the rows collected so
                    // far.
                    while (!this.stopped && c.moveToNext()) {
                        try {
                            int itemType = c.getInt(itemTypeIndex);
                            switch (itemType) {
                                // Types -999, 0 and 1 need a parseable intent; rows whose intent
                                // is empty or unparseable are skipped but not deleted.
                                case -999:
                                case 0:
                                case 1: {
                                    final String intentDescription = c.getString(intentIndex);
                                    if (TextUtils.isEmpty(intentDescription)) {
                                        continue;
                                    }

                                    Intent intent;
                                    try {
                                        intent = Intent.parseUri(intentDescription, 0);
                                    } catch (URISyntaxException e) {
                                        continue;
                                    }

                                    final int container = c.getInt(containerIndex);

                                    // Rows in container -1000 are always deleted.
                                    if (container == -1000) {
                                        long id = c.getLong(idIndex);
                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }

                                    ComponentName componentName = intent.getComponent();
                                    String componentPkg = null;
                                    if (componentName != null) {
                                        componentPkg = componentName.getPackageName();
                                    }
                                    // In container -5999 only the first row of each package
                                    // survives; later rows with the same package are deleted.
                                    // gamesInGameFolder covers the whole cursor, not just one
                                    // folder.
                                    if (container == -5999
                                            && !TextUtils.isEmpty(componentPkg)) {
                                        // if game in game folder has already exist, remove it.
                                        if (gamesInGameFolder.contains(componentPkg)) {
                                            long id = c.getLong(idIndex);
                                            itemsToRemove.append(id).append(",");
                                            continue;
                                        } else {
                                            gamesInGameFolder.add(componentPkg);
                                        }
                                    }

                                    // The loader is picked by type: 0 is an app resolved through
                                    // the package manager, -999 a dash entry from the shortcuts
                                    // table, a component package starting with com.dash.folder a
                                    // package folder, and anything else a stored shortcut. When
                                    // hotseat entries are not plain shortcuts, an intent string
                                    // equal to one of the R.array.hotseats entries goes through
                                    // loadShortcutInfo instead.
                                    if (itemType == 0) {
                                        info = loadAppInfoFromCursorWithDefault(
                                                manager,
                                                intent,
                                                context,
                                                c,
                                                iconIndex,
                                                titleIndex,
                                                loadDefault);
                                        if (info != null) {
                                            info.intent = intent;
                                        }
                                    } else if (itemType == -999) {
                                        info = loadDashItemFromCursor(c, context, iconTypeIndex,
                                                iconPackageIndex, iconResourceIndex, iconIndex,
                                                titleIndex,
                                                intent);
                                    } else if (componentPkg != null && componentPkg.startsWith("com.dash.folder")) {
                                        info = loadPackageFolder(c, componentPkg, iconIndex);
                                    } else if (!context.getResources().getBoolean(
                                            R.bool.lf_hotseat_is_shortcut)) {
                                        boolean isHostseatItem = false;
                                        for (String str : context.getResources()
                                            .getStringArray(R.array.hotseats)) {
                                            if (intentDescription.equals(str)) {
                                                isHostseatItem = true;
                                                info = loadShortcutInfo(manager, intent, context,
                                                        c,
                                                        iconTypeIndex, iconPackageIndex,
                                                        iconResourceIndex, iconIndex,
                                                        titleIndex);
                                                break;
                                            }
                                        }
                                        if (!isHostseatItem) {
                                            info = loadItemInfoFromCursor(c,
                                                    context,
                                                    iconTypeIndex,
                                                    iconPackageIndex,
                                                    iconResourceIndex,
                                                    iconIndex,
                                                    titleIndex,
                                                    intent);
                                        }
                                    } else {
                                      info = loadItemInfoFromCursor(c,
                                              context,
                                              iconTypeIndex,
                                              iconPackageIndex,
                                              iconResourceIndex,
                                              iconIndex,
                                              titleIndex,
                                              intent);
                                    }

                                    // A null from any loader deletes the row, e.g. for a disabled
                                    // app, or, with loadDefault set, for an app that can't be
                                    // resolved and isn't in the hotseat.
                                    if (info == null) {
                                        long id = c.getLong(idIndex);
                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }

                                    // Intents with action MAIN and category LAUNCHER get
                                    // FLAG_ACTIVITY_NEW_TASK and
                                    // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, so the app starts in its
                                    // own task, which is reset if needed.
                                    if(null != info.intent.getAction() && (null != info.intent.getCategories())){
                                      boolean actionFlag = info.intent.getAction().equals(
                                          "android.intent.action.MAIN");

                                      boolean categoryFlag = info.intent.getCategories()
                                      .contains("android.intent.category.LAUNCHER");
                                       if(actionFlag && categoryFlag)
                                         info.intent.addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    }

                                    onShortcutLoaded(context, info, c, iconIndex);

                                    // The position comes from the row and is set after the loader
                                    // has built the item, so reserveCells checks the stored cell.
                                    info.id = c.getLong(idIndex);
                                    info.container = container;
                                    info.screen = c.getInt(screenIndex);
                                    info.cellX = c.getInt(cellXIndex);
                                    info.cellY = c.getInt(cellYIndex);

                                    // Only items in container -100 occupy grid cells; a clash
                                    // there deletes the row read later.
                                    if (!reserveCells(occupied, info)) {
                                        itemsToRemove.append(info.id).append(",");
                                        continue;
                                    }
                                    // An item with the local-theme action gets its title from
                                    // ResourceManager and, when it has no icon, one from the theme
                                    // overlay or the ic_launcher_localtheme drawable, rendered
                                    // through IconRenderer; a drawable id of 0 passes a null
                                    // drawable to the renderer.
                                    if (info.intent != null
                                            && StringUtils.isEqual(info.intent.getAction(), "com.lqlauncher.LocalTheme")) {
                                        info.title = ResourceManager.getInstance(context).getStringByName("nq_label_store");
                                        if (info.iconBitmap == null && info.intent != null
                                                && StringUtils.isEqual(info.intent.getAction(), "com.lqlauncher.LocalTheme")) {
                                            ResourceManager res = ResourceManager.getInstance();
                                            info.iconBitmap = res
                                                    .getOverlayBitmap("ic_launcher_localtheme");
                                            if (info.iconBitmap == null) {
                                                int localThemeIconId = res.getDrawableId("ic_launcher_localtheme");
                                                Drawable localThemeIcon = localThemeIconId == 0 ? null
                                                        : context.getResources().getDrawable(localThemeIconId, null);
                                                info.iconBitmap = IconRenderer.createAppIcon(
                                                        true, localThemeIcon, context);

                                            } else {
                                                info.iconBitmap = IconRenderer
                                                        .createAppIcon(true,
                                                                new BitmapDrawable(
                                                                        context.getResources(),
                                                                        info.iconBitmap), context);
                                            }
                                        }
                                    }

                                    // Items in container -200 are built but kept in no list; -100
                                    // and -101 go to workspaceItems; any other value is taken as
                                    // the id of the folder holding the item.
                                    switch (container) {
                                        case -200:
                                            break;
                                        case -101:
                                        case -100:
                                            Log.d(TAG, "info:" + info);
                                            workspaceItems.add(info);
                                            break;
                                        default: {
                                            // Item is in a user folder
                                            FolderInfo folderInfo =
                                                getOrCreateFolder(folders, container);

                                            // skip items already present in a drawer folder
                                            boolean findInfo = false;
                                            // In a folder whose own container is -200, an item
                                            // whose component the folder already holds is not
                                            // added again; its row stays in the database.
                                            if (folderInfo.container == -200L) {
                                                Iterator<PendingItemInfo> data = folderInfo.getContents().iterator();
                                                while (data.hasNext()) {
                                                    PendingItemInfo item = data.next();
                                                    if((item instanceof ShortcutInfo) && (((ShortcutInfo)item).getComponentName() != null) && (((ShortcutInfo)item).getComponentName()).flattenToString().equals(info.getComponentName().flattenToString()))
                                                        findInfo = true;
                                                }
                                            }

                                            if(!findInfo)
                                                 folderInfo.add(info);
                                            break;
                                        }
                                    }
                                }
                                break;

                                // A folder row. Its FolderInfo may already exist and hold items
                                // from rows read earlier; this row fills in the title, sort key
                                // and position. The stored title goes through
                                // getLocalizedFolderName, so a key becomes a translated name.
                                case 2: {
                                    long id = c.getLong(idIndex);
                                    FolderInfo folderInfo =
                                        getOrCreateFolder(folders, id);
                                    folderInfo.title = getLocalizedFolderName(context, c.getString(titleIndex), true);
                                    folderInfo.sortKey =
                                        SortKeyHelper.getInstance().getSortKey(folderInfo.title.toString());
                                    folderInfo.id = id;
                                    final int container = c.getInt(containerIndex);
                                    folderInfo.container = container;
                                    folderInfo.screen = c.getInt(screenIndex);
                                    folderInfo.cellX = c.getInt(cellXIndex);
                                    folderInfo.cellY = c.getInt(cellYIndex);

                                    if (!reserveCells(occupied, folderInfo)) {
                                        // the folder can't reserve it's space, delete it
                                        itemsToRemove.append(id).append(",");
                                        break;
                                    }
                                    switch (container) {
                                        case -101:
                                        case -100:
                                            workspaceItems.add(folderInfo);
                                            break;
                                    }

                                    // The folder is registered whatever its container, so
                                    // bindFolders receives it even when it is not in
                                    // workspaceItems.
                                    folders.put(folderInfo.id, folderInfo);
                                }
                                break;

                                case 4: {
                                    // Read all Launcher-specific widget details
                                    int appWidgetId = c.getInt(appWidgetIdIndex);
                                    long i = c.getLong(idIndex);
                                    boolean resetAppWidget = false;
                                    // getAppWidgetInfo returns null when the stored id is no
                                    // longer bound to a provider.
                                    AppWidgetProviderInfo provider = widgets.getAppWidgetInfo(appWidgetId);

                                    // An unbound id or loadDefault leads to a new id from the
                                    // host, bound to the component stored in the intent column as
                                    // a flattened ComponentName.
                                    if (provider == null || loadDefault) {
                                        Callbacks cb = callbacks.get();
                                        if (cb != null) {
                                            appWidgetId = cb.getAppWidgetHost().allocateAppWidgetId();
                                            resetAppWidget = true;

                                            String intentDescription =
                                                c.getString(intentIndex);
                                            if (!TextUtils.isEmpty(intentDescription)) {
                                                AppWidgetManager appWidgetManager =
                                                    AppWidgetManager.getInstance(context);
                                                ComponentName cn =
                                                    ComponentName.unflattenFromString(intentDescription);
                                                boolean allowed = false;

                                                // bindAppWidgetIdIfAllowed is called through
                                                // reflection. Only a Boolean true counts as allowed;
                                                // any other non-null result leaves allowed false.
                                                Object result =
                                                    ReflectionUtil.invokeMethod(appWidgetManager,
                                                            "bindAppWidgetIdIfAllowed",
                                                            new Class[] {
                                                            int.class,
                                                            ComponentName.class
                                                }, new Object[] {
                                                    Integer.valueOf(appWidgetId),
                                                    cn
                                                });

                                                if (result == null) {
                                                    // bindAppWidgetIdIfAllowed is not available
                                                    allowed =
                                                        LauncherUtils.bindAppWidgetId(appWidgetManager,
                                                            appWidgetId,
                                                            cn);
                                                } else if (result instanceof Boolean
                                                        && ((Boolean) result)) {
                                                    allowed = true;
                                                }

                                                // If the bind worked, the provider for the new id is
                                                // read. If it didn't but the bind dialog is allowed
                                                // by preference, a bare AppWidgetProviderInfo
                                                // carrying only the component keeps the row, with
                                                // zero minimum sizes.
                                                if (allowed) {
                                                    provider = AppWidgetManager.getInstance(context)
                                                        .getAppWidgetInfo(appWidgetId);
                                                } else if (LauncherConfigPrefs
                                                    .getBindWidgetAllowDialog(context)) {
                                                    provider = new AppWidgetProviderInfo();
                                                    provider.provider = cn;
                                                }
                                            }
                                        }
                                    }

                                    // Outside safe mode, a widget with no provider component is
                                    // deleted; in safe mode the row is kept in the database.
                                    if (!isSafeMode && (provider == null || provider.provider == null || provider.provider.getPackageName() == null)) {
                                        String log = "Deleting widget that isn't installed anymore: id="
                                                + i + " appWidgetId=" + appWidgetId;
                                        LogcatLogger.error(TAG, log);
                                        itemsToRemove.append(i).append(",");
                                        continue;
                                    }

                                    LauncherWidgetInfo hostInfo = new LauncherWidgetInfo(
                                            appWidgetId, provider.provider);
                                    hostInfo.id = i;
                                    hostInfo.screen = c.getInt(screenIndex);
                                    hostInfo.cellX = c.getInt(cellXIndex);
                                    hostInfo.cellY = c.getInt(cellYIndex);
                                    hostInfo.spanX = c.getInt(spanXIndex);
                                    hostInfo.spanY = c.getInt(spanYIndex);

                                    hostInfo.minHeight = provider.minHeight;
                                    hostInfo.minWidth = provider.minWidth;

                                    final int container = c.getInt(containerIndex);
                                    // Widgets outside container -100 are skipped, but their rows
                                    // are not deleted.
                                    if (container != -100) {
                                        LogcatLogger.error(TAG,
                                                "Widget found where container != CONTAINER_DESKTOP -- ignoring!");
                                        continue;
                                    }
                                    hostInfo.container = c.getInt(containerIndex);
                                    if (!reserveCells(occupied, hostInfo)) {
                                        itemsToRemove.append(i).append(",");
                                        continue;
                                    }
                                    // A newly allocated id is written back, so the next load finds
                                    // the bound widget.
                                    if (resetAppWidget) {
                                        updateItemInDatabase(context, hostInfo);
                                    }

                                    appWidgets.add(hostInfo);
                                }
                                break;

                                // LqWidgets are loaded only when the preference allows. The
                                // appWidgetId and title columns build the LqWidget, and, as with
                                // app widgets, only container -100 rows are accepted.
                                case 8: {
                                    if (LauncherConfigPrefs.isLoadLqWidget(context)) {
                                        final long i = c.getLong(idIndex);
                                        final int aWidgetId = c.getInt(appWidgetIdIndex);
                                        final LqWidget lqWidget = new LqWidget(aWidgetId,c.getString(titleIndex));
                                        lqWidget.id = i;
                                        lqWidget.screen = c.getInt(screenIndex);
                                        lqWidget.cellX = c.getInt(cellXIndex);
                                        lqWidget.cellY = c.getInt(cellYIndex);
                                        lqWidget.spanX = c.getInt(spanXIndex);
                                        lqWidget.spanY = c.getInt(spanYIndex);
                                        final int container = c.getInt(containerIndex);
                                        if (container != -100) {
                                            LogcatLogger.error(TAG,
                                                    "Widget found where container != CONTAINER_DESKTOP -- ignoring!");
                                            continue;
                                        } else {
                                          lqWidget.container = container;
                                          if (!reserveCells(occupied, (PendingItemInfo) lqWidget)) {
                                            itemsToRemove.append(i).append(",");
                                            continue;
                                          }
                                          lqWidgets.add(lqWidget);

                                        }
                                    }

                                }
                                break;

                                // Rows of type 1010 are always deleted, and each one calls
                                // LauncherSdk.updateFolder for folder -5999 with argument 5.
                                case 1010: {
                                    final long i = c.getLong(idIndex);
                                    itemsToRemove.append(i).append(",");
                                    LauncherSdk.updateFolder(context, -5999L, 5);
                                }
                                break;

                                // Built like a case-2 folder. The cast holds only when
                                // getOrCreateFolder returns a GameFolderInfo, which it creates for
                                // ids that isGameFolderId accepts; otherwise the
                                // ClassCastException ends this row in the catch below.
                                case 1020: {
                                    long id = c.getLong(idIndex);
                                    GameFolderInfo folderInfo = (GameFolderInfo) getOrCreateFolder(folders, id);
                                    folderInfo.title = getLocalizedFolderName(context, c.getString(titleIndex), true);
                                    folderInfo.sortKey =
                                        SortKeyHelper.getInstance().getSortKey(folderInfo.title.toString());
                                    folderInfo.id = id;
                                    final int container = c.getInt(containerIndex);
                                    folderInfo.container = container;
                                    folderInfo.screen = c.getInt(screenIndex);
                                    folderInfo.cellX = c.getInt(cellXIndex);
                                    folderInfo.cellY = c.getInt(cellYIndex);

                                    if (!reserveCells(occupied, folderInfo)) {
                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }
                                    switch (container) {
                                        case -101:
                                        case -100: {
                                                workspaceItems.add(folderInfo);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    folders.put(folderInfo.id,
                                        folderInfo);
                                }
                                break;

                                default:
                                    // Ignore all unknown item types.
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            LogcatLogger.warn(TAG, "Desktop items loading interrupted:", e);
                        }
                    }
                } finally {
                    c.close();
                }

                // If any workspace shortcut starts the StoreMainActivity class of one fixed
                // package, LauncherSdk is told once and the scan stops.
                for (PendingItemInfo shortcut : workspaceItems) {
                    if (!(shortcut instanceof ShortcutInfo)) {
                        continue;
                    }

                    ShortcutInfo sInfo = (ShortcutInfo) shortcut;
                    if (sInfo.intent != null &&
                        sInfo.intent.getComponent() != null) {
                        String pkgName =
                                        sInfo.intent.getComponent()
                                                .getPackageName();
                        if (StringUtils.isEqual(pkgName, "com.milarix.launcher")
                                    && StringUtils.isEqual(sInfo.intent.getComponent().getClassName(), "com.melrelix.live.store.ui.StoreMainActivity")) {
                            LauncherSdk.onStoreShortcutFound(context);
                            break;
                        }
                    }
                }

                // The defaults are placed after all stored rows, so they can only take cells that
                // are still free.
                addDefaultLqWidgets(occupied);
                addMissingDefaultShortcuts(occupied);

                // Only delete when ids were appended after the "_id in (" prefix.
                if (itemsToRemove.length > 8) {
                    // Example: ids 5 and 9 give "_id in (5,9,"; dropping the last comma and
                    // appending ")" yields "_id in (5,9)".
                    String items = itemsToRemove.substring(0, itemsToRemove.length - 1);
                    contentResolver.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, items + ")", null);
                }

                // The count includes folders and any default shortcuts just added to
                // workspaceItems.
                IconRenderer.setWorkspaceIconCount(workspaceItems.size());
            }
        }

        /**
         * Runs until the preference flag is set. Each default shortcut whose title matches no
         * workspace shortcut is placed, and the flag is set afterwards even if some could not be
         * placed. Placed shortcuts go into workspaceItems only, with addState 1 and no database
         * row yet.
         */
        private void addMissingDefaultShortcuts(PendingItemInfo[][][] occupied) {
            boolean isFirst = LauncherConfigPrefs.getFirstCreateUpgradeInfo(context);
            if(!isFirst){
                ArrayList<ShortcutInfo> infos = getDefaultShortcuts(context);

                // The highest cell index on each axis, e.g. 3 and 3 for a 4×4 grid; placement
                // wraps after these.
                int countX = GridUtils.getCellCountX()-1;
                int countY = GridUtils.getCellCountY()-1;

                boolean isexist;
                for (ShortcutInfo shortcutInfo : infos) {
                    isexist = false;
                    for (PendingItemInfo info : workspaceItems) {
                        if (info instanceof ShortcutInfo) {
                            ShortcutInfo cinfo = (ShortcutInfo) info;
                            // Titles are compared after localization, so a default whose stored
                            // title differs is treated as missing and placed again.
                            if (StringUtils.isEqual(cinfo.title.toString(), shortcutInfo.title.toString())) {
                                isexist = true;
                            }
                        }
                    }

                    if (!isexist) {
                        placeShortcut(occupied, shortcutInfo, countX, countY);
                    }
                }
                LauncherConfigPrefs.setFirstCreateUpgradeInfo(context, true);
            }
        }

        /**
         * The shortcut is kept only if free cells were found on an existing screen; otherwise it
         * is dropped without a trace.
         */
        private void placeShortcut(PendingItemInfo[][][] occupied, ShortcutInfo info, int countX, int countY) {
            placeItemRecursively(occupied, info, countX, countY);
            if (info.screen < occupied.length) {
                workspaceItems.add(info);
            }
        }

        // Moves the item to the next cell, row or screen until its cells are free or no screen
        // is left.
        private void placeItemRecursively(PendingItemInfo[][][] occupied, PendingItemInfo it, int countX, int countY) {
            // Example on a 4×4 grid (countX = countY = 3): a clash at (3,0) moves to (0,1); a
            // clash at (3,3) on screen 2 moves to (0,0) on screen 3. Each step is one recursive
            // call, so a full scan takes one call per cell per screen.
            if (it.screen >= occupied.length) {
                return;
            }
            // reserveCells marks the cells when it succeeds, so the final position is already
            // taken for anything placed later.
            boolean b = reserveCells(occupied, it);
            Log.d(TAG, "Iteminfo isEmpty:" + b + " screen:" + it.screen + " cellXY[" + it.cellX + " " + it.cellY + " " + it);
            if (!b) {
                if (it.cellX < countX) {
                    it.cellX += 1;
                } else if (it.cellY < countY) {
                    it.cellY += 1;
                    it.cellX = 0;
                } else {
                    it.screen += 1;
                    it.cellX = 0;
                    it.cellY = 0;
                }
                placeItemRecursively(occupied, it, countX, countY);
            }
        }

        /**
         * Until the preference flag is set, creates a default LqWidget when none is loaded and
         * places it. The flag is set only after a successful placement, so a full desktop retries
         * on the next load.
         */
        private void addDefaultLqWidgets(PendingItemInfo[][][] occupied) {
            boolean isFirst = LauncherConfigPrefs.getFirstCreateSearchWidget(context);
            if (!isFirst) {
                boolean isAdded = false;
                for (int i = 0; i < lqWidgets.size(); i++) {
                    LqWidget item = lqWidgets.get(i);
                    // 10007 is the search widget
                    if(item.widgetId == 10007) {
                        isAdded = true;
                    }
                }

                if (!isAdded) {
                    LqWidget lqWidgetInfo = WidgetManager.getInstance().createDefaultLqWidget(context);
                    if(lqWidgetInfo != null) {
                        placeLqWidget(occupied, lqWidgetInfo);
                        if (lqWidgetInfo.screen < occupied.length) {
                            lqWidgets.add(lqWidgetInfo);
                            LauncherConfigPrefs.setFirstCreateSearchWidget(context, true);
                        }
                    }
                }
            }
        }

        /**
         * Keeps the widget's cell and span and only moves it to the next screen until its cells
         * are free or there are no screens left.
         */
        private void placeLqWidget(PendingItemInfo[][][] occupied, LqWidget it) {
            if (it.screen >= occupied.length) {
                return;
            }
            boolean b = reserveCells(occupied, it);
            Log.d(TAG, "LQWidgets isEmpty:" + b + " screen:" + it.screen + it);
            if (!b) {
                it.screen += 1;
                placeLqWidget(occupied, it);
            }
        }

        /**
         * The folder id is the digits after the com.dash.folder prefix, e.g. com.dash.folder12
         * gives 12; a non-numeric suffix throws NumberFormatException, which the caller's per-row
         * catch handles. The stored icon blob becomes the folder's icon.
         */
        private ShortcutInfo loadPackageFolder(Cursor c, String str, final int iconIndex) {
            final long id = Long.parseLong(str.substring(
                    "com.dash.folder".length(), str.length()));
            final Context context = UIAndroidHelper.getContext();
            final LiveAppFolder stubFolder = LauncherSdk.getAppStubFolder(context, id);

            final DashFolderInfo fInfo = new DashFolderInfo(stubFolder);

            final Bitmap bitmap = LauncherModel.this.loadIconFromCursor(c, iconIndex);
            fInfo.setIcon(bitmap);

            return fInfo;
        }

        /**
         * Checks every cell under the span before marking any, so a failure leaves no partial
         * marks. The grid is indexed by item.screen. Example: screen 1, cell (2,3), span 2×1
         * checks and then marks [1][2][3] and [1][3][3]. Items in any container other than -100
         * are not checked and always succeed.
         */
        private boolean reserveCells(PendingItemInfo[][][] occupied,
                PendingItemInfo item) {
            boolean result = true;
            final int container = item.screen;

            if (item.container != -101L && item.container == -100L) {
                // mark cells as occupied
                for (int x = item.cellX; x < (item.cellX + item.spanX); x++) {
                    for (int y = item.cellY; y < (item.cellY + item.spanY); y++) {
                        if (occupied[container][x][y] != null) {
                            Log.e(TAG, "Error loading shortcut " + item
                                    + " into cell (" + container + "-" + item.screen + ":" + x + "," + y + ") occupied by "
                                    + occupied[container][x][y]);
                            return false;
                        }
                    }
                }
                for (int x = item.cellX; x < (item.cellX + item.spanX); x++) {
                    for (int y = item.cellY; y < (item.cellY + item.spanY); y++) {
                        occupied[container][x][y] = item;
                        Log.e(TAG, "isExest loading shortcut " + item
                                + " into cell (" + container + "-" + item.screen + ":" + x + "," + y + ") occupied by "
                                + occupied[container][x][y]);
                    }
                }
            }
            return result;
        }

        /**
         * Posts to the main thread in this order: startBinding, the item chunks, folders, app
         * widgets, LqWidgets, onItemsBound, then the online folder refresh. Every bind resolves
         * the callbacks again when it runs, so the remaining posts of a stopped or replaced loader
         * do nothing. The model's own lists are passed, not copies, except for the LqWidgets.
         */
        private void bindWorkspace() {
            SystemClock.uptimeMillis();

            final Callbacks oldCallbacks = callbacks.get();
            if (oldCallbacks == null) {
              LogcatLogger.warn(TAG, "LoaderTask running with no launcher");
            } else {
                mainThreadExecutor.post(new Runnable() {
                  public void run() {
                    final Callbacks finalCallbacks = resolveCallbacks(oldCallbacks);
                  if (finalCallbacks != null) {
                    finalCallbacks.startBinding();
                  }
                }});

                final int N = workspaceItems.size();
                // A chunk size of 0 becomes the current item count N. The field is static, so that
                // value stays for later binds. With N = 0 no bindItems call is made.
                if (callbackChunkSize == 0) {
                    callbackChunkSize = N;
                }
                for (int i = 0; i < N; i += callbackChunkSize) {
                    final int start = i;
                    // Example: N = 25 with a chunk size of 10 gives bindItems(0,10), (10,20) and
                    // (20,25).
                    final int chunkSize = (i + callbackChunkSize <= N) ? callbackChunkSize : (N - i);
                    mainThreadExecutor
                    .post(new Runnable() {
                        public void run() {
                          final Callbacks finalCallbacks = resolveCallbacks(oldCallbacks);
                          if (finalCallbacks != null) {
                            finalCallbacks.bindItems(workspaceItems, start, start + chunkSize);
                        }
                      }
                    });
                }

                mainThreadExecutor.post(new Runnable() {
                  public void run() {
                  Callbacks finalCallbacks = resolveCallbacks(oldCallbacks);
                  if (finalCallbacks != null) {
                    finalCallbacks.bindFolders(folders);
                }
             }});

                mainThreadExecutor.post(new Runnable() {
                    public void run() {
                      Callbacks finalCallbacks =
                          resolveCallbacks(oldCallbacks);
                      if (finalCallbacks != null) {
                        finalCallbacks.bindAppWidgets(appWidgets);
                    }
                }});

                // The LqWidgets are copied into a new list of the base type that bindLqWidgets
                // takes.
                final ArrayList<PendingItemInfo> nativeLQWidget = new ArrayList<PendingItemInfo>();
                for (int i =  0; i < lqWidgets.size(); i++) {
                  LqWidget lqWidget = lqWidgets.get(i);
                  nativeLQWidget.add(lqWidget);
                }
                mainThreadExecutor.post(new Runnable() {
                  public void run() {
                    Callbacks finalCallbacks =
                        resolveCallbacks(oldCallbacks);
                    if (finalCallbacks != null) {
                      finalCallbacks.bindLqWidgets(nativeLQWidget);
                  }
                }});

                mainThreadExecutor.post(new Runnable() {
                  public void run() {
                    Callbacks finalCallbacks =
                        resolveCallbacks(oldCallbacks);
                    if (finalCallbacks != null) {
                      finalCallbacks.onItemsBound();
                  }
                }});

                // Request an update for every loaded online folder.
                mainThreadExecutor.post(new Runnable() {
                    // For every folder that is an OnlineFolderInfo with an id isOnlineFolderId
                    // accepts, an update with operation 1 is built from its position and contents
                    // and applied. This runs on the main thread and does not check
                    // resolveCallbacks.
                    public void run() {
                        Iterator<Map.Entry<Long, FolderInfo>> entries = LauncherModel.this.folders.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<Long, FolderInfo> entry = entries.next();
                            if (entry != null) {
                                FolderInfo fInfo = entry.getValue();
                                if (fInfo != null && fInfo instanceof OnlineFolderInfo && LauncherSettings.Favorites.isOnlineFolderId(fInfo.id)) {
                                    OnlineFolderUpdateInfo info = new OnlineFolderUpdateInfo();
                                    info.setCellX(fInfo.cellX);
                                    info.setCellY(fInfo.cellY);
                                    info.setScreen(fInfo.screen);
                                    info.setFolderId(fInfo.id);
                                    info.setFolderItems(OnlineFolderHelper.buildContent((OnlineFolderInfo) fInfo));
                                    info.setOperation(1);
                                    OnlineFolderHelper.apply(null, info);
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * The first run loads in batches and then sets allAppsLoaded, unless stopped; later runs
         * rebind a copy of the current list in one call.
         */
        private void loadAllApps() {
            if (!allAppsLoaded) {
                loadAllAppsByBatch();
                if (this.stopped) {
                    return;
                }
                allAppsLoaded = true;
            } else {
                bindAllAppsOnly();
            }
        }

        /**
         * allAppsList.data is copied on the worker, so the main thread binds a snapshot while the
         * worker may keep changing the live list.
         */
        private void bindAllAppsOnly() {
            final Callbacks oldCallbacks = callbacks.get();
            if (oldCallbacks == null) {
                String message = "LoaderTask running with no launcher (onlyBindAllApps)";
                LogcatLogger.warn(TAG, message);
            } else {
              final ArrayList<PendingItemInfo> list = new ArrayList<PendingItemInfo>();
              list.addAll(((ArrayList<PendingItemInfo>) allAppsList.data.clone()));
                 mainThreadExecutor.post(new Runnable() {
                  public void run() {
                    SystemClock.uptimeMillis();
                      final Callbacks finalCallbacks = resolveCallbacks(oldCallbacks);
                      if (finalCallbacks != null) {
                        finalCallbacks.bindAllApps(list);
                    }
                  }
                });
            }
        }

        /**
         * Queries the launcher activities once, then walks them in batches. Each batch adds
         * AppInfo objects to allAppsList, posts the newly added ones, and sleeps allAppsBatchDelay
         * ms before the next when more remain. Hidden packages are skipped, and the launcher's own
         * package appears only when getShowOwnIcon is set. A stop ends the loop between batches.
         */
        private void loadAllAppsByBatch() {
            final Callbacks oldCallbacks = callbacks.get();
            if (oldCallbacks == null) {
                String message = "LoaderTask running with no launcher (loadAllAppsByBatch)";
                LogcatLogger.warn(TAG, message);
            } else {
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                final PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> apps = null;

                // N starts at MAX_VALUE so the loop is entered; the first pass replaces it with
                // the real count.
                int N = Integer.MAX_VALUE;

                int i = 0;
                int batchSize = -1;
                while (i < N && !this.stopped) {
                    if (i == 0) {
                		allAppsList.clear();
                		hotseatItems.clear();
                        apps = packageManager.queryIntentActivities(mainIntent, 0);
                        if (apps == null) {
                            return;
                        }

                        N = apps.size();
                        IconRenderer.setDrawerIconCount(N);
                        // With no launcher activities, it returns after the lists were cleared,
                        // and loadAllApps still marks the apps as loaded.
                        if (N == 0) {
                            return;
                        }
                        if (allAppsBatchSize == 0) {
                            batchSize = N;
                        } else {
                            batchSize = allAppsBatchSize;
                        }
                    }

                    StringBuffer bf = new StringBuffer();
                    // A skipped package still uses one slot of the batch, because the for
                    // statement counts j on continue.
                    for (int j = 0; i < N && j < batchSize; j++) {
                        String packageName =
                            apps.get(i).activityInfo.packageName;
                        if (LauncherConfigPrefs.isHidePackage(context,
                                packageName)) {
                            i++;
                            continue;
                        } else if (!packageName.equals(context.getPackageName())) {
                            AppInfo application = new AppInfo(context, packageManager, apps.get(i),
                                    iconCache);
                            allAppsList.add(application);
                            // Apps whose package LauncherSdk reports as a hotseat package also
                            // become ShortcutInfos in hotseatItems.
                            boolean b = LauncherSdk.isHotseatPackage(context, packageName);
                            bf.append(application.title+ "____")
                            .append(packageName + "______" + "  ")
                            .append(b)
                            .append('\n');
                            if (LauncherSdk.isHotseatPackage(context, packageName)) {
                                hotseatItems.add(new ShortcutInfo(application));
                            }
                          } else if (LauncherConfigPrefs.getShowOwnIcon(context)) {
                              AppInfo application = new AppInfo(context, packageManager, apps.get(i),
                                      iconCache);
                              allAppsList.add(application);

                              boolean b = LauncherSdk.isHotseatPackage(context, packageName);
                              bf.append(application.title+ "____")
                              .append(packageName + "______" + "  ")
                              .append(b)
                              .append('\n');
                              if (LauncherSdk.isHotseatPackage(context, packageName)) {
                                  hotseatItems.add(new ShortcutInfo(application));
                              }
                          }
                        i++;
                    }


                    // The title and package lines collected for this batch go to CrashReportWriter
                    // under the name test.txt, once per batch.
                    CrashReportWriter.writeReport(context, bf, "test.txt");

                    // The first batch binds with bindAllApps, later ones with bindAppsAdded.
                    // Example: N = 25 and a batch size of 10 give i = 10 → bindAllApps, then i =
                    // 20 and i = 25 → bindAppsAdded.
                    final boolean first = i <= batchSize;
                    // The callbacks are resolved here on the worker and not again on the main
                    // thread, so a launcher replaced between post and run still receives this
                    // batch.
                    final Callbacks callbacks = resolveCallbacks(oldCallbacks);
                    final ArrayList<PendingItemInfo> added = new ArrayList<PendingItemInfo>();
                    // added holds only what allAppsList recorded since it was last cleared, which
                    // is this batch's apps.
                    added.addAll(allAppsList.added);
                    allAppsList.added.clear();
                    mainThreadExecutor
                    .post(new Runnable() {
                        public void run() {
                          SystemClock.uptimeMillis();

                          if (callbacks != null) {
                            if (first) {
                              callbacks.bindAllApps(added);
                            } else {
                                callbacks.bindAppsAdded(added, false);
                            }
                          } else {
                            LogcatLogger.debug(TAG,
                            "not binding apps: no Launcher activity");
                          }
                        }
                    });

                    if (allAppsBatchDelay > 0 && i < N) {
                        try {
                            Thread.sleep(allAppsBatchDelay);
                        } catch (InterruptedException exp) {
                        }
                    }
                }
            }
        }

        private void loadWidgetsAndShortcuts() {
            bindWidgetsAndShortcuts();
        }
        /**
         * Builds the sorted list on the worker, keeping the label loads off the main thread, and
         * posts it; the callbacks are resolved before posting.
         */
        private void bindWidgetsAndShortcuts() {
            final Callbacks oldCallbacks = callbacks.get();
            if (oldCallbacks == null) {
                String message = "LoaderTask running with no launcher (loadAllAppsByBatch)";
                LogcatLogger.warn(TAG, message);
            } else {
              final ArrayList<Object> widgetsAndShortcuts =
                  getWidgetsAndShortcuts(context);

                final Callbacks callbacks =
                    resolveCallbacks(oldCallbacks);
                mainThreadExecutor
                      .post(new Runnable() {
                          public void run() {
                        if (callbacks != null) {
                          callbacks.bindWidgetsAndShortcuts(widgetsAndShortcuts);
                        } else {
                          LogcatLogger.debug(TAG,"not binding apps: no Launcher activity");
                        }
                      }
                 });
            }
        }
    }

    public ShortcutInfo loadAppInfo(PackageManager manager, Intent intent, Context context) {
        // Without a cursor and with loadDefault false, an app that cannot be resolved is kept,
        // with the default icon and the class name as title. The shortcut opens the app by the intent.
        ShortcutInfo info = loadAppInfoFromCursorWithoutDefault(manager, intent, context, null, -1, -1);
        if (info != null) {
            info.intent = intent;
        }
        return info;
    }

    /**
     * Strict variant: returns null for disabled apps and for components that are not a LAUNCHER
     * activity of their package.
     */
    public ShortcutInfo loadAppInfoDefault(PackageManager manager, Intent intent, Context context) {
        return loadAppInfoFromCursor(manager, intent, context, null, -1, -1);
    }

    /**
     * Builds an app ShortcutInfo. It rejects disabled packages, then accepts the component only if
     * it is among its package's LAUNCHER activities for the intent's action. The title comes from
     * the activity label, then the cursor, then the class name; the icon comes from the icon
     * cache, then the cursor blob, then the default icon with usingFallbackIcon set.
     */
    public ShortcutInfo loadAppInfoFromCursor(PackageManager manager, Intent intent,
            Context context, Cursor c, int iconIndex, int titleIndex) {
        Bitmap icon = null;
        ShortcutInfo info = new ShortcutInfo();
        boolean useCursorTitle = false;
        boolean useCursorIcon = false;
        boolean shouldRemove = false;

        if (intent == null) {
            info = null;
        } else {
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                info = null;
            } else {
                try {
                    // A package that isn't found is only logged; the activity query below then
                    // finds nothing and the item is dropped.
                    PackageInfo pi = manager.getPackageInfo(componentName.getPackageName(), 0);
                    if (!pi.applicationInfo.enabled) {
                        return null;
                    }

                } catch (PackageManager.NameNotFoundException ex) {
                    LogcatLogger.debug(TAG, "getPackInfo failed for package " + componentName.getPackageName());
                }

                info.setComponentName(componentName);

                ResolveInfo resolveInfo = null;
                ComponentName comp = intent.getComponent();
                // Look for the launcher activity of the same package that matches the component.
                Intent main = new Intent(intent.getAction(), null);
                main.addCategory(Intent.CATEGORY_LAUNCHER);
                main.setPackage(comp.getPackageName());
                List<ResolveInfo> appList = manager.queryIntentActivities(
                                main, 0);
                if (appList != null) {
                  for (ResolveInfo r : appList) {
                        ComponentName cn = new ComponentName(
                                r.activityInfo.packageName, r.activityInfo.name);
                        if (cn.equals(comp)) {
                          resolveInfo = r;
                        }
                    }

                }
                if (resolveInfo == null) {
                    shouldRemove = true;
                }

                if (shouldRemove) {
                    info = null;
                } else {
                    if (resolveInfo != null) {
                        if (c != null) {
                            // With a cursor the two-argument cacheIcon is used, otherwise the form
                            // with false. When it returns true, no icon is loaded here and setIcon
                            // receives null.
                            useCursorIcon = iconCache.cacheIcon(componentName, resolveInfo);
                        } else {
                            useCursorIcon = iconCache.cacheIcon(componentName, resolveInfo, false);
                        }
                        info.title = resolveInfo.activityInfo.loadLabel(manager);
                    }

                    if (!useCursorIcon && !useCursorTitle && c != null) {
                        icon = loadIconFromCursor(c, iconIndex);
                    }

                    // fall back to the default icon
                    if (!useCursorIcon && icon == null) {
                        icon = iconCache.getDefaultIcon();
                        info.usingFallbackIcon = true;
                    }

                    info.setIcon(icon);

                    // from the cursor
                    if (info.title == null && c != null) {
                        info.title = c.getString(titleIndex);
                    }

                    // from the class name
                    if (info.title == null) {
                        info.title = componentName.getClassName();
                    }

                    info.itemType = 0;
                    if(resolveInfo == null && !HotseatIconUtils.isInHotseat(componentName.getPackageName())){
                        info = null;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Shorthand for the loadDefault = false variant, which keeps apps that can't be resolved.
     */
    public ShortcutInfo loadAppInfoFromCursorWithoutDefault(PackageManager manager, Intent intent,
            Context context, Cursor c, int iconIndex, int titleIndex) {
        return loadAppInfoFromCursorWithDefault(manager, intent, context, c, iconIndex, titleIndex,
                false);
    }

    /**
     * Same lookup as loadAppInfoFromCursor, but when the component is not a LAUNCHER activity it
     * falls back to resolveActivity on the intent. An app that still can't be resolved is kept
     * with the fallback icon and the class name as title, unless loadDefault is set and its
     * package isn't in the hotseat.
     */
    public ShortcutInfo loadAppInfoFromCursorWithDefault(PackageManager manager, Intent intent, Context context, Cursor c, int iconIndex, int titleIndex, boolean loadDefault) {
        Bitmap icon = null;
        ShortcutInfo info = new ShortcutInfo();

        boolean useCursorTitle = false;
        boolean useCursorIcon = false;

        if (intent == null) {
            info = null;
        } else {
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                info = null;
            } else {
                try {
                    PackageInfo pi = manager.getPackageInfo(componentName.getPackageName(), 0);
                    if (!pi.applicationInfo.enabled) {
                        return null;
                    }

                } catch (PackageManager.NameNotFoundException ex) {
                    LogcatLogger.debug(TAG, "getPackInfo failed for package " + componentName.getPackageName());
                }
                info.setComponentName(componentName);

                ResolveInfo resolveInfo = null;

                ComponentName oldComponent =  intent.getComponent();
                Intent main = new Intent(intent.getAction(), null);
                main.addCategory(Intent.CATEGORY_LAUNCHER);
                main.setPackage(oldComponent.getPackageName());
                List<ResolveInfo> appList = manager.queryIntentActivities(main, 0);
                if (appList != null) {
                    for (ResolveInfo r : appList) {
                        ComponentName cn = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                        if (cn.equals(oldComponent)) {
                            resolveInfo = r;
                        }
                    }
                }
                if (resolveInfo == null) {
                    // resolveActivity may match another activity than the stored component; only
                    // its label and icon are used, and the item's component stays as stored.
                    resolveInfo = manager.resolveActivity(intent, 0);
                }

                    if (resolveInfo != null) {
                        if (c != null) {
                            useCursorIcon = iconCache.cacheIcon(componentName, resolveInfo);
                        } else {
                            useCursorIcon = iconCache.cacheIcon(componentName, resolveInfo, false);
                        }
                        info.title = resolveInfo.activityInfo.loadLabel(manager);
                    }

                    if (!useCursorIcon && !useCursorTitle && c != null) {
                        icon = loadIconFromCursor(c, iconIndex);
                    }

                    // fall back to the default icon
                    if (!useCursorIcon && icon == null) {
                        icon = iconCache.getDefaultIcon();
                        info.usingFallbackIcon = true;
                    }

                    info.setIcon(icon);

                    // from the cursor
                    if (info.title == null && c != null) {
                        info.title = c.getString(titleIndex);
                    }

                    // from the class name
                    if (info.title == null) {
                        info.title = componentName.getClassName();
                    }

                    info.itemType = 0;
                    if (loadDefault && resolveInfo == null && !HotseatIconUtils.isInHotseat(componentName.getPackageName())){
                        info = null;
                    } else {
                        String str = info.getComponentName().toString();
                        // For one fixed component the cursor title replaces the resolved label.
                        if ("ComponentInfo{com.qapps/com.qapps.QappsActivity}".equals(str)) {
                            if(c != null)
                                info.title = c.getString(titleIndex);
                        }
                    }
            }
        }

        return info;
    }

    /**
     * Rebuilds a stored shortcut (itemType 1) from its row. iconType 0 is an icon resource: only
     * when ResourceAtlases.isPackable accepts the shortcut is an icon looked up (theme overlay,
     * secondary theme, then the package's drawable), with the cursor blob and the default icon as
     * fallbacks; otherwise the bitmap stays null. iconType 1 renders the stored blob, and any
     * other type uses the default icon.
     */
    private ShortcutInfo loadItemInfoFromCursor(Cursor c,
            Context context, final int iconTypeIndex,
            final int iconPackageIndex, final int iconResourceIndex, final int iconIndex,
            final int titleIndex, Intent intent) {

        ShortcutInfo info = new ShortcutInfo();

        info.itemType = 1;
        // from installed shortcuts
        info.title = getLocalizedString(context, c.getString(titleIndex));

        int iconType = c.getInt(iconTypeIndex);
        Bitmap bitmap = null;
        switch (iconType) {
            case 0:
                String packageName = c.getString(iconPackageIndex);
                String resourceName = c.getString(iconResourceIndex);
                PackageManager packageManager = context.getPackageManager();
                info.customIcon = false;
                info.iconResource = new Intent.ShortcutIconResource();
                info.iconResource.packageName = packageName;
                info.iconResource.resourceName = resourceName;
                boolean businessFlag = true;
                if (packageName != null) {
                    try {
                        Bitmap originIcon = null;
                        ResourceManager res = ResourceManager.getInstance();
                        if (ResourceAtlases.isPackable(context, intent, info.title.toString())) {
                            businessFlag = false;
                            originIcon = res.getOverlayBitmap(resourceName);
                            // The secondary theme is tried only when it is a different theme from
                            // the primary one.
                            if (originIcon == null && res.getPrimaryTheme() != res.getSecondaryTheme()) {
                                ThemeInfo theme = res.getSecondaryTheme();
                                originIcon = res.getThemedBitmap(theme, resourceName);
                            }
                            if (originIcon == null) {
                                Resources resources = packageManager.getResourcesForApplication(packageName);
                                if (resources != null) {
                                    int id = resources.getIdentifier(resourceName, "drawable", packageName);
                                    originIcon = BitmapFactory.decodeResource(resources, id);
                                }
                            }
                            if (originIcon != null) {
                                bitmap = IconRenderer.createAppIcon(true, true, originIcon, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!businessFlag && bitmap == null) {
                    bitmap = loadIconFromCursor(c, iconIndex);
                }
                if (!businessFlag && bitmap == null) {
                    bitmap = iconCache.getDefaultIcon();
                    info.usingFallbackIcon = true;
                }
                break;
            case 1:
                bitmap = loadIconFromCursor(c, iconIndex);
                BitmapDrawable drawableV =
                    new BitmapDrawable(context.getResources(), bitmap);
                bitmap = IconRenderer.createAppIcon(true, drawableV, context);
                if (bitmap == null) {
                    bitmap = iconCache.getDefaultIcon();
                    info.customIcon = false;
                    info.usingFallbackIcon = true;
                } else {
                    info.customIcon = true;
                }
                break;
            default:
                bitmap = iconCache.getDefaultIcon();
                info.usingFallbackIcon = true;
                info.customIcon = false;
                break;
        }
        info.setIcon(bitmap);
        info.intent = intent;
        return info;
    }

    /**
     * Builds five default shortcuts: four with bare actions and one opening a store activity with
     * two int extras. None is written to the database here; loadWorkspaceItems places the ones
     * that are missing.
     */
    public ArrayList<ShortcutInfo> getDefaultShortcuts(Context context) {
        ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<ShortcutInfo>();

        String title;
        String iconPkg;
        String iconName;
        String intentDescription;
        int cellX = 0;
        int cellY = 0;
        int spanX = 1;
        int spanY = 1;
        // Every default starts at cell (0,0) on screen getDefaultScreen + 1. placeShortcut
        // moves each one until its cells are free. Titles are string keys resolved by
        // getLocalizedString.
        int key = LauncherConfigPrefs.getDefaultScreen(context) + 1;
        // valueType 1 becomes each item's itemType.
        int valueType = 1;

        title = "shortcut_feedback_name";
        iconPkg = "com.milarix.launcher";
        iconName = "ic_setting_feed_back";
        intentDescription = "#Intent;action=com.melrelix.live.feedback;end";
        addDefaultShortcut(context, title, iconPkg, iconName, intentDescription, cellX, cellY,
                spanX, spanY, key, valueType, shortcutInfos);
        title = "shortcut_desktop_setting";
        iconName = "ic_setting_desktop_settings";
        intentDescription = "#Intent;action=com.lqlauncher.livedesktopsetting;end";
        addDefaultShortcut(context, title, iconPkg, iconName, intentDescription, cellX, cellY,
                spanX, spanY, key, valueType, shortcutInfos);
        title = "shortcut_theme_manager";
        iconName = "ic_setting_theme_manage";
        intentDescription = "#Intent;action=com.lqlauncher.theme.manager.shortcut;end";
        addDefaultShortcut(context, title, iconPkg, iconName, intentDescription, cellX, cellY,
                spanX, spanY, key, valueType, shortcutInfos);
        title = "shortcut_check_update";
        iconName = "ic_setting_update";
        intentDescription = "#Intent;action=com.melrelix.livesdk.checkupdateshortcut;end";
        addDefaultShortcut(context, title, iconPkg, iconName, intentDescription, cellX, cellY,
                spanX, spanY, key, valueType, shortcutInfos);

        title = "\u5e94\u7528\u5546\u5e97";
        // On this model the store shortcut goes to the next screen
        if (StringUtils.isEqual(Build.MODEL, "ZTE G718C"))
            key++;
        // This icon name is a fully qualified resource name (package:type/name), which
        // getIdentifier resolves directly.
        iconName = "com.milarix.launcher:drawable/nq_hot_app_icon";
        intentDescription = "#Intent;action=android.intent.action.VIEW;"
                + "component=lf.launcher/com.melrelix.livesdk.commons.ui.StoreMainActivity;i.fragment_index_to_show=0;i.from=1002;end";
        addDefaultShortcut(context, title, iconPkg, iconName, intentDescription, cellX, cellY,
                spanX, spanY, key, valueType, shortcutInfos);
        return shortcutInfos;
    }

    /**
     * Builds one default ShortcutInfo with addState 1, so addOrMoveItemInDatabase inserts it
     * later. An unparseable intent string leaves the intent null. The icon is looked up as in
     * loadItemInfoFromCursor but without a cursor step: a packable shortcut falls back to the
     * default icon, any other gets a null bitmap.
     */
    private void addDefaultShortcut(Context context, String title, String iconPkg,
            String iconName, String intentDescription, int cellX, int cellY, int spanX, int spanY,
            int key, int valueType, ArrayList<ShortcutInfo> shortcutInfos) {
        ShortcutInfo info = new ShortcutInfo();

        info.itemType = 1;
        info.title = getLocalizedString(context, title);
        info.cellX = cellX;
        info.cellY = cellY;
        info.screen = key;
        info.spanX = spanX;
        info.spanY = spanY;
        info.container = -100L;
        // itemType is set twice; the valueType argument is the value kept.
        info.itemType = valueType;
        info.addState = 1;

        Intent intent = null;
        try {
            intent = Intent.parseUri(intentDescription, 0);
        } catch (URISyntaxException e) {
        }

        int iconType = 0;
        Bitmap bitmap = null;
        switch (iconType) {
            case 0:
                String packageName = iconPkg;
                String resourceName = iconName;
                PackageManager packageManager = context.getPackageManager();
                info.customIcon = false;
                info.iconResource = new Intent.ShortcutIconResource();
                info.iconResource.packageName = packageName;
                info.iconResource.resourceName = resourceName;
                boolean businessFlag = true;
                if (packageName != null) {
                    try {
                        Bitmap originIcon = null;
                        ResourceManager res = ResourceManager.getInstance();
                        if (ResourceAtlases.isPackable(context, intent, info.title.toString())) {
                            businessFlag = false;
                            originIcon = res.getOverlayBitmap(resourceName);
                            if (originIcon == null && res.getPrimaryTheme() != res.getSecondaryTheme()) {
                                ThemeInfo theme = res.getSecondaryTheme();
                                originIcon = res.getThemedBitmap(theme, resourceName);
                            }
                            if (originIcon == null) {
                                Resources resources = packageManager.getResourcesForApplication(packageName);
                                if (resources != null) {
                                    int id = resources.getIdentifier(resourceName, "drawable", packageName);
                                    originIcon = BitmapFactory.decodeResource(resources, id);
                                }
                            }
                            if (originIcon != null) {
                                bitmap = IconRenderer.createAppIcon(true, true, originIcon, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!businessFlag && bitmap == null) {
                    bitmap = iconCache.getDefaultIcon();
                    info.usingFallbackIcon = true;
                }
                break;
            default:
                bitmap = iconCache.getDefaultIcon();
                info.usingFallbackIcon = true;
                info.customIcon = false;
                break;
        }
        info.setIcon(bitmap);
        info.intent = intent;
        shortcutInfos.add(info);
    }

    /**
     * Used for hotseat rows. The stored intent is replaced by a MAIN intent for the first activity
     * that resolves it with MATCH_DEFAULT_ONLY, or by null when none does. Icons follow the
     * resource path, with an extra icon-cache step by the original intent before the default icon.
     */
    public ShortcutInfo loadShortcutInfo(PackageManager manager, Intent intent, Context context,
            Cursor c, final int iconTypeIndex, final int iconPackageIndex,
            final int iconResourceIndex, final int iconIndex, final int titleIndex) {
        Bitmap icon = null;
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 0;

        // from installed shortcuts
        info.title = getLocalizedString(context, c.getString(titleIndex));
        List<ResolveInfo> r = manager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Intent newIntent = null;
        if (!r.isEmpty()) {
            ComponentName cn = new ComponentName(r.get(0).activityInfo.applicationInfo.packageName,
                    r.get(0).activityInfo.name);
            newIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
        }
        info.intent = newIntent;

        int iconType = c.getInt(iconTypeIndex);
        switch (iconType) {
            case 0:
                String packageName = c.getString(iconPackageIndex);
                String resourceName = c.getString(iconResourceIndex);
                PackageManager packageManager = context.getPackageManager();
                info.customIcon = false;
                info.iconResource = new Intent.ShortcutIconResource();
                info.iconResource.packageName = packageName;
                info.iconResource.resourceName = resourceName;
                boolean businessFlag = true;
                if (packageName != null) {
                    try {
                        Bitmap originIcon = null;
                        ResourceManager res = ResourceManager.getInstance();
                        if (ResourceAtlases.isPackable(context, info.intent, info.title.toString())) {
                            originIcon = res.getOverlayBitmap(resourceName);
                            if (originIcon == null && res.getPrimaryTheme() != res.getSecondaryTheme()) {
                                ThemeInfo theme = res.getSecondaryTheme();
                                originIcon = res.getThemedBitmap(theme, resourceName);
                            }
                            if (originIcon == null) {
                                Resources resources = packageManager.getResourcesForApplication(packageName);
                                if (resources != null) {
                                    int id = resources.getIdentifier(resourceName, "drawable", packageName);
                                    originIcon = BitmapFactory.decodeResource(resources, id);
                                }
                            }
                            if (originIcon != null) {
                                icon = IconRenderer.createAppIcon(true, true, originIcon, context);
                            }
                            businessFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!businessFlag && icon == null) {
                    icon = loadIconFromCursor(c, iconIndex);
                }

                if (!businessFlag && icon == null) {
                    icon = iconCache.getIcon(intent);
                }

                // no icon found, then use default
                if (!businessFlag && icon == null) {
                    icon = iconCache.getDefaultIcon();
                    info.usingFallbackIcon = true;
                }

                break;

            case 1:
                icon = loadIconFromCursor(c, iconIndex);
                if (icon == null) {
                    icon = iconCache.getDefaultIcon();
                    info.customIcon = false;
                    info.usingFallbackIcon = true;
                } else {
                    info.customIcon = true;
                }
                break;
            default:
                icon = iconCache.getDefaultIcon();
                info.usingFallbackIcon = true;
                info.customIcon = false;
                break;
        }

        info.setIcon(icon);
        return info;
    }

    /**
     * A null blob throws at data.length and an undecodable one makes decodeByteArray return null;
     * both end as a null icon.
     */
    Bitmap loadIconFromCursor(Cursor c, int iconIndex) {
        byte[] data = c.getBlob(iconIndex);
        Bitmap icon = null;
        try {
            icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
        }
        return icon;
    }

    /**
     * The same decode for a blob that was already read; null in gives null out.
     */
    Bitmap decodeIcon(byte[] data) {
        Bitmap icon = null;
        try {
            icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
        }
        return icon;
    }

    /**
     * Builds a shortcut from an install-shortcut intent's extras. EXTRA_SHORTCUT_INTENT is
     * required; the name becomes the title unchanged; the icon comes from EXTRA_SHORTCUT_ICON when
     * that is a Bitmap, otherwise from EXTRA_SHORTCUT_ICON_RESOURCE. The boolean mustCreate extra
     * is copied to the item.
     */
    public ShortcutInfo createShortcutFromInstall(Context context, Intent extras,
            Bitmap defaultIcon) {
        Intent intent = (Intent) extras.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = extras.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable bitmap;
        bitmap = extras.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        boolean mustCreate = extras.getBooleanExtra("mustCreate", false);

        ShortcutInfo info = null;
        if (intent == null) {
            LogcatLogger.error(TAG, "Can't construct ShorcutInfo with null intent");
            return null;
        }

        Bitmap icon = null;
        boolean customIcon = false;
        Intent.ShortcutIconResource iconResource = null;
        info = new ShortcutInfo();

        if ((bitmap != null) && (bitmap instanceof Bitmap)) {
            icon = (Bitmap) bitmap;
            // The bitmap is re-rendered. customIcon stays true even when rendering fails and the
            // default icon is used.
            icon = IconRenderer.createAppIcon(true, true, icon, context);
            customIcon = true;
            if (icon == null) {
                icon = iconCache.getDefaultIcon();
                info.usingFallbackIcon = true;
            }
        } else {
            Parcelable extra = extras
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                try {
                    iconResource = (Intent.ShortcutIconResource) extra;
                    String packageName = iconResource.packageName;
                    String resourceName = iconResource.resourceName;

                    if (packageName != null) {
                        ResourceManager res = ResourceManager.getInstance();
                        // A resource icon is loaded only when isPackable accepts the shortcut:
                        // overlay, secondary theme and the package's drawable are tried, then the
                        // default icon. When the shortcut isn't packable, or an exception occurs,
                        // the icon stays null.
                        if (ResourceAtlases.isPackable(context,
                                intent,
                                name)) {
                            Bitmap originIcon = res.getOverlayBitmap(resourceName);
                            if (originIcon == null && res.getPrimaryTheme() != res.getSecondaryTheme()) {
                                ThemeInfo theme = res.getSecondaryTheme();
                                originIcon = res.getThemedBitmap(theme, resourceName);
                            }
                            if (originIcon == null) {
                                Resources resources = context.getPackageManager().getResourcesForApplication(
                                        packageName);
                                if (resources != null) {
                                    int id = resources.getIdentifier(resourceName, "drawable",
                                            packageName);
                                    originIcon = BitmapFactory.decodeResource(resources, id);
                                }
                            }
                            if (originIcon != null) {
                                icon = IconRenderer.createAppIcon(true, true, originIcon, context);
                            } else {
                                icon = iconCache.getDefaultIcon();
                                info.usingFallbackIcon = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogcatLogger.warn(TAG,
                            "Could not load shortcut icon: " + extra);
                }
            }
        }
        info.setIcon(icon);

        info.title = name;

        info.intent = intent;
        info.customIcon = customIcon;

        info.iconResource = iconResource;
        info.mustCreate = mustCreate;
        return info;
    }

    /**
     * Builds an OnlineFolderInfo2 from parsed data. The title is the parsed title if it isn't
     * empty; otherwise the name resource id is read from the folder package's context when that
     * exists, or from this context, and a zero id or an empty string gives
     * R.string.game_folder_add_more. The icon is the parsed bitmap rendered, or the default icon.
     */
    public OnlineFolderInfo2 createOnlineFolderInfo(Context context, OnlineFolderParseInfo pi) {
        Bitmap icon = null;
        boolean customIcon = false;
        OnlineFolderInfo2 onlineFolderInfo = new OnlineFolderInfo2();
        if (icon == null) {
            if (pi.getBitmap() != null) {
                icon = IconRenderer.createAppIcon(true, true, pi.getBitmap(), context);
            } else {
                icon = iconCache.getDefaultIcon();
            }
        }
        onlineFolderInfo.setIcon(icon);

        if (TextUtils.isEmpty(pi.getTitle())) {
            Context folderPkgContext = OnlineFolderHelper.getPackageContext(context, pi.getPackageName());
            if (folderPkgContext == null) { // the folder package context is not available, use local strings
                if (pi.getNameResId() != 0) {
                    String folderName = context.getString(pi.getNameResId());
                    if (!TextUtils.isEmpty(folderName)) {
                        onlineFolderInfo.title = folderName;
                    } else {
                        onlineFolderInfo.title = context.getString(R.string.game_folder_add_more);
                    }
                } else {
                    onlineFolderInfo.title = context.getString(R.string.game_folder_add_more);
                }
            } else {
                if (pi.getNameResId() != 0) {
                    String folderName = folderPkgContext.getString(pi.getNameResId());
                    if (!TextUtils.isEmpty(folderName)) {
                        onlineFolderInfo.title = folderName;
                    } else {
                        onlineFolderInfo.title = context.getString(R.string.game_folder_add_more);
                    }
                } else {
                    onlineFolderInfo.title = context.getString(R.string.game_folder_add_more);
                }
            }
        } else {
            onlineFolderInfo.title = pi.getTitle();
        }
        onlineFolderInfo.intent = pi.getIntent();
        onlineFolderInfo.customIcon = customIcon;
        onlineFolderInfo.setFixed(pi.getFixed());
        onlineFolderInfo.setIconName(pi.getIconName());
        onlineFolderInfo.setIconPackage(pi.getPackageName());
        onlineFolderInfo.setWeight(pi.getWeight());
        onlineFolderInfo.setNameResId(pi.getNameResId());
        onlineFolderInfo.setFolderId(pi.getFolderId());
        return onlineFolderInfo;
    }

    /**
     * The drawer's applications that the system counts as games, as desktop shortcuts, for the
     * game folder.
     */
    public ArrayList<PendingItemInfo> getGameList() {
        // Iterates a copy of allAppsList.data, so package updates changing the live list during
        // the loop don't affect it. ApplicationInfo.category and CATEGORY_GAME are API 26 fields.
        final ArrayList<PendingItemInfo> games = new ArrayList<PendingItemInfo>();
        final PackageManager pm = app.getPackageManager();
        final ArrayList<AppInfo> apps = new ArrayList<AppInfo>(allAppsList.data);
        for (AppInfo appInfo : apps) {
            ComponentName cn = appInfo.getComponentName();
            if (cn == null) {
                continue;
            }
            try {
                ApplicationInfo info = pm.getApplicationInfo(cn.getPackageName(), 0);
                if (info.category == ApplicationInfo.CATEGORY_GAME) {
                    games.add(appInfo.makeShortcut());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled meanwhile
            }
        }
        return games;
    }

    /**
     * Loads the workspace again from the database and binds it anew, when a launcher is attached.
     */
    public void refresh() {
        // stopLoader takes the same lock again, which Java monitors allow. startLoader then runs
        // outside the lock with the application context and isLaunching false, and does nothing if
        // no launcher is attached.
        synchronized (lock) {
            stopLoader();
            workspaceLoaded = false;
        }
        startLoader(app, false);
    }

    /**
     * Returns the live list, which the next first all-apps load clears and refills.
     */
    public ArrayList<PendingItemInfo> getHotseatItems() {
        return hotseatItems;
    }

    /**
     * Called for every shortcut row before its id and position are set, with the cursor on that
     * row; empty here, so only an override does anything.
     */
    void onShortcutLoaded(Context context, ShortcutInfo shortcutInfo, Cursor c, int iconIndex) {
    }


    /**
     * Return an existing FolderInfo object if we have encountered this ID previously, or make a new one.
     */
    private FolderInfo getOrCreateFolder(final HashMap<Long, FolderInfo> folders, long id) {
        // Item rows may come before their folder's row, so the items attach to the object made
        // here and the folder row later fills in its fields. The kind is chosen by id: online
        // folder ids give OnlineFolderInfo, game folder ids GameFolderInfo, and all others
        // FolderInfo.
        FolderInfo folder = folders.get(id);

        if (folder == null || (!(folder instanceof FolderInfo) && !(folder instanceof OnlineFolderInfo) && !(folder instanceof GameFolderInfo))) {
            if (LauncherSettings.Favorites.isOnlineFolderId(id)) {
                folder = new OnlineFolderInfo();
            } else if (LauncherSettings.Favorites.isGameFolderId(id)) {
                folder = new GameFolderInfo();
            }  else {
                folder = new FolderInfo();
            }
            if (folder != null) {
                folders.put(id, folder);
            }

        }

        return (FolderInfo) folder;
    }


  /**
   * Loads the online folder entries into onlineFolderItems.
   */
  private void loadOnlineFolders(Context context) {
    // Reads the folders table in onlineFolderColumns order. Rows whose isPlus column is 1 become
    // OnlineFolderInfo2 with name id, icon package and name, fixed flag, weight, intent and icon
    // blob; all other rows become OnlineFolderItemInfo with id, title, intent and favorites id.
    // Both kinds are keyed by folder id.
    final ContentResolver contentResolver = context.getContentResolver();
    final Cursor cursor = contentResolver.query(LauncherSettings.Folders.CONTENT_URI, onlineFolderColumns, null, null, null);

    if (cursor == null) {
      return;
    }

    // Any exception, such as an unparseable intent, ends the whole read; entries stored before it
    // stay in the map.
    try {
      while (cursor.moveToNext()) {
        boolean isPlus = cursor.getInt(10) == 1;
        if (!isPlus ) {
          OnlineFolderItemInfo info = new OnlineFolderItemInfo();
          info.setFolderId(cursor.getInt(0));
          info.title = cursor.getString(2);

          if (!TextUtils.isEmpty(cursor.getString(7))) {
              info.intent = Intent.parseUri(cursor.getString(7), 0);
          }

          info.setFavoritesInfoId(cursor.getLong(9));
          onlineFolderItems.put(info.getFolderId(), info);
        } else {
          OnlineFolderInfo2 info = new OnlineFolderInfo2();
          // The folder id is read as an int and widened to long.
          info.setFolderId((long) cursor.getInt(0));

          info.setNameResId(cursor.getInt(1));
          info.title = cursor.getString(2);

          info.setIconPackage(cursor.getString(3));
          info.setIconName(cursor.getString(4));
          info.setFixed(cursor.getInt(5));
          info.setWeight(cursor.getInt(6));

          if (!TextUtils.isEmpty(cursor.getString(7))) {
            info.intent = Intent.parseUri(cursor.getString(7), 0);
          }

          if (cursor.getBlob(8) != null) {
            info.setIcon(decodeIcon(cursor.getBlob(8)));
          }

          info.setFavoritesInfoId(cursor.getLong(9));
          onlineFolderItems.put(info.getFolderId(), info);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          LogcatLogger.error("abcdef", "LauncherModel.loadAllOnLineFolderInfo()====" + e.getMessage());
        }
      }
    }
  }

  /**
   * Writes the container, cells and spans; the screen column is left as it is.
   */
  public static void updateItemCellAndSpan(Context context, final PendingItemInfo info, int cellX, int cellY, int spanX, int spanY) {
    info.spanX = spanX;
    info.spanY = spanY;
    info.cellX = cellX;
    info.cellY = cellY;

    final Uri uri = LauncherSettings.Favorites.getContentUri(info.id, false);
    final ContentValues values = new ContentValues();
    final ContentResolver cr = context.getContentResolver();

    values.put("container", info.container);
    values.put("spanX", spanX);
    values.put("spanY", spanY);
    values.put("cellX", cellX);
    values.put("cellY", cellY);

    Runnable r = new Runnable() {
      public void run() {
        cr.update(uri, values, null, null);
      }
    };
    workerHandler.post(r);
  }

  /**
   * Gets the localized string for the given key, or the key itself when no translation exists.
   *
   * @param context Execution context.
   * @param resourceId The key of the string to retrieve the translation for.
   * @return The translated string, or the key.
   */
  private String getLocalizedString(Context context, String resourceId) {
    // A null from getStringByName means there is no translation, and the key itself is returned.
    ResourceManager res = ResourceManager.getInstance(context);
    String value = res.getStringByName(resourceId);
    return value != null ? res.getStringByName(resourceId) : resourceId;
  }


  /**
   * Gets the localized name. Folder names are looked up with the key wrapped in "___".
   *
   * @param context Execution context.
   * @param resourceId The key of the string to retrieve the translation for.
   * @param localizeFolderName Whether the key is a folder name.
   * @return The translated string, or the key.
   */
  private String getLocalizedFolderName(Context context, String resourceId, boolean localizeFolderName) {
    // Example: a stored title games gives the key ___games___. If ResourceManager has no such
    // string, getLocalizedString returns that key unchanged, it equals localizedKey, and games is
    // returned.
    if (localizeFolderName) {
      final String localizedKey = "___" + resourceId + "___";
      String localizedString = getLocalizedString(context, localizedKey);
      if (localizedKey.equals(localizedString)) {
        localizedString = resourceId;
      }
      return localizedString;
    } else {
      return getLocalizedString(context, resourceId);
    }
  }

    /**
     * The dash data comes from the shortcuts table by the intent's package, not from the favorites
     * row; a null return makes loadWorkspaceItems delete the favorites row.
     */
    private DashboxNode loadDashItemFromCursor(Cursor c, Context context,
            int iconTypeIndex, int iconPackageIndex, int iconResourceIndex, int iconIndex,
            int titleIndex, Intent intent) {
        DashboxNode info = new DashboxNode();

        info.title = getLocalizedString(context, c.getString(titleIndex));
        info.intent = intent;

        ComponentName cn = intent.getComponent();
        String packageName = cn.getPackageName();

        return loadDashItemFromDatabase(packageName, context, info);
    }

    /**
     * Fills the item from the first stored dash entry of the package with an intent; returns null if none.
     */
    private DashboxNode loadDashItemFromDatabase(String packageName, Context context,
            DashboxNode info) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "packageName=?";
        String[] selectionArgs = new String[] { packageName };
        // Rows with an empty intent are skipped; an unparseable intent still fills the node, with
        // a null intent. The first usable row returns at once and the finally block still closes
        // the cursor. Any exception returns null.
        Cursor c = contentResolver.query(
                LauncherSettings.Shortcuts.CONTENT_URI, itemColumns, selection, selectionArgs, null);
        if (c != null) {
            try {
                final int intentIndex = c.getColumnIndex("intent");
                final int rateIndex = c.getColumnIndex("rate");
                final int sourceTypeIndex = c.getColumnIndex("sourceType");
                final int localTimeIndex = c.getColumnIndex("localTime");

                final int packageNameIndex = c.getColumnIndex("packageName");
                final int appUrlIndex = c.getColumnIndex("appUrl");
                final int categoryOneIndex = c.getColumnIndex("categoryOne");
                final int categoryTwoIndex = c.getColumnIndex("categoryTwo");
                final int descriptionIndex = c.getColumnIndex("description");
                final int iconUrlIndex = c.getColumnIndex("iconUrl");
                final int versionIndex = c.getColumnIndex("version");
                final int resourceIndex = c.getColumnIndex("resId");

                final int iconIndex = c.getColumnIndex("icon");
                while (c.moveToNext()) {
                    final String intentDescription = c.getString(intentIndex);

                    if (TextUtils.isEmpty(intentDescription)) {
                        continue;
                    }
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(intentDescription, 0);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    info.setIntent(intent);
                    info.setRate(c.getFloat(rateIndex));
                    info.setSourceType(c.getInt(sourceTypeIndex));
                    info.setLocalTime(c.getLong(localTimeIndex));
                    info.setPackageName(c.getString(packageNameIndex));
                    info.setAppUrl(c.getString(appUrlIndex));
                    info.setCategoryOne(c.getString(categoryOneIndex));
                    info.setCategoryTwo(c.getString(categoryTwoIndex));
                    info.setDescription(c.getString(descriptionIndex));
                    info.setIconUrl(c.getString(iconUrlIndex));
                    info.setVersion(c.getString(versionIndex));
                    info.setResId(c.getString(resourceIndex));

                    byte[] iconByte = c.getBlob(iconIndex);
                    if (iconByte != null) {
                        Bitmap b = decodeIcon(iconByte);
                        info.setIcon(b);
                    }

                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
}
