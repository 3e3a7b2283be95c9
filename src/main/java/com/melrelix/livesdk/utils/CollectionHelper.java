/*
 * Emptiness checks that treat a null collection as empty, so isNotEmpty(null) is false.
 */
package com.melrelix.livesdk.utils;

import java.util.Collection;

public class CollectionHelper {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}
}
