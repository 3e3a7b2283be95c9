/*
 * Serves launcher resources from one process-wide instance. Theme bitmaps, wallpapers and streams
 * come through a ThemeManager, and an overlay resource map can redirect a requested name to
 * another theme resource. App resources are looked up by ID or by name through the Android
 * Context. It also picks a resolution directory from the display width, and reloadResources
 * rebuilds view icons and the drawer atlas in a fixed order.
 */
package com.milarix.launcherframework.resources;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeManager;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.AbstractLauncherView;
import com.milarix.launcherframework.views.PageIndicator;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.InputStream;
import java.util.Map;

/**
 * manager all the resources, include drawable and other resources
 */
public class ResourceManager {
    private ThemeManager themeManager;
    private Context context;
    /**
     * Holds the lazily created singleton. Whichever of init or getInstance runs first fixes the
     * Context, and any context passed later is ignored.
     */
    private static ResourceManager instance;

    private ResourceManager(Context context) {
    	this.context = context;
        themeManager = new ThemeManager(context);
    }
    
    /**
     * Does nothing if an instance already exists, so calling it again cannot swap in a new Context
     * or ThemeManager.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context);
        }
    }
    
    /**
     * Without a prior init, this falls back to the context held by UIAndroidHelper.
     */
    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager(UIAndroidHelper.getContext());
        }
        return instance;
    }
    
    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context);
        }
        return instance;
    }

    
    public ThemeInfo getPrimaryTheme () {
        return themeManager.getCurrentTheme();
    }
    
    public ThemeInfo getSecondaryTheme () {
        return themeManager.getDefaultTheme();
    }



    /**
     * <p>
     * get icon bitmap based on the specified <code>ComponentName</code>
     *
     * @param componentname an object which defined in <code>android.content.ComponentName</code>
     * @return a bitmap
     */
    public Bitmap getIconFor(ComponentName componentname) {
        Bitmap bitmap = null;

        // Builds the overlay key from the class name, for example "a.b.Main$Inner" becomes
        // "a_b_main_inner". The package key in the next step only replaces dots.
        String classname = componentname.getClassName();
        classname = classname.toLowerCase().replace(".", "_").replace("$", "_");

        Map<String, String> overlayIcons = themeManager.getResourceMap();
        if(overlayIcons.containsKey(classname)){
            bitmap = getBitmapFromTheme(overlayIcons.get(classname));
        }

        // A recycled bitmap counts as missing, so the next candidate is tried.
        if (bitmap == null || bitmap.isRecycled()) {
        	String packgename = componentname.getPackageName();
        	packgename = packgename.toLowerCase().replace(".", "_");

        	if(overlayIcons.containsKey(packgename)){
        		bitmap = getBitmapFromTheme(overlayIcons.get(packgename));
        	}
        }

        // Last resort: use the class key itself as a theme resource name, without the overlay map.
        // The result may still be null.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getBitmapFromTheme(classname);
        }

        return bitmap;
    }

    /**
     * use resource manager to get bimap, via icon name, not support overlay
     */
    public Bitmap getBitmap(String name) {
        Bitmap bitmap = themeManager.loadCurrentIcon(name);
        return bitmap;
    }
    
    /**
     * If the overlay map has an entry for the name, the mapped name is loaded. Otherwise the name
     * itself is loaded from the current theme.
     */
    public Bitmap getOverlayBitmap(String name) {
        Map<String, String> overlayIcons = themeManager.getResourceMap();
        String resName = name;
        if (overlayIcons.containsKey(name)) {
            resName = overlayIcons.get(name);
        }
        Bitmap bitmap = getBitmapFromTheme(resName);
        return bitmap;
    }
    

    /**
     * The overlay lookup uses the current theme's map even though the bitmap is loaded from the
     * given theme.
     */
    public Bitmap getThemedBitmap(ThemeInfo theme, String name) {
        Map<String, String> overlayIcons = themeManager.getResourceMap();
        return overlayIcons.containsKey(name) ? getThemedBitmapInner(theme, overlayIcons.get(name)) : getThemedBitmapInner(theme, name);
    }

    public Bitmap getLocalBitmap(String name) {
        return themeManager.loadFallbackBitmap(name);
    }

    public Bitmap getCachedBitmap(String name) {
        Bitmap bitmap = themeManager.loadDefaultBitmap(name);
        return bitmap;
    }

    /**
     * Same overlay redirection, but loaded through loadCurrentResource rather than the bitmap path
     * used for icons.
     */
    public Bitmap getWallpaperBitmap(String name) {
        Map<String, String> overlayIcons = themeManager.getResourceMap();
        return overlayIcons.containsKey(name) ? getOverlayBitmapFor(overlayIcons.get(name)) : getOverlayBitmapFor(name);
    }
    
    public Bitmap getDefaultWallpaper() {
		// A theme whose source is "local_go_theme" uses the name "default_wallpaper". Every other
		// source uses "wallpaper_default.jpg". getDefaultWallpaperStream chooses its name the same
		// way.
		String themePapaerName = getPrimaryTheme().source.equals("local_go_theme") ? "default_wallpaper" : "wallpaper_default.jpg";
		return getWallpaperBitmap(themePapaerName);
		
	}

	public InputStream getDefaultWallpaperStream() {
		String wallpaperName = getPrimaryTheme().source.equals("local_go_theme") ? "default_wallpaper"
                : "wallpaper_default.jpg";
		return openStream(wallpaperName);
		
	}
    
    public Bitmap getSmallWallpaper() {
	String wallpaperSmallIcon = "wallpaper_small_default.png";	
	return getWallpaperBitmap(wallpaperSmallIcon);
    }
    
    public InputStream openStream(String name) {
        return themeManager.openCurrentStream(name);
    }

    public boolean isThemeLoaded() {
        return themeManager.isStoreReady();
    }

    /**
     * 刷新资源管理
     */
    public void refreshTheme() {
        themeManager.resetStore();
    }



    // ---------------------------------------------------------------------------------------------
    // Resource ID
    // ---------------------------------------------------------------------------------------------

    /**
     * get string array
     */
    public String[] getStringArray2(Context mContext, int id) {
        return mContext.getResources().getStringArray(id);
    }

    public int getIntegerRes (int id) {
        return context.getResources().getInteger(id);
    }

    public boolean getBooleanRes (int id) {
        return context.getResources().getBoolean(id);
    }

    public String getStringRes (int id) {
        return context.getString(id);
    }

    /**
     * getIdentifier returns 0 for an unknown name, so this returns null when the string resource
     * does not exist.
     */
    public String getStringByName (String name) {
        int nameId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return nameId > 0 ? context.getString(nameId) : null;
    }

    public int getIntegerByName (String name) {
        int nameId = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        // Integer.MIN_VALUE marks a missing resource, so callers must check for it before using
        // the value.
        return nameId > 0 ? context.getResources().getInteger(nameId) : Integer.MIN_VALUE;
    }
    
    /**
     * Returns 0 when no drawable has this name. The bool and raw lookups below return -1 instead.
     */
    public int getDrawableId (String name) {
        int nameId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return nameId;
    }

    public boolean getBoolByName (String name) {
        int nameId = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        // A missing bool resource reads as false. Use the overload below to choose another
        // default.
        return nameId > 0 ? context.getResources().getBoolean(nameId) : false;
    }
    
    public boolean getBoolByName (String name, boolean defaultValue) {
        int nameId = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return nameId > 0 ? context.getResources().getBoolean(nameId) : defaultValue;
    }


    public int getBoolId (String name) {
    	int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
    	return id > 0 ? id : -1;
    }
    
    public int getRawId (String name) {
    	int rawId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
    	return rawId > 0 ? rawId : -1;
    }

    public float getDimensionByName (String name) {
        int nameId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        // Float.MIN_VALUE is the smallest positive float, not a negative value, so a missing
        // dimension is only detectable by comparing with it exactly.
        return nameId > 0 ? context.getResources().getDimension(nameId) : Float.MIN_VALUE;
    }

    public int getDimensionPixelByName (String name) {
        int nameId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return nameId > 0 ? context.getResources().getDimensionPixelSize(nameId) : Integer.MIN_VALUE;
    }




    /**
     * Reloads the folder icon, page indicator, hotseat and text frame resources in that order,
     * then refreshes the drawer atlas last. The refresh throws if the drawer packer has not been
     * created by ResourceAtlases.prepareForDesktop.
     */
    public void reloadResources(LauncherScene launcherScene) {

	    ResourceAtlases.release();

		FolderIcon.packFolderIcon();

		// page indicator
		PageIndicator.loadPageIndicatorIcons();

		// preload hotseat icons
		AbstractHotSeat.preloadIcons();
		
		AbstractLauncherView.loadTextFrames(launcherScene.getWidgetFactory());

		// update drawer texture
		ResourceAtlases.clearDrawerAtlas();

    }
    
    /**
     * 检查字段在themeInfo，以检查主题是否改变了
     */
    public void applyThemeIfChanged() {
    	// The localFile flag is cleared before the theme is persisted, so repeated calls persist a
    	// theme once until the flag is set again.
    	ThemeInfo theme = getPrimaryTheme();
        if (theme.localFile) {
        	theme.localFile = false;
        	loadTheme(theme);
        }
    }
    
    /**
     * load the given theme
     */
     public void loadTheme(ThemeInfo theme) {
        themeManager.persistTheme(theme);
     }

     public void unloadTheme(ThemeInfo theme) {
        themeManager.applyTheme(theme);
     }

    // ---------------------------------------------------------------------------------------------
    // Private methods Area
    // ---------------------------------------------------------------------------------------------

    private Bitmap getOverlayBitmapFor(String name) {
        Bitmap bitmap = themeManager.loadCurrentResource(name);
        return bitmap;
    }

    private Bitmap getBitmapFromTheme(String name) {
        Bitmap bitmap = themeManager.getCurrentBitmap(name);
        return bitmap;
    }

    private Bitmap getThemedBitmapInner(ThemeInfo theme, String name) {
        return themeManager.loadBitmap(theme, name);
    }


    /**
     * get current resolution dir
     */
    public static String resolveResolutionDir(Context context) {
        // Only the width decides the directory. For example, a 800-pixel-wide display gets
        // "720x1280/", and anything under 320 pixels gets an empty string.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        
        String find = "";
        if(widthPixels >= 1080) {
        	find = "1080x1920/";
        }
        else if(widthPixels >= 720) {
        	find = "720x1280/";
        }
        else if(widthPixels >= 540) {
        	find = "540x960/";
        }
        else if(widthPixels >= 480) {
        	find = "480x800/";
        }
        else if(widthPixels >= 320) {
        	find = "320x480/";
        }else{
        	find = "";
        }
        
        return find;
    }

    public String getResolutionDir() {
        return resolveResolutionDir(context);
    }
    
    /**
     * Replaces the empty result of narrow displays with "480x800/". TextureAtlasCache.loadAtlas
     * strips this directory when it retries a path it could not resolve.
     */
    public String getResolutionDirOrDefault() {
    	String resolutionDir = getResolutionDir();
    	if (resolutionDir == null || resolutionDir.equals("")) {
    		// default
        	resolutionDir = "480x800/";
        }
    	return resolutionDir;
    }
}
