/*
 * Maps policy 1 to 5 to an icon class: 1 and 2 the preview icon with and without a title, 3 and 4
 * the online icon with and without one, and 5 the game icon; each gets the scene and the folder
 * data.
 */
package com.milarix.launcherframework.views.folder.policy;

import com.android.launcher.sdk10.FolderInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.V5FolderIcon;
import com.milarix.launcherframework.views.folder.V5FolderIconNoTitle;
import com.milarix.launcherframework.views.folder.game.GameFolderIcon;
import com.milarix.launcherframework.views.folder.online.OnlineFolderIcon;
import com.milarix.launcherframework.views.folder.online.OnlineFolderIconNoTitle;

/**
 * Picks the folder icon class by the "policy" number of the theme's folder icon file.
 */
public class FolderIconPolicyFactory {

    public static FolderIcon createFolderIcon(LauncherScene scene, int policy, FolderInfo info) {
        switch (policy) {
        case 1:
            return new V5FolderIcon(scene, info);
        case 2:
            return new V5FolderIconNoTitle(scene, info);
        case 3:
            return new OnlineFolderIcon(scene, info);
        case 4:
            return new OnlineFolderIconNoTitle(scene, info);
        case 5:
            return new GameFolderIcon(scene, info);
        // Any other number, including 0 and negatives, gives null, so callers must handle a
        // missing icon.
        default:
            return null;
        }
    }
}
