/*
 * Shows a folder's contents as a popup grid of three columns, flies icon copies between the folder
 * icon and the grid when it opens or closes, and handles taps and drags on its items. applyConfig
 * reads XML attributes, builds the background and the grid attributes, then calls updateContent.
 * updateContent sizes the layout from the item count, rebuilds the cell layout when the row count
 * changes, recreates the item views and places the background and title. open and close set the
 * folder info's opened flag and run the animations on a layer added to the drag layer. A 0.2
 * second DelayTime listener reports progress to the IconScaleCallback and then either shows this
 * view or calls closeFolder.
 */
package com.milarix.launcherframework.views.folder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.TypedValue;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.icon.sign.CountBadgeIcon;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.DelayTime;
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
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.draglayer.DragLayer;

import java.util.ArrayList;

public class FolderView2 extends FolderView {

	/**
	 * Nine-patch sprite drawn behind the scroll view; it is created in addBackground2 from the
	 * edit_background region and resized by layoutBackground.
	 */
	protected NinePatchSprite backgroundNode3;

	protected String backgroundRegionName;

	/**
	 * Holds the cloned icons during the open and close animations; it is reused through
	 * prepareLayerNode and is a child of the drag layer, not of this view.
	 */
	protected InputView animationLayer;
	/**
	 * Set by open; it receives the start, progress and end notifications of both animations.
	 */
	protected IconScaleCallback callback;

	protected boolean isOpen = false;

	/**
	 * Default grid of 3 by 4, overridden by cell_x and cell_y; a -1 in either one selects the auto
	 * grid in applyConfig.
	 */
	protected int cellsX = 3, cellsY = 4;

	/**
	 * Row count the current cell layout was built for; it starts at 0, so the first
	 * updateRowLayout call always builds a layout.
	 */
	protected int currentRowCount = 0;
	protected int marginHorizontal = 10;

	/**
	 * When true, the next populateIcons writes every item's cell to the database; populateIcons
	 * clears it and onEnter sets it again.
	 */
	protected boolean updateDatabase = true;

	public FolderView2(LauncherScene launcherScene, FolderIcon folderIcon) {
		super(launcherScene, folderIcon);

		// The listener is only attached at the end of applyConfig.
		this.gestureListener = this.createGestureListener();
	}

	@Override
	public void applyConfig(XmlReader.Element config) {
		Resources r = Resources.getSystem();

		// Must be read before addBackground2, which looks this region up in the atlas.
		backgroundRegionName = config.getAttribute("edit_background", null);
		addBackground2();

		createTitleLabel();

		cellsX = config.getInt("cell_x", cellsX);
		cellsY = config.getInt("cell_y", cellsY);

		// -1 marks a missing attribute and keeps the inherited cell width; otherwise dp become
		// pixels, e.g. 64 dp at density 2.0 gives 128.
		float value = config.getFloat("cell_width", -1.0f);
		if (value != -1) {
			cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					value, r.getDisplayMetrics());
		}

		value = config.getFloat("cell_height", -1.0f);
		if (value != -1) {
			cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					value, r.getDisplayMetrics());
		}

		value = config.getFloat("margin_horizontal", -1.0f);
		if (value != -1) {
			marginHorizontal = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					value, r.getDisplayMetrics());
		}

		float ratio = config.getFloat("ratio", 0.5f);
		// Screen width minus both margins and twice the title height, e.g. 1080 - 2*20 - 2*60 =
		// 920.
		float totalWidth = com.badlogic.gdx.Gdx.graphics.getWidth() - marginHorizontal * 2 - titleHeight * 2;

		Resources res = launcherScene.getActivity().getResources();
		float folderIconHeight = cellHeight;
		float extraPaddingV = res.getDimension(R.dimen.lf_folder_extra_hight);

		// Room for cellsY rows of cellHeight plus the extra vertical padding from the dimension
		// resource.
		float totalHeight = folderIconHeight * cellsY + extraPaddingV;

		// With both counts set the grid is fixed; otherwise the auto variant derives the column
		// count from the cell size, and cellsX takes that value.
		if (cellsX != -1 && cellsY != -1) {
			layoutConfig = GridUtils.createFixedGridAttributes(ratio, totalWidth, totalHeight,
					cellsX, cellsY, cellWidth, cellHeight);
		} else {
			// the column count is derived from the cell size
			layoutConfig = GridUtils.createAutoGridAttributes(ratio, totalWidth, totalHeight, cellWidth, cellHeight);
			cellsX = layoutConfig.cellCountX;
		}

		// Depends on the layoutConfig built just above, so it must come after it.
		updateContent();

		enableTouch();

		this.setOnGestureListener(this.gestureListener);
	}

	@Override
	public void updateContent() {
		FolderInfo info = folderIcon.getFolderInfo();

		if (info != null) {

			final ArrayList<PendingItemInfo> contents = info.getContents();
			final int count = contents.size();

			// An empty folder closes itself instead of being laid out; close acts only if the
			// folder is marked opened.
			if (count == 0) {
				close(null);
			}
			else {

				// Rows for three columns, rounded up: 7 items give 6/3+1 = 3 rows, and 3 items
				// give 1.
				int rowCount = (count - 1) / 3 + 1;

				layoutConfig.totalHeight = cellHeight * rowCount + (rowCount - 1) * layoutConfig.paddingV
						+ layoutConfig.marginTop + layoutConfig.marginBottom;
				// Three cell widths plus two horizontal gaps plus both side margins.
				layoutConfig.totalWidth = cellWidth * 3 + layoutConfig.paddingH * 2
						+ layoutConfig.marginLeft + layoutConfig.marginRight;

				// Runs before populateIcons, so the icons are placed into a layout built for the
				// new row count.
				updateRowLayout(rowCount);

				populateIcons(info);

				layoutBackground();

				// Badges are refreshed after the item views are recreated, so the new views show
				// current counts.
				refreshSignIcons();
			}
		}
	}

	@Override
	public void onEnter() {

        // Re-entering the view schedules a database write of cell positions on the next
        // populateIcons.
        updateDatabase = true;

		super.onEnter();
	}

	@Override
	public void closeFolder() {
		super.closeFolder();
	}

	@Override
	public void open(Object obj) {
		// Only an IconScaleCallback argument opens the folder; any other argument is ignored.
		if (obj instanceof IconScaleCallback) {

			this.callback = (IconScaleCallback) obj;

			// An already opened folder is not animated again; the view stays hidden until
			// finishOpen, and the flag is set before the animation so a close can run while it
			// plays.
			if (!getFolderInfo().isOpened()) {

                this.setVisible(false);

                resetAlarmState(true);

                playOpenAnimation();
			}

		}
	}

	@Override
	public void close(Object obj) {
		// The flag is cleared before the animation, so a second close call during it does nothing.
		if (getFolderInfo().isOpened()) {

			resetAlarmState(false);

			playCloseAnimation();
		}
	}

	@Override
	public void beginDragCell(CellInfo cellInfo) {
		CellItem child = cellInfo.cell;
		// Only visible cells can start a drag.
		if (child != null && child.isVisible()) {
			dragCellInfo = cellInfo;
			child.setOpacity(1.0f);
			// The item sits two levels below the CellLayout3, so the grandparent is the layout
			// whose cell is freed.
			CellLayout3 layout = (CellLayout3) child.getParentNode().getParentNode();
			// Frees the item's cell so the drop can use that position.
			layout.markCellsAsUnoccupied(child);
			Canvas canvas = new Canvas();
			// The texture from an earlier drag is disposed before it is replaced.
			if (dragTexture != null) {
				dragTexture.dispose();
			}
			dragTexture = createDragTexture(child, canvas, 2);
			float startScale = child.getScale();
			ScaleBy scaleBy = ScaleBy.scaleBy(0.15f, 1.1f);
			// pop the item up briefly, then hand it over to the drag layer
			if (child instanceof LauncherItemView) {
				// The drag only starts once the 0.15 second pop to 1.1 scale ends, and the scale
				// is then reset to its value from before the pop.
				child.runAction(Sequence2.sequence(scaleBy, CallFunc.create(new Runnable() {
					@Override
					public void run() {
						if (child instanceof LauncherItemView) {
							dropPending = false;
							dragLayer.startDrag(child, null, FolderView2.this,
									((LauncherItemView) child).getItemInfo(), DragLayer.DRAG_ACTION_MOVE);
						}
						child.setScale(startScale);
					}
				})));
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		if (animationLayer != null) {
			// The layer belongs to the drag layer, so it is detached here explicitly.
			animationLayer.removeFromParent();
			animationLayer.removeAllChildren();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void cleanup() {
	}

	protected void updateRowLayout(int rowCount) {

		if (rowCount != currentRowCount){

			currentRowCount = rowCount;

			float height = 0;

			// The visible height stops at four rows; five rows give cellHeight*4 + 3 gaps +
			// margins, while the content layout still gets all five rows.
			if (rowCount >= 4) {
				height = cellHeight * 4 + layoutConfig.paddingV * 3 + layoutConfig.marginTop + layoutConfig.marginBottom;
			}
			else {
				height = cellHeight * rowCount + (rowCount - 1) * layoutConfig.paddingV + layoutConfig.marginTop + layoutConfig.marginBottom;
			}

			float width = layoutConfig.totalWidth;

			setScrollContent(createCellLayout(3, rowCount), width, height);
		}
	}

	protected void populateIcons(FolderInfo info) {

		ArrayList<PendingItemInfo> contents = info.getContents();
		int count = contents.size();

		// Old item views leave transientNodes and the layout before new ones are created.
		removeTransientNodes();

		contentLayout.removeAllCells();

		// Despite its name, row holds the column count of the layout.
		int row = contentLayout.getCountX();
		// Index of the last row; rows are flipped so the first items get the highest cellY: with 7
		// items and 3 columns maxY is 2, item 0 goes to (0,2) and item 6 to (0,0).
		int maxY = (count - 1) / row;
		int x = 0, y = 0;
		PendingItemInfo s = null;
		LauncherItemView symbol = null;
		// The field is cleared up front, so only this pass writes to the database.
		boolean updateDatabase = this.updateDatabase;
		this.updateDatabase = false;
		for (int i = 0; i < count; i++) {

			s = contents.get(i);

			symbol = createItemView(s);

			transientNodes.add(symbol);

			x = i % row;
			y = i / row;

			s.cellX = x;
			s.cellY = maxY - y;

			if (updateDatabase) {
				// Stores the new cell in the database with the folder as container and screen 0.
				LauncherModel.moveItemInDatabase(launcherScene.getActivity(), s, info.id, 0, s.cellX,
						s.cellY);
			}

			symbol.setItemInfo(s);

			symbol.setCell(s.cellX, s.cellY, 1, 1);

			CellInfo info2 = new CellInfo();
			info2.cellX = s.cellX;
			info2.cellY = s.cellY;
			info2.spanX = 1;
			info2.spanY = 1;

			contentLayout.addCell(symbol, symbol.getZOrder2(), symbol.getName(), true);
		}
		scrollView.refreshLayout();
	}

	protected void layoutBackground() {
		// The background matches the scroll view and is placed by its center; the title sits
		// titleHeight above the view's top, centered on the screen.
		backgroundNode3.setSize(scrollView.getWidth(), scrollView.getHeight());
		backgroundNode3.setPosition(scrollView.getX() + scrollView.getWidth()/2, scrollView.getY() + scrollView.getHeight()/2);

		float y = scrollView.getY() + scrollView.getHeight() + titleHeight;
		titleX = com.badlogic.gdx.Gdx.graphics.getWidth()/2;
		titleY = y;
		titleLabel.setPosition(titleX, titleY);
	}

	/**
	 * Flies copies of the visible icons from the folder icon into their cells.
	 */
	protected void playOpenAnimation() {
		// 1. folder icon
		folderIcon.hideCellNodes();

		// 2. prepare layer
		animationLayer = prepareLayerNode(animationLayer);
		// Added to the drag layer so the flying icons are drawn above the workspace.
		dragLayer.addChild(animationLayer);

		// 3. open animation of each visible icon
		final int icount = transientNodes.size();

		for (int i = 0; i < icount; i++) {
			InputView child = transientNodes.get(i);
			// Only items whose position falls inside the scroll view are animated.
			if (isNodeInside(child)) {
				// A clone flies while the original stays in the still hidden view.
				Node flyIcon = child.clone();
				flyIcon.ignoreAnchorPointForPosition(true);

				animationLayer.addChild(flyIcon);

				folderIcon.bindItem(flyIcon, getItemInfo(child), i);

				// start position
				com.badlogic.gdx.math.Vector2 v = com.badlogic.gdx.utils.Pools.obtain(com.badlogic.gdx.math.Vector2.class).set(flyIcon.getX(),
						flyIcon.getY());

				// The clone's position after bindItem is converted into layer space and shifted by
				// half its size, because its anchor point is ignored.
				animationLayer.convertToNodeSpace(v);

				flyIcon.setPosition(v.x - flyIcon.getWidth() / 2, v.y
						- flyIcon.getHeight() / 2);

				// target position
				v.set(
						child.getX() - child.getWidth() / 2,
						child.getY() - child.getHeight() / 2);

				// The target is the child's lower left corner, taken from its parent's space to
				// world space and then to layer space.
				child.getParentNode().convertToWorldSpace(v);

				animationLayer.convertToNodeSpace(v);

				MoveTo moveTo = MoveTo.create4(0.2f, v.x, v.y);

				ScaleTo scaleTo = ScaleTo.scaleTo(0.2f, 1.0f);

				Spawn spawn = Spawn.spawn(moveTo, scaleTo);

				Action easeIn = EaseRateIn.create(spawn, 0.5f);

				// The vector goes back to the pool after its last read.
				com.badlogic.gdx.utils.Pools.free(v);

				flyIcon.runAction(easeIn);
				}
		}

		// The delay lasts as long as the 0.2 second flights, and its listener does the open
		// bookkeeping.
		DelayTime delayTime = DelayTime.create(0.2f);

		delayTime.addListener(new Action.NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				// If the delay runs to its end, the view is shown and success is reported; if it
				// stops early, the opened flag is reverted, the workspace is shown again and
				// failure is reported.
				if (action.isDone()) {
					if (!isVisible()) {
						finishOpen();
					}

					if (callback != null) {
						callback.onFolderOpenEnd(true);
					}
				}
				else {
					resetAlarmState(false);

					launcherScene.getWorkspaceView().setVisible(true);

					if (callback != null) {
						callback.onFolderOpenEnd(false);
					}
				}
			}

			@Override
			public void onActionStart(Action action) {
				launcherScene.getWorkspaceView().setVisible(false);

				if (callback != null) {
					callback.onFolderOpenStart();
				}

				super.onActionStart(action);
			}

			@Override
			public void onActionUpdate(Action action, float dt) {
				if (callback != null) {
					callback.onFolderOpenProgress(dt);
				}

				super.onActionUpdate(action, dt);
			}
		});

		runAction(delayTime);
	}

	protected void playCloseAnimation() {
		// 1.prepare layer
		animationLayer = prepareLayerNode(animationLayer);
		dragLayer.addChild(animationLayer);

		// Holds the clone's position at the folder icon, which is the end point of the flight.
		float to[] = new float[2];

		// 2. close animation of each visible icon
		final int icount = transientNodes.size();
		for (int i = 0; i < icount; i++) {

			InputView child = transientNodes.get(i);

			if (isNodeInside(child)) {

				Node flyIcon = child.clone();
				flyIcon.ignoreAnchorPointForPosition(true);

				animationLayer.addChild(flyIcon);

				folderIcon.bindItem(flyIcon, getItemInfo(child), i);

				// target position inside the folder icon
				com.badlogic.gdx.math.Vector2 v = com.badlogic.gdx.utils.Pools.obtain(com.badlogic.gdx.math.Vector2.class).set(flyIcon.getX(),
						flyIcon.getY());
				animationLayer.convertToNodeSpace(v);
				flyIcon.setPosition(v.x - flyIcon.getWidth() / 2, v.y
						- flyIcon.getHeight() / 2);

				// start from the icon's cell
				MoveTo moveTo;
				// The clone's scale at the folder icon becomes the target scale; the flight starts
				// at scale 1 from the item's cell.
				float scaleToX = flyIcon.getScaleX(), scaleToY = flyIcon.getScaleY();


				to[0] = flyIcon.getX();
				to[1] = flyIcon.getY();

				v.set(
						child.getX() - child.getWidth() / 2,
						child.getY() - child.getHeight() / 2);
				child.getParentNode().convertToWorldSpace(v);
				animationLayer.convertToNodeSpace(v);

				flyIcon.setPosition(v.x, v.y);
				flyIcon.setScale(1.0f);

				moveTo = MoveTo.create4(0.2f, to[0], to[1]);

				ScaleTo scaleTo = ScaleTo.scaleTo(0.2f, scaleToX, scaleToY);

				Spawn spawn = Spawn.spawn(moveTo, scaleTo);
				spawn.setName("closeAnimation");

				flyIcon.runAction(spawn);
			}

		}

		DelayTime delayTime = DelayTime.create(0.2f);

		delayTime.addListener(new Action.NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				// Hide animation view
				animationLayer.setVisible(false);

				// Show desktop
				launcherScene.getWorkspaceView().setVisible(true);

				// finish close animation
				UIAndroidHelper.runOnGdxUiThread(new Runnable() {

					@Override
					public void run() {
						closeFolder();

					}
				});

				folderIcon.onBeforeLayout();
				callback.onFolderCloseEnd();
			}

			@Override
			public void onActionStart(Action action) {

				setVisible(false);
				callback.onFolderCloseStart();
				super.onActionStart(action);
			}

			@Override
			public void onActionUpdate(Action action, float dt) {

				callback.onFolderCloseProgress(dt);

				super.onActionUpdate(action, dt);
			}
		});

		// Stops a pending open delay first, so its listener takes the stopped-early branch before
		// the close delay begins.
		stopAllActions();

		runAction(delayTime);
	}

	protected void resetAlarmState(boolean state) {
		getFolderInfo().setOpened(state);
	}

	/**
	 * Called once the open delay ends: the real view replaces the clones on the animation layer.
	 */
	protected void finishOpen() {
		this.setVisible(true);
		animationLayer.setVisible(false);

		folderIcon.onAfterLayout();

		onOpen();
	}

	protected boolean isNodeInside(Node node) {
		float[] res = new float[2];

		if (node.isIgnoreAnchorPointForPosition()) {
			res[0] = node.getX();
			res[1] = node.getY();
		}
		else {
			res[0] = node.getX();
			res[1] = node.getY();
		}

		// The node's position is taken to world space and then into this view's space before it is
		// tested against the scroll view.
		node.getParentNode().convertToWorldSpace(res);

		convertToNodeSpace(res);

		if (isInsideScrollView(res)) {
			return true;
		}

		return false;
	}

	protected void addBackground2() {
		com.badlogic.gdx.graphics.g2d.TextureRegion backRegion = TextureAtlasCache.getRegion(atlasFile, backgroundRegionName);
		// The nine-patch insets are half the region size minus one on each side, so only the
		// middle stretches: a 64x48 region gives 31 and 23.
		int tx = backRegion.getRegionWidth()/2 - 1;
		int ty = backRegion.getRegionHeight()/2 - 1;
		backgroundNode3 = new NinePatchSprite(backRegion, tx, tx, ty, ty);
		addChild(backgroundNode3);
	}

	@Override
	protected void addBackground() {
		backgroundNode = createBackgroundNode();

		if (backgroundNode != null && dragLayer != null) {
			backgroundNode.removeFromParent();
			// Removed first so a repeated call does not add it twice; it is placed on the drag
			// layer at z-order 1198.
			dragLayer.addChild(backgroundNode, 1198);
		}
	}

	protected InputView prepareLayerNode(InputView layer) {
		if (layer == null) {
			layer = new InputView();
		} else {
			layer.removeFromParent();
			// A reused layer is detached and emptied, so the caller can add it to the drag layer
			// again without duplicates.
			layer.removeAllChildren();
		}

		layer.ignoreAnchorPointForPosition(true);
		// Placed at the origin with its anchor ignored, so the converted positions of the clones
		// apply directly.
		layer.setPosition(0,0);
		layer.setVisible(true);

		return layer;
	}

	public void refreshSignIcons() {
		if (contentLayout != null) {

			CellLayout2 cellLayout = contentLayout.getChildrenContainer();

			if (cellLayout != null) {

				ArrayList<Node> children = cellLayout.getChildren();

				if (children != null && children.size() > 0) {

					for (Node child : children) {
						// Only count badges need updating; other children are skipped.
						if (child instanceof CountBadgeIcon) {
							((CountBadgeIcon) child).refreshCount();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isTouchEnabled() {
		return true;
	}

	public GestureHandler gestureListener = null;

	protected GestureHandler createGestureListener() {
		return new GestureHandler() {

			// Taps whose up point moved 20 units or more from the down point on either axis are
			// ignored.
			float touchSlop = 20;

			@Override
			public void onTap(TouchEvent event, float x, float y, int count,
							  int button) {

				if (!isWithinSlop(event.getDownX(), event.getDownY(), x, y)) {
					return;
				}

				// A tap on the title renames the folder, a tap on empty space closes it, and a tap
				// on an item launches it with the click effect set in the preferences.
				if (!isTitleHit(event.getStageX(), event.getStageY())) {

					Node node = findChildAtEvent(event);

					if (null != node) {

						int nodeIndex = transientNodes.indexOf(node);
						// Only current item views count, not other children found at the point.
						if (nodeIndex >= 0) {

							PendingItemInfo itemInfo = (PendingItemInfo) getItemInfo(node);

							if (node instanceof LauncherItemView) {
								LauncherItemView symbol = (LauncherItemView) node;

								launcherScene.launchItem(symbol, itemInfo, 2,
										LauncherConfigPrefs.getFolderIconClickEffectType(launcherScene.getActivity()));
							}
						}
					}
					else {
						// autoClose !!!
						close(null);
					}

				}
				else {
					// tap on the title renames the folder
					renameFolder();
				}

			}

			private boolean isWithinSlop(float firstX, float firstY, float secondX, float secondY) {

				return (Math.abs(firstX - secondX) < touchSlop) && (Math.abs(firstY - secondY) < touchSlop);
			}
		};
	}
}
