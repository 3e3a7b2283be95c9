/*
 * Reads build-time resource values; the one here is an integer resource that callers read as the
 * pack cache level.
 */
package com.milarix.launcherframework.resources.config;

import android.content.Context;

import com.milarix.launcherframework.R;

/**
 * Resource settings of the build.
 */
public class ResourceConfig {

	/**
	 * Pack cache level: 1 packs every icon again, 2 and 3 keep packed icons with larger cache
	 * pages (512 and 1024 px); other values keep them with 256 px pages.
	 */
	public static int getPackCache(Context context) {
		return context.getResources().getInteger(R.integer.lf_resource_pack_cache);
	}
}
