/*
 * Grid of the apps in a dash folder that are not installed yet. setFolder turns each app stub into
 * a DashboxNode with a launch intent and lists only the uninstalled ones. Each cell first gets a
 * placeholder icon from the dynamic atlas. The real bitmap is then loaded on the Android UI
 * thread, packed under a separate name on the GDX thread, and swapped in through updateIcon. A tap
 * either launches the node's intent or installs an APK that is already downloaded. A package-added
 * broadcast removes that package's nodes. onAppFolderUpdated is the only listener callback that
 * acts: it queues data for the manager.
 */
package com.milarix.dashiconfolder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.Launcher;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.dashbox.DashFolderInfo;
import com.milarix.launcherframework.dashbox.DashInstallProgressView;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AbstractGridView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.InputView;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstub.model.AppStub;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

import java.util.ArrayList;

public class DashFolderView extends AbstractGridView implements LiveThemeListener {
    private static final String TAG = DashFolderView.class.getSimpleName();
    private DashFolderInfo folderInfo;
    private LauncherScene scene;

    /**
     * Items that are not a DashboxNode are ignored. If no APK is downloaded for the package, the
     * node's intent is started after reporting resource event 3 and tagging the intent with a
     * "from" extra. Otherwise the downloaded APK is installed.
     */
    private OnItemClickListener itemClickListener = new AbstractGridView.OnItemClickListener() {

        @Override
        public void onItemClick(Object item) {
            if (item instanceof DashboxNode) {
                DashboxNode info = (DashboxNode) item;
                String packageName = info.getPackageName();
                if (!com.common.android.utils.android.ApkUtils.isApkDownloaded(UIAndroidHelper.getContext(), packageName)) {
                    Intent intent = info.getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LauncherSdk.reportResourceEvent(UIAndroidHelper.getContext(), info.getResourceId(), info.getPackageName(), 3);
                    intent.putExtra("from", "dashIconFolder");
                    LauncherUtils.startIntent(intent);
                } else {
                    com.common.android.utils.android.ApkUtils.installApk(UIAndroidHelper.getContext(), packageName);
                }
            }
        }
    };

    BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Android delivers this on the main thread. Matches are collected first, so mItemList
            // is not changed while it is being iterated.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The data URI has the form package:<name>, so the scheme-specific part is the
                // package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                final ArrayList<DashboxNode> removes = new ArrayList<DashboxNode>();
                for (Object item : mItemList) {
                    DashboxNode ii = (DashboxNode) item;
                    String packageName2 = ii.getPackageName();
                    if (packageName.equals(packageName2)) {
                        removes.add(ii);
                    }
                }
                for (final DashboxNode removeInfo : removes) {
                    // Each removal is posted to the GDX thread, where the grid reads mItemList,
                    // and is followed by its own data-changed notification.
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            mItemList.remove(removeInfo);
                            notifyStringDataChanged();
                        }
                    });
                }
            }
        }
    };

    /**
     * Registers both an SDK listener and a package receiver; unregister releases both.
     */
    public DashFolderView(LauncherScene scene, float width, float height) {
        super(width, height);
        this.scene = scene;
        LauncherSdk.registerSdkListener(scene.getActivity(), this);
        Context context = UIAndroidHelper.getContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED intents carry a package: URI, and a filter without this data scheme
        // would not match them.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    public void unregister() {
        LauncherSdk.unregisterSdkListener(scene.getActivity(), this);
        try {
            UIAndroidHelper.getContext().unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "package receiver already unregistered");
        }
    }

    @Override
    protected InputView getView(Object item, int position) {
        // Every item is cast to DashboxNode, which setFolder guarantees. Any other type would
        // throw ClassCastException.
        return createItemView((DashboxNode) item, position);
    }

    protected InputView createItemView(final DashboxNode info, int position) {
        // The placeholder is returned at once. The bitmap load is started on the Android UI
        // thread, and its result is handled on the GDX thread together with the atlas packing and
        // the texture change.
        final DashInstallProgressView icon = createDashIcon(info);
        UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

            @Override
            public void run() {

                Log.e("dashdev", "创建Icon");
                com.melrelix.livesdk.LauncherSDK.getInstance(scene.getActivity()).loadAppIcon(info.getApp(), 0, new ImageLoadListener() {

                    @Override
                    public void onErr() {
                        // On failure only a log line is written, and the placeholder icon stays.
                        Log.e(TAG, "load dashicon error");
                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap result) {
                        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                info.setIcon(result);
                                Launcher launcher = (Launcher)scene.getActivity();
                                IconCache iconcache = launcher.getIconCache();
                                // The key is the title, or the component name's string when there
                                // is one. With the suffix below, a title "Maps" without a
                                // component gives "MapsdashFolder".
                                String name = String.valueOf(info.title);
                                ComponentName cn = info.getComponentName();
                                if (cn != null) {
                                    name = cn.toString();
                                }
                                // The "dashFolder" suffix differs from createDashIcon's name (a
                                // stub's link names no component), so the loaded bitmap gets its
                                // own atlas region.
                                name += "dashFolder";
                                scene.packShortcutInfo("dynamic_packer", launcher, name, iconcache, info);
                                // updateIcon looks up this same key, after
                                // LauncherUtils.appendSuffix, so both places must build the name
                                // identically.
                                TextureAtlasCache.packAtlasLinear("dynamic_packer", "dynamic_textureatlas");
                                updateIcon(icon, info);
                            }
                        });
                        
                        
                    }
                });
            }
        });
        return icon;
    }

    /**
     * The list is rebuilt from the folder's stubs and keeps only those whose package is not
     * installed. A folder whose apps are all installed gives an empty grid. The click listener is
     * bound again after setList.
     */
    public void setFolder(DashFolderInfo info) {
        folderInfo = info;
        ArrayList<DashboxNode> list = new ArrayList<DashboxNode>();
        for (AppStub appInfo : info.getAppFolder().getAppStubs()) {
            DashboxNode dashInfo = new DashboxNode(appInfo.getApp());
            if (!LauncherUtils.isPackageInstalled(UIAndroidHelper.getContext(), dashInfo.getPackageName())) {
                // This intent is what the click listener starts for a package with no downloaded
                // APK.
                Intent intent = LauncherSdk.getAppIntent(scene.getActivity(), dashInfo.getApp());
                dashInfo.setIntent(intent);
                list.add(dashInfo);
            }
        }
        setList(list);
        bindClickListener();
    }

    public DashFolderInfo getFolder() {
        return this.folderInfo;
    }

    public void bindClickListener() {
        setOnItemClickListener(itemClickListener);
    }

    /**
     * Sets the bitmap packed in createItemView on the given view. When an APK is already
     * downloaded, the view's extra views are cleared. The same view is returned.
     */
    public DashInstallProgressView updateIcon(DashInstallProgressView appIconView, DashboxNode info) {

        String name = String.valueOf(info.title);
        ComponentName cn = info.getComponentName();
        if (cn != null) {
            name = cn.toString();
        }
        // This must match the key packed in createItemView: title or component string plus
        // "dashFolder", then passed through appendSuffix with the title.
        name = LauncherUtils.appendSuffix(name + "dashFolder", info.title.toString());
        TextureRegion textureRegion = ResourceAtlases.loadRegion(name);
        Log.i("dashicon", "updateDashIcon name=" + name + " textureRegion=" + textureRegion);
        appIconView.setIcon(textureRegion);
        appIconView.setItemInfo(info);
        String packageName = info.getPackageName();
        if (com.common.android.utils.android.ApkUtils.isApkDownloaded(UIAndroidHelper.getContext(), packageName)) {
            appIconView.clearViews();
        }
        return appIconView;
    }
    
    /**
     * 创建icon
     */
    public DashInstallProgressView createDashIcon(DashboxNode info) {
        // The placeholder key is the title, or the component string plus "dash". It therefore
        // never collides with the "dashFolder" key of the loaded bitmap. The key is packed into
        // the dynamic atlas before its region is loaded.
        Launcher launcher = (Launcher) scene.getActivity();
        IconCache iconcache = launcher.getIconCache();
        String name = String.valueOf(info.title);
        ComponentName cn = info.getComponentName();
        if (cn != null) {
            name = cn.toString() + "dash";
        }
        scene.packShortcutInfo("dynamic_packer", launcher, name, iconcache, info);
        TextureAtlasCache.packAtlasLinear("dynamic_packer", "dynamic_textureatlas");
        TextureRegion textureRegion = ResourceAtlases
                .loadRegion(LauncherUtils.appendSuffix(name, info.title.toString()));
        
        DashInstallProgressView appIconView = createIconView(textureRegion);
        appIconView.setItemInfo(info);
        // The extra views are cleared when the SDK reports status 3 for the app, and also when an
        // APK for the package is already downloaded.
        if (LauncherSdk.getLiveAppInfo(UIAndroidHelper.getContext(), info.getApp()).getStatus() == 3) {
            appIconView.clearViews();
        }
        String packageName = info.getPackageName();
        if (com.common.android.utils.android.ApkUtils.isApkDownloaded(UIAndroidHelper.getContext(), packageName)) {
            appIconView.clearViews();
        }
        
        return appIconView;
    }
    
    private DashInstallProgressView createIconView (TextureRegion textureRegion) {
        // A new view is created on every call; views are never reused here.
        DashInstallProgressView dashIcon = new DashInstallProgressView(this.scene,textureRegion);
        return dashIcon;
    }

    @Override
    public boolean onApplyTheme(Theme theme) {
        // Themes are not applied by this view. The other listener callbacks below do nothing,
        // except onAppFolderUpdated.
        return false;
    }

    @Override
    public void onThemeDownloaded(Theme theme) {

    }

    @Override
    public void onThemeDeleted(Theme theme) {

    }

    @Override
    public void onCurrentThemeUpdated(Theme theme) {

    }

    @Override
    public void onApplyWallpaper(Wallpaper wallpaper) {

    }

    @Override
    public void onApplyLocker(LiveLocker locker) {

    }

    @Override
    public void onLockerDeleted(LiveLocker locker) {

    }

    @Override
    public void onWallpaperDownloaded(Wallpaper wallpaper) {

    }

    @Override
    public void onWallpaperDeleted(Wallpaper wallpaper) {

    }

    @Override
    public void onLaunchApp(AppInfo app, Intent intent) {

    }

    @Override
    public void onAppStatusChanged(AppInfo app, LiveAppInfo status) {

    }

    @Override
    public void onAppDownloadFinished(AppInfo app, LiveAppInfo status) {

    }

    @Override
    public void onAppFolderAdded(LiveAppFolder folder) {

    }

    // queue the new folder data; it is applied the next time the folder is shown
    @Override
    public void onAppFolderUpdated(LiveAppFolder folder) {
        DashFolderManager.getInstance().putPendingFolder(folder);
    }

}
