/*
 * A getter and setter pair for each value type, matching the string, boolean, long and int kinds
 * that DataProvider's call methods handle.
 */
package com.melrelix.livesdk.commons.preference;

/**
 * A named set of typed values; a missing value reads as null, false or 0.
 */
public interface PreferenceStore {

	String getString(String key);

	void putString(String key, String value);

	boolean getBoolean(String key);

	void putBoolean(String key, boolean value);

	long getLong(String key);

	void putLong(String key, long value);

	int getInt(String key);

	void putInt(String key, int value);
}
