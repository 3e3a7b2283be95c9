/*
 * Persists launcher settings in SharedPreferences through static getters and setters, and resolves
 * a default whenever a key has never been written. Values are spread over three stores: the
 * launcher_config_preferences file, the app's default preferences, and launcher.self.order.config.
 * A getter only sees what its setter wrote to the same store under the same key. Theme-driven
 * defaults come from ResourceManager lookups by name, and fall back to built-in resources when the
 * lookup reports nothing found. Some setters announce the changed key through SettingsBroadcaster
 * or NotificationCenter after committing, and the hidden-package list is cached in static fields
 * after its first load.
 */
package com.milarix.launcherframework.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.desktopsetting.SettingsBroadcaster;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.uiengine.utils.NotificationCenter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state apart from the static hidden-package cache. Every method takes a Context
 * and opens its store on each call, so nothing has to be set up before the first call.
 */
public class LauncherConfigPrefs {    
    /**
     * These key strings are written to disk exactly as they stand. Renaming one leaves values
     * already saved under the old name unreadable on installed devices.
     */
    private static final String PREFERENCE_KEY_GAME_FOLDER_RED_POINT = "game_folder_red_point";
    private static final String PREFERENCE_KEY_FIRST_CREATE_SEARCH_WIDGET = "is_first_create_search_widget";
    private static final String PREFERENCE_KEY_FIRST_ADD_SEARCH_WIDGET = "is_first_add_search_widget";
    private static final String PREFERENCE_KEY_FIRST_CREATE_UPGRADE_INFO = "is_first_create_upgrade_info";
    private static final String PREFERENCE_KEY_DEFAULT_SCREEN_COUNT = "default_screen_count";
    /**
     * Unlike the screen count and default screen keys, which live in launcher_config_preferences,
     * this key is read from the default preferences.
     */
    private static final String PREFERENCE_KEY_DEFAULT_MAX_SCREEN_COUNT = "default_max_screen_count";
    private static final String PREFERENCE_KEY_DEFAULT_SCREEN = "default_screen";
    private static final String PREFERENCE_KEY_DEFAULT_CELL_COUNT_X = "default_cell_count_x";
    private static final String PREFERENCE_KEY_DEFAULT_CELL_COUNT_Y = "default_cell_count_y";
    private static final String PREFERENCE_KEY_DEFAULT_DRAWER_CELL_COUNT_X = "default_drawer_cell_count_x";
    private static final String PREFERENCE_KEY_DEFAULT_DRAWER_CELL_COUNT_Y = "default_drawer_cell_count_y";
    private static final String PREFERENCE_KEY_ENTER_DRAWER_TRANSITION_ANIMATION = "enter_drawer_transition_animation";
    private static final String PREFERENCE_KEY_WORKSPACE_EFFECTS_POSITION = "workspace_effects_position";
    private static final String PREFERENCE_KEY_DRAWER_EFFECTS_POSITION = "drawer_effects_position";
    private static final String PREFERENCE_KEY_CLEAR_PACK_CACHE = "clear_pack_cache";
    private static final String PREFERENCE_KEY_DYNAMIC_APP = "dynamic_app";
    private static final String PREFERENCE_KEY_DRAWER_APP_WIDGET = "drawer_app_widget";    
    /**
     * The four margin keys below all live in the default preferences, and their defaults come from
     * dimension resources.
     */
    private static final String PREFERENCE_KEY_CELLLAYOUT_MARGIN_BOTTOM = "celllayout_margin_bottom";    
    private static final String PREFERENCE_KEY_CELLLAYOUT_MARGIN_TOP = "celllayout_margin_top";
    private static final String PREFERENCE_KEY_DRAWER_CELLLAYOUT_MARGIN_BOTTOM = "drawer_celllayout_margin_bottom";
    private static final String PREFERENCE_KEY_DRAWER_CELLLAYOUT_MARGIN_TOP = "drawer_celllayout_margin_top";
    private static final String PREFERENCE_KEY_DEFAULT_DRAWER_WIDGET_CELL_COUNT_X = "default_drawer_widget_cell_count_x";
    private static final String PREFERENCE_KEY_DEFAULT_DRAWER_WIDGET_CELL_COUNT_Y = "default_drawer_widget_cell_count_y";
    private static final String PREFERENCE_KEY_SCROLL_LOOP = "scroll_loop";
    
    private static final String PREFERENCE_KEY_ISQCOM = "isqcom";
    
	private static final String PREFERENCE_KEY_NATURE_EFFECT = "nature_effect";
	private static final String PREFERENCE_KEY_NATURE_EFFECT_ID = "nature_effect_id";
	private static final String PREFERENCE_KEY_ICON_SHADOW = "icon_shadow";
	private static final String PREFERENCE_KEY_SHOW_OWN_ICON = "show_own_icon";
    
    private static final String PREFERENCE_KEY_FIRST_RUN = "first_run";
    private static final String PREFERENCE_KEY_FIRST_LOAD_XML = "first_load_xml";
    
    private static final String PREFERENCE_KEY_WORKSPACE_ICON_CLICK_EFFECT_TYPE = "workspace_icon_click_effect_type";
    private static final String PREFERENCE_KEY_FOLDER_ICON_CLICK_EFFECT_TYPE = "folder_icon_click_effect_type";
    private static final String PREFERENCE_KEY_GAME_FOLDER_ICON_CLICK_EFFECT_TYPE = "game_folder_icon_click_effect_type";    
    private static final String PREFERENCE_KEY_HOTSEAT_ICON_CLICK_EFFECT_TYPE = "hotseat_icon_click_effect_type";
    private static final String PREFERENCE_KEY_DRAWER_ICON_CLICK_EFFECT_TYPE = "drawer_icon_click_effect_type";
    private static final String PREFERENCE_KEY_CENTER_CLICK_EFFECT_TYPE = "center_click_effect_type";
    private static final String PREFERENCE_KEY_DRAWER_CENTER_CLICK_EFFECT_TYPE = "drawer_config_center_click_effect_type";
    private static final String PREFERENCE_KEY_DRAWER_APPS_ORDER_TYPE = "drawer_apps_order_type";
    private static final String PREFERENCE_KEY_DRAWER_APPS_ORDER_NAME_ASC = "drawer_apps_order_name_asc";
    /**
     * Keys that end in a colon are used in two ways. NEW_INSTALLED: and FREQUENCY: are prefixes
     * joined to a caller key, as in FREQUENCY:com.example.app, while recent_apps_click: and HIDE:
     * are each used whole as a single key.
     */
    private static final String PREFERENCE_KEY_RECENT_APPS_CLICK = "recent_apps_click:";
    private static final String PREFERENCE_KEY_HIDE = "HIDE:";
    private static final String PREFERENCE_KEY_NEW_INSTALLED = "NEW_INSTALLED:";
    private static final String PREFERENCE_KEY_FREQUENCY = "FREQUENCY:";
    
    /**
     * Holds the URI string form of the Intent saved by setAppSignIntent, in the default
     * preferences.
     */
    private static final String KEY_APP_SIGN_BROWSER = "app_sign_browser";
    /**
     * This key lives in its own store, launcher.self.order.config, and not in either of the other
     * two stores.
     */
    private static final String KEY_SORT_SELF = "sort_self";
    
    /**
     * Process-wide cache of the lf_config_hide_package resource array, filled once by
     * getHidePackages. The list is handed out by reference, so a caller that changes the returned
     * list also changes what isHidePackage sees.
     */
    private static List<String> hidePackages = new ArrayList<>();
    /**
     * Once set, later calls return the cached list instead of appending the array to it again.
     */
    private static boolean hideListLoaded = false;

    /**
     * Returns false when the flag has never been saved in launcher_config_preferences.
     */
    public static boolean getGameFolderRedPoint(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        boolean isDisplay = sp.getBoolean(PREFERENCE_KEY_GAME_FOLDER_RED_POINT, false);
        return isDisplay;
    }

    /**
     * commit writes to storage before it returns. Its boolean result is dropped, here and in the
     * other writes of this class.
     */
    public static void setGameFolderRedPoint(Context context, boolean visable) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFERENCE_KEY_GAME_FOLDER_RED_POINT, visable);
        editor.commit();
    }

    /**
     * All three first-create and first-add flags default to false, so an unset flag reads the same
     * as one that was explicitly cleared.
     */
    public static boolean getFirstCreateSearchWidget(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        boolean isDisplay = sp.getBoolean(PREFERENCE_KEY_FIRST_CREATE_SEARCH_WIDGET, false);
        return isDisplay;
    }

    public static void setFirstCreateSearchWidget(Context context, boolean isFirstCreat) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFERENCE_KEY_FIRST_CREATE_SEARCH_WIDGET, isFirstCreat);
        editor.commit();
    }
    
    public static boolean getFirstAddSearchWidget(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        boolean isDisplay = sp.getBoolean(PREFERENCE_KEY_FIRST_ADD_SEARCH_WIDGET, false);
        return isDisplay;
    }

    public static void setFirstAddSearchWidget(Context context, boolean isFirstCreat) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFERENCE_KEY_FIRST_ADD_SEARCH_WIDGET, isFirstCreat);
        editor.commit();
    }
    
    public static boolean getFirstCreateUpgradeInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        boolean isDisplay = sp.getBoolean(PREFERENCE_KEY_FIRST_CREATE_UPGRADE_INFO, false);
        return isDisplay;
    }

    public static void setFirstCreateUpgradeInfo(Context context, boolean isFirstCreat) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFERENCE_KEY_FIRST_CREATE_UPGRADE_INFO, isFirstCreat);
        editor.commit();
    }

    public static void setDefaultScreenCount(Context context, int screenCount) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_SCREEN_COUNT, screenCount);
        editor.commit();
    }

    /**
     * Falls back to the screen_count integer resource when no count has been saved.
     * setDefaultScreenCount writes to the same store and key.
     */
    public static int getDefaultScreenCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        int screenCount = sp.getInt(PREFERENCE_KEY_DEFAULT_SCREEN_COUNT, context.getResources().getInteger(R.integer.screen_count));
        return screenCount;
    }
    
    /**
     * Reads the default preferences rather than launcher_config_preferences, and falls back to the
     * default_max_screen_count integer resource.
     */
    public static int getDefaultMaxScreenCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        int screen = sp.getInt(PREFERENCE_KEY_DEFAULT_MAX_SCREEN_COUNT, context.getResources().getInteger(R.integer.default_max_screen_count));
        return screen;
    }

    public static void setDefaultScreen(Context context, int screen) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_SCREEN, screen);
        editor.commit();
    }

    /**
     * Returns the screen index saved in launcher_config_preferences, or the default_screen integer
     * resource when none is saved.
     */
    public static int getDefaultScreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
        int screen = sp.getInt(PREFERENCE_KEY_DEFAULT_SCREEN, context.getResources().getInteger(R.integer.default_screen));
        return screen;
    }

    /**
     * Stores the workspace column count in the default preferences, where getDefaultCellCountX
     * reads it.
     */
    public static void setDefaultCellCountX(Context context, int countX) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_CELL_COUNT_X, countX);
        editor.commit();
    }

    /**
     * Returns the saved column count, or the default_cell_count_x resource when nothing is saved;
     * the local name screen holds that count.
     */
    public static int getDefaultCellCountX(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        int screen = sp.getInt(PREFERENCE_KEY_DEFAULT_CELL_COUNT_X, context.getResources().getInteger(R.integer.default_cell_count_x));
        return screen;
    }

    public static void setDefaultCellCountY(Context context, int countY) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_CELL_COUNT_Y, countY);
        editor.commit();
    }

    public static int getDefaultCellCountY(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        int screen = sp.getInt(PREFERENCE_KEY_DEFAULT_CELL_COUNT_Y, context.getResources().getInteger(R.integer.default_cell_count_y));
        return screen;
    }

    /**
     * Drawer widget grid sizes are stored under their own keys, separate from the drawer app grid
     * keys written by setDefaultDrawerCellCountX and setDefaultDrawerCellCountY.
     */
    public static void setDefaultDrawerWidgetCellCountX(Context context, int countX) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_DRAWER_WIDGET_CELL_COUNT_X, countX);
        editor.commit();
    }

    /**
     * Stores its argument under the drawer X key, even though the parameter is named countY.
     */
    public static void setDefaultDrawerCellCountX(Context context, int countY) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_DRAWER_CELL_COUNT_X, countY);
        editor.commit();
    }
    
    /**
     * Returns the saved drawer column count, or the default_drawer_cell_count_x resource when
     * nothing is saved.
     */
    public static int getDefaultDrawerCellCountX(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        int screen = sp.getInt(PREFERENCE_KEY_DEFAULT_DRAWER_CELL_COUNT_X, context.getResources().getInteger(R.integer.default_drawer_cell_count_x));
        return screen;
    }

    public static void setDefaultDrawerCellCountY(Context context, int countY) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_DRAWER_CELL_COUNT_Y, countY);
        editor.commit();
    }

    public static int getDefaultDrawerCellCountY(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        int screen = sp.getInt(PREFERENCE_KEY_DEFAULT_DRAWER_CELL_COUNT_Y, context.getResources().getInteger(R.integer.default_drawer_cell_count_y));
        return screen;
    }
    
    public static void setDefaultDrawerWidgetCellCountY(Context context, int countY) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEFAULT_DRAWER_WIDGET_CELL_COUNT_Y, countY);
        editor.commit();
    }
    
    /**
     * The notification is sent only after commit, so a listener that calls getScrollLoop when
     * notified reads the new value.
     */
    public static void setScrollLoop(Context context, boolean loop) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFERENCE_KEY_SCROLL_LOOP, loop);
        editor.commit();
        SettingsBroadcaster.notifySettingChanged(PREFERENCE_KEY_SCROLL_LOOP);
    }
    
    public static boolean getScrollLoop(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
        // When nothing is saved, the default comes from the workspace_scroll_loop boolean
        // resource.
        return sp.getBoolean(PREFERENCE_KEY_SCROLL_LOOP, context.getResources().getBoolean(R.bool.workspace_scroll_loop));
    }
    
    /**
     * getDimensionPixelSize rounds the dimension to whole pixels. A saved value, when present,
     * replaces it entirely.
     */
    public static int getCelllayoutMarginBottom(Context context) {
        int defaultValue = (int) context.getResources().getDimensionPixelSize(R.dimen.lf_celllayout_margin_bottom);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_CELLLAYOUT_MARGIN_BOTTOM,
                defaultValue);
    }
    
    /**
     * Only ever raises the stored margin. The new height is saved only when it is greater than the
     * current value, which is the resource default until something is stored. With a default of 48
     * px, calls with 40, then 60, then 50 leave the value at 48, then 60, then 60. A larger margin
     * can never be lowered through this method.
     */
    public static void setCelllayoutMarginBottom(Context context, int height) {
    	int oldHeight = getCelllayoutMarginBottom(context);
    	if(height > oldHeight){
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PREFERENCE_KEY_CELLLAYOUT_MARGIN_BOTTOM, height);
            editor.commit();
    	}
    }

    /**
     * Unlike the bottom margin, this casts the result of getDimension, which truncates instead of
     * rounding. A 10.6 px dimension gives 10 here, where getDimensionPixelSize would give 11.
     */
    public static int getCelllayoutMarginTop(Context context) {
        int defaultValue = (int) context.getResources().getDimension(R.dimen.lf_celllayout_margin_top);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_CELLLAYOUT_MARGIN_TOP,
                defaultValue);
    }

    /**
     * The drawer margins are read from the default preferences, with pixel-size defaults taken
     * from their own dimension resources.
     */
    public static int getDrawerCelllayoutMarginBottom(Context context) {
        int defaultValue = (int) context.getResources().getDimensionPixelSize(R.dimen.lf_drawer_celllayout_margin_bottom);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_DRAWER_CELLLAYOUT_MARGIN_BOTTOM,
                defaultValue);
    }
    
    public static int getDrawerCelllayoutMarginTop(Context context) {
        int defaultValue = (int) context.getResources().getDimensionPixelSize(R.dimen.lf_drawer_celllayout_margin_top);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_DRAWER_CELLLAYOUT_MARGIN_TOP,
                defaultValue);
    }
    
    /**
     * Resolves the value in this order: a value saved in launcher_config_preferences, then the
     * lq_enter_drawer_transition_animation integer from ResourceManager, then the built-in
     * enter_drawer_transition_animation resource.
     */
    public static int getEnterDrawerTransitionAnimation(Context context){
    	ResourceManager res = ResourceManager.getInstance();
    	int defValue = res.getIntegerByName("lq_enter_drawer_transition_animation");
        // Integer.MIN_VALUE is treated as the not-found result of the named lookup. A theme that
        // really defines that value is therefore treated the same as one that defines nothing.
        if(defValue == Integer.MIN_VALUE){
        	defValue = res.getIntegerRes(R.integer.enter_drawer_transition_animation);
        }
        // The resource lookups run on every call, even when a saved value will win.
        SharedPreferences mSharedStore = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
        int newD = mSharedStore.getInt(PREFERENCE_KEY_ENTER_DRAWER_TRANSITION_ANIMATION, defValue);
        return newD;
    }
    
    public static void setEnterDrawerTransitionAnimation(Context context, int value){
    	SharedPreferences mSharedStore = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
        mSharedStore.edit().putInt(PREFERENCE_KEY_ENTER_DRAWER_TRANSITION_ANIMATION, value).commit();
    }
    
    /**
     * The caller supplies the default, so the result for an unset key depends on the call site.
     */
    public static int getWorkspaceEffectsPosition(Context context, int defaultValue){
    	int newD = context.getSharedPreferences("launcher_config_preferences", 
    			Context.MODE_PRIVATE).getInt(PREFERENCE_KEY_WORKSPACE_EFFECTS_POSITION, defaultValue);
    	return newD;
    }
    
    /**
     * Reads the same store as the workspace variant, under a separate key, with a default supplied
     * by the caller.
     */
    public static int getDrawerEffectsPosition(Context context, int defaultValue){
    	int newD = context.getSharedPreferences("launcher_config_preferences", 
    			Context.MODE_PRIVATE).getInt(PREFERENCE_KEY_DRAWER_EFFECTS_POSITION, defaultValue);
    	return newD;
    }
    
    /**
     * 保存 "工作区效果" 的 id，并通知设置改变
     * @param context
     * @param id
     */
    public static void setWorkspaceEffectsPosition(Context context, int id) {
    	// The id is written first and the notification sent afterwards, so listeners that read the
    	// setting see the committed id.
    	SharedPreferences sharedStore = context.getSharedPreferences("launcher_config_preferences", 
    			Context.MODE_PRIVATE);
    	sharedStore.edit().putInt(PREFERENCE_KEY_WORKSPACE_EFFECTS_POSITION, id).commit();
    	SettingsBroadcaster.notifySettingChanged(PREFERENCE_KEY_WORKSPACE_EFFECTS_POSITION);
    }
    
    /**
     * 保存 "抽屉效果" 的 id
     * @param context
     * @param value
     */
    public static void setDrawerEffectsPosition(Context context, int value) {
    	// Writes the drawer id without a SettingsBroadcaster notification, unlike
    	// setWorkspaceEffectsPosition.
    	SharedPreferences sharedStore = context.getSharedPreferences("launcher_config_preferences", 
    			Context.MODE_PRIVATE);
        sharedStore.edit().putInt(PREFERENCE_KEY_DRAWER_EFFECTS_POSITION, value).commit();
    }


    /**
     * @description 是否需要 清理包资源缓存
     * @param context
     * @return
     */
    public static boolean shouldClearPackCache(Context context) {
        // The flag defaults to true, so until setClearPackCache(false) has been called this method
        // returns true on every call.
        boolean clear = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREFERENCE_KEY_CLEAR_PACK_CACHE, true);
        
        // When the flag is set, the current time is saved as the last clear time and true is
        // returned. The flag itself is not reset here; it stays true until setClearPackCache
        // stores false.
        if (clear) {
        	setPackCacheTime(context, System.currentTimeMillis());
        } else {
        	long lastClearTime = getPackCacheTime(context);
        	// The pack_cache_time meta-data value is read as hours and converted to milliseconds.
        	// For example, 24 hours gives 24 * 3600 * 1000 = 86,400,000 ms.
        	long maxTime = com.common.android.utils.manifest.ManifestUtils.getMetaDataValue(context, "pack_cache_time") * 3600 * 1000;
        	long curTime = System.currentTimeMillis();
        	
        	// A saved time later than now, as happens after the clock is set back, is treated as
        	// expired: the timestamp is reset to now and a clear is reported.
        	if (lastClearTime > curTime) { // 当前时间 < 上次清理时间
        		setPackCacheTime(context, System.currentTimeMillis());
        		clear = true;
        	} else if (curTime - lastClearTime > maxTime) {
        		// The expiry case. With a 24-hour limit and a last clear 25 hours ago, 90,000,000
        		// > 86,400,000, so the timestamp is reset and true is returned. Elapsed time
        		// exactly equal to the limit does not trigger a clear, because the test is
        		// strictly greater-than.
        		setPackCacheTime(context, System.currentTimeMillis());
        		clear = true;
        	}
        }
        // Whenever this returns true it has also refreshed the saved timestamp, so the next expiry
        // is measured from this call.
        return clear;
    }

    /**
     * @description 设置 是否需要 清理包资源缓存
     * @param context
     * @param clear
     */
    public static void setClearPackCache(Context context, boolean clear) {
        // Writes to the same default preferences from which shouldClearPackCache reads its flag.
        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        sharedStore.edit().putBoolean(PREFERENCE_KEY_CLEAR_PACK_CACHE, clear).commit();
    }
    
    /**
     * The default is the current time. A missing timestamp therefore counts as a clear that has
     * just happened, elapsed time is about zero, and nothing expires.
     */
    public static long getPackCacheTime(Context context) {
        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedStore.getLong("pack_cache_time", System.currentTimeMillis());
    }
    
    /**
     * This preference key has the same name, pack_cache_time, as the meta-data entry read in
     * shouldClearPackCache. Here it holds a millisecond timestamp, while the meta-data holds a
     * number of hours.
     */
    public static void setPackCacheTime(Context context, long time) {
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	sharedStore.edit().putLong("pack_cache_time", time).commit();
    }

    /**
     * 主题包中最大支持的页面数
     * 
     * @param context
     * @return
     */
    public static int getLfResourcePackMaxPageCount(Context context) {
        // Read straight from resources; nothing is persisted for this value.
        return context.getResources().getInteger(R.integer.lf_resource_pack_max_page_count);
    }

    /**
     * @description 获取 当前动态桌面的应用
     * @param context
     * @return
     */
    public static String getDynamicApp(Context context) {
        // Returns the comma-separated list built by addDynamicApp, or an empty string when nothing
        // has been added.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY_DYNAMIC_APP, "");
    }

    /**
     * 追加一个动态桌面的应用，以逗号分隔
     * @param context
     * @param packKey
     */
    public static void addDynamicApp(Context context, String packKey) {
        // Appends without checking for duplicates. Starting from empty, adding a, then b, then a
        // again yields "a,b,a".
        String appKeys = getDynamicApp(context);
        if (appKeys == null || appKeys.equals("")) {
            // The first entry is stored without a leading comma, so the list never begins with an
            // empty element.
            appKeys = packKey;
        } else {
            appKeys += "," + packKey;
        }

        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedStore.edit();
        editor.putString(PREFERENCE_KEY_DYNAMIC_APP, appKeys);
        editor.commit();
    }

    /**
     * Stores an empty string instead of removing the key; getDynamicApp reads that the same as
     * never set.
     */
    public static void clearDynamicApp(Context context) {
        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedStore.edit();
        editor.putString(PREFERENCE_KEY_DYNAMIC_APP, "");
        editor.commit();
    }

    /**
     * Reads an int from the default preferences, with the drawer_app_widget_type integer resource
     * as the default.
     */
    public static int getDrawerAppWidget(Context context) {
        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        int newD = sharedStore.getInt(
                PREFERENCE_KEY_DRAWER_APP_WIDGET,
                context.getResources().getInteger(R.integer.drawer_app_widget_type));
        return newD;
    }
    
    /**
     * This flag is kept in the default preferences. getQcom returns false until it has been set.
     */
    public static void setQcom(Context context, boolean isQCOM) {
        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedStore.edit();
        editor.putBoolean(PREFERENCE_KEY_ISQCOM, isQCOM);
        editor.commit();
    }
    
    public static boolean getQcom(Context context) {
        boolean isQCOM = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_KEY_ISQCOM, false);
        return isQCOM;
    }
    
    /**
     * 工作区图标点击效果的类型
     */
    public static int getWorkspaceIconClickEffectType(Context context) {
    	// Every click-effect getter follows the same order: a saved preference first, then the
    	// named integer from ResourceManager, then the built-in integer resource. The named lookup
    	// runs on every call, even when a saved value will win.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_workspace_icon_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	// Integer.MIN_VALUE marks a named value that was not found, so the built-in resource is
    	// used instead.
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.workspace_icon_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_WORKSPACE_ICON_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * 文件夹图标点击效果的类型
     */
    public static int getFolderIconClickEffectType(Context context) {
    	// Resolves in the same order as the workspace getter, using the folder key and the folder
    	// resource names.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_folder_icon_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.folder_icon_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_FOLDER_ICON_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * 游戏文件夹图标点击效果的类型
     */
    public static int getGameFolderIconClickEffectType(Context context) {
    	// Resolves in the same order, using the game folder key and resource names.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_game_folder_icon_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.game_folder_icon_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_GAME_FOLDER_ICON_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * Hotseat图标点击效果类型
     */
    public static int getHotseatIconClickEffectType(Context context) {
    	// Resolves in the same order, using the hotseat key and resource names.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_hotseat_icon_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.hotseat_icon_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_HOTSEAT_ICON_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * 抽屉图标点击效果类型
     */
    public static int getDrawerIconClickEffectType(Context context) {
    	// Resolves in the same order, using the drawer icon key and resource names.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_drawer_icon_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.drawer_icon_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_DRAWER_ICON_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * 抽屉配置中心的点击效果类型
     */
    public static int getDrawerConfigCenterClickEffectType(Context context) {
    	// Resolves in the same order, but the preference key is
    	// drawer_config_center_click_effect_type, which differs from the name of its constant.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_drawer_config_center_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.drawer_config_center_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_DRAWER_CENTER_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * 配置中心的点击效果类型
     */
    public static int getConfigCenterClickEffectType(Context context) {
    	// Resolves in the same order, using the center_click_effect_type preference key and the
    	// config_center resource names.
    	int click_type = ResourceManager.getInstance().getIntegerByName("live_config_center_click_effect_type");
    	SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
    	if(Integer.MIN_VALUE == click_type) {
    		click_type = context.getResources().getInteger(R.integer.config_center_click_effect_type);
    	}
    	int newD = sharedStore.getInt(
    			PREFERENCE_KEY_CENTER_CLICK_EFFECT_TYPE,
    			click_type);
    	return newD;
    }
    
    /**
     * Defaults to true, so an install that has never called setFirstRun(false) keeps reporting a
     * first run.
     */
    public static boolean getFirstRun(Context context) {
    	boolean firstRun = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
    			PREFERENCE_KEY_FIRST_RUN, true);
        return firstRun;
    }
    
    public static void setFirstRun(Context context, boolean isFirstRun) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREFERENCE_KEY_FIRST_RUN, isFirstRun).commit();
    }
    
    /**
     * Uses the same true default as getFirstRun but an independent key, so clearing one flag
     * leaves the other true.
     */
    public static boolean getFirstLoadXml(Context context) {
    	boolean firstLoadXml = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
    			PREFERENCE_KEY_FIRST_LOAD_XML, true);
        return firstLoadXml;
    }
    
    public static void setFirstLoadXml(Context context, boolean isFirstRun) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREFERENCE_KEY_FIRST_LOAD_XML, isFirstRun).commit();
    }
    
    /**
     * Stores the whole string under a single key; its format is defined by the caller.
     */
    public static void setRecentAppsClick(Context context, String values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCE_KEY_RECENT_APPS_CLICK,
                values).commit();
    }
    
    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getRecentAppsClick(Context context) {
    	String values = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY_RECENT_APPS_CLICK, "");
    	return values;
    }
        
    public static void setDrawerAppsOrderType(Context context, int type) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREFERENCE_KEY_DRAWER_APPS_ORDER_TYPE,
                type).commit();
    }
    
    /**
     * When no order type is saved, the default comes from the drawer_apps_order_type integer
     * resource.
     */
    public static int getDrawerAppsOrderType(Context context) {
    	int type = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_DRAWER_APPS_ORDER_TYPE,
                context.getResources().getInteger(R.integer.drawer_apps_order_type));
    	return type;
    }
    
    /**
     * Reads from launcher.self.order.config, a store separate from the other two, and defaults to
     * an empty string.
     */
    public static String getSortSelf(Context context) {
    	String sort_self = context.getSharedPreferences("launcher.self.order.config", Context.MODE_PRIVATE).getString(
    			KEY_SORT_SELF, "");
        return sort_self;
    }
    
    public static void setSortSelf(Context context, String values) {
        context.getSharedPreferences("launcher.self.order.config", Context.MODE_PRIVATE).edit().putString(
        		KEY_SORT_SELF, values).commit();
    }
    
    /**
     * Ascending name order is assumed when nothing has been saved.
     */
    public static boolean getDrawerAppsOrderNameAsc(Context context) {
    	boolean asc = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_KEY_DRAWER_APPS_ORDER_NAME_ASC,
                true);
    	return asc;
    }
    
    public static void setDrawerAppsOrderNameAsc(Context context, boolean isAsc) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFERENCE_KEY_DRAWER_APPS_ORDER_NAME_ASC,
                isAsc).commit();
    }
    
    /**
     * Saves the whole value under the single HIDE: key. This value is separate from the resource
     * list that isHidePackage checks.
     */
    public static void setHide(Context context, String values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCE_KEY_HIDE,
                values).commit();
    }
    
    public static String getHide(Context context) {
    	String hide = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY_HIDE, "");
    	return hide;
    }
    
    /**
     * Removes the per-item key, after which isNewInstalled reports false, the same as for an item
     * that was never marked.
     */
    public static void removeNewInstalled(Context context, String key) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREFERENCE_KEY_NEW_INSTALLED + key).commit();
    }
    
    /**
     * The key is built with the same prefix that setNewInstalled uses, so both must receive the
     * same caller key.
     */
    public static boolean isNewInstalled(Context context, String key) {
    	boolean isInstalled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
    			PREFERENCE_KEY_NEW_INSTALLED + key, false);
        return isInstalled;
    }
    
    /**
     * The stored key is NEW_INSTALLED: followed by the caller's key, as in
     * NEW_INSTALLED:com.example.app.
     */
    public static void setNewInstalled(Context context, String key, boolean values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFERENCE_KEY_NEW_INSTALLED + key,
                values).commit();
    }
    
    /**
     * Reads the count and then writes it back plus one. An absent count reads as 0 and is stored
     * as 1; an existing 4 becomes 5.
     */
    public static void incrementFrequency(Context context, String key) {
    	int count = getFrequency(context, key);
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREFERENCE_KEY_FREQUENCY + key, count + 1).commit();
    }
    
    public static int getFrequency(Context context, String key) {
    	int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(
    			PREFERENCE_KEY_FREQUENCY + key, 0);
        return count;
    }
    
    public static void removeFrequency(Context context, String key) {
    	// Removing the key resets the count, because getFrequency then returns its 0 default.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREFERENCE_KEY_FREQUENCY + key).commit();
    }
    
    /**
     * 是否配置了have_lq_widget
     * 
     * @param context
     * @return
     */
    public static boolean hasLqWidget(Context context) {
        // The result comes from the have_lq_widget boolean looked up by name in ResourceManager,
        // not from preferences.
        ResourceManager res = ResourceManager.getInstance();
        return res.getBoolByName("have_lq_widget");	
    }
    
    /**
     * 是否要加载LQ Widget
     * @param context
     * @return
     */
    public static boolean isLoadLqWidget(Context context){
    	// The result comes from the is_load_lq_widget boolean in ResourceManager, not from
    	// preferences.
    	ResourceManager res = ResourceManager.getInstance();
        return res.getBoolByName("is_load_lq_widget");
    }

    /**
     * The result comes from the have_nq_live_sdk boolean in ResourceManager.
     */
    public static boolean hasNqLiveSdk(Context context) {
        ResourceManager res = ResourceManager.getInstance();
        return res.getBoolByName("have_nq_live_sdk");
    }
    

	/**
	 * 用于控制是否限制特定功能项
	 * 
	 * @param context
	 * @return true - 特定功能项 被禁用
	 * 		   false - 开放所有功能 
	 */
	public static boolean isDisabledFeature(Context context) {
		// Fixed at false, so callers see every feature as enabled.
		boolean disabled = false;
		return disabled;
	}
    
    /**
     * 资源模式是否为默认模式
     * @param context
     * @return
     */
     public static boolean isDefaultResourceMode(Context context) {
         // Resource mode 0 is treated as the default mode; any other value from IconRenderer makes
         // this return false.
         return IconRenderer.getResourceMode() == 0;		 
    }
     
     /**
      * 设置是否有图标阴影
      * @param context
      * @param visible
      */
     public static void setIconShadow(Context context, boolean visible) {
         // Stored in launcher_config_preferences, where getIconShadow reads it, and broadcast
         // after the commit.
         SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE);
         sp.edit().putBoolean(PREFERENCE_KEY_ICON_SHADOW, visible).commit();
         
         //通知改变
         SettingsBroadcaster.notifySettingChanged(PREFERENCE_KEY_ICON_SHADOW);
     }
     
     public static boolean getIconShadow(Context context) {
         // The default is the theme's lq_icon_shadow_visible boolean from ResourceManager. Unlike
         // getNatureEffect, there is no built-in resource fallback.
         boolean defValue = ResourceManager.getInstance().getBoolByName("lq_icon_shadow_visible");
    	 return context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE).getBoolean(PREFERENCE_KEY_ICON_SHADOW,
    			 defValue);
     }
     
     /**
      * @param context
      * @return 是否开启 workspace 自然效果
      */
     public static boolean getNatureEffect(Context context) {
         boolean defValue;
         ResourceManager res = ResourceManager.getInstance();
         // A positive id means the theme defines this boolean; otherwise the default comes from
         // the built-in workspace_nature_effect resource.
         int id = res.getBoolId("lq_workspace_nature_effect");
         if(id > 0){
         	defValue = res.getBooleanRes(id);
         }else{
         	defValue = res.getBooleanRes(R.bool.workspace_nature_effect);
         }
         // A value saved in launcher_config_preferences overrides either default.
         return context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE).getBoolean(
                 PREFERENCE_KEY_NATURE_EFFECT, defValue);
     }
     
     /**
      * @param context
      * @return 是否显示自带图标
      */
     public static boolean getShowOwnIcon(Context context){
    	 // A null context returns false before any lookup, so neither ResourceManager nor
    	 // preferences is touched.
    	 if (context == null){
    		 return false;
    	 }
    	 boolean defValue = ResourceManager.getInstance().getBoolByName("lq_show_own_icon");
    	 // Read from the default preferences, not from launcher_config_preferences, which the
    	 // other theme-effect getters use.
    	 return PreferenceManager.getDefaultSharedPreferences(context)
    			 .getBoolean(PREFERENCE_KEY_SHOW_OWN_ICON, defValue);
     }
     
     /**
      * 设置主题中特殊效果ID
      * @param value
      */
     public static void setNatureEffectId(Context context, int value) {
         // Writes to the same store that getNatureEffectId reads, then notifies listeners with the
         // key.
         SharedPreferences sp = context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE); 
         SharedPreferences.Editor editor = sp.edit();
         editor.putInt(PREFERENCE_KEY_NATURE_EFFECT_ID, value);
         editor.commit();
         
         //通知改变
         SettingsBroadcaster.notifySettingChanged(PREFERENCE_KEY_NATURE_EFFECT_ID);
     }
     
     /**
      * @param context
      * @return 获取桌面特殊效果的Id
      */
     public static int getNatureEffectId(Context context) {
         // The MIN_VALUE start value is replaced straight away by the named lookup. If that lookup
         // returns MIN_VALUE, it is treated as not found and the workspace_nature_effect_id
         // resource supplies the default.
         int defValue = Integer.MIN_VALUE;
         ResourceManager res = ResourceManager.getInstance();
         defValue = res.getIntegerByName("lq_workspace_nature_effect_id");
         if(defValue == Integer.MIN_VALUE){
        	 defValue = res.getIntegerRes(R.integer.workspace_nature_effect_id);
         }
         // A saved id overrides both defaults.
         return context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE).getInt(
                 PREFERENCE_KEY_NATURE_EFFECT_ID, defValue);
     }
     
     public static List<String> getHidePackages(Context context){
    	 if(hideListLoaded){
    		 return hidePackages;
    	 }
    	 // On the first call, the lf_config_hide_package array is copied into the static list.
    	 String[] packages = context.getResources().getStringArray(R.array.lf_config_hide_package);
    	 for(String pkg: packages){
    		 hidePackages.add(pkg);
    	 }
    	 hideListLoaded = true;
    	 return hidePackages;
     }
     
     /**
      * 配置不添加到工作区的应用
      * @param context
      * @param packageName
      * @return
      */
     public static boolean isHidePackage(Context context,String packageName){
    	 // A null package name is reported as hidden.
    	 if (packageName == null){
    		 return true;
    	 }
    	 // Called only for its side effect of loading the cache on first use; the cached static
    	 // list is then read directly.
    	 getHidePackages(context);
    	 // An empty list returns false without searching.
    	 if(hidePackages.size() == 0) return false;
    	 return (hidePackages.contains(packageName));
     }
     
     public static boolean getBindWidgetAllowDialog(Context context) {
        // A plain boolean resource, with no saved override.
        boolean isAllowDialog = context.getResources().getBoolean(R.bool.lf_bind_widget_allow_dialog);
        return isAllowDialog;
     }
     
    /**
     * 保存 应用标记 启动的 应用
     * @param intent
     */
    public static void setAppSignIntent(Context context, Intent intent) {
        // Stores the Intent as its URI string, because preferences cannot hold an Intent object;
        // the notification carries the Intent itself.
        String uri = intent.toURI();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_APP_SIGN_BROWSER,
                uri).commit();
        
        // 发送应用标记变化的通知
        NotificationCenter.getInstance().postNotification("icon_sign_change_notification", intent);
    }

    /**
     * Returns null when nothing is saved, and also when the saved string cannot be parsed; a parse
     * failure only prints its stack trace.
     */
    public static Intent getAppSignIntent(Context context) {
        Intent intent = null;
        try {
            String uri = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_APP_SIGN_BROWSER, "");
            if (!uri.equals("")) {
                // Rebuilds the Intent from the stored string with no parse flags.
                intent = Intent.parseUri(uri, 0);
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }
}
