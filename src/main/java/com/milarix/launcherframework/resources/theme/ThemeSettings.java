/*
 * Persists the chosen theme's ThemeInfo fields in a SharedStore named "themeConfigFile" and
 * rebuilds them on demand. getTheme reads the store once per instance and caches the result.
 * saveTheme and applyTheme only write to the store, so they leave an already cached object in this
 * instance unchanged. The same store holds a wallpaper-changed flag that applyTheme sets and
 * clearWallpaperChanged resets.
 */
package com.milarix.launcherframework.resources.theme;

import android.content.Context;

import com.common.android.sharedstore.SharedStore;
import com.milarix.launcherframework.config.LauncherConfigPrefs;

public class ThemeSettings {

    /**
     * Key for the wallpaper-changed flag, kept in the same store as the theme fields.
     */
    static class WallpaperChangeFlag {
        static String wallpaperChangeKey = "theme_wallpaper_change";
    }

    /**
     * Store keys for each persisted ThemeInfo field. The two icon location keys hold the numeric
     * theme type and its older string form.
     */
    static class ThemeKeys {
        public static String iconPackageLocation2Key = "themeiconpackagelocation2";     // Save icon package
        public static String iconPackageLocationKey = "themeiconpackagelocation";       // location, it is an old key  
        
        public static String packageNameKey = "themePackageName";                       // Other information concerned with theme 
        public static String sourceKey = "themesource";                                 // @see {@link ThemeInfo#source}
        public static String applyNewThemeKey = "isApplyNewTheme";                      // @see {@link ThemeInfo#localFile}
        public static String randomBackboardKey = "isThemeRandomBackboard";             // @see {@link ThemeInfo#visible}

        public static String zipFilePathKey = "themeZipFilePath";                       // Resource path of theme
        public static String resourceFolderKey = "themeResourceFolder";                 // @see {@link ThemeInfo#prefix}
        public static String resourceResolutionKey = "themeResourceResolution";         // @see {@link ThemeInfo#name}
        public static String entryFilePrefixKey = "themeEntryFilePrefix";               // @see {@link ThemeInfo#iconResolution}
    }
    
    private Context context;
    private SharedStore sharedStore;
    private ThemeInfo cachedTheme;
    private ThemeInfo defaultTheme;
    
    public ThemeSettings(Context context){
        this.context = context;
        this.sharedStore = new SharedStore(context, "themeConfigFile");
    }
    
    /**
     * Returns the cached theme after the first call. On an empty store, every string field
     * defaults to "" and both booleans to false.
     */
    public ThemeInfo getTheme(){
        if(cachedTheme != null){
            return this.cachedTheme;
        }
        cachedTheme = new ThemeInfo();
        cachedTheme.packageName = sharedStore.getString(ThemeKeys.packageNameKey, "");
        cachedTheme.source = sharedStore.getString(ThemeKeys.sourceKey, "");
        cachedTheme.localFile = sharedStore.getBoolean(ThemeKeys.applyNewThemeKey, false);
        cachedTheme.visible = sharedStore.getBoolean(ThemeKeys.randomBackboardKey, false);
        cachedTheme.path = sharedStore.getString(ThemeKeys.zipFilePathKey, "");
        cachedTheme.prefix = sharedStore.getString(ThemeKeys.resourceFolderKey, "");
        cachedTheme.name = sharedStore.getString(ThemeKeys.resourceResolutionKey, "");
        cachedTheme.iconResolution = sharedStore.getString(ThemeKeys.entryFilePrefixKey, "");

        // A stored type of 0, which is also the default when the key was never written, triggers a
        // lookup of the older string key. Substrings are checked in order, so a value containing
        // both "Res" and "Apk" maps to 1.
        int val = sharedStore.getInt(ThemeKeys.iconPackageLocation2Key, 0);
        if (val == 0) {
            String tmpName = sharedStore.getString(ThemeKeys.iconPackageLocationKey, "");
            if (tmpName.contains("Res")) {
                val = 1;
            } else if (tmpName.contains("Asset")) {
                val = 2;
            } else if (tmpName.contains("SDCard")) {
                val = 3;
            } else if (tmpName.contains("Data")) {
                val = 4;
            } else if (tmpName.contains("Apk")) {
                val = 5;
            } else if (tmpName.contains("GoZip")) {
                val = 6;
            }
        }

        // When no type was found, the fields read above are discarded and cachedTheme becomes the
        // very object held in defaultTheme, so later changes to one show in the other.
        if (val != 0) {
            cachedTheme.type = val;
        } else {
            cachedTheme = getDefaultTheme();
        }
        
        return cachedTheme;
    }
    
    public void markWallpaperChanged(){
        sharedStore.putBoolean(WallpaperChangeFlag.wallpaperChangeKey, true);
        sharedStore.commit();
    }
    
    public void clearWallpaperChanged(){
        sharedStore.putBoolean(WallpaperChangeFlag.wallpaperChangeKey, false);
        sharedStore.commit();
    }
    
    /**
     * Defaults to true, so a store that never recorded the flag reports a change.
     */
    public boolean isWallpaperChanged(){
        return sharedStore.getBoolean(WallpaperChangeFlag.wallpaperChangeKey, true);
    }
    
    /**
     * Built lazily from this app's package name and then reused.
     */
    public ThemeInfo getDefaultTheme(){
        if ( defaultTheme == null ) {
            defaultTheme = ThemeManager.createTheme(context.getPackageName());
        }
        return this.defaultTheme;
    }
    
    /**
     * Sets the pack-cache clearing flag before saving, then marks the wallpaper as changed.
     */
    public void applyTheme(ThemeInfo theme){
        LauncherConfigPrefs.setClearPackCache(context,true);
        saveTheme(theme);
        
        markWallpaperChanged();
    }
    
    /**
     * Every field is staged first and written by the single commit at the end.
     */
    public void saveTheme(ThemeInfo theme){
        sharedStore.putInt(ThemeKeys.iconPackageLocation2Key, theme.type);
        sharedStore.putString(ThemeKeys.packageNameKey, theme.packageName);
        sharedStore.putString(ThemeKeys.sourceKey, theme.source);
        sharedStore.putBoolean(ThemeKeys.applyNewThemeKey, theme.localFile);
        sharedStore.putBoolean(ThemeKeys.randomBackboardKey, theme.visible);
        sharedStore.putString(ThemeKeys.zipFilePathKey, theme.path);
        sharedStore.putString(ThemeKeys.resourceFolderKey, theme.prefix);
        sharedStore.putString(ThemeKeys.resourceResolutionKey, theme.name);
        sharedStore.putString(ThemeKeys.entryFilePrefixKey, theme.iconResolution);
        
        sharedStore.commit();
    }
}
