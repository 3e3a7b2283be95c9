/*
 * Folder view for online folders that keeps online items out of drag and animation. beginDragCell
 * refuses to drag them, onDragOver accepts them anywhere while other items must stay inside the
 * scroll view, and the open and close animations skip them. Other items follow the base folder
 * view: a drag runs through onDragOver, which may schedule a reorder alarm, and ends in
 * onDropCompleted. That method removes or restores the dragged cell, then clears dragCellInfo,
 * dragTexture and dropPending for the next drag. Both animations move clones between icon and
 * folder for 0.2, timed by a DelayTime whose listener drives the callbacks and workspace
 * visibility.
 */
package com.milarix.launcherframework.views.folder.online;

import android.content.Intent;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderView.ReorderAlarmListener;
import com.milarix.launcherframework.views.folder.FolderView2;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

public class OnlineFolderDragView extends FolderView2 {

	public OnlineFolderDragView(LauncherScene launcherScene, FolderIcon folderIcon) {
		super(launcherScene, folderIcon);
	}

	@Override
    public void onDragEnter(DragSession source) {
		super.onDragEnter(source);

		// Push the folder's current position and identity to the update helper
		FolderInfo fInof = getFolderInfo();
		OnlineFolderUpdateInfo folderUpdateInfo = new OnlineFolderUpdateInfo();
		folderUpdateInfo.setCellX(fInof.cellX);
		folderUpdateInfo.setCellY(fInof.cellY);
		folderUpdateInfo.setScreen(fInof.screen);
		folderUpdateInfo.setFolderId(fInof.id);
		// The cast requires the folder info to be an OnlineFolderInfo; any other folder info
		// throws ClassCastException here.
		folderUpdateInfo.setIdentity(OnlineFolderHelper.getIdentity((OnlineFolderInfo) fInof));
		folderUpdateInfo.setType(3);
		// The helper is called with a null first argument, and the type value 3 is passed as it
		// stands.
		OnlineFolderHelper.apply(null, folderUpdateInfo);
	}

	@Override
    protected void logItemIntent(Intent intent, PendingItemInfo itemInfo) {
        // Online items are launched directly through LauncherUtils and other items go to the base
        // method. Both branches take the intent from itemInfo, not from the intent argument.
        if (itemInfo instanceof OnlineItemInfo) {
            LauncherUtils.launchIntent(itemInfo.intent, itemInfo);
        } else {
            super.logItemIntent(itemInfo.intent, itemInfo);
        }
    }

    @Override
    public void onDropCompleted(DropTarget target, DragSession source, boolean flingToDelete, boolean success) {
        // A drop counts as accepted only if it succeeded and, when the target is the overlay, the
        // overlay allows drops. A successful drop onto an overlay that refuses it goes to the else
        // branch, which gives the cell back to the layout.
        boolean dropAccepted = success && (!(target instanceof OverlayView) || launcherScene.getWorkspaceView().getOverlay().isDropAllowed());
        if (dropAccepted) {
            // When the item was dropped onto another target with nothing pending, the dragged cell
            // leaves both the layout and the folder's contents.
            if(target != this && !dropPending){
                // Remove the item from the folder and reset the drag
                if(dragCellInfo != null){
                    contentLayout.removeCell(dragCellInfo.cell);
                    getFolderInfo().remove(getItemInfo(dragCellInfo.cell));
                }

                CellItem folderItem = null;

                CellInfo target1 = null;
                FolderInfo realFolderInfo = getFolderInfo();
                // With one item left, a view for it is built at the folder's cell, span and screen
                // and placed where the folder icon is.
                if(realFolderInfo.getContents().size() == 1 && shouldKeepFolderOpen()){
                    
                    PendingItemInfo finalItem = realFolderInfo.getContents().get(0);
                    folderItem = createItemView(finalItem);
                    CellInfo cell = new CellInfo();
                    cell.cellX = realFolderInfo.cellX;
                    cell.cellY = realFolderInfo.cellY;
                    cell.spanX = realFolderInfo.spanX;
                    cell.spanY = realFolderInfo.spanY;
                    cell.screen = realFolderInfo.screen;
                    target1 = cell;
                    
                    folderItem.setPosition(getFolderIcon().getPosition());
                }
                
                // The folder is removed from the database, then from the scene, before the
                // remaining item is added to the workspace or hotseat.
                if(realFolderInfo.getContents().size() <= 1 && shouldKeepFolderOpen()){
                    LauncherModel.deleteFolderFromDatabase(launcherScene.getActivity(), realFolderInfo);
                    launcherScene.removeFolder(realFolderInfo);
                }

                if(folderItem != null){
                    // Place the remaining item on the workspace (-100) or the hotseat (-101)
                    if(realFolderInfo.container == -100L){
                        launcherScene.getWorkspaceView().getWorkspace().addInScreen(folderItem, target1.screen, target1.cellX, target1.cellY, target1.spanX, target1.spanY);
                    } else if(realFolderInfo.container == -101L){
                        launcherScene.getWorkspaceView().getHotseat().addInScreen(folderItem, target1.screen, target1.cellX, target1.cellY, target1.spanX, target1.spanY);
                    }
                }
            }
        } else {
            if( dragCellInfo != null) {
                // A refused drop returns the dragged cell to the content layout.
                contentLayout.onDropChild((Node) dragCellInfo.cell);
            }
        }

        // On a failed, cancelled or pending drop the hidden source cell is shown again. This reads
        // dragCellInfo.cell without a null check.
        if(!dropAccepted || source.cancelled || dropPending){
            if(dragCellInfo.cell != null)
                dragCellInfo.cell.setVisible(true);
        }

        // Resetting the per-drag state here lets the next drag start with no pending drop, no
        // texture and no cell. The texture is disposed before its reference is dropped so its
        // resources are released.
        dropPending = false;
        if(dragTexture != null){
            dragTexture.dispose();
            dragTexture = null;
        }

        dragCellInfo = null;
    }

    @Override
    public void onDragOver(DragSession source) {
        // pos is a copy, so converting it to node space for the accept test leaves dragPosition in
        // its original coordinates.
        dragPosition = computeDragCenter(source.dragView, dragPosition);
        float[] pos = {dragPosition[0], dragPosition[1]};
        convertToNodeSpace(pos);

        // An item that may not be dropped here shows the workspace again and closes the folder,
        // which ends handling for this event.
        if (!acceptsDropAt(pos, (PendingItemInfo) source.dragInfo)) {
            launcherScene.getWorkspaceView().setVisible(true);
            close(null);
        } else {
            PendingItemInfo item = (PendingItemInfo) source.dragInfo;

            // Negative spans abort with an exception before any cell search.
            if (item.spanX < 0 || item.spanY < 0) {
                throw new RuntimeException("Improper spans found");
            }

            dragPosition = computeDragCenter(source.dragView, dragPosition);
            CellItem cellItem = dragCellInfo == null ? null : dragCellInfo.cell;

            if (contentLayout != currentLayout) {
                setCurrentDropLayout(contentLayout);
            }

            convertToLayoutSpace(currentLayout, dragPosition);

            // The old targetCell is passed in and the returned cell replaces it; updateDropCell
            // then records that cell.
            targetCell = findDropCell((int) dragPosition[0], (int) dragPosition[1], item.spanX, item.spanY, currentLayout, targetCell);
            updateDropCell(targetCell[0], targetCell[1]);

            int snappedSpanX = item.spanX;
            int snappedSpanY = item.spanY;
            // An occupied spot schedules a reorder after a delay of 250. This happens only in drag
            // mode 0 or 3, only when no reorder is already pending, and only when the target
            // differs from lastCellX and lastCellY.
            if (currentLayout.isNearestDropLocationOccupied((int) dragPosition[0], (int) dragPosition[1], item.spanX, item.spanY, cellItem, targetCell)) {
                // If the nearest drop location is occupied, raise an alarm to handle the reordering
                if ((dragMode == 0 || dragMode == 3) && !reorderAlarm.isPending()) {
                    if (lastCellX != targetCell[0] || lastCellY != targetCell[1]) {
                        reorderAlarm.setAlarmListener(new ReorderAlarmListener(dragPosition, item.spanX, item.spanY, snappedSpanX, snappedSpanY, source.dragView, cellItem));
                        reorderAlarm.scheduleIn(250L);
                    }
                }
            } else {
                // A free spot is shown through visualizeDropLocation, using the drag texture and
                // the item's span.
                currentLayout.visualizeDropLocation(cellItem, dragTexture, targetCell[0], targetCell[1], item.spanX, item.spanY);
            }
        }
    }


    /**
     * Online items are accepted at any point; other items only while pos lies inside the scroll
     * view.
     */
    private boolean acceptsDropAt(float[] pos, PendingItemInfo item) {
        if(item instanceof OnlineItemInfo) {
            return true;
        } else {
            return super.isInsideScrollView(pos);
        }
    }

    @Override
    protected void playOpenAnimation() {
        folderIcon.hideCellNodes();
        animationLayer = prepareLayerNode(animationLayer);
        dragLayer.addChild(animationLayer);

        int count = transientNodes.size();
        for (int i = 0; i < count; i++) {
            InputView node = transientNodes.get(i);
            // Nodes outside the folder and online item views get no clone, so they appear without
            // animation.
            if(!isNodeInside(node)) {
            	continue;
            }
            if(isFolderItemNode(node)) {
            	continue;
            }
            Node clone = node.clone();
            clone.ignoreAnchorPointForPosition(true);
            animationLayer.addChild(clone);
            folderIcon.bindItem(clone, getItemInfo(node), i);

            // The point is taken from a libGDX pool and returned by Pools.free once the move target has
            // been read. Forgetting to return it leaks pool objects.
            Vector2 position = Pools.obtain(Vector2.class).set(clone.getX(), clone.getY());
            animationLayer.convertToNodeSpace(position);
            // Subtracting half the width and height centres the clone on its converted start
            // point.
            clone.setPosition(position.x - clone.getWidth() / 2, position.y-clone.getHeight() / 2);

            position.set(node.getX() - node.getWidth() / 2, node.getY() - node.getHeight() / 2);
            // The end point is the original node's centred position, taken from its parent's space
            // through world space into the layer's space, so both points share one coordinate
            // system.
            node.getParentNode().convertToWorldSpace(position);
            animationLayer.convertToNodeSpace(position);

            MoveTo move = MoveTo.create4(0.2f, position.x, position.y);
            ScaleTo scale = ScaleTo.scaleTo(0.2f, 1.0f);
            Spawn action = Spawn.spawn(move, scale);
            // The move and the scale to 1 run together for 0.2, eased with rate 0.5.
            EaseRateIn easeAction = EaseRateIn.create(action, 0.5f);
            Pools.free(position);
            clone.runAction(easeAction);

        }

        // The 0.2 delay matches the clone actions and drives the open callbacks; each callback
        // call is guarded against a null callback.
        DelayTime delayAction = DelayTime.create(0.2f);
        delayAction.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionUpdate(final Action source, float delta) {
    			if (callback != null) {
					callback.onFolderOpenProgress(delta);
				}
    			super.onActionUpdate(source, delta);
            }

            @Override
            public void onActionStart(Action source) {
                launcherScene.getWorkspaceView().setVisible(false);
    			if (callback != null) {
    				callback.onFolderOpenStart();
    			}
                super.onActionStart(source);
            }

            @Override
            public void onActionStop(Action source) {
                // A finished delay completes the open, calling finishOpen only while the view is
                // still hidden. A stopped delay resets the reorder alarm, shows the workspace
                // again and reports false.
                if(source.isDone()) {
                    if (!isVisible()) {
                        finishOpen();
                    }
                    if (callback != null) {
    					callback.onFolderOpenEnd(true);
    				}
                } else {
                    resetAlarmState(false);
                    launcherScene.getWorkspaceView().setVisible(true);
    				if (callback != null) {
    					callback.onFolderOpenEnd(false);
    				}
                }
            }
        });
        runAction(delayAction);
    }

    @Override
    protected void playCloseAnimation() {
        // Runs the open animation in reverse. Each clone starts at its item's place in the folder
        // at scale 1 and moves to its centred bound position, returning to the scale it had after
        // bindItem.
        animationLayer = prepareLayerNode(animationLayer);
        dragLayer.addChild(animationLayer);

        float [] finalPos = new float[2];

        int count = transientNodes.size();
        for (int i = 0; i < count; i++) {
            InputView node = transientNodes.get(i);
            if(!isNodeInside(node)) {
            	continue;
            }
            if(isFolderItemNode(node)) {
            	continue;
            }
            Node clone = node.clone();

            clone.ignoreAnchorPointForPosition(true);
            animationLayer.addChild(clone);
            folderIcon.bindItem(clone, getItemInfo(node), i);

            Vector2 initialNodePosition = Pools.obtain(Vector2.class).set(clone.getX(), clone.getY());
            animationLayer.convertToNodeSpace(initialNodePosition);
            clone.setPosition(initialNodePosition.x - clone.getWidth() / 2, initialNodePosition.y - clone.getHeight() / 2);

            // Store the final x,y values
            finalPos[0] = clone.getX();
            finalPos[1] = clone.getY();

            // The clone's scale is saved before setScale(1.0f) so that the ScaleTo below can
            // return to it.
            float cloneSX = clone.getScaleX();
            float cloneSY = clone.getScaleY();
            initialNodePosition.set(node.getX() - node.getWidth() / 2, node.getY() - node.getHeight() / 2);
            node.getParentNode().convertToWorldSpace(initialNodePosition);
            animationLayer.convertToNodeSpace(initialNodePosition);
            clone.setPosition(initialNodePosition.x, initialNodePosition.y);

            clone.setScale(1.0f);
            MoveTo move = MoveTo.create4(0.2f, finalPos[0], finalPos[1]);
            ScaleTo scale = ScaleTo.scaleTo(0.2f, cloneSX, cloneSY);
            Spawn action = Spawn.spawn(move, scale);
            action.setName("closeAnimation");
            clone.runAction(action);
        }

        DelayTime delayAction = DelayTime.create(0.2f);
        delayAction.addListener(new NoOpActionListener() {
            @Override
            public void onActionUpdate(final Action source, float delta) {
				callback.onFolderCloseProgress(delta);
    			super.onActionUpdate(source, delta);
            }

            @Override
            public void onActionStart(Action source) {
                // The folder view is hidden as soon as the delay starts, while the clones keep
                // moving.
                setVisible(false);
    			callback.onFolderCloseStart();
                super.onActionStart(source);
            }

            @Override
            public void onActionStop(Action source) {
                // At the end the clone layer is hidden and the workspace shown. Only then is the
                // folder closed and the icon laid out, before the end callback.
                animationLayer.setVisible(false);
                launcherScene.getWorkspaceView().setVisible(true);

                // Close the window.
                closeFolder();

                // Pulsing the folder preview icons
                folderIcon.onBeforeLayout();
    			callback.onFolderCloseEnd();
            }
        });
        runAction(delayAction);
	}
	
    @Override
    protected boolean isTitleHit(float x, float y) {
        // The title counts as hit only when a label exists, the folder may be opened and the point
        // lies inside the label.
        return titleLabel != null && canOpenFolder() && titleLabel.isPointInside(x, y);
    }
    
    private boolean isFolderItemNode(InputView node) {
        // True only for launcher item views that hold an online item; both animations skip these.
        return node instanceof LauncherItemView
                ? ((LauncherItemView) node).getItemInfo() instanceof OnlineItemInfo
                : false;
    }
    
    private boolean canOpenFolder() {
        // Folders that are not online always pass; online folders pass only while their info
        // reports visible.
        return getFolderInfo() instanceof OnlineFolderInfo
                ? ((OnlineFolderInfo)getFolderInfo()).isVisible()
                : true;
    }
    
    private boolean shouldKeepFolderOpen() {
    	return false;
    }

	@Override
	public void beginDragCell(CellInfo source) {
		CellItem child = source.cell;
		// Drags start only for a visible cell that is not a view of an online item; other requests
		// are ignored with no feedback.
		if (child != null && child.isVisible()  && (!(child instanceof LauncherItemView) || !(((LauncherItemView) child).getItemInfo() instanceof OnlineItemInfo))) {
			super.beginDragCell(source);
		}
	}
}
