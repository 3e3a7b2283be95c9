/*
 * Gives each subclass a lazily fetched PreferenceStore named after its simple class name, so two
 * subclasses with the same simple name share their values.
 */
package com.melrelix.livesdk.commons.preference;

/**
 * Base of a module's settings: each module's values live in the preference set of its class name.
 */
public abstract class BasePreference {

	private PreferenceStore store;

	private PreferenceStore getStore() {
		if (store == null) {
			// Example: a subclass named FooPreference reads and writes the preference set named
			// FooPreference.
			store = PreferenceFactory.getPreferences(getClass().getSimpleName());
		}
		return store;
	}

	public boolean getBoolean(String key) {
		return getStore().getBoolean(key);
	}

	public void setBoolean(String key, boolean value) {
		getStore().putBoolean(key, value);
	}

	public long getLong(String key) {
		return getStore().getLong(key);
	}

	public void setLongValue(String key, long value) {
		getStore().putLong(key, value);
	}

	public void setIntValue(String key, int value) {
		getStore().putInt(key, value);
	}
}
