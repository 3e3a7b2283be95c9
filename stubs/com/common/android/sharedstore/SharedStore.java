/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.sharedstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file: puts are kept until commit.
 */
public class SharedStore {

	private final SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SharedStore(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		edit().putString(key, value);
	}

	public void putBoolean(String key, boolean value) {
		edit().putBoolean(key, value);
	}

	public void putInt(String key, int value) {
		edit().putInt(key, value);
	}

	public boolean commit() {
		boolean done = editor == null || editor.commit();
		editor = null;
		return done;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}
}
