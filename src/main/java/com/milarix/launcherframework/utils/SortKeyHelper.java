/*
 * Turns titles into comparison keys through one lazily created shared instance.
 */
package com.milarix.launcherframework.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Makes the key that titles sort by: trimmed, lower case, accents removed.
 */
public class SortKeyHelper {

	private static SortKeyHelper instance;

	public static synchronized SortKeyHelper getInstance() {
		if (instance == null) {
			instance = new SortKeyHelper();
		}
		return instance;
	}

	public String getSortKey(String title) {
		if (title == null) {
			return "";
		}
		// NFD splits accented letters into a base letter plus a combining mark, which \p{M} then
		// drops, so "  Éclair" becomes "eclair".
		String key = Normalizer.normalize(title.trim(), Normalizer.Form.NFD);
		return key.replaceAll("\\p{M}", "").toLowerCase(Locale.getDefault());
	}
}
