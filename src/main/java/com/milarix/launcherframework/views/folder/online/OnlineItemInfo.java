/*
 * Shortcut with online-folder fields; getItemType and setItemType read and write onlineType, which
 * starts at 0, so an item counts as type 0 until set.
 */
package com.milarix.launcherframework.views.folder.online;

import com.android.launcher.sdk10.ShortcutInfo;

/**
 * An item that an online folder holds for the server: its online type (0 an app of an installed
 * package, 1 and 2 recommended entries that go after the user's own items), its order among the
 * folder's online items, the folder it belongs to and its row id.
 */
public class OnlineItemInfo extends ShortcutInfo {

    private int onlineType;
    private int order;
    /**
     * -1 until set, so an unset item belongs to no folder.
     */
    private long folderId = -1;
    /**
     * OnlineFolderHelper.saveItem keys on this id, so items left at -1 all share the key
     * "item.-1".
     */
    private long localId = -1;

    public int getItemType() {
        return onlineType;
    }

    public void setItemType(int type) {
        onlineType = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }
}
