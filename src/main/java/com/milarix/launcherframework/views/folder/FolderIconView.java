/*
 * Interface for a folder icon that gives the view of its opened folder and takes in new items.
 */
package com.milarix.launcherframework.views.folder;

import com.android.launcher.sdk10.PendingItemInfo;

/**
 * A folder's icon, on the workspace, hot seat or drawer; it owns the folder view it opens.
 */
public interface FolderIconView {

    Folder getFolderView();

    /**
     * Only an alias of getFolderView unless an implementer overrides it.
     */
    default Folder getFolder() {
        return getFolderView();
    }

    void addItem(PendingItemInfo item);
}
