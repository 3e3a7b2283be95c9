/*
 * Holds the data for a folder: a fixed itemType set at construction, a folder id, an icon package
 * and icon name, a visibility flag that starts true and has no setter here, and the FolderIcon
 * view that renders it. Both removal methods follow the same pattern. For each item they delete
 * its database row when its container is NO_ID, then notify every listener through onRemove, and
 * only after the loop drop the items from contents.
 */
package com.milarix.launcherframework.views.folder.online;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 定义文件夹的数据信息。
 * 
 */

public class OnlineFolderInfo extends FolderInfo {
    /** 文件夹视图 **/
    private FolderIcon folderIcon;
    /** 文件夹可见性。默认为可见 **/
    private boolean visible = true;

    private long folderId;

    private String iconPackage;
    private String iconName;

    public OnlineFolderInfo() {
        itemType = 1010;
    }

    /**
     * 获取文件夹的渲染视图。
     * 
     */
    public OnlineFolderIcon getFolderIcon() {
        // The view is stored as a FolderIcon but returned cast to OnlineFolderIcon, so if
        // setFolderIcon was given any other FolderIcon subtype, this getter throws
        // ClassCastException.
        return (OnlineFolderIcon) folderIcon;
    }

    /**
     * 设置文件夹的渲染视图。
     * 
     */
    public void setFolderIcon(FolderIcon folderIcon) {
        this.folderIcon = folderIcon;
    }

    /**
     * 返回文件夹是否可见。
     * 
     */
    public boolean isVisible() {
        return visible;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getIconPackage() {
        return iconPackage;
    }

    public void setIconPackage(String folderIconPackage) {
        iconPackage = folderIconPackage;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String folderIconName) {
        iconName = folderIconName;
    }

    /**
     * 移除对应的所有对象。同时移除数据库中对应的数据。
     * 
     */
    public void removeAllItems() {
        PendingItemInfo info = null;

        // Listeners are notified inside the loop and contents is cleared only afterwards, so each
        // item is still in contents while its onRemove runs.
        for (Iterator<PendingItemInfo> iterator = contents.iterator(); iterator.hasNext();) {
            info = iterator.next();

            if (info.container == NO_ID) {
                LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), info);
            }
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onRemove(info);
            }
        }

        contents.clear();
    }

    /**
     * 移除指定的所有对象。同时移除数据库中对应的数据。
     * 
     */
    public void removeItems(ArrayList<PendingItemInfo> removeList) {
        PendingItemInfo info = null;

        for (Iterator<PendingItemInfo> iterator = removeList.iterator(); iterator.hasNext();) {
            info = iterator.next();

            if (info.container == NO_ID) {
                LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), info);
            }
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onRemove(info);
            }
        }

        // removeAll drops every element equal to one in removeList. Items in removeList that were
        // never in contents are still deleted and reported to listeners above.
        contents.removeAll(removeList);
    }

}
