/*
 * getResourceId returns 0 when nothing matches, and both getString overloads use that 0 to hand
 * back the requested name, so a missing string shows its key instead of failing.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's package.
 */
public class ResourceUtils {

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The string resource of that name, or the name itself when there is none.
	 */
	public static String getString(Context context, String name) {
		int id = getResourceId(context, "string", name);
		// For example, asking for a name that has no string resource returns that same name.
		return id == 0 ? name : context.getString(id);
	}

	public static String getString(Context context, String name, Object... formatArgs) {
		int id = getResourceId(context, "string", name);
		// Format arguments are applied only when the resource exists; the fallback returns the
		// bare name with no formatting.
		return id == 0 ? name : context.getString(id, formatArgs);
	}
}
