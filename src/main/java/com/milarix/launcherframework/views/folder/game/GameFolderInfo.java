/*
 * Folder data for the game folder: its constructor sets the item type, and markChanged sets a
 * stored flag through LauncherConfigPrefs.
 */
package com.milarix.launcherframework.views.folder.game;

import com.android.launcher.sdk10.FolderInfo;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * The game folder's data: a folder of item type 1020 whose icon shows a red point once a game
 * was added to it, until the user opens it.
 */
public class GameFolderInfo extends FolderInfo {

    public GameFolderInfo() {
        itemType = 1020;
    }

    /** A game was added: the icon's red point shows (again), also after a restart. */
    public void markChanged() {
        // Stored with the app context, so the flag belongs to the app as a whole, not to this
        // instance.
        LauncherConfigPrefs.setGameFolderRedPoint(UIAndroidHelper.getContext(), true);
    }
}
