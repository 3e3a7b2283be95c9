/*
 * Shortcut that also carries two ids, the online folder's and a favorites row's; both start at 0
 * until set.
 */
package com.milarix.launcherframework.views.folder.online;

import com.android.launcher.sdk10.ShortcutInfo;

/**
 * A row of the online folders table: the folder id it stands for and the favorites row it binds.
 */
public class OnlineFolderItemInfo extends ShortcutInfo {

    /**
     * Starts at 0, unlike OnlineItemInfo's folderId, which starts at -1.
     */
    private long folderId;
    private long favoritesInfoId;

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getFavoritesInfoId() {
        return favoritesInfoId;
    }

    public void setFavoritesInfoId(long favoritesInfoId) {
        this.favoritesInfoId = favoritesInfoId;
    }
}
