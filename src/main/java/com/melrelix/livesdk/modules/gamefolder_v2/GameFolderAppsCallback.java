/*
 * Callback that hands back a list of AppInfo through onAppsLoaded, alongside whatever
 * ErrorListener declares.
 */
package com.melrelix.livesdk.modules.gamefolder_v2;

import com.melrelix.livesdk.commons.net.ErrorListener;
import com.melrelix.livesdk.modules.app.AppInfo;

import java.util.List;

public interface GameFolderAppsCallback extends ErrorListener {

	public void onAppsLoaded(List<AppInfo> apps);

}
