/*
 * The title and a MAIN intent are set once from the folder at construction. setAppFolder later
 * swaps only the folder object, leaving the title and intent as they were.
 */
package com.milarix.launcherframework.dashbox;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.ShortcutInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;

/**
 * A dash folder on the desktop: the shortcut of a live SDK app-stub folder. Its component's
 * package is "com.dash.folder" and the folder id, which is how the model loads it back.
 */
public class DashFolderInfo extends ShortcutInfo {

	private LiveAppFolder appFolder;

	public DashFolderInfo(LiveAppFolder appFolder) {
		this.appFolder = appFolder;
		title = appFolder.getName();
		// Example: folder id 7 gives "com.dash.folder7" as both the component's package and class.
		String name = "com.dash.folder" + appFolder.getId();
		intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(name, name));
	}

	public LiveAppFolder getAppFolder() {
		return appFolder;
	}

	/** Takes the folder's newer data, as the SDK sends it. */
	public void setAppFolder(LiveAppFolder appFolder) {
		this.appFolder = appFolder;
	}
}
