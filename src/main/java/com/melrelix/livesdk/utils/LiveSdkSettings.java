/*
 * Stores SDK settings as key-value pairs in one preference store named "LiveSDKSettings", shared
 * through a single lazily created instance. Each getter reads straight from the store. Each setter
 * drops a null or empty key, so nothing is ever written under such a key.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;

import com.melrelix.livesdk.commons.preference.PreferenceFactory;
import com.melrelix.livesdk.commons.preference.PreferenceStore;

public class LiveSdkSettings {

	public static final String[] cacheTimeKeys = new String[]{ "store_locker_list_cache_time0", "store_locker_list_cache_time1"};
	
	private static LiveSdkSettings instance;
	private Context context;
	private PreferenceStore preferences;

	private LiveSdkSettings(Context context) {
		this.context = context;
		preferences = PreferenceFactory.getPreferences("LiveSDKSettings");
	}
	
	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static LiveSdkSettings getInstance(Context context){
		if(instance==null){
			instance = new LiveSdkSettings(context);
		}
		return instance;
	}
	
	public String getString(String key) {
		return preferences.getString(key);
	}

	public void putString(String key, String value) {
		// StringUtils.isEmpty treats null and "" alike, so putString(null, "x") does nothing.
		if(!StringUtils.isEmpty(key)){
			preferences.putString(key, value);
		}
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key);
	}

	public void putBoolean(String key, boolean value) {
		if(!StringUtils.isEmpty(key)){
			preferences.putBoolean(key, value);
		}	
	}
	
	public long getLong(String key) {
		return preferences.getLong(key);
	}

	public void putLong(String key, long value) {
		if(!StringUtils.isEmpty(key)){
			preferences.putLong(key, value);
		}	
	}
	
	public int getInt(String key) {
		return preferences.getInt(key);
	}

	public void putInt(String key, int value) {
		if(!StringUtils.isEmpty(key)){
			preferences.putInt(key, value);
		}	
	}
}
