/*
 * Shows an open drawer folder as a scrollable grid of app icons that is three columns wide, and
 * handles open and close animations, tap-to-launch and dragging items out. applyConfig reads the
 * XML attributes and builds layoutConfig. refreshItems then counts the visible apps, resizes the
 * scroll view, fills the grid and places the background and title. open and close set the folder's
 * opened flag and animate clones of each visible icon on an overlay layer; fade actions on
 * backgroundNode end in finishOpen or finishClose. A long press starts a drag through
 * beginDragCell, and onDropCompleted updates the folder contents and database before
 * resetDragState clears the drag fields. onEnter sets dbUpdatePending, so the next populateItems
 * writes item positions to the database.
 */
package com.milarix.launcherframework.views.drawer.folder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.hotseat.HotseatView;
import com.milarix.launcherframework.views.icon.sign.CountBadgeDrawerIcon;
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
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

import java.util.ArrayList;

public class FolderContentView extends AbstractFolderView {
	/**
	 * Atlas region name for the drag highlight, read from the "edit_background" attribute in
	 * applyConfig; createBackground2 needs it set first.
	 */
	protected String editBackground;
	/**
	 * Nine-patch highlight sized to the scroll view; onDragEnter shows it, and onDragOver,
	 * onDragExit and resetDragState hide it.
	 */
	private NinePatchSprite backgroundNode2;
	protected Sprite contentNode;

	/**
	 * Layer added to the drag layer at z 1199 that holds icon clones during open and close;
	 * prepareOverlayView reuses it between runs.
	 */
	protected InputView overlayView;
	/**
	 * Set when a click effect starts and cleared by its runnable, so a second tap during the
	 * effect does not launch twice.
	 */
	protected boolean launchPending = false;

	/**
	 * Grid size defaults; a value of -1 from config selects the automatic grid in applyConfig.
	 */
	protected int cellCountX = 3;
	protected int cellCountY = 4;
	/**
	 * Row count the scroll content was last built for; resizeScrollView rebuilds only when this
	 * changes.
	 */
	protected int lastRowCount = 0;
	protected int horizontalMargin = 10;
	protected boolean dbUpdatePending = true;
	/**
	 * True from the start of the open fade-in until it completes; exposed through isAnimating.
	 */
	protected boolean animating = false;
	/**
	 * Shortcut for the last tapped item, kept in a field so the click-effect runnable can read it
	 * later.
	 */
	protected ShortcutInfo tappedItemInfo = null;

	public FolderContentView(LauncherScene scene, BaseFolderIcon folderIcon) {
		super(scene, folderIcon);
	}

	@Override
	protected void applyConfig(XmlReader.Element config) {
		// System resources supply display metrics for the dp-to-pixel conversions below.
		Resources res = Resources.getSystem();

		editBackground = config.getAttribute("edit_background");
		createBackground2();
		updateTitle();

		cellCountX = config.getInt("cell_x", cellCountX);
		cellCountY = config.getInt("cell_y", cellCountY);

		// -1 marks a missing attribute, so the inherited cell size is kept; otherwise dp is
		// converted to pixels, e.g. 80 dp at density 2 gives 160 px.
		float tempValue = config.getFloat("cell_width", -1f);
		if (tempValue != -1) {
			cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempValue,
					res.getDisplayMetrics());
		}
		tempValue = config.getFloat("cell_height", -1f);
		if (tempValue != -1) {
			cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempValue,
					res.getDisplayMetrics());
		}

		// If this attribute is absent, the default of 10 is used as pixels without conversion.
		tempValue = config.getFloat("margin_horizontal", -1f);
		if (tempValue != -1) {
			horizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempValue,
					res.getDisplayMetrics());
		}

		float ratio = config.getFloat("ratio", 0.5f);
		// Width left after both margins and two title heights, e.g. 1080 - 2*10 - 2*60 = 940 px on
		// a 1080 px screen with a 60 px title.
		float contentWidth = Gdx.graphics.getWidth() - horizontalMargin * 2 - titleHeight * 2;
		
		Resources res2 = scene.getActivity().getResources();
		float extraHeight = res2.getDimension(R.dimen.lf_folder_extra_hight);

		// Height for the configured row count plus the extra dimension from app resources.
		float contentHeight = cellHeight * cellCountY +extraHeight;
		// If either count is -1, the grid is sized automatically and cellCountX is taken from the
		// result; cellCountY keeps the -1.
		if (cellCountX == -1 || cellCountY == -1) {
			layoutConfig = GridUtils.createAutoGridAttributes(ratio, contentWidth, contentHeight, cellWidth, cellHeight);
			cellCountX = layoutConfig.cellCountX;
		} else {
			layoutConfig = GridUtils.createFixedGridAttributes(ratio, contentWidth, contentHeight, cellCountX,
					cellCountY, cellWidth, cellHeight);
		}

		// Must run after layoutConfig is assigned, because refreshItems writes totalHeight and
		// totalWidth into it.
		refreshItems();
		enableTouch();
		addListener(tapListener);
	}

	@Override
	protected boolean handleLongPress(TouchEvent event, float x, float y) {
		// Returns true only when hotseat drag is disabled; when drag is enabled it returns false
		// whether or not a cell was hit.
		boolean isFinished = true;

		if (scene.getHotseatView().isDragEnabled()) {
			
			Vector2 temp = Pools.obtain(Vector2.class);
			temp.set(x, y);
			int gridCell[] = new int[2];
			// Maps the touch point to grid cell coordinates; the pooled vector goes back to the
			// pool right after use.
			contentLayout.pointToCell((int) temp.x, (int) temp.y, gridCell);
			Pools.free(temp);
			
			CellItem cChild = contentLayout.getCellAt(gridCell[0], gridCell[1]);
			isFinished = false;
			if (cChild != null) {
				Object tag = contentLayout.getUserObject();
				// The drag starts from the CellInfo stored as the layout's user object, and only
				// when no other drag is active.
				if (tag != null && tag instanceof CellInfo && !dragLayer.isDragging()) {
					CellInfo cellInfo = (CellInfo) tag;
					beginDragCell(cellInfo, event);
				}
			}
		}
		return isFinished;
	}

	@Override
	public void refreshItems() {
		FolderInfo folderInfo = folderIcon.getFolderInfo();
		
		if (folderInfo != null) {
			ArrayList<PendingItemInfo> items = folderInfo.getContents();

			// Counts only AppInfo items that are not hidden, since only those get a cell in
			// populateItems.
			int countIngoreEmpty = 0;
			for (PendingItemInfo itemInfo : items) {
				if (itemInfo instanceof AppInfo) {
					AppInfo widgetItemInfo = (AppInfo) itemInfo;
					if (!widgetItemInfo.hidden) {
						countIngoreEmpty++;
					}
				}
			}
			// An empty folder still counts as one, so it gets one row instead of zero.
			if (countIngoreEmpty == 0) {
				countIngoreEmpty++;
			}
			// Rows for three columns, rounded up: 7 visible apps give (6/3)+1 = 3 rows.
			int rowCount = ((countIngoreEmpty - 1) / 3) + 1;
			// E.g. 3 rows with cellHeight 100, paddingV 10 and zero margins give 300 + 20 = 320.
			layoutConfig.totalHeight = (cellHeight * rowCount) + (rowCount - 1)
					* layoutConfig.paddingV + layoutConfig.marginTop
					+ layoutConfig.marginBottom;
			layoutConfig.totalWidth = (cellWidth * 3) + 3 * layoutConfig.paddingH
					+ layoutConfig.marginLeft + layoutConfig.marginRight;
			resizeScrollView(rowCount);
			populateItems(folderInfo, countIngoreEmpty);
			layoutBackground();
		}
	}

	@Override
	public void onEnter() {
		// Makes the next populateItems after entering write item positions to the database.
		dbUpdatePending = true;
		super.onEnter();
	}

	@Override
	public void removeFromDragLayer() {
		super.removeFromDragLayer();
		if (overlayView != null) {
			overlayView.removeFromParent();
			overlayView.removeAllChildren();
		}
		// Background removal is posted to the Gdx UI thread instead of running in the caller's
		// thread.
		UIAndroidHelper.runOnGdxUiThread(new Runnable() {
			@Override
			public void run() {
				if (backgroundNode != null) {
					backgroundNode.removeFromParent();
				}
			}
		});
	
	}
	@Override
	public void open(Object waitEvent) {
		// Ignored if already open; the real view stays hidden until the fade-in calls finishOpen.
		if (!getFolderInfo().isOpened()) {
			setVisible(false);
			cancelReorderAlarm(true);
			animateOpen();
		}
	}

	@Override
	public void close(Object waitEvent) {
		if (getFolderInfo().isOpened()) {
			// Clears the opened flag before the close animation starts.
			cancelReorderAlarm(false);
			animateClose();
			// A folder closed while one of its cells is still held for dragging with hotseat drag
			// enabled also calls scene.onStop.
			if (dragCellInfo != null) {
				if (scene.getHotseatView().isDragEnabled()) {
					scene.onStop();
				}
			}
		}
	}

	@Override
	public void onDragOver(DragSession dragObject) {
		super.onDragOver(dragObject);
		if (backgroundNode2.isVisible()) {
			backgroundNode2.setVisible(false);
		}
		// Resets the enlargement applied in beginDragCell and, in workspace edit mode, resumes the
		// shake and uninstall look.
		if (dragCellInfo != null) {
			CellItem view = dragCellInfo.cell;
			if (view instanceof EditableAppView) {
				EditableAppView item = (EditableAppView) view;
				item.setScale(1.0f);
				if (scene.getHotseatView().isWorkspaceEnabled()) {
					item.startShake();
					item.showUninstallState();
				}
			}

		}
	}

	@Override
	public void onDropCompleted(DropTarget target, DragSession dragObject, boolean isFlingToDelete, boolean success) {
        if(dragCellInfo.cell != null){
            dragCellInfo.cell.setScale(1.0F);
        }

		// Handles a successful drop onto another target that is not ignored and not a Workspace2.
		if (success) {
			if (target != this && !ignoreDrop && !(target instanceof Workspace2)) {
				// Dropping on an overlay or hotseat keeps the item in the folder: the cell is only
				// shown again and the drag state reset.
				if (target instanceof OverlayView || target instanceof HotseatView) {
					if (dragCellInfo.cell != null) {
						dragCellInfo.cell.setVisible(true);
					}
	                resetDragState();
					return;
				}

				// Puts the cell back into the layout, removes its item from the folder, and
				// deletes its record first if its container is -200.
				if (dragCellInfo != null) {
					contentLayout.layoutChild(dragCellInfo.cell);
					CellItem view = dragCellInfo.cell;
					PendingItemInfo item = getViewItemInfo((Node) view);
					if (item.container == -200L) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), item);
					}
					getFolderInfo().remove(item);
				}
				// If the item was in container -200 or in another container, the folder is
				// collapsed when little is left. Example: a folder of two loses one, so one
				// remains; the drawer's updateItem receives the survivor, which is removed,
				// leaving 0, so the folder record is deleted and unbound.
				PendingItemInfo item = ((LauncherItemView)dragCellInfo.cell).getItemInfo();
				if(item.container == -200L){
					FolderInfo folderInfo = getFolderInfo();
					if(folderInfo.getContents().size() == 1 ){
						PendingItemInfo itemInfo11 = folderInfo.getContents().get(0);
						 scene.getHotseatView().getAppDrawer().updateItem(folderInfo, itemInfo11);
						folderInfo.remove(itemInfo11);
					}else if(folderInfo.getContents().size() == 0){
						scene.getHotseatView().getAppDrawer().removeItem(folderInfo);
						
					}
					
					if (folderInfo.getContents().size() <= 1) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), folderInfo);
						folderInfo.unbind();
					}
					
					
				}else if(item.container != getFolderInfo().id){
					FolderInfo folderInfo = getFolderInfo();
					if(folderInfo.getContents().size() == 1 ){
						PendingItemInfo itemInfo11 = folderInfo.getContents().get(0);
						 scene.getHotseatView().getAppDrawer().updateItem(folderInfo, itemInfo11);
						folderInfo.remove(itemInfo11);
					}else if(folderInfo.getContents().size() == 0){
						scene.getHotseatView().getAppDrawer().removeItem(folderInfo);
						
					}
					
					if (folderInfo.getContents().size() <= 1) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), folderInfo);
						folderInfo.unbind();
					}
				}
			}
		} else {
			// A failed drop hands the cell back to the layout through onDropChild.
			if (dragCellInfo != null) {
				contentLayout.onDropChild((Node) dragCellInfo.cell);
			}
		}

		// Shows the cell again after a failed, cancelled or ignored drop, or a drop on the
		// workspace, so it does not stay hidden.
		if ((!success || dragObject.cancelled || ignoreDrop || target instanceof Workspace2)
				&& dragCellInfo.cell != null) {
			dragCellInfo.cell.setVisible(true);
		}
         
		
		resetDragState();
	}
	
	/**
	 * Clears ignoreDrop and dragCellInfo, disposes the drag image texture and hides the highlight;
	 * called at every exit of onDropCompleted.
	 */
	private void resetDragState(){
		 ignoreDrop = false;
         if(dragTexture != null){
        	 dragTexture.dispose();
        	 dragTexture = null;
         }
         dragCellInfo = null;
            if(backgroundNode2.isVisible()){
                    backgroundNode2.setVisible(false);
            }
	}
	@Override
	public void onDragEnter(DragSession source) {
		super.onDragEnter(source);
		if (!backgroundNode2.isVisible()) {
			backgroundNode2.setVisible(true);
		}
	}

	@Override
	public void onDragExit(DragSession dragObject) {
		super.onDragExit(dragObject);
		if (backgroundNode2.isVisible()) {
			backgroundNode2.setVisible(false);
		}
	}

	public void beginDragCell(final CellInfo cellInfo, TouchEvent event) {
		final CellItem child = cellInfo.cell;
		// Empty or hidden cells cannot be dragged.
		if (child == null || !child.isVisible()) {
			return;
		}
		dragCellInfo = cellInfo;
		child.setOpacity(1.0f);
		// The cell's grandparent is cast to CellLayout3, which readies the child for dragging.
		CellLayout3 parent = (CellLayout3) child.getParentNode().getParentNode();
		parent.prepareChildForDrag(child);

		Canvas canvas = new Canvas();
		// Disposes the previous drag texture before replacing it with a new one.
		if(dragTexture != null){
			dragTexture.dispose();
		}
		dragTexture = renderDragImage(child, canvas, 2);		
		// The cell grows by a factor of 1.1 over 0.15 s, and the CallFunc starts the move drag
		// only after that growth ends.
		ScaleBy scaleAction = ScaleBy.scaleBy(0.15f, 1.1f);
		if (child instanceof EditableAppView) {
			child.runAction(Sequence2.sequence(scaleAction, CallFunc.create(new Runnable() {

				@Override
				public void run() {
					if (child instanceof EditableAppView) {
						ignoreDrop = false;
						dragLayer.startDrag(child, null, FolderContentView.this, ((EditableAppView) child).getItemInfo(),
								DragLayer.DRAG_ACTION_MOVE);
					}
				}
			})));
		}
	}

	@Override
	public void dispose() {
		// Releases the base resources first, then detaches and disposes each node this class owns,
		// nulling each field.
		super.dispose();

		if (contentNode != null) {
			contentNode.removeFromParent();
			contentNode.dispose();
			contentNode = null;
		}
		
		if (overlayView != null) {
			overlayView.removeFromParent();
			overlayView.removeAllChildren();
			overlayView.dispose();
			overlayView = null;
		}
		
		if(backgroundNode2 != null){
			backgroundNode2.removeFromParent();
			backgroundNode2.dispose();
			backgroundNode2 = null;
		}
	}

	@Override
	protected void addBackground() {
		// Recreated on each open and moved to the drag layer at z 1198, just below the overlay at
		// 1199.
		backgroundNode = createBackground();
		if (backgroundNode != null && dragLayer != null) {
			backgroundNode.removeFromParent();
			dragLayer.addChild(backgroundNode, 1198);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming the activity always closes the folder.
		close(null);
	}

	protected void resizeScrollView(int rowCount) {
		if (rowCount != lastRowCount) {
			lastRowCount = rowCount;

			// Visible height is capped at four rows, and more rows scroll. E.g. 6 rows with
			// cellHeight 100 and paddingV 10 give 400 + 30 = 430 plus margins.
			float contentHeight = rowCount > 4 ? (cellHeight * 4) + (layoutConfig.paddingV * 3) + layoutConfig.marginTop
					+ layoutConfig.marginBottom : (cellHeight * rowCount) + (rowCount - 1)
					* layoutConfig.paddingV + layoutConfig.marginTop
					+ layoutConfig.marginBottom;

			float contentWidth = (cellWidth * 3) + 2 * layoutConfig.paddingH
					+ layoutConfig.marginLeft + layoutConfig.marginRight;
			// Builds a fresh three-column layout with one row per counted row.
			setScrollContent(createLayout(3, rowCount), contentWidth, contentHeight);
		}
	}

	protected void populateItems(FolderInfo folder, int countIngoreEmpty) {
		ArrayList<PendingItemInfo> items = folder.getContents();
		int count = items.size();

		// Starts from an empty grid; tempNodes is refilled in item order and later drives the
		// animations.
		clearTempNodes();
		contentLayout.removeAllCells();

		int countX = contentLayout.getCountX();
		// Rows are numbered from the bottom, so the first items land on top. With 5 apps and 3
		// columns, maxY is 1: items 0 to 2 get cellY 1 and items 3 to 4 get cellY 0.
		int maxY = ((countIngoreEmpty - 1) / countX);
		// positions are written to the database only on the first layout after showing
		boolean updateItem = dbUpdatePending;
		dbUpdatePending = false;
		int n = 0;
		for (int i = 0; i < count; ++i) {
			PendingItemInfo item = items.get(i);
			if (item instanceof AppInfo && !((AppInfo) item).hidden) {
				DrawerWidgetView iconView = createIconView(item);				
				if(scene != null && scene.getHotseatView() != null){
					// In workspace edit mode new icons copy the hotseat shake state so they shake
					// in step with the rest.
					if(scene.getHotseatView().isWorkspaceEnabled()){
						iconView.setShakeState(scene.getHotseatView().getShakeState());
						iconView.startShake();
						iconView.showUninstallState();
					}
				}
				tempNodes.add(iconView);
				int column = n % countX;
				int row = n / countX;
				item.cellX = column;
				item.cellY = maxY - row;
				if (updateItem) {
					LauncherModel.moveItemInDatabase(scene.getActivity(), item, folder.id, 0, item.cellX, item.cellY);
				}
				iconView.setItemInfo(item);
				iconView.setCell(item.cellX, item.cellY, 1, 1);
				CellInfo cellInfo = new CellInfo();
				cellInfo.cellX = item.cellX;
				cellInfo.cellY = item.cellY;
				cellInfo.spanX = 1;
				cellInfo.spanY = 1;
				contentLayout.addCell(iconView, iconView.getZOrder2(), iconView.getName(), true);
				++n;
			} else {
				// Hidden items stay in the folder but get cell -1,-1 in the database.
				if (updateItem) {
					LauncherModel.moveItemInDatabase(scene.getActivity(), item, folder.id, 0, -1, -1);
				}
			}
		}
		scrollView.refreshLayout();
	}

	protected void layoutBackground() {
		// The highlight matches the scroll view's size and is positioned at its center.
		backgroundNode2.setSize(scrollView.getWidth(), scrollView.getHeight());
		backgroundNode2.setPosition(scrollView.getX() + scrollView.getWidth() / 2,
				scrollView.getY() + scrollView.getHeight() / 2);

		
		if (titleLabel != null) {
			int screenWidth = Gdx.graphics.getWidth();
			// The title sits one titleHeight above the top of the scroll view, centered on the
			// screen.
			float y = scrollView.getY() + scrollView.getHeight() + titleHeight;
			titleY = y;
			titleX = screenWidth/2;
			titleLabel.setPosition(titleX, titleY);
		}
	}

	protected void animateOpen() {
		animating = false;
		folderIcon.hideChildren();
		// Clones go on the overlay while the real grid stays hidden, so the animation never moves
		// live cells.
		overlayView = prepareOverlayView(overlayView);
		addBackground();
		dragLayer.addChild(overlayView, 1199);
		int count = tempNodes.size();
		for (int i = 0; i < count; i++) {
			InputView view = tempNodes.get(i);
			// Each real icon is either bound to the hotseat or has its animations stopped before
			// cloning.
			releaseView(view);
			// Only icons inside the scroll viewport are animated.
			if (isNodeInside(view)) {
				Node icon = view.clone();
				icon.ignoreAnchorPointForPosition(true);
				overlayView.addChild(icon);
				folderIcon.bindItem(icon, getViewItemInfo(view), i);

				Vector2 temp = Pools.obtain(Vector2.class);
				temp.set(icon.getX(), icon.getY());
				overlayView.convertToNodeSpace(temp);
				// The clone starts at its position after bindItem, converted into overlay space
				// and offset by half its size.
				icon.setPosition(temp.x - icon.getWidth() / 2, temp.y - icon.getHeight() / 2);

				// Target is the real cell's corner, converted through world space into overlay
				// space.
				temp.set(view.getX() - view.getWidth() / 2, view.getY() - view.getHeight() / 2);
				view.getParentNode().convertToWorldSpace(temp);
				overlayView.convertToNodeSpace(temp);

				MoveTo moveAction = MoveTo.create4(0.2f, temp.x, temp.y);
				ScaleTo scaleAction = ScaleTo.scaleTo(0.2f, 1.0f);
				EaseRateIn easeOut = EaseRateIn.create(Spawn.spawn(moveAction, scaleAction), 0.5f);
				Pools.free(temp);
				icon.runAction(easeOut);
			}
		}

		// Both actions last 0.2 s, matching the icon moves.
		shrinkContent();
		fadeInContent();
	}

	protected void animateClose() {
		// Stops all actions on the hotseat view before the close animation starts.
		scene.getHotseatView().stopAllActions();
		overlayView = prepareOverlayView(overlayView);
		dragLayer.addChild(overlayView, 1199);
		float[] pos = new float[2];

		int count = tempNodes.size();
		for (int i = 0; i < count; i++) {
			InputView view = tempNodes.get(i);
			if (isNodeInside(view)) {
				Node icon = view.clone();
				icon.ignoreAnchorPointForPosition(true);
				overlayView.addChild(icon);
				folderIcon.bindItem(icon, getViewItemInfo(view), i);

				Vector2 temp = Pools.obtain(Vector2.class);
				temp.set(icon.getX(), icon.getY());
				overlayView.convertToNodeSpace(temp);
				icon.setPosition(temp.x - icon.getWidth() / 2, temp.y - icon.getHeight() / 2);

				// The clone's bound position and scale become the end point of the reverse
				// animation.
				pos[0] = icon.getX();
				pos[1] = icon.getY();

				float scaleX = icon.getScaleX();
				float scaleY = icon.getScaleY();

				temp.set(view.getX() - view.getWidth() / 2, view.getY() - view.getHeight() / 2);
				view.getParentNode().convertToWorldSpace(temp);
				overlayView.convertToNodeSpace(temp);
				// The clone starts on top of the real grid cell at full size.
				icon.setPosition(temp.x, temp.y);
				icon.setScale(1.0f);

				MoveTo moveAction = MoveTo.create4(0.2f, pos[0], pos[1]);
				ScaleTo scaleAction = ScaleTo.scaleTo(0.2f, scaleX, scaleY);
				Spawn spawnAction = Spawn.spawn(moveAction, scaleAction);
				icon.runAction(spawnAction);
				refreshView(view);
			}
		}
		// The real grid hides at once, and finishClose runs when the background fade-out stops.
		setVisible(false);
		expandContent();
		fadeOutContent();
	}

	protected void cancelReorderAlarm(boolean isOpened) {
		// Only sets the folder's opened flag.
		getFolderInfo().setOpened(isOpened);
	}

	protected void finishOpen() {
		this.setVisible(true);
		// Shows the real grid and hides the overlay clones now that the fade-in has finished.
		overlayView.setVisible(false);
		folderIcon.onHide();
		onOpened();
	}

	private void finishClose() {
		getFolderInfo().setOpened(false);
		this.setVisible(false);
		overlayView.setVisible(false);

		// Removes this view from the drag layer before the folder icon shows again.
		this.removeFromDragLayer();
		folderIcon.onShow();
	}

	private void fadeInContent() {
		if (backgroundNode != null) {
			FadeIn fadeInAction = FadeIn.create(0.2f);
			fadeInAction.addListener(new Action.NoOpActionListener() {
				@Override
				public void onActionStop(Action action) {
					// An interrupted fade-in clears the opened flag; a completed one shows the
					// grid unless it is already visible.
					if (!action.isDone()) {
						cancelReorderAlarm(false);
					} else {
						if (!isVisible()) {
							finishOpen();
						}
						animating = false;
					}
				}

				@Override
				public void onActionStart(Action action) {
					super.onActionStart(action);
					animating = true;
				}
			});
			backgroundNode.runAction(fadeInAction);
		}
	}

	private void fadeOutContent() {
		if (backgroundNode != null) {
			FadeOut fadeOutAction = FadeOut.create(0.2f);
			fadeOutAction.addListener(new Action.NoOpActionListener() {
				@Override
				public void onActionStop(Action action) {
					// Runs finishClose whenever the fade-out stops, whether or not it completed.
					finishClose();
				}
			});
			backgroundNode.runAction(fadeOutAction);
		}
	}

	private void shrinkContent() {
		if (contentNode != null) {
			// The hotseat is hidden while the folder is open, and contentNode scales to 0.8 and
			// fades in.
			scene.getHotseatView().setVisible(false);
			ScaleTo scaleToAction = ScaleTo.scaleTo(0.2f, 0.8f);
			FadeIn fadeInAction = FadeIn.create(0.2f);
			Spawn action = Spawn.spawn(scaleToAction, fadeInAction);
			contentNode.runAction(action);
		}
	}

	private void expandContent() {
		if (contentNode != null) {
			// Reverses shrinkContent: the hotseat shows again and contentNode returns to scale 1
			// as it fades out.
			scene.getHotseatView().setVisible(true);
			ScaleTo scaleToAction = ScaleTo.scaleTo(0.2f, 1.0f);
			FadeOut fadeOutAction = FadeOut.create(0.2f);
			Spawn action = Spawn.spawn(scaleToAction, fadeOutAction);
			contentNode.runAction(action);
		}
	}

	private final GestureHandler tapListener = new GestureHandler() {

		// Pixel distance in each axis that a finger may move between down and tap.
		float tapSlop = 20;

		@Override
		public void onTap(TouchEvent event, float x, float y, int count, int button) {
			if (!isWithinTapSlop(event.getDownX(), event.getDownY(), x, y)) {
				return;
			}

			// A tap on the title renames the folder, a tap on empty space or a hidden cell closes
			// it, and a node missing from tempNodes is ignored.
			if (isPointOnTitle(event.getStageX(), event.getStageY())) {
				renameFolder();
			} else {
				Node view = findTouchedCell(event);
				if (view == null || !view.isVisible()) {
					close(null);
					return;
				}
				int index = tempNodes.indexOf(view);
				if (index < 0) {
					return;
				}
	
				PendingItemInfo itemInfo = getViewItemInfo(view);

				// AppInfo is turned into a shortcut for launching, and ShortcutInfo is used as is.
				if(itemInfo instanceof AppInfo){
					tappedItemInfo = ((AppInfo)itemInfo).makeShortcut();
				}else if(itemInfo instanceof ShortcutInfo){
					tappedItemInfo = (ShortcutInfo) itemInfo;
				}
				
				// In edit mode consumeInEditMode takes the tap and nothing launches.
				if (view instanceof EditableAppView && !consumeInEditMode((EditableAppView) view)) {

					Runnable runnable = new Runnable() {
						
						@Override
						public void run() {
							
							// Gives the intent empty source bounds when none are set before
							// launching.
							if(tappedItemInfo.intent.getSourceBounds() == null){
								Rect sourceBounds = new Rect(0, 0, 0, 0);
								tappedItemInfo.intent.setSourceBounds(sourceBounds);
							}
							launchFolderItem(tappedItemInfo, getView());
							launchPending = false;
						}
					};
					
					if (!launchPending) {
						((EditableAppView) view).startClickEffect(LauncherConfigPrefs
								.getFolderIconClickEffectType(scene.getActivity()), runnable);
						launchPending = true;
					}
				}
			}
		}

		private boolean isWithinTapSlop(float downX, float downY, float endX, float endY) {
			// Both differences must be strictly under the slop: 19 px passes, 20 px does not.
			return (Math.abs(downX - endX) < tapSlop) && (Math.abs(downY - endY) < tapSlop);
		}

		private boolean consumeInEditMode(EditableAppView view) {
			// When widget overlap is allowed, the tap is sent to the hotseat as an item click and
			// counts as consumed.
			if (scene.getHotseatView().isWidgetOverlapAllowed()) {
				scene.getHotseatView().onItemClick(view);
				return true;
			}
			return false;
		}

	};

	protected boolean isNodeInside(Node node) {
		float[] pos = new float[2];
		if (node.isIgnoreAnchorPointForPosition()) {
			pos[0] = node.getX();
			pos[1] = node.getY();
		} else {
			pos[0] = node.getX();
			pos[1] = node.getY();
		}
		// Converts the node position from its parent through world space into this view's space,
		// then tests it against the scroll area.
		node.getParentNode().convertToWorldSpace(pos);
		this.convertToNodeSpace(pos);
		return isInsideScroll(pos);
	}

	protected void createBackground2() {
		TextureRegion backgroundRegion = TextureAtlasCache.getRegion(atlasName, editBackground);

		// Caps just under half the region leave a small stretchable center; a 64x48 region gives
		// caps of 31 and 23, with a 2 px center.
		int lCapWidth = backgroundRegion.getRegionWidth() / 2 - 1;
		int tCapHeight = backgroundRegion.getRegionHeight() / 2 - 1;

		backgroundNode2 = new NinePatchSprite(backgroundRegion, lCapWidth, lCapWidth, tCapHeight, tCapHeight);
		backgroundNode2.setVisible(false);
		addChild(backgroundNode2);
	}

	protected InputView prepareOverlayView(InputView v) {
		// Creates the layer once; on reuse it is detached and emptied, then reset to the origin
		// and made visible.
		if (v == null) {
			v = new InputView();
		} else {
			v.removeFromParent();
			v.removeAllChildren();
		}
		v.ignoreAnchorPointForPosition(true);
		v.setPosition(0, 0);
		v.setVisible(true);
		return v;
	}

	private void refreshView(InputView view) {
		if (view instanceof DrawerWidgetView) {
			((DrawerWidgetView) view).stopAllAnimations();
		}
	}

	private void releaseView(InputView view) {
		// When overlap is allowed, drawer icons are bound to the hotseat; otherwise their
		// animations are stopped.
		if (scene.getHotseatView().isWidgetOverlapAllowed()) {
			if (view instanceof DrawerWidgetView) {
				scene.getHotseatView().bindDrawerIcon(view);
			}
		} else {
			if (view instanceof DrawerWidgetView) {
				((DrawerWidgetView) view).stopAllAnimations();
			}
		}
	}

	public boolean isAnimating() {
		return animating;
	}
	
	@Override
	public void cleanup() {
	}
	
	@Override
	public void onRemove(PendingItemInfo itemInfo) {
    	// When a valid folder has a single item left, it closes at once without the animation.
    	if (this.isFolderValid() && this.getFolderInfo().getContents().size() == 1) {
    		finishClose();
    	}
	}
	
	/**
	 * Refreshes the badge of each count-badge icon among the grid's current cells.
	 */
	public void refreshSignIcons() {
		if (contentLayout != null) {
			CellLayout2 container = contentLayout.getChildrenContainer();
			if (container != null) {
				ArrayList<Node> children = container.getChildren();
				if (children != null && children.size() > 0) {
					for (Node child : children) {
						if (child instanceof CountBadgeDrawerIcon) {
							((CountBadgeDrawerIcon)child).refreshBadge();
						}
					}
				}
			}
		}
	}
}
