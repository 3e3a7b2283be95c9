/*
 * Shows a horizontally paged grid of wallpaper thumbnails and applies the one the user taps. The
 * entries sit in three lists. entranceWallpapers holds entries read from the XML config.
 * localWallpapers holds the default plus thumbnails found on storage or packaged in the APK.
 * downloadWallpapers holds online wallpapers that LauncherSdk delivers. Storage and SDK sources
 * load on worker threads and post back to the GDX UI thread, where rebuildPages lays all three
 * lists out again as pages of cells. A tap passes through tapListener to applyWallpaper, which
 * picks a branch from the entry's key and flags; the shared flags tapBusy, keepCurrentKey and
 * systemWallpaperPending, plus currentWallpaperKey, are read again by onReceive when a change
 * notification arrives.
 */
package com.milarix.launcher.display;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.PageIndicator;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.utils.StringUtils;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator2;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;
import com.melrelix.livesdk.modules.wallpaper.WallpaperListCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lf.launcher.R;

/**
 * As a NotificationReceiver, the page is registered with WallpaperController in its own
 * constructor, and onReceive is the callback that settles the selection state after a wallpaper
 * change.
 */
public class WallpaperPage extends PageControl implements NotificationReceiver {
    private static final String TAG = WallpaperPage.class.getSimpleName();

    /**
     * These paddings are static, so they are computed when the class loads; Gdx.graphics must
     * already exist by then. They give 10 density units at top and bottom and 5 at each side.
     */
    private static final float PADDING_TOP = Gdx.graphics.getDensity() * 10;
    private static final float PADDING_BOTTOM = Gdx.graphics.getDensity() * 10;

    private static final float PADDING_LEFT = Gdx.graphics.getDensity() * 5;
    private static final float PADDING_RIGHT = Gdx.graphics.getDensity() * 5;

    private LauncherScene scene;
    private GridUtils.GridAttributes gridAttributes;

    /**
     * Both values are set in the constructor; screenHeight is the height passed in, not the
     * display height.
     */
    private float screenWidth = 0;
    private float screenHeight = 0;

    /**
     * Cell size starts as a quarter of the width and half of the height. loadFromConfig replaces
     * it with the size of the system entry's view when one is built.
     */
    private float cellWidth = 0;
    private float cellHeight = 0;

    /**
     * Target size of every masked thumbnail built by createWallpaperRegion and
     * WallpaperImageCallback.
     */
    private int maskWidth;
    private int maskHeight;

    /**
     * Only the three source lists own entries; rebuildPages sizes pages from their combined count.
     */
    private ArrayList<WallpaperInfo> entranceWallpapers;
    private ArrayList<WallpaperInfo> downloadWallpapers;
    private ArrayList<WallpaperInfo> localWallpapers;
    /**
     * Rebuilt by populatePage as local, then downloaded, then entrance entries, so entrance items
     * always appear after the others; markSelected and the receivers walk this list to change
     * marks.
     */
    private ArrayList<WallpaperInfo> displayList = new ArrayList<WallpaperInfo>();

    private WallpaperApplyReceiver applyReceiver;

    /**
     * Set before the click effect starts and cleared once applyWallpaper returns, so a second
     * effect cannot start while one is running.
     */
    private boolean applying = false;
    /**
     * Key of the wallpaper last applied from this page; a tap on the same key only shows the
     * "current" toast. onReceive clears it unless keepCurrentKey is set.
     */
    private String currentWallpaperKey;
    /**
     * mask tell if is now changing the current wallpaper, : true : is now
     * changing the current wallpaper, and after changed, never receiver the
     * message of current wallpaper changed false : is now have nothing to do
     * with change the wallpaper
     */
    private boolean keepCurrentKey = true;

    /**
     * Set by the first tap and cleared by the apply branches, onResume or onReceive; while set,
     * taps are ignored.
     */
    private boolean tapBusy = false;
    /**
     * Set when the system chooser is opened so the next onReceive clears every mark, since the new
     * wallpaper is not one of this page's entries.
     */
    private boolean systemWallpaperPending = false;

    private PageIndicator indicator;

    /**
     * Registration with WallpaperController and the apply broadcast happens here, so notifications
     * can arrive before loadFromConfig has filled any list.
     */
    public WallpaperPage(LauncherScene scene, float height) {
        super();

        this.scene = scene;
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = height;
        this.setSize(screenWidth, screenHeight);

        // Example: a 1080-pixel width and a height of 600 give 270 by 300 cells for the 4 by 2
        // grid.
        cellWidth = screenWidth / 4;
        cellHeight = screenHeight / 2;

        entranceWallpapers = new ArrayList<WallpaperInfo>(3);
        downloadWallpapers = new ArrayList<WallpaperInfo>();
        localWallpapers = new ArrayList<WallpaperInfo>(7);

        setVertical(false);

        // The page passes itself as the receiver, which routes later notifications to onReceive.
        WallpaperController.addWallpaperListener(this, this, null);
        registerApplyReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from another screen, such as the system chooser, unblocks taps and lets the
        // next notification clear the remembered key.
        keepCurrentKey = false;
        tapBusy = false;
    }

    @Override
    public void onReceive(Object userObject) {
        Context context = UIAndroidHelper.getContext();
        // After the system chooser the old selection is stale, so every mark is hidden. Otherwise
        // the key survives only when an apply from this page set keepCurrentKey just before the
        // change.
        if (systemWallpaperPending) {
            systemWallpaperPending = false;
            hideAllMarks();
            currentWallpaperKey = "";
        } else if (!keepCurrentKey) {
            currentWallpaperKey = "";
        }
        // Both flags are reset on every notification, so keepCurrentKey protects the key for one
        // notification only.
        keepCurrentKey = false;
        tapBusy = false;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Hiding the page mid-swipe would leave the pager between pages, so the swipe is completed
        // first.
        if (!visible && !isTransitionIdle()) {
            finishSwipe();
        }
    }

    public void loadFromConfig(XmlReader.Element mConfig) {
        ResourceManager ui = ResourceManager.getInstance();

        // Resource defaults that apply unless the system entry supplies its own size below.
        maskWidth = ui.getIntegerRes(R.integer.lq_wallpaper_mask_default_width);
        maskHeight = ui.getIntegerRes(R.integer.lq_wallpaper_mask_default_height);

        String atlas = mConfig.getAttribute("atlas");
        String wallpaper0 = mConfig
                .getAttribute("wallpaper_system");
        // When the system entry's view exists, its size becomes both the mask size and the cell
        // size, so every later thumbnail matches it.
        if (wallpaper0 != null) {
            WallpaperInfo info0 = WallpaperFactory.createFromAtlas(atlas, wallpaper0);
            entranceWallpapers.add(info0);

            DrawerTabSelector drawer = info0.view;
            if (drawer != null) {
                maskWidth = (int) drawer.getWidth();
                maskHeight = (int) drawer.getHeight();

                cellWidth = (int) drawer.getWidth();
                cellHeight = (int) drawer.getHeight();
            }
        }

        String onWallpaperKey = mConfig.getAttribute("wallpaper_online", null);

        // The online entrance entry is optional and is skipped when the atlas gives nothing for
        // it.
        if (onWallpaperKey != null) {
            WallpaperInfo onWallpaperInfo = WallpaperFactory.createFromAtlas(
                    atlas,
                    onWallpaperKey);
            if (onWallpaperInfo != null) {
                entranceWallpapers.add(onWallpaperInfo);
            }
        }

        // The built default thumbnail wins; the atlas image named by the wallpaper_default
        // attribute is used only when createDefault returns null. Either one starts with its mark
        // shown as the selected entry.
        WallpaperInfo wallpaper2 = WallpaperFactory.createDefault(
                maskWidth, maskHeight);

        if (wallpaper2 != null) {
            wallpaper2.view.showMark();
            localWallpapers.add(wallpaper2);
        } else {
            // 使用预置的图片
            String wallpaperKey = mConfig
                .getAttribute("wallpaper_default");
            if (wallpaperKey != null) {
                wallpaper2 = WallpaperFactory.createFromAtlas(
                        atlas, wallpaperKey);
                if (wallpaper2 != null) {
                    wallpaper2.view.showMark();
                    localWallpapers.add(wallpaper2);
                }
            }
        }

        // The scan runs on a worker thread; both callbacks hop to the GDX UI thread because they
        // change the lists and rebuild the pages.
        loadExternalWallpapers(new WallpaperLoadListener() {
            @Override
            public void onNoFiles() {
                UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // APK-packaged thumbnails are used only when no thumbnail files were found
                        // on storage.
                        loadLocalWallpapers();
                    }
                });
            }

            @Override
            public void onFilesLoaded(final ArrayList<String> files) {

                UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Load local wallpapers
                        for (String file : files) {
                            // Files that fail to decode yield null and are skipped; the key of
                            // each kept entry is the absolute file path.
                            WallpaperInfo wallpaperInfo = buildExternalInfo(file);
                            if (wallpaperInfo != null) {
                                localWallpapers.add(wallpaperInfo);
                            }
                        }
                        // Runs once after the whole batch is added, not once per file.
                        rebuildPages();
                    }
                });

            }
        });


        //Load online wallpapers

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Online entries load independently of the storage scan; each image that arrives
                // triggers its own rebuildPages.
                loadOnlineWallpapers();
            }
        }).start();
    }

    private void loadLocalWallpapers() {
        ResourceManager ui = ResourceManager.getInstance();

        // Packaged wallpapers are added only when this resource flag is true, but the pages are
        // rebuilt either way.
        boolean needApkWallpaper = ui.getBooleanRes(R.bool.need_apk_wallpaper);
        if (needApkWallpaper) {
            int localSum = ui.getIntegerRes(R.integer.lq_local_wallpaper_sum);
            WallpaperInfo localInfo;
            // Indices are 1-based and inclusive. Example: a sum of 3 looks up wallpaper_small_1 to
            // wallpaper_small_3, and missing ones are skipped.
            for (int i = 1; i <= localSum; i++) {
                localInfo = buildLocalInfo(i);
                if (localInfo != null) {
                    localWallpapers.add(localInfo);
                }
            }
        }
        rebuildPages();
    }

    private WallpaperInfo buildExternalInfo(String file) {
        WallpaperInfo info = null;

        // decodeFile returns null for a missing or undecodable file, and that case returns null
        // here.
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        TextureRegion externalWallpaper = bitmap != null ? createWallpaperRegion(bitmap) : null;
        if (externalWallpaper != null) {
            DrawerTabSelector icon = new DrawerTabSelector(externalWallpaper);

            info = new WallpaperInfo();
            info.key = file;
            info.online = false;
            // The external flag routes a tap to the file-based apply branch in applyWallpaper.
            info.external = true;
            info.view = icon;

            icon.setItemInfo(info);
        }

        return info;
    }

    private WallpaperInfo buildLocalInfo(int localIndex) {
        WallpaperInfo info = null;

        // Thumbnail resource for index 3 is wallpaper_small_3, while the key stored below is
        // wallpaper_3; applyWallpaper later resolves the key as a drawable id.
        Bitmap bitmap = ResourceManager.getInstance().getLocalBitmap("wallpaper_small_" + localIndex);
        if (bitmap != null) {
            TextureRegion localWallpaper = createWallpaperRegion(bitmap);
            if (localWallpaper != null) {
                DrawerTabSelector icon = new DrawerTabSelector(localWallpaper);

                info = new WallpaperInfo();
                info.key = "wallpaper_" + localIndex;
                info.online = false;
                info.view = icon;

                icon.setItemInfo(info);
            }
        }

        return info;
    }

    private TextureRegion createWallpaperRegion(Bitmap bitmap) {
        TextureRegion region = null;

        // The source is cut to maskWidth by maskHeight using the theme_menu_icon_mask shape.
        Bitmap maskBmp = IconRenderer.createMaskedBitmap(UIAndroidHelper.getContext(), "theme_menu_icon_mask", bitmap, maskWidth, maskHeight);
        Pixmap pixmap = UIGraphics2D.bitmapToPixmap(maskBmp, true);
        // The source bitmap is recycled here, so callers must not use it after this call.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        boolean isLegacyAdreno = UIConfiguration.getInstance().isLegacyAdreno();

        // A failed conversion returns a null region, and callers then drop the entry.
        if (pixmap == null) {
            Log.e(TAG, "bitmap to pixmap has error");
        } else {
            PixmapTextureData textureData = null;
            // The texture data type depends on the isLegacyAdreno flag from UIConfiguration.
            if (isLegacyAdreno) {
                textureData = new UIPixmapTexture(pixmap);
            } else {
                textureData = new PixmapTextureData(pixmap,
                        null, false, true);
            }

            // Disposal does nothing until a GL handle exists. For managed texture data, the held
            // pixmap is consumed and disposed before the texture itself is released.
            ManagedTexture texture = new ManagedTexture(textureData) {
                public void dispose() {
                    if (glHandle != 0) {
                        if (getTextureData().isManaged()) {
                            ((UIPixmapTexture) getTextureData()).consumePixmap().dispose();
                        }
                        super.dispose();
                    }
                }
            };

            region = new TextureRegion(texture);
        }

        return region;
    }

    private void rebuildPages() {
        // Every page is rebuilt from scratch; views are detached from old parents later in
        // populatePage.
        removeAllPages();

        // Usable area after padding. Example: a 1080 width at density 2 leaves 1080 - 10 - 10 =
        // 1060.
        float pagePaddingWidth = screenWidth
                - PADDING_RIGHT - PADDING_LEFT;
        float pagePaddingHeight = screenHeight
                - PADDING_TOP - PADDING_BOTTOM;

        // The grid asks for 4 columns and 2 rows with the current cell size. The resulting
        // cellCountX and cellCountY drive paging below.
        gridAttributes = GridUtils.createFixedGridAttributes(0.8f,
                pagePaddingWidth, pagePaddingHeight, 4, 2, cellWidth, cellHeight);
        // The float division keeps the remainder for ceil. Example: 11 entries with 8 cells per
        // page give ceil(1.375) = 2 pages. With no entries no page is built.
        int page_count = (int) Math.ceil((float) (entranceWallpapers.size()
                + localWallpapers.size() + downloadWallpapers.size())
                / (gridAttributes.cellCountX * gridAttributes.cellCountY));

        // Add pages.
        for (int j = 0; j < page_count; j++) {
            CellLayout3 page_container = new CellLayout3(
                    gridAttributes.totalWidth, gridAttributes.totalHeight,
                    gridAttributes.marginLeft, gridAttributes.marginTop,
                    gridAttributes.marginRight, gridAttributes.marginBottom,
                    gridAttributes.cellCountX, gridAttributes.cellCountY,
                    (int) cellWidth, (int) cellHeight, gridAttributes.paddingH,
                    gridAttributes.paddingV, gridAttributes.paddingH,
                    gridAttributes.paddingV);
            addPage(page_container);
            // The page must be added before populatePage runs, because that method fetches it
            // again with getPage.
            populatePage(j);
        }

        // always set the current page.
        setCurrentPage(0);
        // An indicator is shown only with two or more pages; otherwise any existing one is taken
        // off the node tree.
        if (getPageCount() > 1) {
            updatePageIndicator();
        } else {
            Node node = getChildByName("page_indicator");
            if (node != null) {
                this.removeChildByName("page_indicator");
            }
        }
    }

    private void updatePageIndicator() {
        // The indicator is created once and reused across rebuilds.
        if (indicator == null) {
            indicator = new PageIndicator(scene);
            indicator.setName("page_indicator");
        }

        Node node = getChildByName("page_indicator");
        // Attaching only when absent keeps the indicator from being added twice as a child or as a
        // page listener.
        if (node == null) {
            addChild(indicator);
            addPageListener((PageControl.PageListener) indicator);
            setIndicator((PageIndicator2) indicator);
        }
        // Starts at page 0 to match the setCurrentPage(0) call in rebuildPages.
        indicator.onPagesInitialized(getPageCount(), 0);
    }



    private void populatePage(int pageNo) {
        // The list is refilled on each call, so after any rebuild it holds every entry in display
        // order.
        displayList.clear();

        final int entranceCount = entranceWallpapers.size();
        final int localCount = localWallpapers.size();
        final int downloadCount = downloadWallpapers.size();

        displayList.addAll(localWallpapers);
        displayList.addAll(downloadWallpapers);
        displayList.addAll(entranceWallpapers);

        final int widgetsPerPage = gridAttributes.cellCountX * gridAttributes.cellCountY;
        final int startPos = pageNo * widgetsPerPage;
        // Clamped to the total count. Example: page 1 of 11 entries with 8 per page covers
        // positions 8 to 10.
        final int endPos = Math.min(startPos + widgetsPerPage,
                entranceCount + localCount + downloadCount);
        CellLayout3 currentPage = (CellLayout3) getPage(pageNo);
        currentPage.removeAllCells();

        int screen = pageNo;
        for (int i = startPos; i < endPos; i++) {
            int pos = i - startPos;
            int col = pos % gridAttributes.cellCountX;
            // Cells fill from row cellCountY - 1 down to row 0. Example with 4 columns and 2 rows:
            // position 5 lands at column 1, row 0.
            int row = gridAttributes.cellCountY - 1 - pos / gridAttributes.cellCountX;

            WallpaperInfo info = displayList.get(i);

            // Null entries, or entries whose image never produced a view, leave their cell empty.
            if (info == null || info.view == null) {
                continue;
            }

            // A view can stay attached to a page from an earlier rebuild, so it is detached before
            // it is added to the new page.
            if (info.view.getParentNode() != null) {
                info.view.removeFromParent();
            }
            info.view.cellX = (col);
            info.view.cellY = (row);

            addToLayout(currentPage, info.view, screen, -1,
                    info.view.getName());

            Context context = UIAndroidHelper.getContext();
            String wallpaperID = LauncherSdk.getSdkId(context);
            // The entry whose key equals the SDK's id gets marked, which hides marks on all other
            // entries in displayList.
            if (!TextUtils.isEmpty(wallpaperID)) {
                if (info.key.equals(wallpaperID)) {
                    markSelected(info);
                }
            }
        }
    }

    private void addToLayout(CellLayout3 layout, CellItem child, int screen,
                             int zOrder, String tag) {
        // The cell position is copied from cellX and cellY, set just before, with the item's own
        // spans.
        child.setCell(child.cellX, child.cellY, child.hSpan, child.vSpan);

        // A negative span turns off layout for that item.
        if (child.hSpan < 0 || child.vSpan < 0) {
            child.setLayoutEnabled(false);
        }
        // A cell that cannot be placed stops the rebuild with a UIException.
        if (!layout.addCell(child, zOrder, tag, true)) {
            throw new UIException(
                    "error in LQDisplayWallpaper");
        }

        // Each placed item shares the single tapListener, so the flags below guard all thumbnails
        // together.
        child.setOnGestureListener(tapListener);
    }

    private final GestureHandler tapListener = new GestureHandler() {
        @Override
        public void onTap(TouchEvent event, float x, float y, int source, int button) {
            super.onTap(event, x, y, source, button);

            // Only the first tap passes; others return until some path clears tapBusy.
            if (!tapBusy) {
                tapBusy = true;
            } else {
                return;
            }

            InputView view = getView();
            // Only DrawerTabSelector views carry a WallpaperInfo, so any other view is ignored.
            if (view instanceof DrawerTabSelector) {

                final DrawerTabSelector imageView = (DrawerTabSelector) view;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        PendingItemInfo pendingItemInfo = imageView.getItemInfo();
                        if (pendingItemInfo instanceof WallpaperInfo) {
                            WallpaperInfo wallpaperInfo = (WallpaperInfo) pendingItemInfo;
                            applyWallpaper(wallpaperInfo);
                            applying = false;
                        }
                    }
                };

                // The click effect style comes from LauncherConfigPrefs, and the runnable that
                // applies the wallpaper is handed to startClickEffect.
                if (!applying) {
                    applying = true;
                    int type = LauncherConfigPrefs
                            .getConfigCenterClickEffectType(UIAndroidHelper.getContext());
                    imageView.startClickEffect(type, runnable);
                }
            }
        }
    };

    /**
     * The branch is picked first by special keys, then by the current key, and then by the
     * external, default, online and packaged kinds. Branches that finish at once clear tapBusy;
     * the asynchronous ones leave it set unless they fail.
     */
    private void applyWallpaper(final WallpaperInfo info) {
        systemWallpaperPending = false;
        keepCurrentKey = false;

        final Context context = UIAndroidHelper.getContext();
        final ResourceManager ui = ResourceManager.getInstance();
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

        // The online entrance entry opens an SDK screen instead of setting a wallpaper.
        if (info.key.equals("wallpaper_online")) {
            tapBusy = false;
            LauncherSdk.showFragment(UIAndroidHelper.getActivityContext(), 2);

        } else if (info.key.equals("wallpaper_system")) {
            // The outcome of the system chooser is unknown here, so onReceive is told to clear
            // marks when the change arrives.
            systemWallpaperPending = true;
            tapBusy = false;
            Intent it = new Intent(Intent.ACTION_SET_WALLPAPER);
            UIAndroidHelper.startActivity(it);

        } else if (info.key.equals(currentWallpaperKey)) {
            // current wallpaper is set.
            keepCurrentKey = true;
            // No change is made, so the next notification keeps the key as well.
            tapBusy = false;
            ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_current_string));

        } else {

            // The selection mark moves before the apply is attempted.
            markSelected(info);
            if (info.external) {
                ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_string));
                // The item is removed on the SDK side before the file is read.
                LauncherSdk.deleteItem(UIAndroidHelper.getActivityContext(), info.key);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InputStream wallpaperStream = null;
                        try {
                            // The full image path comes from the thumbnail path. Example:
                            // /x/wallpaper_small_3.png becomes /x/wallpaper_3.jpg. Each occurrence
                            // of either part is replaced.
                            String filePath = info.key
                                    .replace("_small", "")
                                    .replace(".png", ".jpg");
                            File file = new File(filePath);
                            if (file.exists()) {
                                wallpaperStream = new FileInputStream(file);
                                // The key is recorded before setStream so that the notification
                                // caused by this change keeps it.
                                keepCurrentKey = true;
                                currentWallpaperKey = info.key;
                                wallpaperManager.setStream(wallpaperStream);

                            } else {
                                // can't find the file.
                                ToastUtils.show(context,
                                        ui.getStringRes(R.string.live_wallpaper_destroy_string));
                                // Taps are unblocked only on failure; success waits for onReceive
                                // or onResume.
                                tapBusy = false;

                            }

                        } catch (IOException e1) {
                            // A read or set failure unblocks taps; the mark already moved stays
                            // where it is.
                            tapBusy = false;
                            e1.printStackTrace();

                        } finally {
                            if (wallpaperStream != null) {
                                try {
                                    wallpaperStream.close();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();


            } else if (info.key.equals("wallpaper_default")) {
                // This branch unblocks taps at once, before the worker thread runs.
                tapBusy = false;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InputStream is = null;
                        try {
                            try {
                                is = ResourceManager.getInstance().getDefaultWallpaperStream();
                                // The default stream takes priority; on success the return still
                                // runs the finally block, which closes the stream.
                                if (is != null) {
                                    keepCurrentKey = true;
                                    currentWallpaperKey = info.key;
                                    ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_string));
                                    wallpaperManager.setStream(is);
                                    LauncherSdk.deleteItem(UIAndroidHelper.getActivityContext(), "wallpaper_default");
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();

                            } catch (Exception e1) {
                                e1.printStackTrace();

                            } finally {
                                // An IOException from close propagates to the outer catch below.
                                if (is != null) {
                                    is.close();
                                }
                            }

                            // No default stream: fall back to the default bitmap.
                            Bitmap wallpaper = ResourceManager.getInstance().getDefaultWallpaper();
                            // Reached only when no stream was applied; the bitmap fallback records
                            // the key the same way.
                            if (wallpaper != null) {
                                keepCurrentKey = true;
                                currentWallpaperKey = info.key;
                                ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_string));

                                Bitmap oldBmp = null;
                                Drawable drawable = wallpaperManager.peekDrawable();
                                if (drawable != null) {
                                    // The current wallpaper is captured before setBitmap so that
                                    // its bitmap can be recycled afterwards.
                                    BitmapDrawable bDrawable = (BitmapDrawable) drawable;
                                    oldBmp = bDrawable.getBitmap();
                                }
                                // The old bitmap is recycled only after the new one is set,
                                // because it may still be shown until then.
                                wallpaperManager.setBitmap(wallpaper);
                                if (oldBmp != null) {
                                    if (!oldBmp.isRecycled()) {
                                        oldBmp.recycle();
                                        oldBmp = null;
                                        System.gc();
                                    }
                                }

                            } else {
                                tapBusy = false;
                                ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_destroy_string));
                            }

                        } catch (IOException e) {
                            // Also catches a failed close of the default stream.
                            tapBusy = false;
                            e.printStackTrace();
                        }

                    }
                }).start();

            } else if (info.online) {
                // applyWallpaper with Wallpaper returned by LauncherSdk.
                if (!StoragePaths.isExternalStorageMounted()) {
                    // Applying an online wallpaper requires mounted external storage.
                    tapBusy = false;
                    ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_current_no_sdcard));
                } else {
                    // Key and toast are set optimistically before the SDK call finishes on the
                    // worker thread.
                    keepCurrentKey = true;
                    currentWallpaperKey = info.key;
                    ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_string));
                    // 此流程包含异步操作
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // If the SDK apply fails, the entry is removed from this page and
                            // handed back to the SDK through addWallpaper.
                            boolean result = LauncherSdk.applyWallpaper(context, info.wallpaper);
                            // On failure the entry is removed on the GDX UI thread, since that
                            // rebuilds pages, and the wallpaper goes back to the SDK.
                            if (!result) {
                                tapBusy = false;
                                ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_destroy_string));
                                // 删除该壁纸，因为该壁纸已经不存在了。
                                UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeWallpaperInfo(info);
                                    }
                                });
                                LauncherSdk.addWallpaper(UIAndroidHelper.getActivityContext(), info.wallpaper);
                            }
                        }
                    }).start();
                }
            } else if (!info.online && !info.external) {

                // Packaged keys such as wallpaper_3 resolve to drawable ids; a result of 0 or less
                // means there is no such resource.
                final int resourceId = ui.getDrawableId(info.key);
                if (resourceId > 0) {
                    currentWallpaperKey = info.key;
                    keepCurrentKey = true;
                    ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_string));
                    LauncherSdk.deleteItem(UIAndroidHelper.getActivityContext(), info.key);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap oldBmp = null;
                                Drawable drawable = wallpaperManager.peekDrawable();
                                if (drawable != null) {
                                    BitmapDrawable bDrawable = (BitmapDrawable) drawable;
                                    oldBmp = bDrawable.getBitmap();
                                }
                                // Applied from the resource on a worker thread; the old bitmap is
                                // recycled only after the switch, as in the default branch.
                                wallpaperManager.setResource(resourceId);
                                if (oldBmp != null) {
                                    if (!oldBmp.isRecycled()) {
                                        oldBmp.recycle();
                                        oldBmp = null;
                                        System.gc();
                                    }
                                }

                            } catch (IOException e) {
                                tapBusy = false;
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // An unresolvable packaged entry is dropped from localWallpapers, which
                    // rebuilds the pages.
                    tapBusy = false;
                    ToastUtils.show(context, ui.getStringRes(R.string.live_wallpaper_destroy_string));
                    // 删除该壁纸，因为该壁纸已经不存在了。
                    removeWallpaperInfo(info);
                }

            }
        }
    }

    /**
     * Entries are compared by reference, so only this exact instance keeps its mark. Only entries
     * in displayList are touched.
     */
    private void markSelected(WallpaperInfo info) {
        // 标记选中。
        for (WallpaperInfo displayItem : displayList) {
            if (info != displayItem) {
                displayItem.view.hideMark();
            }
        }
        info.view.showMark();
    }

    /**
     * Marks the wallpaper whose id arrives with an apply broadcast.
     */
    private class WallpaperApplyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the apply action is handled; every mark is hidden and the entry whose key
            // equals the wallpaperid extra is marked again. When no key matches, no entry is left
            // marked.
            if (StringUtils.isEqual("com.live.store.wallpaper.apply", intent.getAction())) {
                String strid = intent.getStringExtra("wallpaperid");
                Log.d(TAG, "listener onCurrentWallpaperUpdate strid:" + strid);
                for (WallpaperInfo displayItem : displayList) {
                    displayItem.view.hideMark();

                    if (StringUtils.isEqual(strid, displayItem.key)) {
                        displayItem.view.showMark();
                    }
                }
            }
        }
    }

    /**
     * Both methods are called on the scanning worker thread, so implementations must post UI work
     * elsewhere.
     */
    private interface WallpaperLoadListener {
       void onNoFiles();
       void onFilesLoaded(final ArrayList<String> files);
    }

    /**
     * 包装下载下来的壁纸
     */
    class WallpaperImageCallback implements ImageLoadListener {
        /**
         * The entry that will receive the loaded image and join downloadWallpapers.
         */
        private WallpaperInfo info;

        public WallpaperImageCallback(WallpaperInfo info) {
            this.info = info;
        }

        /**
         * Failed loads do nothing, so the entry is never added to any list.
         */
        @Override
        public void onErr() {

        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap) {
            // The bitmap is masked and turned into a texture inside the posted runnable, on the
            // GDX UI thread.
            UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                @Override
                public void run() {
                    Bitmap bmp = IconRenderer.createMaskedBitmapWithFrontBoard(
                            UIAndroidHelper.getContext(), "theme_menu_icon_mask", null, bitmap, maskWidth, maskHeight);
                    Pixmap pixmap = UIGraphics2D
                            .bitmapToPixmap(bmp, true);
                    // The downloaded bitmap is recycled once converted and must not be used
                    // afterwards.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    boolean isLegacyAdreno = UIConfiguration.getInstance().isLegacyAdreno();

                    if (pixmap == null) {
                        Log.e(TAG, "bitmap to pixmap has error");
                    } else {
                        PixmapTextureData textureData = null;
                        if (isLegacyAdreno) {
                            textureData = new UIPixmapTexture(pixmap);
                        } else {
                            textureData = new PixmapTextureData(pixmap,
                                    null, false, true);
                        }

                        ManagedTexture texture = new ManagedTexture(textureData) {
                            public void dispose() {
                                if (glHandle != 0) {
                                    if (getTextureData().isManaged()) {
                                        ((UIPixmapTexture) getTextureData()).consumePixmap().dispose();
                                    }
                                    super.dispose();
                                }
                            }
                        };
                        // A view is created on the first image and only gets its texture replaced
                        // on later loads of the same entry.
                        if (info != null) {
                            if (info.view == null) {
                                info.view = new DrawerTabSelector(texture);
                            } else {
                                info.view.setIconTexture(texture);
                            }
                            info.view.setItemInfo(info);
                        }
                        // The entry is added and the pages rebuilt only when the pixmap conversion
                        // succeeded; nothing checks for an entry already in the list.
                        downloadWallpapers.add(info);
                        // 添加下载的壁纸
                        rebuildPages();
                    }
                }
            });
        }
    }

    /**
     * The entry appears only after its image loads through WallpaperImageCallback; a null
     * wallpaper is ignored.
     */
    public void addWallpaper(Wallpaper wallpaper) {
        if (wallpaper != null) {
            WallpaperInfo info = new WallpaperInfo();
            info.key = wallpaper.getId();
            info.online = true;
            info.wallpaper = wallpaper;

            // The callback owns the new info; this method keeps no reference to it.
            LauncherSdk.loadWallpaperImage(UIAndroidHelper.getActivityContext(), wallpaper, new WallpaperImageCallback(info));
        }
    }

    /**
     * The lookup uses a fresh WallpaperInfo, so contains and remove match stored entries through
     * WallpaperInfo.equals.
     */
    public void removeWallpaper(Wallpaper wallpaper) {
        if (wallpaper != null) {
            WallpaperInfo info = new WallpaperInfo();
            info.key = wallpaper.getId();
            info.online = true;
            info.wallpaper = wallpaper;

            // Pages are rebuilt only when an entry was actually removed, and only downloaded
            // entries are searched.
            if (downloadWallpapers.contains(info)) {
                downloadWallpapers.remove(info);
                info.release();
                rebuildPages();
            }
        }
    }

    /**
     * Entrance entries are never removed here, and a null or unknown entry changes nothing.
     */
    private void removeWallpaperInfo(WallpaperInfo wallpaperInfo) {
        if (wallpaperInfo != null) {
            // Downloaded entries are checked before local ones, and at most one list is changed
            // per call.
            if (downloadWallpapers.contains(wallpaperInfo)) {
                downloadWallpapers.remove(wallpaperInfo);
                rebuildPages();
            } else if (localWallpapers.contains(wallpaperInfo)) {
                localWallpapers.remove(wallpaperInfo);
                rebuildPages();
            }
        }
    }

    /**
     * Called on its own thread; the listener registration is the only work done there.
     */
    private void loadOnlineWallpapers() {
        LauncherSdk.addThemeListener(UIAndroidHelper.getActivityContext(), new
                WallpaperListCallback() {
                    @Override
                    public void onWallpapersLoaded(List<Wallpaper> wallpapers) {
                        // Each wallpaper starts its own image load, so entries arrive one by one
                        // and each causes a rebuild.
                        if (wallpapers != null) {
                            for (int i = 0; i < wallpapers.size(); i++) {
                                Wallpaper wallpaper = wallpapers.get(i);
                                WallpaperInfo info = new WallpaperInfo();
                                info.key = wallpaper.getId();
                                info.online = true;
                                info.wallpaper = wallpaper;

                                LauncherSdk.loadWallpaperImage(UIAndroidHelper.getActivityContext(), wallpaper, new WallpaperImageCallback(info));
                            }
                        }
                    }

                    @Override
                    public void onErr() {

                    }
                });
    }

    /**
     * The listener is called on the worker thread started here, never on the caller's thread.
     */
    private void loadExternalWallpapers(final WallpaperLoadListener loadExternalWallpaperListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The system wallpaper folder is searched first; the launcher's own folder is
                // tried only if that search finds nothing.
                String systemWallpaperPath = StoragePaths.getSystemWallpaperPath(scene.getActivity());
                ArrayList<String> files = listWallpaperFiles(systemWallpaperPath);
                if(files.isEmpty()) {
                    String lqWallpaperPath = StoragePaths.getWallpaperPath(UIAndroidHelper.getContext());
                    files = listWallpaperFiles(lqWallpaperPath);
                }

                // Exactly one callback runs per scan.
                if(files.isEmpty()) {
                    loadExternalWallpaperListener.onNoFiles();
                } else {
                    loadExternalWallpaperListener.onFilesLoaded(files);
                }


            }
        }).start();
    }

    /**
     * A missing folder or one with no matching files gives an empty list, never null.
     */
    private ArrayList<String> listWallpaperFiles(String path) {
        ArrayList<String> files = new ArrayList<>();

        File folder = new File(path);
        // listFiles gives no guaranteed order, so thumbnail order follows the file system.
        if (folder.exists()) {
            File[] list = folder.listFiles();
            if(list !=null && list.length>0){
                File file;
                for (int i = 0; i < list.length; i++) {
                    file = list[i];
                    // Only plain files named wallpaper_small_*.png are kept, matching the
                    // thumbnail naming that applyWallpaper rewrites into a full image path.
                    if (file.isFile() && file.getName().endsWith(".png") && file.getName().startsWith("wallpaper_small_")) {
                        files.add(file.getAbsolutePath());
                    }
                }
            }

        }
        return files;
    }

    /**
     * Clears the selection on every displayed entry; used when the wallpaper was set outside this
     * page.
     */
    private void hideAllMarks() {
        for (WallpaperInfo displayItem : displayList) {
            displayItem.view.hideMark();
        }
    }

    /**
     * The receiver goes to the activity context and its reference is kept in applyReceiver.
     */
    private void registerApplyReceiver() {
        applyReceiver = new WallpaperApplyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.live.store.wallpaper.apply");
        // Only the apply action is registered, matching the action checked in
        // WallpaperApplyReceiver.
        UIAndroidHelper.getActivityContext().registerReceiver(applyReceiver, filter);
    }
}
