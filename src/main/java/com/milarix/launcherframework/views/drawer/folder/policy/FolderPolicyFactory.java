/*
 * Maps a policy number to the concrete drawer folder classes, pairing DrawerFolderIcon with
 * FolderContentView; policy 1 is the only one handled.
 */
package com.milarix.launcherframework.views.drawer.folder.policy;

import com.android.launcher.sdk10.FolderInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.drawer.folder.AbstractFolderView;
import com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon;
import com.milarix.launcherframework.views.drawer.folder.DrawerFolderIcon;
import com.milarix.launcherframework.views.drawer.folder.FolderContentView;

/**
 * Picks the drawer's folder icon and folder view classes by the "policy" number of their theme
 * files.
 */
public class FolderPolicyFactory {

    public static BaseFolderIcon createFolderIcon(LauncherScene scene, int policy, FolderInfo folderInfo) {
        // Any other policy gives null, which callers must check before use.
        return policy == 1 ? new DrawerFolderIcon(scene, folderInfo) : null;
    }

    public static AbstractFolderView create(LauncherScene scene, BaseFolderIcon icon, int policy) {
        // The view is created for the icon passed in.
        return policy == 1 ? new FolderContentView(scene, icon) : null;
    }
}
