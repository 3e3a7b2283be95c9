/*
 * Two static helpers that treat null as a value instead of throwing.
 */
package com.milarix.launcherframework.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		// A string of only spaces is not empty here.
		return str == null || str.length() == 0;
	}

	/** Two nulls are equal; a null and a string are not. */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
