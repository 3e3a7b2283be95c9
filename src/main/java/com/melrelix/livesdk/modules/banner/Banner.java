/*
 * Adds nothing to AppInfo. Its only constructor fills it from a server resource, so an empty
 * Banner cannot be made.
 */
package com.melrelix.livesdk.modules.banner;

import android.content.Context;

import com.melrelix.livesdk.modules.app.AppInfo;
import com.nq.interfaces.launcher.TAppResource;

/**
 * A banner of a plate: the app resource that it shows.
 */
public class Banner extends AppInfo {

	public Banner(TAppResource resource, Context context) {
		super(resource, context);
	}
}
