/*
 * Connects Android to the engine's scene. onCreate sets up the icon cache from the application,
 * the widget host, and a 2D workspace view for the widget host views; setModel then starts the
 * model's loader, whose callbacks pass results on to launcherUi. Adds that need another activity
 * (picking, binding or configuring a widget, creating a shortcut) keep their target in
 * pendingAddInfo and the widget id and provider fields, start an activity for result, and
 * completeAdd resumes from the request code. Work for the scene goes to the engine thread through
 * postRunnable, and view work comes back through runOnUiThread. setScene must come before any
 * callback or add, since launcherUi is used unchecked.
 */
package com.android.launcher.sdk10;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.ApplicationListener;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.folder.game.GameFolderInfo;
import com.milarix.launcherframework.views.preview.PreviewItem;
import com.milarix.uiengine.backends.android.UIAndroidActivity;
import com.milarix.uiengine.nodes.Node;

import java.util.ArrayList;
import java.util.HashMap;

import lf.launcher.R;

/**
 * The launcher activity's base: the engine's activity (libGDX draws the desktop) that owns the
 * model's link, the icon cache, the app widget host and the 2D workspace of the widget views. It
 * hears the model (LauncherModel.Callbacks) and hands what it loads to the scene, and it runs the
 * adds that need another activity (shortcuts, widgets) and the launcher's dialogs.
 */
public abstract class Launcher extends UIAndroidActivity implements LauncherModel.Callbacks {

    static final String TAG = "Launcher";

    /**
     * Request codes for startActivityForResult; completeAdd switches on them, so each must stay
     * distinct.
     */
    static final int REQUEST_CREATE_SHORTCUT = 1;
    static final int REQUEST_CREATE_APPWIDGET = 5;
    static final int REQUEST_PICK_SHORTCUT = 7;
    static final int REQUEST_PICK_APPWIDGET = 9;
    static final int REQUEST_BIND_APPWIDGET = 11;

    /** A live wallpaper that follows the launcher's life. */
    public interface DynamicWallpaper {
        void update();
    }

    /** Told when the user confirms the removal of a workspace page. */
    public interface PreviewListener {
        void onRemoveItem(PreviewItem item);
    }

    /** Makes the nodes that the workspace preview shows for its pages. */
    public interface PreviewProvider {
        Node createPreviewNormal();

        Node createPreviewFocus();

        Node createHomeNormal();

        Node createHomeFocus();

        Node createAddNormal();

        Node createAddFocus();
    }

    /** Told how the dialog that asks to delete a game folder ended. */
    public interface FolderDeleteListener {
        void onConfirm(GameFolderInfo info);

        void onCancel(GameFolderInfo info);

        void onClose(GameFolderInfo info);

        /** The dialog is gone, however it ended. */
        void onDismiss(GameFolderInfo info);
    }

    /** What an activity result brings to the add it completes. */
    public static class PendingAddArguments {
        public int requestCode;
        public int resultCode;
        public Intent intent;
        public long container;
        public int screen;
        public int cellX;
        public int cellY;
    }

    protected LauncherModel model;
    protected IconCache iconCache;
    protected Workspace workspace;
    protected LauncherAppWidgetHost appWidgetHost;
    protected AppWidgetManager appWidgetManager;

    /** The scene that shows the desktop: the model's results go to it. */
    protected LauncherScene launcherUi;

    protected DynamicWallpaper dynamicWallpaper;

    /** Where an add that waits for another activity goes (container NO_ID when none waits). */
    protected PendingItemInfo pendingAddInfo = new PendingItemInfo();

    /**
     * Provider of the widget being added; completeAddAppWidget prefers it to asking the manager by
     * id.
     */
    private AppWidgetProviderInfo pendingAddWidgetInfo;
    /**
     * Widget id of the add in progress, or -1; clearPendingAdd gives any other value back to the
     * host, so it must return to -1 once the widget is handed on.
     */
    private int pendingAppWidgetId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication app = (LauncherApplication) getApplication();
        iconCache = app.getIconCache();
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new LauncherAppWidgetHost(this, LauncherAppWidgetHost.APPWIDGET_HOST_ID);
        // The host listens so widget updates reach the host views; onDestroy stops it.
        appWidgetHost.startListening();

        // The widget views lie under the GL view, which the subclass adds after this.
        workspace = new Workspace(this);
        addContentView(workspace, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LauncherSdk.startSdk(this);
    }

    /** The engine application that draws the launcher. */
    public abstract ApplicationListener getApplicationListener();

    /** The layout parameters of the GL view in the content view. */
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The home key brings the launcher back to its home state, on the engine's thread.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && launcherUi != null) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    launcherUi.onResume2();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (launcherUi != null) {
            launcherUi.attachActivity(newConfig, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (model != null) {
            model.stopLoader();
        }
        ((LauncherApplication) getApplication()).setLauncher(null);
        try {
            appWidgetHost.stopListening();
        } catch (NullPointerException ex) {
            // the host's service may already be gone
        }
    }

    public void setScene(LauncherScene scene) {
        launcherUi = scene;
    }

    /** Takes the model and starts its first load, which binds to the scene. */
    public void setModel(LauncherModel model) {
        this.model = model;
        // setScene must already have run, since the load's callbacks call into launcherUi.
        model.startLoader(this, true);
    }

    public LauncherModel getModel() {
        return model;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    // ================= LauncherModel.Callbacks ===================

    @Override
    public void startBinding() {
        launcherUi.notifyRefresh();
    }

    @Override
    public void bindItems(ArrayList<PendingItemInfo> items, int startIndex, int endIndex) {
        launcherUi.bindItemsRange(items, startIndex, endIndex);
    }

    @Override
    public void bindFolders(HashMap<Long, FolderInfo> folders) {
        launcherUi.bindFolders(folders);
    }

    @Override
    public void bindAppWidgets(ArrayList<LauncherWidgetInfo> appWidgets) {
        // Only the widget id is stored, so the provider is read again from the manager; the host
        // view is on the workspace before the scene is called with the item.
        for (LauncherWidgetInfo item : appWidgets) {
            AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(item.appWidgetId);
            createHostView(item, providerInfo);
            launcherUi.removeAppWidget(item);
        }
    }

    @Override
    public void bindLqWidgets(ArrayList<PendingItemInfo> lqWidgets) {
        launcherUi.bindItems(lqWidgets);
    }

    @Override
    public void onItemsBound() {
        launcherUi.clearAll();
    }

    @Override
    public void bindAllApps(ArrayList<PendingItemInfo> apps) {
        launcherUi.removeItems(apps);
    }

    @Override
    public void bindWidgetsAndShortcuts(ArrayList<Object> widgetsAndShortcuts) {
        launcherUi.removeWidgets(widgetsAndShortcuts);
    }

    @Override
    public void onLoaderFinished() {
        launcherUi.startDrag();
    }

    @Override
    public void bindAppsAdded(ArrayList<PendingItemInfo> apps, boolean installed) {
        launcherUi.setItemsEnabled(apps, installed);
    }

    @Override
    public void onAppsAdded(ArrayList<PendingItemInfo> apps) {
        // The model is asked which widgets the new apps bring, and the scene receives that list.
        launcherUi.addWidgets(model.getWidgetsForApps(this, apps));
    }

    @Override
    public void bindAppsUpdated(ArrayList<PendingItemInfo> apps) {
        launcherUi.updateItems(apps);
    }

    @Override
    public void onAppsUpdated(ArrayList<PendingItemInfo> apps) {
        launcherUi.bindWidgets(apps, model.getWidgetsForApps(this, apps));
    }

    @Override
    public void bindPackagesRemoved(ArrayList<String> packageNames,
            ArrayList<PendingItemInfo> apps, boolean permanent) {
        launcherUi.bindPackageItems(packageNames, apps, permanent);
    }

    @Override
    public void onPackagesRemoved(ArrayList<String> packageNames) {
        launcherUi.removePackages(packageNames);
    }

    /** The wallpaper changed: the scene tells its listeners and draws the new one (its onDestroy). */
    @Override
    public void onBindComplete() {
        launcherUi.onDestroy();
    }

    // ================= App widgets ===================

    /** Makes the view that hosts the widget and puts it on its screen of the 2D workspace. */
    private void createHostView(LauncherWidgetInfo item, AppWidgetProviderInfo providerInfo) {
        // The view is tagged with its item and the item points back at the view, so either can be
        // reached from the other.
        AppWidgetHostView hostView = appWidgetHost.createView(this, item.appWidgetId, providerInfo);
        hostView.setTag(item);
        item.hostView = hostView;
        // Placed by the item's own screen, cells and spans, so these must be set before this call.
        workspace.addInScreen(hostView, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
        item.updateWidgetSize(this);
    }

    /** The 2D workspace keeps the widget views where the engine shows their widgets. */
    public Workspace getWidgetController() {
        return workspace;
    }

    /**
     * The spans that a widget of the given minimum size (in pixels) takes, its default padding
     * included.
     */
    public static int[] getSpanForWidget(Context context, ComponentName component, int minWidth,
            int minHeight) {
        // Example: a widget asking for 110 by 40 pixels with 8 pixels of default padding on each
        // side needs 126 by 56, which computeSpan turns into cells.
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, component, null);
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        return GridUtils.computeSpan(context.getResources(), requiredWidth, requiredHeight, null);
    }

    /** The smallest spans the widget can be resized to; fills spanXY when given. */
    public int[] getMinSpanForWidget(AppWidgetProviderInfo info, int[] spanXY) {
        // Uses the provider's resize minimums rather than its default minWidth and minHeight.
        int[] span = getSpanForWidget(this, info.provider, info.minResizeWidth, info.minResizeHeight);
        if (spanXY != null) {
            spanXY[0] = span[0];
            spanXY[1] = span[1];
            // Fills and returns the caller's array, so it can be reused without a new allocation.
            return spanXY;
        }
        return span;
    }

    /**
     * The picture of a widget in the widget list: the provider's preview image, or else its icon on
     * a frame of the widget's size.
     */
    public static Bitmap getWidgetPreview(Context context, IconCache iconCache,
            AppWidgetProviderInfo info, int spanX, int spanY) {
        PackageManager pm = context.getPackageManager();
        String packageName = info.provider.getPackageName();
        int maxWidth = GridUtils.getSpanWidth(spanX);
        int maxHeight = GridUtils.getSpanHeight(spanY);
        Drawable drawable = null;
        // A previewImage of 0 names no resource, and the icon frame below is drawn instead.
        if (info.previewImage != 0) {
            drawable = pm.getDrawable(packageName, info.previewImage, null);
        }
        if (drawable != null) {
            // The preview is clipped to the span area but never enlarged, and kept at least 1
            // pixel since createBitmap rejects zero sizes. Example: a 300 by 150 image in a 240 by
            // 240 area becomes 240 by 150.
            int width = Math.max(1, Math.min(drawable.getIntrinsicWidth(), maxWidth));
            int height = Math.max(1, Math.min(drawable.getIntrinsicHeight(), maxHeight));
            // A drawable with no intrinsic size, such as a colour, is stretched over the whole
            // span area.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                width = maxWidth;
                height = maxHeight;
            }
            Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(preview));
            return preview;
        }
        // Fallback: a frame the size of the spans with the icon centred in it.
        Bitmap preview = Bitmap.createBitmap(Math.max(1, maxWidth), Math.max(1, maxHeight),
                Bitmap.Config.ARGB_8888);
        Bitmap icon = null;
        if (info.icon != 0) {
            Drawable iconDrawable = pm.getDrawable(packageName, info.icon, null);
            if (iconDrawable != null) {
                // The icon is as large as the default icon but no larger than the frame's shorter
                // side. Example: a frame of 240 by 120 and a default icon of 96 give 96, while a
                // frame of 80 by 120 gives 80.
                int size = Math.max(1, Math.min(Math.min(maxWidth, maxHeight),
                        iconCache.getDefaultIcon().getWidth()));
                icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                iconDrawable.setBounds(0, 0, size, size);
                iconDrawable.draw(new Canvas(icon));
            }
        }
        if (icon == null) {
            // The shared default bitmap is only drawn from, never changed, so it can stand in
            // here.
            icon = iconCache.getDefaultIcon();
        }
        Canvas canvas = new Canvas(preview);
        // Centred with float offsets; an icon larger than the frame is clipped on both sides.
        canvas.drawBitmap(icon, (preview.getWidth() - icon.getWidth()) / 2f,
                (preview.getHeight() - icon.getHeight()) / 2f, null);
        return preview;
    }

    /** The picture of a shortcut activity in the widget list: its icon. */
    public static Bitmap getShortcutPreview(ResolveInfo info, IconCache iconCache) {
        // Goes through the cache, so repeated previews of one activity reuse the same bitmap.
        return iconCache.getIcon(info);
    }

    /** Adds the dropped app widget: binds a new widget id, configures it if it asks to, places it. */
    public void addAppWidgetFromDrop(PendingAddAppWidgetInfo info, long container, int screen,
            int[] cell, int[] span, int[] loc) {
        // The target is stored first, because binding may go through the bind activity and
        // completeAdd reads it later.
        setPendingAdd(container, screen, cell, span, loc, info);
        pendingAddWidgetInfo = info.providerInfo;
        // A new id per drop; clearPendingAdd gives it back if the add is dropped.
        int appWidgetId = appWidgetHost.allocateAppWidgetId();
        pendingAppWidgetId = appWidgetId;
        // When the launcher may bind directly, the add goes on at once; otherwise the system's
        // bind activity asks the user and completeAdd resumes under REQUEST_BIND_APPWIDGET.
        if (appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.providerInfo.provider)) {
            addAppWidgetImpl(appWidgetId, info.providerInfo);
        } else {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.providerInfo.provider);
            startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
        }
    }

    /** Lets the user pick any app widget of the system, to add to the current screen. */
    public void showAllWidgets() {
        // A fresh target on which only container and page are set here.
        pendingAddInfo = new PendingItemInfo();
        pendingAddInfo.container = -100L;
        pendingAddInfo.screen = getCurrentPage();
        // The picker gets this id; completeAdd takes the id it returns and falls back to this one.
        int appWidgetId = appWidgetHost.allocateAppWidgetId();
        pendingAppWidgetId = appWidgetId;
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
    }

    private void addAppWidgetImpl(int appWidgetId, AppWidgetProviderInfo providerInfo) {
        pendingAddWidgetInfo = providerInfo;
        // A provider with a configure activity is configured before it is placed, and completeAdd
        // resumes under REQUEST_CREATE_APPWIDGET; a null provider skips configuration, and
        // completeAddAppWidget then looks it up by id.
        if (providerInfo != null && providerInfo.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(providerInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
        } else {
            completeAddAppWidget(appWidgetId, RESULT_OK);
        }
    }

    /**
     * Hands the bound widget to the scene, which places it on the GL thread: the widget gets its
     * cells, its row and its view there.
     */
    private void completeAddAppWidget(final int appWidgetId, final int resultCode) {
        // The stored provider wins; the manager is asked by id only when none was stored.
        final AppWidgetProviderInfo providerInfo = pendingAddWidgetInfo != null
                ? pendingAddWidgetInfo : appWidgetManager.getAppWidgetInfo(appWidgetId);
        // The target is copied before clearPendingAdd replaces it, so the runnable below keeps
        // this add's cell and drop point.
        final PendingItemInfo addInfo = new PendingItemInfo(pendingAddInfo);
        addInfo.dropPos = pendingAddInfo.dropPos;
        // Reset before clearPendingAdd so that call doesn't delete the id that is now being
        // placed.
        pendingAppWidgetId = -1;
        clearPendingAdd();
        // With no provider the id can't become a widget, so it goes back to the host.
        if (providerInfo == null) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        // Stored spans are kept only for an add of item type 4 with positive spans; any other add
        // gets spans worked out from the provider's minimum size.
        if (addInfo.spanX <= 0 || addInfo.spanY <= 0 || addInfo.itemType != 4) {
            int[] span = getSpanForWidget(this, providerInfo.provider, providerInfo.minWidth,
                    providerInfo.minHeight);
            addInfo.spanX = span[0];
            addInfo.spanY = span[1];
        }
        final LauncherWidgetInfo launcherInfo = new LauncherWidgetInfo(appWidgetId, providerInfo.provider);
        launcherInfo.spanX = addInfo.spanX;
        launcherInfo.spanY = addInfo.spanY;
        launcherInfo.minWidth = providerInfo.minWidth;
        launcherInfo.minHeight = providerInfo.minHeight;
        // Minimum spans come from the resize minimums, so the widget can later be resized down to
        // them.
        int[] minSpan = getMinSpanForWidget(providerInfo, null);
        launcherInfo.minSpanX = minSpan[0];
        launcherInfo.minSpanY = minSpan[1];
        // The scene is asked on the engine thread; it runs the placement callback when it takes
        // the widget, and a refusal gives the id back.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean added = launcherUi.addAppWidget(providerInfo, addInfo, resultCode, appWidgetId,
                        new Runnable() {
                            @Override
                            public void run() {
                                placeAppWidget(launcherInfo, addInfo, providerInfo);
                            }
                        });
                if (!added) {
                    appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }
        });
    }

    /** On the GL thread: finds the widget's cells, stores it, shows it. */
    private void placeAppWidget(final LauncherWidgetInfo launcherInfo, PendingItemInfo addInfo,
            final AppWidgetProviderInfo providerInfo) {
        final int[] cellXY = new int[] { addInfo.cellX, addInfo.cellY };
        // A negative cell means none was chosen, so an empty one is searched on the target screen;
        // when none is found the id goes back and the out-of-space toast shows.
        if ((cellXY[0] < 0 || cellXY[1] < 0)
                && !launcherUi.findEmptyCell(addInfo.container, addInfo.screen, cellXY,
                        launcherInfo.spanX, launcherInfo.spanY)) {
            // This runs on the engine thread, and the toast needs the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appWidgetHost.deleteAppWidgetId(launcherInfo.appWidgetId);
                    Toast.makeText(Launcher.this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The row is written with the cells just found, before the host view exists.
        LauncherModel.addItemToDatabase(this, launcherInfo, addInfo.container, addInfo.screen,
                cellXY[0], cellXY[1], false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Host views are Android views, so they are made on the UI thread; the scene hears
                // afterwards, back on the engine thread, so the view already exists when it adds
                // the item.
                createHostView(launcherInfo, providerInfo);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        launcherUi.addItemAtPosition(launcherInfo.screen, launcherInfo.cellX,
                                launcherInfo.cellY, launcherInfo, null);
                    }
                });
            }
        });
    }

    /** Adds the dropped LQ widget: the scene makes and places its view. */
    public void addLiveWidgetFromDrop(final PendingAddLiveWidgetInfo info, long container, int screen,
            int[] cell, int[] span, int[] loc) {
        // Same target bookkeeping as for app widgets, but nothing waits on another activity, so
        // the target is copied and cleared at once.
        setPendingAdd(container, screen, cell, span, loc, info);
        final PendingItemInfo addInfo = new PendingItemInfo(pendingAddInfo);
        addInfo.dropPos = pendingAddInfo.dropPos;
        clearPendingAdd();
        postRunnable(new Runnable() {
            @Override
            public void run() {
                launcherUi.canAddItem(addInfo, info.widgetInfo.id);
            }
        });
    }

    /** Asks the dropped shortcut activity for its shortcut; completeAdd places what it returns. */
    public void processShortcutFromDrop(ComponentName componentName, long container, int screen,
            int[] cell, int[] loc) {
        // No span is stored; completeAddShortcut places the shortcut as 1 by 1.
        setPendingAdd(container, screen, cell, null, loc, null);
        Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        createShortcutIntent.setComponent(componentName);
        startActivityForResult(createShortcutIntent, REQUEST_CREATE_SHORTCUT);
    }

    private void setPendingAdd(long container, int screen, int[] cell, int[] span, int[] loc,
            PendingItemInfo info) {
        // A new object every time, so copies made from the previous target stay as they were.
        pendingAddInfo = new PendingItemInfo();
        if (info != null) {
            // Sizes come from the dropped item first; an explicit span below overrides them when
            // given.
            pendingAddInfo.itemType = info.itemType;
            pendingAddInfo.spanX = info.spanX;
            pendingAddInfo.spanY = info.spanY;
            pendingAddInfo.minSpanX = info.minSpanX;
            pendingAddInfo.minSpanY = info.minSpanY;
        }
        pendingAddInfo.container = container;
        pendingAddInfo.screen = screen;
        // The drop point array is kept by reference.
        pendingAddInfo.dropPos = loc;
        // Without a cell, the target keeps PendingItemInfo's default cells.
        if (cell != null) {
            pendingAddInfo.cellX = cell[0];
            pendingAddInfo.cellY = cell[1];
        }
        if (span != null) {
            pendingAddInfo.spanX = span[0];
            pendingAddInfo.spanY = span[1];
        }
    }

    /** Completes the add that the activity result answers (a successful one). */
    protected void completeAdd(PendingAddArguments args) {
        // Each case moves one step along a chain: a picked shortcut activity is started to create
        // the shortcut, whose result is stored; a picked or bound widget goes to addAppWidgetImpl,
        // which may configure it before completeAddAppWidget places it.
        switch (args.requestCode) {
            case REQUEST_PICK_SHORTCUT:
                // The picker's result is the shortcut activity's intent, started in turn; the
                // pending target stays for the next result.
                startActivityForResult(args.intent, REQUEST_CREATE_SHORTCUT);
                break;
            case REQUEST_CREATE_SHORTCUT:
                completeAddShortcut(args.intent, args.container, args.screen, args.cellX, args.cellY);
                // Cleared only after completeAddShortcut has read the drop point it needs.
                clearPendingAdd();
                break;
            case REQUEST_PICK_APPWIDGET: {
                // The id returned by the picker wins; with no intent or a negative id, the one
                // allocated in showAllWidgets is used.
                int appWidgetId = args.intent != null ? args.intent.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : pendingAppWidgetId;
                if (appWidgetId < 0) {
                    appWidgetId = pendingAppWidgetId;
                }
                pendingAppWidgetId = appWidgetId;
                addAppWidgetImpl(appWidgetId, appWidgetManager.getAppWidgetInfo(appWidgetId));
                break;
            }
            case REQUEST_BIND_APPWIDGET:
                // The bind activity returns no provider, so the one stored by addAppWidgetFromDrop
                // is used.
                addAppWidgetImpl(pendingAppWidgetId, pendingAddWidgetInfo);
                break;
            case REQUEST_CREATE_APPWIDGET:
                // args.resultCode is handed to the scene together with the widget.
                completeAddAppWidget(pendingAppWidgetId, args.resultCode);
                break;
            default:
                // Any other request code drops the add and gives back an allocated id.
                clearPendingAdd();
                break;
        }
    }

    /** Forgets the add that waited; a widget id it had allocated is given back. */
    protected void clearPendingAdd() {
        if (pendingAppWidgetId != -1) {
            appWidgetHost.deleteAppWidgetId(pendingAppWidgetId);
            pendingAppWidgetId = -1;
        }
        pendingAddInfo = new PendingItemInfo();
        pendingAddWidgetInfo = null;
    }

    /** Stores the shortcut that a shortcut activity returned, and has the scene show it. */
    private void completeAddShortcut(Intent data, final long container, final int screen,
            final int cellX, final int cellY) {
        // A shortcut activity may return no data, and then nothing is added.
        if (data == null) {
            return;
        }
        // The model turns the returned intent into a shortcut item; null means it couldn't, and
        // nothing is added.
        final ShortcutInfo info = model.createShortcutFromInstall(this, data, null);
        if (info == null) {
            return;
        }
        // Read here on the UI thread because completeAdd clears the target right after this method
        // returns, before the runnable runs.
        final int[] dropPos = pendingAddInfo.dropPos;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                int[] cellXY = new int[] { cellX, cellY };
                // A negative cell means a free 1 by 1 spot is searched on the given screen.
                if ((cellX < 0 || cellY < 0)
                        && !launcherUi.findEmptyCell(container, screen, cellXY, 1, 1)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Launcher.this, R.string.out_of_space,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Stored with the cell found, then the scene moves the item there, with the drop
                // point it started from.
                LauncherModel.addItemToDatabase(Launcher.this, info, container, screen, cellXY[0],
                        cellXY[1], false);
                launcherUi.moveShortcut(info, container, screen, cellXY, dropPos, false, cellXY[0],
                        cellXY[1], null);
            }
        });
    }

    /** The add dialog's shortcut choice: the user picks a shortcut activity, whose shortcut goes to the current page. */
    protected void onMarketAppAdded() {
        // Cells -1, -1 leave the placement to the empty-cell search.
        setPendingAdd(-100L, getCurrentPage(), new int[] { -1, -1 }, null, null, null);
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        // The picker lists activities that answer ACTION_CREATE_SHORTCUT; the one picked comes
        // back under REQUEST_PICK_SHORTCUT.
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        startActivityForResult(pickIntent, REQUEST_PICK_SHORTCUT);
    }

    /** The add dialog's widget choice: the user picks an app widget for the current page. */
    protected void onMarketThemeAdded() {
        showAllWidgets();
    }

    /** The home screen page the scene shows. */
    private int getCurrentPage() {
        // Reaches through the scene's workspace view, so launcherUi must be set.
        return launcherUi.getWorkspaceView().getWorkspace().getCurrentPage();
    }

    /** Sets the current theme's wallpaper; the launcher subclass knows the theme's files. */
    public void applyThemeWallpaper() {
    }

    /** A long press on an empty place of the workspace; the scene shows its own answer. */
    public void onWorkspaceLongPressed(float x, float y) {
    }

    // ================= Dialogs ===================

    /** Asks before a page with items is removed; the listener removes it on yes. */
    public void showRemovePageDialog(final PreviewItem item, final PreviewListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_page)
                .setMessage(R.string.delete_page_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRemoveItem(item);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Lets the user rename the folder; the dialog stands at the folder title's height. */
    public void showRenameDialog(final FolderInfo info, float labelY) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.rename_folder_hint);
        // The current title is filled in, with the cursor placed at its end.
        if (info.title != null) {
            input.setText(info.title);
            input.setSelection(input.getText().length());
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The window is pinned to the top and moved down by labelY, so the dialog sits near the
        // folder's title.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.TOP;
        attributes.y = (int) labelY;
        dialog.getWindow().setAttributes(attributes);
        // The OK listener is replaced after the dialog shows, because a listener given to the
        // builder always dismisses; this way an empty name keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                // The name is trimmed, so one made only of spaces counts as empty.
                                String name = input.getText().toString().trim();
                                if (TextUtils.isEmpty(name)) {
                                    Toast.makeText(Launcher.this, R.string.folder_name_not_empty,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // setTitle tells the folder's listeners first, and the row is
                                // updated after.
                                info.setTitle(name);
                                LauncherModel.updateItemInDatabase(Launcher.this, info);
                                dialog.dismiss();
                            }
                        });
            }
        });
        dialog.show();
    }

    /** Asks whether to delete the game folder, and tells the listener how the dialog ended. */
    public void requestDeleteFolder(final GameFolderInfo info, final FolderDeleteListener listener) {
        // A button press calls its listener and then onDismiss; back cancels and calls onClose,
        // then onDismiss, so onDismiss is the one callback that always comes.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_gamefolder_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(info);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(info);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onClose(info);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss(info);
                    }
                })
                .show();
    }
}
