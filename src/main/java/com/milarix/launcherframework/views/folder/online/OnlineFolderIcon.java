/*
 * Reports the folder's place after a drop and builds the icon's background and preview. onDrop
 * passes the folder's cell, screen, id and identity to OnlineFolderHelper. createBackgroundNode
 * builds the background sprite from the folder's icon region, falling back to the atlas.
 * layoutPreviews rebuilds the preview nodes from the non-online contents, and getPreviewComparator
 * hands out one shared CellOrderComparator whose row count is refreshed on every call.
 */
package com.milarix.launcherframework.views.folder.online;

import android.text.TextUtils;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.V5FolderIcon;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragSession;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Folder icon for online folders; online items are left out of the preview.
 */
public class OnlineFolderIcon extends V5FolderIcon{

    public OnlineFolderIcon(LauncherScene launcherScene, FolderInfo info) {
        super(launcherScene, info);
    }

    @Override
    public void onDrop(DragSession source) {
        // After the drop, sends the folder's place and identity to OnlineFolderHelper, the same as
        // OnlineFolderDragView.onDragStart does.
        super.onDrop(source);
        OnlineFolderUpdateInfo folderUpdateInfo = new OnlineFolderUpdateInfo();
        folderUpdateInfo.setCellX(getFolderInfo().cellX);
        folderUpdateInfo.setCellY(getFolderInfo().cellY);
        folderUpdateInfo.setScreen(getFolderInfo().screen);
        folderUpdateInfo.setFolderId(getFolderInfo().id);
        folderUpdateInfo.setType(3);
        // As in the drag view, this cast requires an OnlineFolderInfo.
        folderUpdateInfo.setIdentity(OnlineFolderHelper.getIdentity(((OnlineFolderInfo)getFolderInfo())));
        OnlineFolderHelper.apply(null, folderUpdateInfo);


    }
    @Override
    protected void createBackgroundNode(float x, float y, int width, int height) {
		// Without an atlas file or a background file, no background node is created at all.
		if (atlasFile == null) {
            return;
        }

        if(backgroundFile == null) {
            return;
        }
        OnlineFolderInfo onlineFolderInfo= (OnlineFolderInfo) getFolderInfo();
        boolean error = false;
        TextureRegion region = null;

        if(TextUtils.isEmpty(onlineFolderInfo.getIconPackage()) || TextUtils.isEmpty(onlineFolderInfo.getIconName())) {
        	region = getBackgroundRegion();
        } else if(!error) {
            region = getBackgroundRegion();
        }

        backgroundNode = new Sprite(region);
        // Linear filtering for both minifying and magnifying smooths the texture when setSize
        // scales it.
        backgroundNode.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundNode.setSize(width, height);
        backgroundNode.ignoreAnchorPointForPosition(true);
        backgroundNode.setPosition(x, y);
        
        addChild(backgroundNode, -1);
    
    }
	
	private TextureRegion getBackgroundRegion(){
        // The folder's own icon region wins; the atlas region named by backgroundFile is used only
        // when that region is null.
        TextureRegion region = getFolderIconRegion();
        if (region == null) {
            region = TextureAtlasCache.getRegion(atlasFile, backgroundFile);
        }
        return region;
	}

	@Override
	protected void layoutPreviews() {
        FolderInfo folderinfo = getFolderInfo();
        // With no folder info the method returns before removeCellNodes, so the previews already
        // shown stay.
        if(folderinfo == null) {
            return;
        }

        ArrayList<PendingItemInfo> contents = folderinfo.getContents();
        ArrayList<PendingItemInfo> contentsTemp = new ArrayList<PendingItemInfo>();
        // Online items are filtered out first, so the index i given to bindItem is the item's
        // place among non-online items. Example: 5 items, 2 of them online, max 4 gives 3 previews
        // with indices 0 to 2.
        for(PendingItemInfo item:contents) {
            if(!(item instanceof OnlineItemInfo)) {
                contentsTemp.add(item);
            }
        }

        int count = contentsTemp.size();
        removeCellNodes();

        int maxPreviewCount = getMaxPreviewCount();
        int outputNum = 0;

        for(int i=0; i<count; i++) {
            // The loop stops once maxPreviewCount previews exist; any further items get no node.
            if(outputNum>=maxPreviewCount) {
                break;
            }

            PendingItemInfo pendingItemInfo = contentsTemp.get(i);
            if(pendingItemInfo instanceof OnlineItemInfo) {
                continue;
            }

            Node node = createPreviewNode(pendingItemInfo);
            bindItem(node, pendingItemInfo, i);

            previewNodes.add(node);
            addChild(node);

            outputNum++;
        }
    }

    @Override
    protected Comparator<PendingItemInfo> getPreviewComparator() {
        // One comparator is created on first use and kept; later calls only refresh its row count
        // from getPreviewPageCount, so all callers share the same instance.
        if(previewComparator == null) {
        	previewComparator = new CellOrderComparator(getPreviewPageCount());
        } else {
            ((CellOrderComparator)previewComparator).setLastCellY(getPreviewPageCount());
        }

        return previewComparator;
    }


    /**
     * A raw Comparator, so compare casts both arguments to PendingItemInfo; mLastCellY is the row
     * the cell index counts down from.
     */
    static class CellOrderComparator implements Comparator{
        private int mLastCellY;

        public CellOrderComparator(int lastY) {
            this.mLastCellY = lastY;
        }

        public void setLastCellY(int lastCellY) {
            mLastCellY=lastCellY;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            final PendingItemInfo first = (PendingItemInfo) lhs;
            final PendingItemInfo second = (PendingItemInfo) rhs;

            return compareItems(first, second);
        }

        public int compareItems(PendingItemInfo first, PendingItemInfo second) {
            // cmp starts at 1, so any branch that neither changes nor returns it puts first after
            // second.
            int cmp = 1;

            boolean firstInvalid = first.cellX == -1 || first.cellY == -1;
            boolean secondInvalid = second.cellX == -1 || second.cellY == -1;

            if(firstInvalid && secondInvalid) {
                //two invalid
                //check is shortcutInfo pinned
                if(first instanceof ShortcutInfo && ((ShortcutInfo)first).isPinned) {
                    // When both are invalid, a pinned shortcut goes first. first is checked before
                    // second, so two pinned shortcuts give -1; otherwise the two count as equal.
                    return -1;
                }
                if(second instanceof ShortcutInfo && ((ShortcutInfo)second).isPinned) {
                    return 1;
                }
                return 0;
            } else if (first instanceof OnlineItemInfo && !(second instanceof OnlineItemInfo)) {
                //online item types 1 and 2 go after the other item, other types before it
                switch (((OnlineItemInfo)first).getItemType()) {
                    // These online branches are reached even when one item is invalid, since only
                    // the both-invalid case is tested before them.
                    case 1:
                    case 2:
                        break;
                    default:
                        cmp = -1;
                        break;
                }
            } else if (second instanceof OnlineItemInfo && !(first instanceof OnlineItemInfo)) {
                //online item types 1 and 2 go after the other item, other types before it
                switch (((OnlineItemInfo)second).getItemType()) {
                    case 1:
                    case 2:
                        cmp = -1;
                        break;
                    default:
                        break;
                }
            } else if (first instanceof OnlineItemInfo && second instanceof OnlineItemInfo) {
                // With the same type, the lower order goes first. On equal order, first goes
                // before second for types 1 and 2 and after it for any other type.
                if (((OnlineItemInfo)first).getItemType() == ((OnlineItemInfo)second).getItemType()) {
                    if (((OnlineItemInfo)first).getOrder() < ((OnlineItemInfo)second).getOrder() ) {
                        //first.order low then second order, first has high priority.
                        return -1;
                    } else if(((OnlineItemInfo)first).getOrder() > ((OnlineItemInfo)second).getOrder() ) {
                        //cmp stays 1
                    } else {
                        //if order equal, types 1 and 2 give the first item high priority
                        switch (((OnlineItemInfo) first).getItemType()) {
                            case 1:
                            case 2:
                                cmp = -1;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    //different type of OnlineItem
                    switch (((OnlineItemInfo) first).getItemType()) {
                        // With different types, first goes after second for types 1 and 2 and
                        // before it for others, whatever second's type is.
                        case 1:
                        case 2:
                            break;
                        default:
                            cmp = -1;
                            break;
                    }
                }
            } else {
                //if first item valid and second item valid,compare index
                //if second item invalid and first item valid,give first item high priority
                //if first item invalid and second item valid,give second item high priority
                if(firstInvalid) {
                    // first invalid and second is valid, give second item high priority
                    return 1;
                } else {
                    if (secondInvalid) {
                        //second invalid and first is valid, give first item high priority
                        return -1;
                    } else {
                        int size = 3;

                        // Rows count down from mLastCellY, three cells to a row. Example: with
                        // mLastCellY 2, first at (1, 2) gives 1 and second at (0, 1) gives 3, so
                        // the result is -2 and the item in the higher row goes first.
                        int firstCellIndex = first.cellX + (mLastCellY - first.cellY)*size;
                        int secondCellIndex = second.cellX + (mLastCellY - second.cellY)*size;

                        return firstCellIndex - secondCellIndex;
                    }
                }
            }

            return cmp;
        }
    }
}
