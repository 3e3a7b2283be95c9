/*
 * Hands every lookup to ProviderPreference.getInstance, so this is the one place that picks the
 * store implementation.
 */
package com.melrelix.livesdk.commons.preference;

/**
 * Hands out the preference set of a name; all processes share it through the DataProvider.
 */
public class PreferenceFactory {

	public static PreferenceStore getPreferences(String name) {
		return ProviderPreference.getInstance(name);
	}
}
