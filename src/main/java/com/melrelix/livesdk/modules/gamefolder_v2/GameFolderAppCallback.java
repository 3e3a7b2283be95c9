/*
 * Callback that hands back one AppInfo through onAppReady, alongside whatever CompletionListener
 * declares.
 */
package com.melrelix.livesdk.modules.gamefolder_v2;

import com.melrelix.livesdk.commons.net.CompletionListener;
import com.melrelix.livesdk.modules.app.AppInfo;

public interface GameFolderAppCallback extends CompletionListener {

	void onAppReady(AppInfo appInfo);

}
