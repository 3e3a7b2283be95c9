/*
 * Shows a single row of launcher icons (shortcuts and folders) in equal-width columns and acts as
 * both drag source and drop target for app, shortcut and folder items. During a drag, a
 * placeholder node (itemView) is put in the item layer and moved to the column under the dragged
 * view. On drop, the real view takes the placeholder's slot. When the row is full, the item
 * instead joins the folder under it or forms a new folder with the app it covers. Hovering over a
 * cell drives a small drag-mode state that shows or clears folder effects. layoutItems writes each
 * item's column back to the launcher database, and removals strip matching shortcuts from the row,
 * its folders and the database.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.ComponentName;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcherframework.dashbox.DashInstallProgressView;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.folder.FolderAnimation;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.folder.V5FolderIcon;
import com.milarix.launcherframework.views.folder.V5FolderIconNoTitle;
import com.milarix.launcherframework.views.folder.online.OnlineFolderIconNoTitle;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo;
import com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.events.GestureCallback;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class HotseatView extends AbstractHotSeat {
	public static final String TAG = HotseatView.class.getSimpleName();

	/**
	 * The cell currently under the dragged view; when it changes, setDragOverNode drops the drag
	 * mode back to 0 so folder effects tied to the old cell are cleared.
	 */
	private Node lastDropTarget;
	/**
	 * Folder that received onDragEnter while in drag mode 2; clearHoverFolder sends it onDragExit
	 * and nulls it.
	 */
	protected V5FolderIcon hoverFolderIcon;
	/**
	 * Folder-focus animation shown over a cell that could become a new folder; non-null means one
	 * is on screen, which stops showFolderFocus from loading a second.
	 */
	protected FolderAnimation folderFocusEffect;

	/**
	 * Current drag mode (0, 1 or 2, see setDragMode); change it only through setDragMode so the
	 * folder effects follow the mode.
	 */
	protected int dragMode = 0;
	/**
	 * Read only by isEligibleForFolder, and only when its considerTimeout argument is true.
	 */
	protected boolean dragTimeoutPassed = false;
	protected boolean hasPendingDrop = false;

	public HotseatView(LauncherScene scene) {
		super(scene);
	}
	
	/**
	 * Falls back to 0 while the scene or its icon bounds are not available.
	 */
	public int getIconRectLeft(){
		return (scene != null && scene.getIconBounds() != null)? scene.getIconBounds().x : 0;
	}


	public int getIconRectTop() {
		return (scene != null && scene.getIconBounds() != null)? scene.getIconBounds().y : 0;
	}

	/**
	 * Besides returning the icon width, resizes the placeholder itemView to match, so a
	 * placeholder made before the bounds changed keeps the same footprint as real icons; returns 0
	 * without bounds.
	 */
	public int getIconRectWidth() {
		int width = 0;
		if (scene != null && scene.getIconBounds() != null) {
			width = scene.getIconBounds().getWidth();
			if(itemView != null && itemView.getWidth() != width){
				itemView.setWidth(width);
			}
			
		}
		return width;
	}

	public int getIconRectHeight() {
		int height = 0;
		if (scene != null && scene.getIconBounds() != null) {
			height = scene.getIconBounds().getHeight();
			if(itemView != null && itemView.getHeight() != height){
				itemView.setHeight(height);
			}
		}
		return height;
	}

	/**
	 * Rebuilds the row from scratch: at most maxItemCount infos become views, each inserted by its
	 * screen, and layout is applied without animation.
	 */
	@Override
	public void bindItems(List<PendingItemInfo> hotSeatAppInfos) {
		itemLayer.removeAllChildren();
		items.clear();
		// The placeholder must exist before any drag callback refers to itemView.
		createPlaceholderNode(getIconRectWidth(), getIconRectHeight());
		LauncherItemView icon = null;
		if(hotSeatAppInfos.size() > 0){
			for (int i = 0; i < hotSeatAppInfos.size(); i++) {
				if(i < maxItemCount){
					PendingItemInfo info = hotSeatAppInfos.get(i);
					if (info instanceof ShortcutInfo) {
						icon = createShortcutView((ShortcutInfo)info);
					} else if (info instanceof OnlineFolderInfo) {
						OnlineFolderInfo folderInfo = (OnlineFolderInfo)info;
						icon = createOnlineFolderView(folderInfo);
					} else if (info instanceof FolderInfo) {
						FolderInfo folderInfo = (FolderInfo)info;
						icon = createFolderView(folderInfo);
					}
					
					// addCell inserts by info.screen, so the final order follows the stored column
					// indexes rather than the order of hotSeatAppInfos.
					addCell(icon);
				}
			}
		}else{
			//如果本地宿主架分享文件中没有配置默认数据，默认显示空的宿主栏。
			ShortcutInfo info = HotseatIconUtils.createEmptyShortcut();
			icon = createShortcutView(info);
			addCell(icon);
		}
		
		// Positions are snapped at once; layoutItems also writes to the database any item whose
		// screen no longer matches its column.
		layoutItems(false);
	}

	/**
	 * Permanent removals match by package name; the others match full component names taken from
	 * the AppInfo entries only.
	 */
	@Override
	public void removeItems(ArrayList<String> packages, ArrayList<PendingItemInfo> information, boolean permanent) {
		if (permanent) {
			removePackageItems(packages);
		} else {
			removeAppItems(information);
		}
	}
	
	// ------------------------------------------------

	@Override
	protected HotSeatContainer createContainer() {
		// The long-press listener that starts icon drags is attached when the container is
		// created.
		HotSeatContainer container = super.createContainer();
		container.setOnGestureCaptureListener(gestureCaptureListener);
		return container;
	}

	/**
	 * Fling drops are not supported, so the two fling callbacks below are left empty.
	 */
	@Override
	public boolean supportsFlingDrop() {
		return false;
	}

	@Override
	public void onFlingDrop(DragSession dragObject, Vector2 cur) {
	}

	@Override
	public void onFlingDropCompleted() {
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public DropTarget getDropTargetDelegate(DragSession dragObject) {
		return null;
	}

	/**
	 * Touch stays disabled for the whole drag and is restored in onDragEnd; selectedIndex is
	 * cleared so a slot from an earlier drag is not reused.
	 */
	@Override
	public void onDragStart(DragSource source, Node d, Object dragInfo, int dragAction) {
		disableTouch();
		selectedIndex = -1;
	}

	@Override
	public void onDragEnd() {
		enableTouch();
		selectedIndex = -1;
		setDragMode(0);
	}

	@Override
	public void onDropCompleted(DropTarget target, DragSession dragObject, boolean isFlingToDelete, boolean success) {
		// The overlay is told the drag ended first, so its isDropAllowed answer below reflects the
		// final drop.
		scene.getWorkspaceView().getOverlay().onDragEnd();

		boolean isAcceptBorderLayoutDrop = ((target instanceof OverlayView) && (scene.getWorkspaceView().getOverlay().isDropAllowed()));

		// A failed drop, or a drop onto an overlay that refuses it, puts the original node back at
		// the placeholder's layer slot, or at its info.screen index when the placeholder is not in
		// the layer. Example: placeholder at index 2 → placeholder detached, node inserted at 2.
		if (!success || (((target instanceof OverlayView) && !isAcceptBorderLayoutDrop))) {
			int insertIndex = itemLayer.indexOfChild(itemView);
			if (dragObject.originalNode instanceof LauncherItemView) {
				LauncherItemView dragNode = (LauncherItemView) dragObject.originalNode;
				if (insertIndex == -1) {
					addCellAt(dragNode, ((PendingItemInfo) dragObject.dragInfo).screen);
				} else {
					// Detaching the placeholder before inserting keeps it from staying in the
					// layer as an extra child next to the restored node.
					itemView.removeFromParent();
					addCellAt(dragNode, insertIndex);
				}

				dragObject.originalNode.setVisible(true);
				layoutItemsAnimated();
			}

		} else if(target == null){
			// With no target, the node is restored exactly as for a failed drop.
			int insertIndex = itemLayer.indexOfChild(itemView);
			if (dragObject.originalNode instanceof LauncherItemView) {
				LauncherItemView dragNode = (LauncherItemView) dragObject.originalNode;
				if (insertIndex == -1) {
					addCellAt(dragNode, ((PendingItemInfo) dragObject.dragInfo).screen);
				} else {
					itemView.removeFromParent();
					addCellAt(dragNode, insertIndex);
				}

				dragObject.originalNode.setVisible(true);
				layoutItemsAnimated();
			}

		}else {
			// When dropped on another target, the hotseat's original node is disposed and the
			// session's reference cleared; when dropped back here, it is only made visible again,
			// because onDrop already placed it.
			if (target != this) {
				dragObject.originalNode.dispose();
				dragObject.originalNode = null;
			} else {
				dragObject.originalNode.setVisible(true);
			}
			
			layoutItemsAnimated();
		}

	}

	@Override
	public void onDragEnter(DragSession dragObject) {
		// Only app, shortcut and folder infos are handled; DashboxNode infos are skipped even when
		// they match one of those types.
		if (!(dragObject.dragInfo instanceof AppInfo || dragObject.dragInfo instanceof ShortcutInfo || dragObject.dragInfo instanceof FolderInfo) ||
				dragObject.dragInfo instanceof DashboxNode) {
			return;
		}
		int count = itemLayer.getChildrenCount();
		float[] pos = getDragPosition(dragObject.dragView, null);
		int thisIndex = getCellIndex(pos[0]);
		//如果是拖动宿主栏子类
		if (dragObject.dragSource instanceof HotseatView) {
			// When dragging from this hotseat, the original node leaves the layer and list, so the
			// placeholder inserted below takes its slot and the count falls below the limit.
			Node dragNode = dragObject.originalNode;
			dragNode.removeFromParent();
			items.remove(dragNode);
		}//如果超过最大数量
		else if (count >= maxItemCount) {
			// A full row gets no placeholder; instead, the folder under the pointer gets
			// onDragEnter, unless the dragged item is itself a folder.
			int index = getCellIndex(pos[0]);
			Node node = items.get(index);
			if (node != null && node instanceof FolderIcon && !(dragObject.dragInfo instanceof FolderInfo)) {
				FolderIcon folderIcon = (FolderIcon) node;
				folderIcon.onDragEnter(dragObject.dragInfo);
			}
			return;
		}

		// The placeholder opens a gap at the pointer's column and the other items slide aside.
		addCellAt(itemView, thisIndex);
		layoutItemsAnimated();
		columnCount = 0;
	}

	/**
	 * For app, shortcut and folder drags that are not install-progress nodes: records the
	 * placeholder's list index in selectedIndex (-1 if absent), removes it so the gap closes, and
	 * resets drag mode and the hovered cell.
	 */
	@Override
	public void onDragExit(DragSession dragObject) {
		if ((dragObject.dragInfo instanceof ShortcutInfo || dragObject.dragInfo instanceof AppInfo
				|| dragObject.dragInfo instanceof FolderInfo) && !(dragObject.originalNode instanceof DashInstallProgressView)) {
			selectedIndex = items.indexOf(itemView);
			removeCell(itemView);
			layoutItemsAnimated();

			columnCount = 2;
			setDragMode(0);
			lastDropTarget = null;
		}
	}

	@Override
	public void onDragOver(DragSession dragObject) {
		// Same type filter as onDragEnter, and it also skips nodes that show install progress.
		if ((!(dragObject.dragInfo instanceof AppInfo) && !(dragObject.dragInfo instanceof ShortcutInfo) && !(dragObject.dragInfo instanceof FolderInfo))
				|| (dragObject.originalNode instanceof DashInstallProgressView)) {
			return;
		}
		int count = itemLayer.getChildrenCount();
		float[] pos = getDragPosition(dragObject.dragView, null);
		int thisIndex = getCellIndex(pos[0]);
		//判断是否拖动的Node就是自己本身
		int index3 = items.indexOf(itemView);
		// index3 is the placeholder's slot in items and index2 its slot in the layer; a layer
		// index of -1 means no placeholder was inserted, as happens when the row was already full
		// on enter.
		int index2 = itemLayer.indexOfChild(itemView);
		boolean hasDragNode = index2 > -1;

		boolean createFolder = false;
		// On a full row with no placeholder, hovering a cell can only lead to a folder merge.
		if (count >= maxItemCount && !hasDragNode) {
			createFolder = true;
		}

		// Looking up the hovered cell and passing it to setDragOverNode resets drag mode whenever
		// the pointer moves to another cell.
		LauncherItemView dragOverNode = items.get(thisIndex);
		setDragOverNode(dragOverNode);
		if (createFolder) {
			// A dragged folder is never merged into another cell.
			if (dragObject.dragInfo instanceof FolderInfo) {
				return;
			}
			if (dragOverNode != null) {
				handleDropOnCell(dragOverNode, dragObject);
				return;
			}
		}
		//调整位置 没有到最大个数
		if (thisIndex != index3) {
			// Moves the placeholder only when the column changed, so repeated drag-over events at
			// one column do not restart the slide. Example: placeholder at 1, pointer over column
			// 3 → removed and reinserted at 3.
			removeCell(itemView);
			addCellAt(itemView, thisIndex);
			layoutItemsAnimated();
		}

		columnCount = 1;
	}

	@Override
	public boolean acceptDrop(DragSession dragObject) {
		if ((!(dragObject.dragInfo instanceof AppInfo) && !(dragObject.dragInfo instanceof ShortcutInfo) && !(dragObject.dragInfo instanceof FolderInfo))
				|| (dragObject.originalNode instanceof DashInstallProgressView)) {
			return false;
		}
		int count = itemLayer.getChildrenCount();
		// A full row means the drop must go into a folder or form one, so dragged folders are
		// refused, and so are fixed items under the pointer.
		boolean createfolderOrDragInToExitFolder = count >= maxItemCount;
		if(dragObject.dragInfo instanceof FolderInfo && createfolderOrDragInToExitFolder){
			return false;
		}
		float[] pos = getDragPosition(dragObject.dragView, null);
		int thisIndex = getCellIndex(pos[0]);

		LauncherItemView dragNode = items.get(thisIndex);
		if(dragNode != null && createfolderOrDragInToExitFolder ){
			PendingItemInfo iteminfo = dragNode.getItemInfo();
			if(HotseatIconUtils.isFixedItem(iteminfo)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Items from other sources get a fresh view built from their info, and apps are turned into
	 * shortcuts first; a full row routes the drop into a folder, otherwise the view takes
	 * selectedIndex.
	 */
	@Override
	public void onDrop(DragSession dragObject) {
		LauncherItemView dragNode = null;
		if (dragObject.originalNode instanceof LauncherItemView) {
			dragNode = (LauncherItemView) dragObject.originalNode;
			PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
			if (dragObject.dragSource != this) {
				if (info instanceof ShortcutInfo) {
					ShortcutInfo iteminfo = (ShortcutInfo) info;
					dragNode = createShortcutView(iteminfo);
					dragNode.ignoreAnchorPointForPosition(true);
				} else if (info instanceof OnlineFolderInfo) {
					OnlineFolderInfo folderInfo = (OnlineFolderInfo) info;
					dragNode = createOnlineFolderView(folderInfo);
					dragNode.ignoreAnchorPointForPosition(true);
				} else if (info instanceof FolderInfo) {
					FolderInfo folderInfo = (FolderInfo) info;
					// Folder infos with container -200 are copied before a view is built, so this
					// view holds its own FolderInfo instance.
					if (info.container == -200L) {
						folderInfo = new FolderInfo(folderInfo);
					}
					dragNode = createFolderView(folderInfo);
					dragNode.ignoreAnchorPointForPosition(true);
				} else if (info instanceof AppInfo) {
					AppInfo ai = (AppInfo) info;
					ShortcutInfo iteminfo = ai.makeShortcut();
					dragNode = createShortcutView(iteminfo);
					dragNode.ignoreAnchorPointForPosition(true);
				}
			}
			//判断是否超过最大个数
			int count = itemLayer.getChildrenCount();
			boolean createfolderOrDragInToExitFolder = count >= maxItemCount;
			float[] pos = getDragPosition(dragObject.dragView, null);
			int thisIndex = getCellIndex(pos[0]);
			// With the row full, the hovered cell decides: a folder absorbs the item, while an app
			// icon and the dragged shortcut are combined into a new folder.
			if (createfolderOrDragInToExitFolder ) {
				LauncherItemView node = items.get(thisIndex);
				if (node != null && node instanceof FolderIcon) {
					FolderIcon folderIcon = (FolderIcon) node;
					//添加到文件夹并调整位置
					addToFolderIcon(folderIcon, dragObject);
					layoutItemsAnimated();
					setDragMode(0);
					return;

				} else if (node != null && node instanceof AppIconView) {
					//不是文件夹也不是空的直接判定为创建一个文件夹 并添加app
					ShortcutInfo one = (ShortcutInfo) ((AppIconView) node).getItemInfo();
					ShortcutInfo two = (ShortcutInfo) dragNode.getItemInfo();
					// The folder is created in container -101 at the covered app's screen and
					// cell; the covered node is then detached and the folder takes its position.
					FolderIconView icon = scene.addFolder(-101L, one.screen, one.cellX, one.cellY);

					if (icon instanceof FolderIcon) {
						node.removeFromParent();

						FolderIcon folderIcon = (FolderIcon) icon;
						one.cellX = -1;
						one.cellY = -1;
						two.cellX = -1;
						two.cellY = -1;
						folderIcon.addItem(one);
						folderIcon.addItem(two);
						folderIcon.ignoreAnchorPointForPosition(true);
						folderIcon.setPosition(node.getPosition());
						setDragMode(0);
					}

					return;
				}
			}

			// The view starts at the placeholder's position so the animated layout slides it from
			// there; selectedIndex is the slot onDragExit recorded when it removed the
			// placeholder.
			dragNode.setPosition(itemView.getPosition());
			addCellAt(dragNode, selectedIndex);
			layoutItemsAnimated();
		}
		// Also reached when originalNode is not a LauncherItemView, in which case nothing is
		// added.
		setDragMode(0);

	}

	/**
	 * Places an item by cell: the child's info must be a ShortcutInfo; a new shortcut view is
	 * built at the child's position and inserted by the given screen.
	 */
	@Override
	public boolean acceptDrop(CellItem child, int screen, int cellX, int cellY, int spanX, int spanY) {
		LauncherItemView dragNode = (LauncherItemView) child;
		PendingItemInfo info = dragNode.getItemInfo();
		ShortcutInfo iteminfo = (ShortcutInfo) info;
		dragNode = createShortcutView(iteminfo);
		dragNode.setPosition(child.getPosition());
		iteminfo.screen = screen;
		dragNode.ignoreAnchorPointForPosition(true);
		addCell(dragNode);
		layoutItemsAnimated();
		return true;
	}

	/**
	 * Splits the width between the margins into equal columns, one per layer child, and centers
	 * each item in its column, reading items by index, so the list and the layer must hold the
	 * same elements. Example: width 1000, margins 20 and 20, 4 children → columns of 240; a
	 * 100-wide item at index 1 lands at x = 20 + 240 + 70 = 330.
	 */
	protected void layoutItems(boolean animate) {
		final float childCount = itemLayer.getChildrenCount();
		float contentWidth = getWidth() - leftMargin - rightMargin;
		float columnWidth = contentWidth / childCount;
		for (int i = 0; i < childCount; i++) {
			final LauncherItemView child = items.get(i);
			final PendingItemInfo info = child.getItemInfo();
			// Items without info keep their position and are not persisted.
			if (info == null) {
				continue;
			}

			float width = child.getWidth();
			final float posX = leftMargin + i * columnWidth + (columnWidth - width) / 2.0f;
			final float posY = getItemOffsetY(child);

			// Each real item's column index is its screen; when it differs, or the item was stored
			// in another container, the info is updated and the move is written under container
			// -101. The placeholder is skipped.
			if ((i != info.screen || info.container != -101L) && child != itemView) {
				info.screen = i;
				LauncherModel.moveItemInDatabase(scene.getActivity(),
						info, -101L, info.screen, info.cellX, info.cellY);
			}

			// Pending moves are stopped first so an earlier slide cannot finish after this layout
			// and override the new target.
			child.stopAllActions();
			if (animate) {
				if (child.getX() != posX || child.getY() != posY) {
					// Items already at their target are left alone; the others slide over 0.15 s
					// and are snapped to the exact target when the action stops.
					MoveTo moveAction = MoveTo.create4(0.15f, posX, posY);
					moveAction.addListener(new Action.NoOpActionListener() {
						@Override
						public void onActionStop(Action action) {
							child.setPosition(posX, posY);
						}
					});
					child.runAction(moveAction);
				}
			} else {
				child.setPosition(posX, posY);
			}
		}
	}

	protected void layoutItemsAnimated() {
		layoutItems(true);
	}

	@Override
	public FolderIcon createFolderIcon(FolderInfo info) {
		FolderIcon folderIcon = createFolderView(info);
		addCell(folderIcon);
		return folderIcon;
	}

	/**
	 * A null comparator appends through addCellToEnd; otherwise binarySearch supplies the
	 * insertion point, and the cell goes into both the list and the layer.
	 */
	public void addCellSorted(LauncherItemView cell, Comparator<LauncherItemView> comparator) {
		if (comparator == null) {
			addCellToEnd(cell);
		} else {
			int ret = Collections.binarySearch(items, cell, comparator);
			if (ret < 0) {
				items.add(-(ret + 1), cell);
				itemLayer.addChild(cell);
			} else {
				items.add(cell);
				itemLayer.addChild(cell);
			}
		}
	}

	/**
	 * Orders by info.screen ascending; equal screens compare as -1, so binarySearch, which
	 * compares list element to key, puts a new cell after existing cells of the same screen.
	 * Example: screens [0,1,1,3], new screen 1 → ret -4 → inserted at index 3.
	 */
	private Comparator<LauncherItemView> screenOrderComparator = new Comparator<LauncherItemView>() {
		@Override
		public int compare(LauncherItemView object1, LauncherItemView object2) {
			return compareByScreen(object1, object2);
		}

		public int compareByScreen(LauncherItemView object1, LauncherItemView object2) {
			int screenA = object1.getItemInfo().screen;
			int screenB = object2.getItemInfo().screen;

			if (screenA != screenB) {
				return object1.getItemInfo().screen - object2.getItemInfo().screen;
			} else {
				return -1;
			}
		}
	};

	/**
	 * Overwrites info.screen with the target screen so the sorted insert places the child at that
	 * column, then animates.
	 */
	@Override
	public void addInScreen(CellItem child, int screen, int cellX, int cellY, int spanX, int spanY) {
		if (child instanceof LauncherItemView) {
			((LauncherItemView) child).getItemInfo().screen = screen;
			addCell((LauncherItemView) child);
			layoutItems(true);
		}
	}

	public void addCell(LauncherItemView cell) {
		addCellSorted(cell, screenOrderComparator); // search the list and insert based on its screen index
	}

	/**
	 * A screen of Integer.MAX_VALUE sorts after items with nonnegative screens; layoutItems later
	 * replaces it with the real column index.
	 */
	protected void addCellToEnd(LauncherItemView cell) {
		PendingItemInfo info = cell.getItemInfo();
		info.screen = Integer.MAX_VALUE;
		addCell(cell);
	}

	/**
	 * Unlike addCell, inserts at a fixed list index without touching info.screen; the index must
	 * be within 0..items.size().
	 */
	protected void addCellAt(LauncherItemView cell, int index) {
		itemLayer.addChild(cell);
		items.add(index, cell);
	}

	protected void removeCell(LauncherItemView cell) {
		cell.removeFromParent();
		items.remove(cell);
	}

	/**
	 * The placeholder carries an empty PendingItemInfo so layoutItems positions it like a real
	 * item; database writes exclude it by identity.
	 */
	protected void createPlaceholderNode(float width, float height) {
		itemView = new LauncherItemView();
		PendingItemInfo itemInfo = new PendingItemInfo();
		itemView.setItemInfo(itemInfo);
		itemView.setName("tempNode");
		itemView.setSize(width, height);
		itemView.ignoreAnchorPointForPosition(true);
	}

	/**
	 * Fills pos, allocated when null, with world-space coordinates: the node's centre if it
	 * ignores the anchor point, its raw position otherwise. Example: x 100, width 80, ignoring
	 * anchor → local x 140 before conversion.
	 */
	protected float[] getDragPosition(Node d, float[] pos) {
		if (pos == null) {
			pos = new float[2];
		}

		if (d.isIgnoreAnchorPointForPosition()) {
			pos[0] = d.getX() + d.getWidth() / 2.0f;
			pos[1] = d.getY() + d.getHeight() / 2.0f;
		} else {
			pos[0] = d.getX();
			pos[1] = d.getY();
		}

		// The node must have a parent for the conversion.
		d.getParentNode().convertToWorldSpace(pos);
		return pos;
	}

	// ===========================================================

	private void removePackageItems(ArrayList<String> packages) {
		// Row shortcuts whose package is listed are deleted from the database and collected;
		// folders are gathered here and cleaned after the scan.
		final HashSet<String> forRemoveset = new HashSet<String>();
		forRemoveset.addAll(packages);

		// Nodes are removed only after the indexed loop, so the layer indexes stay stable while
		// scanning.
		ArrayList<Node> removes = new ArrayList<Node>();
		ArrayList<FolderInfo> mFolderInfos = new ArrayList<FolderInfo>();

		int count = itemLayer.getChildrenCount();
		for (int i = 0; i < count; i++) {
			Node child = itemLayer.getChildAt(i);
			if (child instanceof LauncherItemView) {
				LauncherItemView node = (LauncherItemView) child;
				Object tag = node.getItemInfo();
				if (tag instanceof ShortcutInfo) {
					ShortcutInfo info = (ShortcutInfo) tag;
					ComponentName cn = info.getComponentName();
					if (cn != null && forRemoveset.contains(cn.getPackageName())) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), info);
						removes.add(node);
					}
				} else if (tag instanceof FolderInfo) {
					FolderInfo info = (FolderInfo) tag;
					mFolderInfos.add(info);
				}
			}
		}

		// Matching shortcuts are collected first and then removed, so a folder's contents are not
		// changed while being iterated.
		for (FolderInfo folder : mFolderInfos) {
			ArrayList<PendingItemInfo> folderRemoves = new ArrayList<PendingItemInfo>();
			Iterator<PendingItemInfo> it = folder.getContents().iterator();
			while (it.hasNext()) {
				PendingItemInfo s = it.next();
				if (s instanceof ShortcutInfo) {
					ShortcutInfo shortcutInfo = (ShortcutInfo) s;
					ComponentName cn = shortcutInfo.getComponentName();
					if (cn != null && forRemoveset.contains(cn.getPackageName())) {
						folderRemoves.add(s);
					}
				}
			}

			if (folderRemoves.size() > 0) {
				it = folderRemoves.iterator();
				while (it.hasNext()) {
					PendingItemInfo removeShortcut = it.next();
					LauncherModel.deleteItemFromDatabase(scene.getActivity(), removeShortcut);
					folder.remove(removeShortcut);
				}
			}
		}

		removeViews(removes);
	}

	private void removeAppItems(ArrayList<PendingItemInfo> information) {
		// Only AppInfo entries supply component names; other infos in the list are ignored.
		final HashSet<ComponentName> forRemoveset = new HashSet<ComponentName>();
		Iterator<PendingItemInfo> it = information.iterator();
		while (it.hasNext()) {
			PendingItemInfo item = it.next();
			if (item instanceof AppInfo) {
				AppInfo ai = (AppInfo) item;
				forRemoveset.add(ai.getComponentName());
			}
		}

		ArrayList<Node> removes = new ArrayList<Node>();
		int count = itemLayer.getChildrenCount();
		for (int i = 0; i < count; i++) {
			Node child = itemLayer.getChildAt(i);
			if (child instanceof LauncherItemView) {
				LauncherItemView node = (LauncherItemView) child;
				Object tag = node.getItemInfo();
				if (tag instanceof ShortcutInfo) {
					ShortcutInfo info = (ShortcutInfo) tag;
					// Matching here uses the full component name, unlike the package match in
					// removePackageItems.
					ComponentName cn = info.intent.getComponent();
					if (cn != null && forRemoveset.contains(cn)) {
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), info);
						removes.add(node);
					}
				} else if (tag instanceof FolderInfo) {
					// Folder contents use the same collect-then-remove pattern; only the contents
					// change, and the folder icon stays in the row even if emptied.
					ArrayList<PendingItemInfo> folderRemoves = new ArrayList<PendingItemInfo>();
					FolderInfo info = (FolderInfo) tag;

					it = info.getContents().iterator();
					while (it.hasNext()) {
						PendingItemInfo s = it.next();
						if (s instanceof ShortcutInfo) {
							ShortcutInfo shortcutInfo = (ShortcutInfo) s;
							ComponentName cn = shortcutInfo.intent.getComponent();
							if (cn != null && forRemoveset.contains(cn)) {
								folderRemoves.add(s);
							}
						}
					}

					if (folderRemoves.size() > 0) {
						it = folderRemoves.iterator();
						while (it.hasNext()) {
							PendingItemInfo removeShortcut = it.next();
							LauncherModel.deleteItemFromDatabase(scene.getActivity(), removeShortcut);
							info.remove(removeShortcut);
						}
					}
				}
			}
		}

		removeViews(removes);
	}

	/**
	 * Each node is dropped from the drag layer's drop targets, the layer and the list, then
	 * cleaned up; the remaining items are re-laid out with animation.
	 */
	protected void removeViews(ArrayList<Node> removes) {
		for (Node node : removes) {
			if (node instanceof DropTarget) {
				dragLayer.removeDropTarget((DropTarget) node);
			}
			node.removeFromParent();
			items.remove(node);
			node.cleanup();
		}

		layoutItemsAnimated();
	}

	/**
	 * Effects are touched only on an actual change: 0 clears both the hover folder and the focus
	 * animation; 2 (set while hovering an accepting folder) hides the focus only; 1 (set by
	 * showFolderFocus) keeps both; any other value clears both.
	 */
	protected void setDragMode(int dragMode) {
		if (dragMode != this.dragMode) {
			if (dragMode == 0) {
				clearHoverFolder();
				hideFolderFocus();
			} else if (dragMode == 2) {
				hideFolderFocus();
			} else if (dragMode != 1) {
				clearHoverFolder();
				hideFolderFocus();
			}
			this.dragMode = dragMode;
		}
	}

	/**
	 * A new hovered cell, or null, resets the mode to 0 before it is stored.
	 */
	private void setDragOverNode(LauncherItemView dragOverNode) {
		if (lastDropTarget != dragOverNode) {
			setDragMode(0);
			this.lastDropTarget = dragOverNode;
		}
	}

	/**
	 * Returns whether the folder accepted; an item coming from that same folder first triggers
	 * onInternalDrop, and a refused drop sends onDragExit(null) to end hover effects.
	 */
	protected boolean addToFolderIcon(FolderIcon folderIcon, DragSession dragObject) {
		if (folderIcon.acceptDrop(dragObject.dragInfo)) {
			PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
			if (info.container == folderIcon.getFolderInfo().id) {
				folderIcon.getFolder().onInternalDrop();
			}
			folderIcon.onDrop(dragObject);
			return true;
		}
		folderIcon.onDragExit(null);
		return false;
	}

	/**
	 * Called on drag-over of a full row. In mode 0, a cell that can start a new folder gets the
	 * focus animation on the next scheduler tick; a folder that accepts the item becomes the hover
	 * folder in mode 2; otherwise a mode whose condition no longer holds falls back to 0.
	 */
	protected void handleDropOnCell(final LauncherItemView dragOverNode, DragSession dragObject) {
		PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
		boolean userFolderPending = isEligibleForFolder(dragOverNode, dragObject, false);
		if (dragMode == 0 && userFolderPending) {
			dragOverNode.scheduleOnce(new ScheduleCallback() {
				@Override
				public void onTick(Object target, float dt) {
					showFolderFocus(dragOverNode);
				}
			}, 0.0f);
		} else {
			boolean willAddToFolder = canDropIntoFolder(info, dragOverNode);
			if (willAddToFolder && dragMode == 0) {
				setDragMode(2);
				// Only these two folder icon types are stored as the hover folder.
				if (dragOverNode instanceof V5FolderIconNoTitle) {
					hoverFolderIcon = (V5FolderIconNoTitle) dragOverNode;
				} else if (dragOverNode instanceof OnlineFolderIconNoTitle) {
					hoverFolderIcon = (OnlineFolderIconNoTitle) dragOverNode;
				}
				hoverFolderIcon.onDragEnter((Object) info);

			} else {
				if (dragMode == 2 && !willAddToFolder) {
					setDragMode(0);
				}
				if (dragMode == 1 && !userFolderPending) {
					setDragMode(0);
				}
			}
		}
	}

	/**
	 * A cell can start a new folder only when it exists, is not the dragged node, is not a folder,
	 * and is not a shortcut of a fixed package, and when the dragged item's itemType is 0 or 1.
	 */
	private boolean isEligibleForFolder(LauncherItemView dragOverNode, DragSession dragObject,
			boolean considerTimeout) {
		boolean screenHasntMoved = (dragOverNode == dragObject.originalNode);
		if ((dragOverNode == null) || screenHasntMoved || (considerTimeout && !dragTimeoutPassed) || (dragOverNode instanceof FolderIcon)) {
			return false;
		}

		PendingItemInfo info = (PendingItemInfo) dragObject.dragInfo;
		PendingItemInfo dragOverItemInfo = dragOverNode.getItemInfo();
		String packageName = null;
		if (dragOverItemInfo instanceof ShortcutInfo) {
			ShortcutInfo shortcutInfo = (ShortcutInfo) dragOverItemInfo;
			if (shortcutInfo.intent.getComponent() != null) {
				packageName = shortcutInfo.intent.getComponent().getPackageName();
			}

			if (packageName != null && HotseatIconUtils.isFixedPackage(packageName)) {
				return false;
			}
		}

		if (info.itemType != 0 && info.itemType != 1) {
			return false;
		}

		return true;
	}

	/**
	 * True only for folder icons whose acceptDrop takes this info.
	 */
	protected boolean canDropIntoFolder(Object dragInfo, LauncherItemView dragOverNode) {
		if (dragOverNode instanceof FolderIcon) {
			FolderIcon folderIcon = (FolderIcon) dragOverNode;
			if (folderIcon.acceptDrop(dragInfo)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the focus animation only when none is showing, switching to mode 1 first, which clears
	 * nothing coming from 0.
	 */
	private void showFolderFocus(Node tempNode) {
		if (folderFocusEffect == null) {
			setDragMode(1);

			IconRect appIconRect = scene.getIconBounds();
			// The icon bounds are copied with top and left zeroed, keeping the size while the rect
			// starts at 0,0 relative to tempNode.
			IconRect realIconRect = new IconRect(appIconRect);
			realIconRect.setTop(0);
			realIconRect.setLeft(0);
			folderFocusEffect = FolderAnimation.loadAnimationFile(scene,
					"kk_folderfocusanimation.xml", tempNode, realIconRect);
			
			folderFocusEffect.show();
		}
	}

	private void clearHoverFolder() {
		if (hoverFolderIcon != null) {
			hoverFolderIcon.onDragExit(null);
			hoverFolderIcon = null;
		}
	}

	private void hideFolderFocus() {
		if (folderFocusEffect != null) {
			folderFocusEffect.hide();
			folderFocusEffect = null;
		}
	}

	/**
	 * A long press on a row icon starts a drag with this view as the source, after a short
	 * scale-up.
	 */
	private GestureCallback gestureCaptureListener = new GestureHandler() {
		@Override
		public boolean onLongPress(TouchEvent event, float localX, float localY) {
			// While any item is still animating, the press is consumed without starting a drag, so
			// layout slides are not interrupted.
			for (Node child : itemLayer.getChildren()) {
				if (child.getNumberOfRunningActions() > 0) {
					return true;
				}
			}

			Node touchedNode = findChildAt(localX, localY);
			if (touchedNode == null || !(touchedNode instanceof LauncherItemView)) {
				return false;
			}

			final Node touchedNode2 = touchedNode;
			PendingItemInfo info = ((LauncherItemView)touchedNode2).getItemInfo();
			//不是可编辑的快捷方式，就不能处理长按事件
			if(info instanceof ShortcutInfo){
				// Fixed shortcuts return false here and cannot be dragged out.
				ShortcutInfo shortcutInfo = (ShortcutInfo)info;
				if(HotseatIconUtils.isFixedShortcut(shortcutInfo)){
					return false;
				}			
			}
			
			// The icon grows by a factor of 1.1 over 0.15 s; the CallFunc then releases touch
			// focus, starts a move drag of the node with its info, and restores the scale recorded
			// beforehand.
			ScaleBy scaleBy = ScaleBy.scaleBy(0.15f, 1.1f);
			final float startScale = touchedNode2.getScale();
			Action action = Sequence2.sequence(scaleBy, CallFunc.create(new Runnable() {
				@Override
				public void run() {
					dragLayer.releaseTouchFocus();
					dragLayer.startDrag(touchedNode2, null, HotseatView.this,
							((LauncherItemView)touchedNode2).getItemInfo(), DragLayer.DRAG_ACTION_MOVE);
					touchedNode2.setScale(startScale);
				}
			}));
			touchedNode2.runAction(action);
			// Returns false even when a drag has been scheduled.
			return false;
		}
	};

}
