/*
 * Maps policy 1 to 5 to an opened-folder view: FolderView2, FolderView3, the online drag view, the
 * game view and the game ad view; each gets the scene and the icon that opens it.
 */
package com.milarix.launcherframework.views.folder.policy;

import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderView2;
import com.milarix.launcherframework.views.folder.FolderView3;
import com.milarix.launcherframework.views.folder.game.FolderGameView;
import com.milarix.launcherframework.views.folder.game.GameFolderAdView;
import com.milarix.launcherframework.views.folder.online.OnlineFolderDragView;

/**
 * Picks the opened folder's view class by the "policy" number of the theme's folder file.
 */
public class FolderPolicyFactory {

    public static FolderView create(LauncherScene scene, FolderIcon folderIcon, int policy) {
        switch (policy) {
        case 1:
            return new FolderView2(scene, folderIcon);
        case 2:
            return new FolderView3(scene, folderIcon);
        case 3:
            return new OnlineFolderDragView(scene, folderIcon);
        case 4:
            return new FolderGameView(scene, folderIcon);
        case 5:
            return new GameFolderAdView(scene, folderIcon);
        // Unknown numbers give null. This numbering is separate from FolderIconPolicyFactory's, so
        // the same number picks unrelated classes in the two.
        default:
            return null;
        }
    }
}
