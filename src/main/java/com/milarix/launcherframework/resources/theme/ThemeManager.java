/*
 * Chooses the active theme at startup and sends each bitmap or stream request to the loader for
 * the theme's numeric type. Types 1 and 5 read installed package resources through resourceReader,
 * 2 uses the provider loader, 3 the zip loader, 4 the asset loader and 6 ZipBitmapLoader. The
 * constructor reads the saved default and current themes, may switch to a default.zip from the
 * config folder, and falls back to the default theme when the current one reports no resources.
 * refreshResources must follow every change of currentTheme, because resourceReader is rebuilt
 * there. Static helpers build ThemeInfo objects for imported .zt1 and .zip files.
 */
package com.milarix.launcherframework.resources.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.Launcher;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.processor.AssetThemeLoader;
import com.milarix.launcherframework.resources.processor.GoThemeResourceLoader;
import com.milarix.launcherframework.resources.processor.PackageResourceLoader;
import com.milarix.launcherframework.resources.processor.ProviderThemeLoader;
import com.milarix.launcherframework.resources.processor.ThemeZipLoader;
import com.milarix.launcherframework.resources.processor.ZipBitmapLoader;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ThemeManager {

    private Context context;

    private PackageManager packageManager;

    private ThemeSettings themeStore;

    private PackageResourceLoader resourceReader;
    
    /**
     * Passed to the reader's init on each refresh; getResourceMap returns this same instance.
     */
    private Map<String, String> resourceMap = new HashMap<String, String>(0);
    
    /**
     * Static, so each new ThemeManager replaces it for all callers.
     */
    private static ZipBitmapLoader zipBitmapLoader;
    
    private ThemeInfo defaultTheme;
    
    private ThemeInfo currentTheme;
    
    private ThemeZipLoader themeZipLoader = new ThemeZipLoader();
    
    private AssetThemeLoader rawLoader = new AssetThemeLoader();
    
    private ProviderThemeLoader fileLoader = null;

    /**
     * The latest ThemeManager built; ResourceManager builds the one the launcher uses.
     */
    private static ThemeManager instance;

    /**
     * When no instance exists yet, asks ResourceManager for its instance, which builds the
     * launcher's ThemeManager and so sets instance through the constructor. If instance is still
     * unset, null is returned.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            ResourceManager.getInstance();
        }
        return instance;
    }
        
    /**
     * Settings and loaders are created first because loadDefaultZipTheme and refreshResources rely
     * on them.
     */
    public ThemeManager(Context context) {
        instance = this;
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.fileLoader = new ProviderThemeLoader(context);
        zipBitmapLoader = new ZipBitmapLoader(context);
        this.themeStore = new ThemeSettings(context);
        this.defaultTheme = this.themeStore.getDefaultTheme();
        this.currentTheme = this.themeStore.getTheme();
        // Read before anything sets the flag, so it reflects earlier runs. When it is true, the ||
        // short-circuits and default.zip is not tried here.
        boolean isApplyDefalutTheme = isDefaultThemeUsed();
        if (isApplyDefalutTheme || loadDefaultZipTheme()) {
            // 默认主题未应用过时，尝试加载 default.zip
        }
        refreshResources();
        // Compares by reference, not with isSameAs. The saved default is restored only when the
        // current theme reports no resources and default.zip cannot be loaded instead. A
        // successful loadDefaultZipTheme already switches currentTheme itself.
        if (this.currentTheme != this.defaultTheme && !hasResources() && !loadDefaultZipTheme() ) {
            this.currentTheme = this.defaultTheme;
        }
        // Reloads for the final current theme; every bitmap method for types 1 and 5 depends on
        // resourceReader.
        refreshResources();
        // Later constructions then skip the first default.zip attempt.
        if (!isApplyDefalutTheme) {
            markDefaultThemeUsed();
        }
    }

    public ThemeInfo getCurrentTheme() {
        return currentTheme;
    }
    
    public ThemeInfo getDefaultTheme() {
        return defaultTheme;
    }
    
    public Map<String, String> getResourceMap() {
        return resourceMap;
    }

    /**
     * 持久化存储管理器是否准备好。
     */
    public boolean isStoreReady() {
        return themeStore.isWallpaperChanged();
    }

    /**
     * 重置存储器
     */
    public void resetStore() {
    	themeStore.clearWallpaperChanged();
    }

    /**
     * 保存主题
     * @param theme
     */
    public void persistTheme(ThemeInfo theme) {
        themeStore.saveTheme(theme);
    }

    /**
     * 应用某个主题
     * @param theme
     */
    public void applyTheme(ThemeInfo theme) {
        switchTheme(theme, true);
    }

    /**
     * 切换主题
     * 
     * @param theme 即将要切换的主题
     * @param restart 是否重启桌面。 
     */
    public void switchTheme(ThemeInfo theme, boolean restart) {
        // With restart, the theme is only saved, and the launcher restart applies it. currentTheme
        // and resourceReader stay unchanged here. Without a Launcher activity, the theme is saved
        // but nothing restarts. Without restart, the change takes effect in place.
        if (restart) {
            themeStore.applyTheme(theme);
            final Launcher activityContext = (Launcher) UIAndroidHelper.getActivityContext();
            if (activityContext != null) {
                // 重启前清空图标缓存
                final IconCache iconcache = activityContext.getIconCache();
                iconcache.flush();
                // 重启桌面使主题生效
                LauncherUtils.restartLauncher();
            }
        } else {
            themeStore.applyTheme(theme);
            currentTheme = theme;
            refreshResources();
        }
    }

    /**
     * 加载当前主题的图片资源 
     * 
     * @param name
     * @return
     */
    public Bitmap getCurrentBitmap(String name) {
        return loadBitmap(currentTheme, name);
    }

    /**
     * 获取某个主题的bitmap
     * 
     * @param theme
     * @param name
     * @return
     */
    public Bitmap loadBitmap(ThemeInfo theme, String name) {
        // Types 1 and 5 read the package named by theme.packageName through the reader built for
        // currentTheme, even when theme is a different theme. Type 6 tries png first. A null name,
        // an unlisted type or an uninstalled package gives null.
        Bitmap bitmap = null;
        if (name == null) {
            return bitmap;
        }
        switch (theme.type) {
            case 1:
            case 5:
                try {
                    Resources resources = packageManager.getResourcesForApplication(theme.packageName);
                    if (resources != null) {
                        bitmap = resourceReader.loadBitmap(resources, theme.packageName, name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                bitmap = fileLoader.loadLocalBitmap(theme, name);
                break;
            case 3:
                bitmap = themeZipLoader.loadBitmap(theme, name);
                break;
            case 4:
                bitmap = rawLoader.loadBitmap(theme, name);
                break;
            case 6:
                bitmap = zipBitmapLoader.loadIconPngFirst(theme, name);
                break;
        }
        return bitmap;
    }

    public Bitmap loadDefaultBitmap(String name) {
        // Always uses the provider loader, whatever type the default theme has.
        return fileLoader.loadLocalBitmap(defaultTheme, name);
    }

    public Bitmap loadCurrentResource(String resName) {
        return loadResource(currentTheme, resName);
    }
    
    /**
     * Dispatches like loadBitmap but calls each loader's resource method, and type 6 tries jpg
     * before png.
     */
    public Bitmap loadResource(ThemeInfo theme, String resName) {
        Bitmap bitmap = null;
        if (resName == null) {
            return bitmap;
        }
        switch (theme.type) {
            case 1:
            case 5:
                try {
                    Resources resources = packageManager.getResourcesForApplication(theme.packageName);
                    if (resources != null) {
                        bitmap = resourceReader.loadBitmap(resources, theme.packageName, resName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                bitmap = fileLoader.loadResourceBitmap(theme, resName);
                break;
            case 3:
                bitmap = themeZipLoader.loadResourceBitmap(theme, resName);
                break;
            case 4:
                bitmap = rawLoader.loadResourceBitmap(theme, resName);
                break;
            case 6:
                bitmap = zipBitmapLoader.loadIconJpgFirst(theme, resName);
                break;
        }
        return bitmap;
    }

    /**
     * 获取当前主题的图标
     *
     * @param name 资源名
     * @return
     */
    public Bitmap loadCurrentIcon(String name) {
        // Acts on currentTheme only. Type 6 uses loadIcon, which never looks in the xdpi folder on
        // screens under 720 pixels wide.
        Bitmap bitmap = null;
        if (name == null) {
            return bitmap;
        }
        switch (currentTheme.type) {
            case 1:
            case 5:
                try {
                    Resources resources = packageManager.getResourcesForApplication(currentTheme.packageName);
                    if (resources != null) {
                        bitmap = resourceReader.loadBitmap(resources, currentTheme.packageName, name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                bitmap = fileLoader.loadBitmap(currentTheme, name);
                break;
            case 3:
                bitmap = themeZipLoader.loadCurrentBitmap(currentTheme, name);
                break;
            case 4:
                bitmap = rawLoader.loadCurrentBitmap(currentTheme, name);
                break;
            case 6:
                bitmap = zipBitmapLoader.loadIcon(currentTheme, name);
                break;
        }
        return bitmap;
    }

    public Bitmap loadFallbackBitmap(String name) {
        return fileLoader.getFallbackBitmap(name);
    }

    /**
     * 判断当前主题是否存在
     *
     * @return
     */
    private boolean hasResources() {
        // Unlisted types, and types 1 and 5 whose package is not installed, fall through to true.
        // So the constructor's fallback fires only when a loader reports nothing, such as a type 6
        // archive with no entries.
        switch (currentTheme.type) {
            case 1:
            case 5:
                try {
                    Resources resources = packageManager.getResourcesForApplication(currentTheme.packageName);
                    if (resources != null) {
                        return resourceReader.hasResources(resources);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                return fileLoader.hasResources(currentTheme);
            case 3:
                return themeZipLoader.hasResources(currentTheme);
            case 4:
                return rawLoader.hasResources(currentTheme);
            case 6:
                return zipBitmapLoader.hasEntries(currentTheme);
        }
        return true;
    }

    /**
     * 打开资源对应的输入流
     *
     * @param name 资源名称
     * @return
     */
    public InputStream openCurrentStream(String name) {
        // Only types 2, 3 and 4 supply a stream; every other type gives null.
        InputStream stream = null;
        if (name == null) {
            return stream;
        }
        switch (currentTheme.type) {
            case 2:
                stream = fileLoader.openStream(currentTheme, name);
                break;
            case 3:
                stream = themeZipLoader.openStream(currentTheme, name);
                break;
            case 4:
                stream = rawLoader.openStream(currentTheme, name);
                break;
        }
        return stream;
    }

    /**
     * 加载默认主题 default.zip
     * @return
     */
    private boolean loadDefaultZipTheme() {
        // Builds a type 3 theme with source "local" and prefix "venus/" from the config folder's
        // default.zip. Opening it as a ZipFile checks that it is a readable archive: a corrupt
        // file throws, and false is returned without switching. On success it switches in place
        // and sets the used flag.
        boolean successed = false;
        ZipFile zipFile = null;
        ThemeInfo theme = null;
        File file = new File(StoragePaths.getConfigPath(context), "default.zip");
        if (file.exists() && file.isFile()) {
            theme = createTheme(context.getPackageName());
            theme.source = "local";
            theme.type = 3;
            try {
                zipFile = new ZipFile(file);
                String resolutionDir = getResolutionDirectory();
                theme.path = file.getAbsolutePath();
                // On a 720-pixel-wide screen, this checks for "icon/720x1280/"; if that entry is
                // missing, iconResolution stays empty.
                if (ThemeZipUtils.hasEntry(theme.path, "icon/" + resolutionDir)) {
                    theme.iconResolution = resolutionDir;
                } else {
                    theme.iconResolution = "";
                }
                successed = true;
            } catch (ZipException e) {
                successed = false;
                e.printStackTrace();
            } catch (IOException e) {
                successed = false;
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (successed) {
            switchTheme(theme, false);
            markDefaultThemeUsed();
        }
        return successed;
    }

    /**
     * 1080 pixels or wider gives "1080x1920/", 720 to 1079 gives "720x1280/", 540 to 719 gives
     * "540x960/" and 480 to 539 gives "480x800/". Anything narrower gives the empty string, so
     * callers check plain "icon/".
     */
    private String getResolutionDirectory() {
        String resolutionDir = "";
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels >= 1080) {
            // 1920 * 1080
            resolutionDir = "1080x1920/";
        } else if (dm.widthPixels >= 720) {
            // 720 * 1280
            resolutionDir = "720x1280/";
        } else if (dm.widthPixels >= 540) {
            // 540  * 960
            resolutionDir = "540x960/";
        } else if (dm.widthPixels >= 480) {
            // 480 * 800
            resolutionDir = "480x800/";
        }
        return resolutionDir;
    }

    private void markDefaultThemeUsed() {
        // commit writes synchronously, so the flag is stored before the constructor goes on.
        SharedPreferences sharedPreferences = context.getSharedPreferences("use_default_theme", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("use_default_theme_key", true).commit();
    }

    private boolean isDefaultThemeUsed() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("use_default_theme", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("use_default_theme_key", false);
    }

    /**
     * 根据当前主题来源选择资源读取器并加载资源映射
     */
    private void refreshResources() {
        // Sources "go" and "local_go_theme" (the source given to .zt1 imports) get
        // GoThemeResourceLoader; every other source gets PackageResourceLoader. Both are
        // initialised from the launcher's own package. Each call replaces the previous reader with
        // a new one.
        String themePackage = "";
        if (currentTheme.source.equals("go") || currentTheme.source.equals("local_go_theme")) {
            resourceReader = new GoThemeResourceLoader();
            themePackage = context.getPackageName();
        } else {
            resourceReader = new PackageResourceLoader();
            themePackage = context.getPackageName();
        }
        try {
            // If the lookup fails, the new reader stays in place without init having run.
            Resources resources = packageManager.getResourcesForApplication(themePackage);
            if (resources != null) {
                resourceReader.init(resources, themePackage, resourceMap);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开一个文件为主题 并 解析
     * 
     * @param path 文件路径
     * @return 是否完成
     */
    public static boolean importThemeFile(String path) {
        // Matches the extension case-sensitively: ".zt1" gives type 6, ".zip" gives type 3, and
        // any other ending returns false. The theme is flagged as an imported local file and
        // passed to ResourceManager.unloadTheme. True is returned whenever a ThemeInfo exists,
        // including the fallback loadZipTheme builds after an error.
        ThemeInfo importedTheme = null;

        if (path.endsWith(".zt1")) {
            importedTheme = loadZt1Theme(path);
        }
        else if (path.endsWith(".zip")) {
            importedTheme = loadZipTheme(path);
        }

        if (importedTheme == null) {
            return false;
        }

        importedTheme.imported = true;
        importedTheme.localFile = true;

        ResourceManager.getInstance().unloadTheme(importedTheme);


        return true;
    }

    /**
     * Every theme built here starts as type 2 with an empty source and prefix "venus/"; callers
     * then override type, source and path.
     */
    public static ThemeInfo createTheme(String packageName) {
        ThemeInfo theme = new ThemeInfo();
        theme.type = 2;
        theme.source = "";
        theme.packageName = packageName;
        theme.prefix = "venus/";
        return theme;
    }

    /**
     * 加载本地的 .zt1 文件为ThemeInfo 
     * 
     * @param path zt1文件的路径
     * @return zt1文件对应的ThemeInfo
     */
    private static ThemeInfo loadZt1Theme(String path) {
        // A null path, or one that is not an existing regular file, gives null. Only the path is
        // recorded; the archive is not opened.
        ThemeInfo theme = null;
        if (path == null) {
            return theme;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            try {
                theme = createTheme(UIAndroidHelper.getContext().getPackageName());
                theme.source = "local_go_theme";
                theme.type = 6;
                theme.path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                theme = null;
            }
        }
        return theme;
    }

    /**
     * Does not check that the file exists. iconResolution is chosen as for default.zip, but from
     * ResourceManager's resolution folder. If anything throws, a fresh type 2 theme with an empty
     * path is returned, not null.
     */
    private static ThemeInfo loadZipTheme(String path) {
        File file = new File(path);
        ThemeInfo theme =  createTheme(UIAndroidHelper.getContext().getPackageName());
        theme.source = "local";
        theme.type = 3;
        try {
            String resolutionDir = ResourceManager.getInstance().getResolutionDir();
            theme.path = file.getAbsolutePath();
            if (ThemeZipUtils.hasEntry(theme.path, "icon/" + resolutionDir)) {
                theme.iconResolution = resolutionDir;
            } else {
                theme.iconResolution = "";
            }
        } catch (Exception e){
            e.printStackTrace();
            theme = createTheme(UIAndroidHelper.getContext().getPackageName());
        }
        return theme;
    }
}
