/*
 * Displays an open folder as a three-column grid of item views, read from the folder's FolderInfo.
 * applyConfig reads cell sizes and counts from XML, builds a hidden nine-patch edit background and
 * lays out the content. Opening and closing are animated: each item inside the scroll view is
 * cloned into a temporary container on the drag layer and flown between its grid cell and the
 * folder icon, while the workspace scales and the background node fades. The fade's stop listener
 * finishes with onOpenComplete or onCloseComplete. Taps rename the folder, launch an item through
 * its click effect, or close the folder. As a drag source and drop target, it shows the edit
 * background while a drag hovers and starts drags after a short scale-up.
 */
package com.milarix.launcherframework.views.folder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

import java.util.ArrayList;

public class FolderView3 extends FolderView implements FolderInfo.FolderListener, DragSource, DropTarget {
    /**
     * Holds the cloned items during open and close animations; it is reused through
     * obtainContainer and sits at z-order 1199 on the drag layer, just above the background node
     * at 1198.
     */
    protected InputView folderContainer;
    /**
     * Atlas region name taken from the edit_background attribute; createBackground reads it.
     */
    protected String editBackground;
    /**
     * Starts hidden and is shown only while a drag is over the folder.
     */
    private NinePatchSprite backgroundPatch;
    /**
     * Set when an item's click effect starts and cleared by that effect's end callback, so only
     * one click effect runs at a time.
     */
    protected boolean actionPending = false;

    /**
     * 文件夹的列数
     */
    protected int cellCountX = 3;
    /**
     * 文件夹的行数
     */
    protected int cellCountY = 4;

    /**
     * Row count of the current cell layout; starting at 0 makes the first non-empty update always
     * build a layout.
     */
    protected int currentRowCount = 0;

    /**
     * Pixels removed from each side of the screen width; the margin_horizontal attribute overrides
     * it in dip.
     */
    protected int marginHorizontal = 10;

    /**
     * Re-armed by onEnter; populateItems writes item positions only when it is set and then clears
     * it, so positions are saved once per entry.
     */
    protected boolean updateDatabase = true;

    private final GestureHandler tapListener = new GestureHandler() {
        // A tap counts only if down and up points differ by less than 20 on both axes: down
        // (100,100) and up (115,118) passes, up (121,100) does not.
        float tapSlop = 20f;

        @Override
        public void onTap(TouchEvent event, float x, float y, int count, int button) {
            if (isWithinTapSlop(event.getDownX(), event.getDownY(), x, y)) {
                if (isTitleHit(event.getStageX(), event.getStageY())) {
                    renameFolder();
                } else {
                    Node child = findChildAtEvent(event);
                    if (child != null) {
                        // Only nodes held in transientNodes are item views; any other hit child is
                        // ignored.
                        int indexOfChild = transientNodes.indexOf(child);
                        if (indexOfChild < 0) {
                            return;
                        }
                        final PendingItemInfo item = getItemInfo(child);
                        // AppInfo items are turned into a shortcut; for other types,
                        // clickedItemInfo keeps its earlier value.
                        if (item instanceof ShortcutInfo) {
                            clickedItemInfo = (ShortcutInfo) item;
                        } else if (item instanceof AppInfo) {
                            clickedItemInfo = ((AppInfo) item).makeShortcut();
                        }
                        // Captured so the deferred callback logs this tap's item even if
                        // clickedItemInfo changes before the effect ends.
                        final ShortcutInfo tappedInfo = clickedItemInfo;
                        Runnable endCallback = null;
                        final Node clickedItemNode = child;
                        if (clickedItemNode instanceof LauncherItemView) {
                            endCallback = new Runnable() {
                                @Override
                                public void run() {
                                    // An empty rectangle is set when the intent has no source
                                    // bounds, so it always carries bounds when it is logged.
                                    if (tappedInfo.intent.getSourceBounds() == null) {
                                        Rect rect = new Rect(0, 0, 0, 0);
                                        tappedInfo.intent.setSourceBounds(rect);
                                    }

                                    logItemIntent(tappedInfo.intent, tappedInfo);
                                    actionPending = false;
                                }
                            };
                            // The effect type comes from preferences; while an effect is pending,
                            // taps on items start nothing.
                            if (!actionPending) {
                                ((LauncherItemView) clickedItemNode).startClickEffect(
                                        LauncherConfigPrefs.getFolderIconClickEffectType(launcherScene.getActivity()), endCallback);
                                actionPending = true;
                            }
                        }
                    } else {
                        //点击文件夹以外，关闭文件夹界面
                        close(null);
                    }
                }
            }
        }

        // Both differences must be strictly below tapSlop.
        private boolean isWithinTapSlop(float sx, float sy, float ex, float ey) {
            return Math.abs(sx - ex) < tapSlop && Math.abs(sy - ey) < tapSlop;
        }
    };

    /** 标记文件夹正在被点击打开时对点击物品的引用 */
    protected ShortcutInfo clickedItemInfo = null;

    public FolderView3(LauncherScene scene, FolderIcon folderIcon) {
        super(scene, folderIcon);
    }

    @Override
    public void applyConfig(XmlReader.Element node) {
        Resources res = Resources.getSystem();
        editBackground = node.getAttribute("edit_background", null);
        createBackground();
        layoutBackgroundPatch();
        cellCountX = node.getInt("cell_x", cellCountX);
        cellCountY = node.getInt("cell_y", cellCountY);
        float value = node.getFloat("cell_width", -1f);
        if (value != -1f) {
            cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    res.getDisplayMetrics());
        }

        value = node.getFloat("cell_height", -1f);
        if (value != -1f) {
            cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    res.getDisplayMetrics());
        }

        value = node.getFloat("margin_horizontal", -1f);
        if (value != -1f) {
            marginHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    res.getDisplayMetrics());
        }

        float ratio = node.getFloat("ratio", 0.5f);
        // For a 1080-pixel screen with the default margin of 10, the width is 1060 minus twice
        // titleHeight.
        float maxWidth = Gdx.graphics.getWidth() - marginHorizontal * 2 - titleHeight * 2;
        Resources resources = launcherScene.getActivity().getResources();
        value = resources.getDimension(R.dimen.lf_folder_extra_hight);
        // Height allows cellCountY rows plus an extra dimension taken from resources.
        float maxHeight = cellHeight * cellCountY + value;

        // If either count is -1, the automatic grid is used and cellCountX is taken from its
        // result; cellCountY keeps the value read.
        if (cellCountX != -1 && cellCountY != -1) {
            layoutConfig = GridUtils.createFixedGridAttributes(ratio, maxWidth, maxHeight, cellCountX, cellCountY,
                    cellWidth, cellHeight);
        } else {
            layoutConfig = GridUtils.createAutoGridAttributes(ratio, maxWidth, maxHeight, cellWidth, cellHeight);
            cellCountX = layoutConfig.cellCountX;
        }

        // Items are laid out before touch is enabled and the tap listener attached.
        updateContent();
        enableTouch();
        addListener(tapListener);
    }

    @Override
    public void updateContent() {
        FolderInfo folderInfo = folderIcon.getFolderInfo();

        if (folderInfo != null) {
            ArrayList<PendingItemInfo> items = folderInfo.getContents();
            int count = items.size();
            if (count == 0) {
                return;
            }

            int countY = ((count - 1) / 3) + 1;

            layoutConfig.totalHeight = cellHeight * countY
                    + ((countY - 1) * layoutConfig.paddingV)
                    + layoutConfig.marginTop
                    + layoutConfig.marginBottom;
            layoutConfig.totalWidth = cellWidth * 3
                    + (layoutConfig.paddingH * 3)
                    + layoutConfig.marginLeft
                    + layoutConfig.marginRight;

             // The grid is resized before items are placed, and the background patch is laid out
             // afterwards to match the scroll view's new size.
             resizeForRows(countY);
            populateItems(folderInfo);
            layoutBackgroundPatch();
            
        }
    };

    @Override
    public void onEnter() {
        updateDatabase = true;
        super.onEnter();
    };

    @Override
    public boolean isExpanded() {
        return true;
    };

    @Override
    public void cleanup() {
    };

    @Override
    public void closeFolder() {
        super.closeFolder();

        if (folderContainer != null) {
            folderContainer.removeFromParent();
            folderContainer.removeAllChildren();
        }

        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
            @Override
            public void run() {
                if (backgroundNode != null) {
                    backgroundNode.removeFromParent();
                }
            }
        });

    };

    @Override
    public void open(Object param1) {
        if(!getFolderInfo().isOpened())
        {
            setVisible(false);
            resetAlarmState(true);
            animateOpen();
        }
    };

    @Override
    public void close(Object param1) {
        if(getFolderInfo().isOpened())
        {
            resetAlarmState(false);
            animateClose();
        }
    }

    @Override
    public void onDrop(DragSession d) {
        super.onDrop(d);
        if (backgroundPatch.isVisible()) {
            backgroundPatch.setVisible(false);
        }
    }

    @Override
    public void onDropCompleted(DropTarget target, DragSession d, boolean isFlingToDelete,
            boolean success) {
        super.onDropCompleted(target, d, isFlingToDelete, success);
        if (backgroundPatch.isVisible()) {
            backgroundPatch.setVisible(false);
        }
    };

    @Override
    public void onDragEnter(DragSession dragObject) {
        super.onDragEnter(dragObject);
        if (!backgroundPatch.isVisible()) {
            backgroundPatch.setVisible(true);
        }
    };

    @Override
    public void onDragExit(DragSession dragObject) {
        super.onDragExit(dragObject);
        if (backgroundPatch.isVisible()) {
            backgroundPatch.setVisible(false);
        }
    }

    @Override
    public void beginDragCell(CellInfo cellInfo) {
        CellItem child = cellInfo.cell;
        if(child == null || !child.isVisible())
            return;

        dragCellInfo = cellInfo;
        child.setOpacity(1f);

        CellLayout3 layout = (CellLayout3) child.getParentNode().getParentNode();
        layout.prepareChildForDrag(child);

        Canvas canvas = new Canvas();

        // Any previous drag texture is disposed before a new one is created.
        if (dragTexture != null) {
            dragTexture.dispose();
        }

        dragTexture = createDragTexture(child, canvas, 2);

        // Only LauncherItemView cells animate. After scaling by 1.1 over 0.15 seconds, the
        // callback clears dropPending, starts a move drag with this view as source, and restores
        // the scale the cell had before.
        ScaleBy scaleAction = ScaleBy.scaleBy(0.15f, 1.1f);
        final float startScale = child.getScale();
        final CellItem startedCell = child;
        if (child instanceof LauncherItemView) {
            child.runAction(Sequence2.sequence(scaleAction, CallFunc.create(new Runnable() {
                @Override
                public void run() {
                    if (startedCell instanceof LauncherItemView) {
                        dropPending = false;
                        dragLayer.startDrag(startedCell, null, FolderView3.this,
                                ((LauncherItemView) startedCell).getItemInfo(), DragLayer.DRAG_ACTION_MOVE);
                    }
                    startedCell.setScale(startScale);
                }
            })));
        }

    }

    @Override
    public void dispose() {
        super.dispose();
      
        if (folderContainer != null) {
            folderContainer.removeFromParent();
            folderContainer.removeAllChildren();
            folderContainer.dispose();
            folderContainer = null;
        }

        if (backgroundPatch != null) {
            backgroundPatch.removeFromParent();
            backgroundPatch.dispose();
            backgroundPatch = null;
        }
    };

    @Override
    protected void addBackground() {
        backgroundNode = createBackgroundNode();
        if (backgroundNode != null && dragLayer != null) {
            backgroundNode.removeFromParent();
            dragLayer.addChild(backgroundNode, 1198);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.close(null);
    }

    protected void resizeForRows(int rowCount) {
        // Does nothing when the row count is unchanged. Visible height is capped at four rows: 6
        // rows give 4 cell heights plus 3 vertical paddings plus margins, while the cell layout
        // still has 6 rows.
        if (rowCount == currentRowCount) {
            return;
        }

        currentRowCount = rowCount;
        float scrollHeight = 0;

        if (rowCount > 4) {
            scrollHeight = cellHeight * 4 + (layoutConfig.paddingV * 3)
                    + layoutConfig.marginTop + layoutConfig.marginBottom;
        } else {
            scrollHeight = cellHeight * rowCount
                    + ((rowCount - 1) * layoutConfig.paddingV)
                    + layoutConfig.marginTop + layoutConfig.marginBottom;
        }

        float scrollWidth = cellWidth * 3 + (layoutConfig.paddingH * 2)
                + layoutConfig.marginLeft + layoutConfig.marginRight;

        setScrollContent(createCellLayout(3, rowCount), scrollWidth, scrollHeight);
    }

    private void populateItems(FolderInfo folderInfo) {
        // Old item nodes and cells are cleared before rebuilding. With 3 columns and 7 items,
        // startY is 2, so item 0 goes to (0,2), item 3 to (0,1) and item 6 to (0,0).
        ArrayList<PendingItemInfo> items = folderInfo.getContents();
        final int count = items.size();
        this.removeTransientNodes();
        contentLayout.clear();

        final int countX = contentLayout.getCountX();
        final int startY = (count - 1) / countX;
        // The flag is read and cleared before the loop, so only this pass writes to the database.
        boolean isDirty = updateDatabase;
        updateDatabase = false;

        for (int i = 0; i < count; i++) {
            PendingItemInfo item = items.get(i);
            LauncherItemView child = createItemView(item);
            this.transientNodes.add(child);

            final int x = i % countX;
            final int y = i / countX;
            // 行号自下而上排列
            item.cellX = x;
            item.cellY = startY - y;
            if (isDirty) {
                // Each position is saved under this folder's id as container, on screen 0.
                LauncherModel.moveItemInDatabase(launcherScene.getActivity(), item, folderInfo.id, 0, item.cellX, item.cellY);
            }

            child.setItemInfo(item);
            child.setCell(item.cellX, item.cellY, 1, 1);
            CellInfo cellInfo = new CellInfo();
            cellInfo.cellX = item.cellX;
            cellInfo.cellY = item.cellY;
            cellInfo.spanX = 1;
            cellInfo.spanY = 1;
            contentLayout.addCell(child, child.getZOrder2(), child.getName(), true);
        }
        // The scroll view is refreshed once, after all cells are added.
        scrollView.refreshLayout();
    }

    protected void layoutBackgroundPatch() {
        // The patch covers the scroll view and is positioned at its centre. The title sits
        // titleHeight above the scroll view's top, centred on the screen width.
        backgroundPatch.setSize(scrollView.getWidth(), scrollView.getHeight());
        backgroundPatch.setPosition(scrollView.getX() + (scrollView.getWidth() / 2),
                scrollView.getY() + (scrollView.getHeight() / 2));
        
        if(titleLabel != null)
        {
            float top = scrollView.getY() + scrollView.getHeight();
            top += titleHeight;
            titleY = top;
            titleX = Gdx.graphics.getWidth()/2;
            titleLabel.setPosition(titleX, titleY);
        }
    }
    
    protected void animateOpen() {
        // Each item inside the scroll view is cloned and bound to the folder icon. The clone's
        // position is read after bindItem and shifted by half its size into container space. It
        // then moves and scales to 1 over 0.2 seconds, eased at rate 0.5, toward the original
        // item's bottom-left corner converted from the item's parent to world to container space.
        folderIcon.hideCellNodes();

        folderContainer = obtainContainer(folderContainer);
        addBackground();

        dragLayer.addChild(folderContainer, 1199);

        int childrenCount = transientNodes.size();
        for (int i = 0; i < childrenCount; i++) {
            InputView child = transientNodes.get(i);
            if (isInsideFolderBounds(child)) {
                Node newChild = child.clone();
                newChild.ignoreAnchorPointForPosition(true);
                folderContainer.addChild(newChild);
                folderIcon.bindItem(newChild, getItemInfo(child), i);
                Vector2 pos = Pools.obtain(Vector2.class).set(newChild.getX(), newChild.getY());
                folderContainer.convertToNodeSpace(pos);
                newChild.setPosition(pos.x - newChild.getWidth() / 2,
                        pos.y - newChild.getHeight() / 2);

                pos.set(child.getX() - child.getWidth() / 2,
                        child.getY() - child.getHeight() / 2);
                child.getParentNode().convertToWorldSpace(pos);
                folderContainer.convertToNodeSpace(pos);

                MoveTo moveAction = MoveTo.create4(0.2f, pos.x, pos.y);
                ScaleTo scaleAction = ScaleTo.scaleTo(0.2f, 1f);
                EaseRateIn flyAction = EaseRateIn.create(Spawn.spawn(moveAction, scaleAction), 0.5f);
                // The pooled vector is returned once both positions have been used.
                Pools.free(pos);
                newChild.stopAllActions();
                newChild.runAction(flyAction);
            }
        }

        // The workspace shrinks over the same 0.2 seconds as the item flights.
        shrinkWorkspace();

        fadeInHeader();
    }

    private void fadeInHeader() {
        // The open is completed from the fade's stop listener, and only while the panel is still
        // hidden.
        if (backgroundNode != null) {
            FadeIn action = FadeIn.create(0.2f);
            action.addListener(new Action.NoOpActionListener() {
                @Override
                public void onActionStop(Action action) {
                    if (!isVisible()) {
                        onOpenComplete();
                    }
                }
            });
            backgroundNode.runAction(action);
        }
    }

    private void fadeOutHeader() {
        // The close is completed when the fade-out stops.
        if (backgroundNode != null) {
            FadeOut action = FadeOut.create(0.2f);
            action.addListener(new Action.NoOpActionListener() {
                @Override
                public void onActionStop(Action action) {
                    onCloseComplete();
                }
            });

            backgroundNode.runAction(action);
        }
    }

    private void shrinkWorkspace() {
        // Scales the workspace to 0.8 over 0.2 seconds; restoreWorkspace returns it to 1 in the
        // same time.
        if (launcherScene != null) {
            ScaleTo action = ScaleTo.scaleTo(0.2f, 0.8f);
            launcherScene.getWorkspaceView().runAction(action);
        }
    }

    private void restoreWorkspace() {
        if (launcherScene != null) {
            ScaleTo action = ScaleTo.scaleTo(0.2f, 1f);
            launcherScene.getWorkspaceView().runAction(action);
        }
    }

    protected void animateClose() {
        // Stopping workspace actions first keeps a running shrink from overriding the restore.
        launcherScene.getWorkspaceView().stopAllActions();

        folderContainer = obtainContainer(folderContainer);
        dragLayer.addChild(folderContainer, 1199);
        float[] endPosition = new float[2];
        final int childrenCount = transientNodes.size();

        for (int i = 0; i < childrenCount; i++) {
            InputView child = transientNodes.get(i);
            if (isInsideFolderBounds(child)) {
                Node newChild = child.clone();
                newChild.ignoreAnchorPointForPosition(true);
                folderContainer.addChild(newChild);
                folderIcon.bindItem(newChild, getItemInfo(child), i);

                final Vector2 pos = Pools.obtain(Vector2.class).set(newChild.getX(), newChild.getY());
                folderContainer.convertToNodeSpace(pos);
                newChild.setPosition(pos.x - newChild.getWidth() / 2,
                        pos.y - newChild.getHeight() / 2);

                // The clone's bound position and scale become the flight's end values. The clone
                // starts at the original item's position at scale 1, so items fly from the grid
                // back toward the icon.
                endPosition[0] = newChild.getX();
                endPosition[1] = newChild.getY();
                float scaleX = newChild.getScaleX();
                float scaleY = newChild.getScaleY();
                pos.set(child.getX() - child.getWidth() / 2, child.getY()
                        - child.getHeight() / 2);
                child.getParentNode().convertToWorldSpace(pos);
                folderContainer.convertToNodeSpace(pos);

                newChild.setPosition(pos.x, pos.y);
                newChild.setScale(1f);

                MoveTo moveAction = MoveTo.create4(0.2f, endPosition[0], endPosition[1]);
                ScaleTo scaleAction = ScaleTo.scaleTo(0.2f, scaleX, scaleY);

                Spawn flyAction = Spawn.spawn(moveAction, scaleAction);
                newChild.runAction(flyAction);
            }
        }
        // The panel hides at once; only the clones and the fading background stay on screen.
        setVisible(false);
        restoreWorkspace();
        fadeOutHeader();
    }

    protected void onOpenComplete() {
        // The panel is shown and the clones hidden once the open animation ends; the folder icon
        // is then told layout is done before onOpen runs.
        getFolderInfo().setOpened(true);

        FolderView3.this.setVisible(true);
        folderContainer.setVisible(false);

        folderIcon.onAfterLayout();
        onOpen();
    }

    private void onCloseComplete() {
        // closeFolder detaches the container and removes the background node.
        getFolderInfo().setOpened(false);

        FolderView3.this.setVisible(false);
        folderContainer.setVisible(false);

        closeFolder();

        folderIcon.onBeforeLayout();
    }

    protected boolean isInsideFolderBounds(Node node) {
        // Converts the node's position from its parent's space to world space, then into this
        // view's space, and tests it against the scroll view.
        float[] result = new float[2];
        if (node.isIgnoreAnchorPointForPosition()) {
            result[0] = node.getX();
            result[1] = node.getY();
        } else {
            result[0] = node.getX();
            result[1] = node.getY();
        }
        node.getParentNode().convertToWorldSpace(result);
        convertToNodeSpace(result);
        return isInsideScrollView(result);
    }

    protected void createBackground() {
        // The stretch insets are half the region minus one: a 64×48 region gives 31 horizontally
        // and 23 vertically, leaving a 2-pixel centre that stretches.
        TextureRegion region = TextureAtlasCache.getRegion(atlasFile, editBackground);
        int hpadding = region.getRegionWidth() / 2 - 1;
        int vpadding = region.getRegionHeight() / 2 - 1;
        backgroundPatch = new NinePatchSprite(region, hpadding, hpadding, vpadding, vpadding);
        backgroundPatch.setVisible(false);
        addChild(backgroundPatch);
    }

    protected InputView obtainContainer(InputView container) {
        // Creates a container with its anchor ignored, or detaches and empties the existing one;
        // in both cases it is reset to the origin and made visible.
        if (container == null) {
            container = new InputView();
            container.ignoreAnchorPointForPosition(true);
        } else {
            container.removeFromParent();
            container.removeAllChildren();
        }
        container.setPosition(0f, 0f);
        
        container.setVisible(true);
        return container;
    }
    
    protected void resetAlarmState(boolean state) {
        // Only sets the folder's opened flag.
        getFolderInfo().setOpened(state);
    }
}
