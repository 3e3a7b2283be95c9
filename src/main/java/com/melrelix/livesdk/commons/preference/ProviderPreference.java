/*
 * Stores and reads named preference values through a ContentProvider instead of local files. Every
 * get and put becomes a ContentResolver.call on CONTENT_URI: the method name picks the operation
 * and value type, the preference name is the call argument, and the key (and value) travel in an
 * extras Bundle. Instances are shared per preference name through a synchronized cache, so every
 * caller asking for the same name gets the same object. Getters read the answer from the returned
 * Bundle under the key itself, not under prefKey.
 */
package com.melrelix.livesdk.commons.preference;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.db.DataProvider;
import com.melrelix.livesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于ContentProvider的Preference实现.
 * 
 * 通过调用ContentResolver.call()来实现针对Preference的操作。
 */
public class ProviderPreference implements PreferenceStore {

    /**
     * Holds one instance per preference name. It is only touched inside the synchronized
     * getInstance, so two threads asking for a new name at the same time still end up with one
     * object.
     */
    private static Map<String, ProviderPreference> instances = new HashMap<String, ProviderPreference>();

    public final static Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY); 

    private Context context = AppContext.getContext();
    private String prefName;
    
    public static synchronized ProviderPreference getInstance(String name) {
        ProviderPreference ins = instances.get(name);
        if (ins == null) {
            ins = new ProviderPreference(name);
            instances.put(name, ins);
        }
        return ins;
    }

    private ProviderPreference(String name) {
        prefName = name;
    }

    /**
     * Used by all getters. The key goes under prefKey and prefName is passed as the call's arg, so
     * the provider can tell which preference set to read.
     */
    private Bundle callProvider(String methodName, String key) {
        Bundle extras = new Bundle();
        extras.putString("prefKey", key);
        return context.getContentResolver().call(CONTENT_URI, methodName, prefName, extras);
    }

    @Override
    public String getString(String key) {
        Bundle rs = callProvider("getStringValue", key);
        return rs.getString(key);
    }

    @Override
    public void putString(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("prefKey", key);
        // A null value is sent as an empty string. Empty or null keys have already been dropped
        // above, before any provider call is made.
        extras.putString("prefValue", value == null ? "" : value);
        context.getContentResolver().call(CONTENT_URI, "setStringValue", prefName, extras);
    }

    @Override
    public boolean getBoolean(String key) {
        Bundle rs = callProvider("getBooleanValue", key);
        return rs.getBoolean(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("prefKey", key);
        extras.putBoolean("prefValue", value);
        context.getContentResolver().call(CONTENT_URI, "setBooleanValue", prefName, extras);
    }

    @Override
    public long getLong(String key) {
        Bundle rs = callProvider("getLongValue", key);
        // Returns 0 when the returned Bundle has no entry for the key, as getInt below also does.
        return rs.getLong(key, 0);
    }

    @Override
    public void putLong(String key, long value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("prefKey", key);
        extras.putLong("prefValue", value);
        context.getContentResolver().call(CONTENT_URI, "setLongValue", prefName, extras);
    }

    @Override
    public int getInt(String key) {
        Bundle rs = callProvider("getIntValue", key);
        return rs.getInt(key, 0);
    }

    @Override
    public void putInt(String key, int value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("prefKey", key);
        extras.putInt("prefValue", value);
        context.getContentResolver().call(CONTENT_URI, "setIntValue", prefName, extras);
    }

}
