/*
 * Online folder icon with no title label, a drag hint shown only for items it can accept, and
 * offsets taken from the insets on the bottom and right and fixed at zero on the left and top.
 */
package com.milarix.launcherframework.views.folder.online;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.launcherframework.scene.LauncherScene;

public class OnlineFolderIconNoTitle extends OnlineFolderIcon {

	public OnlineFolderIconNoTitle(LauncherScene launcherScene, FolderInfo info) {
		super(launcherScene, info);
	}

	@Override
	protected void createTitleLabel(String text) {
		
	}

	@Override
	public void onDragEnter(Object dragInfo) {
        // dragInfo must be a PendingItemInfo or the cast throws; neither drag handler here calls
        // its base method.
        PendingItemInfo item = (PendingItemInfo) dragInfo;

        if (canAcceptItem(item)) {
            signHelper.show();
        }
    }

    @Override
    public void onDragExit(Object dragInfo) {
        signHelper.hide();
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
