/*
 * Preview icon without a title label that moves the reserved space from the left and top insets to
 * the right and bottom ones: the cells in applyConfig shrink by the same amounts, but bindItem
 * starts the grid at the icon's top left corner.
 */
package com.milarix.launcherframework.views.folder;

import com.android.launcher.sdk10.FolderInfo;
import com.milarix.launcherframework.scene.LauncherScene;

/**
 * The same as V5FolderIcon, but with no title label (the hot seat's and a dragged folder's form);
 * only the insets are kept as bottom and right offsets.
 */
public class V5FolderIconNoTitle extends V5FolderIcon {

    public V5FolderIconNoTitle(LauncherScene scene, FolderInfo info) {
        super(scene, info);
    }

    /**
     * Empty, so textLabel stays null and onTitleChanged only calls this again.
     */
    @Override
    protected void createTitleLabel(String text) {
    }

    @Override
    public int getOffsetBottom() {
        return insets.bottom;
    }

    @Override
    public int getOffsetRight() {
        return insets.right;
    }

    @Override
    public float getOffsetLeft() {
        return 0;
    }

    @Override
    public float getOffsetTop() {
        return 0;
    }
}
