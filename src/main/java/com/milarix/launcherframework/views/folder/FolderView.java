/*
 * Provides the abstract base for the panel shown when a folder icon opens: a themed background, a
 * vertically scrolling grid of the folder's items and a title label. createFolder picks a concrete
 * subclass from a numeric policy in the theme XML, and the subclass finishes setup in applyConfig
 * and updateContent. The panel is both drag source and drop target on a shared DragLayer: a long
 * press on a cell calls beginDragCell, which renders an outlined drag texture and starts the drag
 * after a short scale action. onDragEnter, onDragOver and onDragExit then track the current
 * CellLayout3 and schedule delayed reorders, and onDrop and onDropCompleted either commit cell
 * positions through LauncherModel or move the item out, deleting the folder once at most one item
 * is left. Per-drag state lives in shared fields (dragCellInfo, dragTexture, targetCell,
 * dragPosition, dropPending), and onDropCompleted resets it at the end of each drag.
 */
package com.milarix.launcherframework.views.folder;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcher.dynamicIcon.CalendarIcon;
import com.milarix.launcher.dynamicIcon.ClockIcon;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.AlarmTask;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.folder.policy.FolderPolicyFactory;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.launcherframework.views.icon.nqsdksign.IntentSignIcon;
import com.milarix.launcherframework.views.icon.sign.CountBadgeIcon;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.OutlineRenderer;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.interpolator.Interpolator;
import com.milarix.uiengine.interpolator.QuintOut;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;
import com.milarix.uiengine.widgets.scrollable.ScrollView;
import com.milarix.uiengine.widgets.textfactory.TextEllipsisFactory;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;

/***
 * 文件夹图标呈现出来的视图
 */
public abstract class FolderView extends InputView implements FolderInfo.FolderListener, Folder,
		CellLayout3.OnCellPositionChangedListener, DragSource, DropTarget {
	/**
	 * Satisfies the Folder interface by returning the FolderInfo held by the owning FolderIcon,
	 * the same object getFolderInfo returns.
	 */
	@Override
	public FolderInfo getInfo() {
		return getFolderInfo();
	}
	
	/**
	 * Scroll bar length of 80 density units, converted to pixels when the class loads; at density
	 * 2.0 this is 160 pixels. setScrollContent applies it.
	 */
	protected static final float defaultScrollWidth = 80.0f * Gdx.graphics.getDensity();

	/**
	 * 所属场景
	 */
	protected LauncherScene launcherScene;
	/**
	 * 所属的文件夹Icon
	 */
	public FolderIcon folderIcon;
	/**
	 * 文件夹标题
	 */
	public String folderTitle = "";

	/**
	 * 图片集合路径
	 */
	public String atlasFile;

	/**
	 * 滚动条路径
	 */
	public String scrollBarFile;
	/**
	 * 背景文件路径
	 */
	public String backgroundFile;

	/**
	 * 文件夹大小规则
	 */
	public int folderPolicy;

	/**
	 * 默认宽度
	 */
	public int cellWidth;

	/**
	 * 默认高度
	 */
	public int cellHeight;

	/**
	 * Full-screen sprite built by createBackgroundNode and added by addBackground; it stays null
	 * when the theme gives no atlas or background path.
	 */
	public Node backgroundNode;

	/**
	 * Created by createTitleLabel and rebuilt by onTitleChanged; renameFolder throws if it is
	 * still null.
	 */
	public TextLabel titleLabel;

	/**
	 * Must be set through setDragLayer before closeFolder, beginDragCell or onCellLongPress use
	 * it.
	 */
	protected DragLayer dragLayer;

	/**
	 * Grid size, margins and padding that createCellLayout reads, so it must be filled in before
	 * that call.
	 */
	protected GridUtils.GridAttributes layoutConfig;

	/**
	 * Grid holding the folder's item views. Each createCellLayout call replaces it, and it is the
	 * layout used as drop target during drags.
	 */
	protected CellLayout3 contentLayout;

	/**
	 * Created lazily by setScrollContent. isInsideScrollView and findChildAtEvent read its bounds,
	 * and createTitleLabel places the title above it.
	 */
	protected ScrollView scrollView;

	/**
	 * Cell being dragged from this folder. beginDragCell sets it and onDropCompleted clears it;
	 * onDrop only places an item while it is set.
	 */
	protected CellInfo dragCellInfo;

	/**
	 * Outlined image of the dragged item, passed to visualizeDropLocation to show where it would
	 * land. onDragExit and onDropCompleted dispose and null it, and beginDragCell disposes any old
	 * one before making a new one.
	 */
	protected Pixmap dragTexture;

	/**
	 * Component strings from SignUtils; createSignIconView matches an item's key against these
	 * lists to choose the badge view for types 1, 2 and 3.
	 */
	protected ArrayList<String> signComponentsType1;

	protected ArrayList<String> signComponentsType2;

	protected ArrayList<String> signComponentsType3;

	/**
	 * Nodes that removeTransientNodes detaches from their parents when the folder closes.
	 */
	protected ArrayList<InputView> transientNodes = new ArrayList<InputView>(0);

	/**
	 * Reused buffer for the drag view's centre, filled in world space by computeDragCenter and
	 * then converted in place into layout space; ReorderAlarmListener reads it when the alarm
	 * fires.
	 */
	protected float[] dragPosition = new float[2];

	/**
	 * Reused two-element result of findDropCell and performReorder; negative values mean
	 * performReorder found no place.
	 */
	protected int[] targetCell = new int[2];

	protected int cellSpanX = 1;

	protected int cellSpanY = 1;

	/**
	 * Changed only through setDragMode, which the shown code calls with 0 or 3; onDragOver
	 * schedules a reorder only in those two modes.
	 */
	protected int dragMode = 0;

	protected final OutlineRenderer outlineRenderer = new OutlineRenderer();

	/**
	 * Delays reordering until the drag has rested: onDragOver schedules it for 250 ms and
	 * resetAlarmState(true) cancels it.
	 */
	protected final AlarmTask reorderAlarm = new AlarmTask();

	/**
	 * Cell last handed to performReorder by the alarm. A value of -1 means none, so onDragOver may
	 * schedule a reorder for any target cell.
	 */
	protected int lastCellX = -1;

	protected int lastCellY = -1;

	/**
	 * Cell last passed to updateDropCell. setCurrentDropLayout sets it to -1 so that the next real
	 * cell counts as a change.
	 */
	protected int lastDropX = -1;

	protected int lastDropY = -1;

	/**
	 * Layout under the drag, set by setCurrentDropLayout. onDrop reads previousLayout, which only
	 * onDragExit fills, so an item is placed only if onDragExit ran before the drop.
	 */
	protected CellLayout3 currentLayout = null;

	protected CellLayout3 previousLayout = null;

	/**
	 * Set by onInternalDrop, and cleared when a drag starts and again in onDropCompleted. While it
	 * is true, onDropCompleted keeps the item in the folder and shows its cell again.
	 */
	protected boolean dropPending = false;

	/**
	 * QuintOut easing used by animateDragView for every drop animation.
	 */
	private Interpolator moveInterpolator;

	/**
	 * Title position computed in createTitleLabel; renameFolder uses titleY and titleHeight to
	 * place the rename dialog.
	 */
	protected float titleX;

	protected float titleY;

	protected float titleHeight;

	/**
	 * Cell size is copied from the folder icon's raw size so every grid cell matches the icon; the
	 * three sign lists are fetched once here.
	 */
	public FolderView(LauncherScene launcherScene, FolderIcon folderIcon) {
		this.moveInterpolator = new QuintOut();
		this.launcherScene = launcherScene;
		this.folderIcon = folderIcon;

		cellWidth = folderIcon.getRawWidth();
		cellHeight = folderIcon.getRawHeight();

		SignUtils iconSignViewUtils = SignUtils.getInstance(UIAndroidHelper
				.getContext());
		signComponentsType1 = iconSignViewUtils.getSignComponents1();
		signComponentsType2 = iconSignViewUtils.getSignComponents2();
		signComponentsType3 = iconSignViewUtils.getSignComponents3();
	}

	/**
	 * Loads the theme XML and picks a subclass through FolderPolicyFactory using the policy
	 * attribute, which defaults to 1 when absent or empty. It copies the atlas, background and
	 * scrollbar paths onto the new view and lets it finish in applyConfig. Any exception, such as
	 * policy="abc" failing to parse, is printed and null is returned; null is also returned when
	 * the factory gives none.
	 */
	public static FolderView createFolder(LauncherScene launcherScene,
			FolderIcon folderIcon, String configFileName) {
		FolderView folderView = null;
		try {
			// load theme xml config
			XmlReader.Element config = ThemeResourceLoader
					.loadIconConfig(configFileName);

			// parse <node>'s attributions
			String atlasFile = config.getAttribute("atlas");
			String themePolicyFile = config.getAttribute("policy");
			String backgroundFile = config.getAttribute("background", null);
			String scrollBarFile = config.getAttribute("scrollbar", null);

			int folderPolicy = 1;
			if (StringUtils.isNotEmpty(themePolicyFile)) {
				folderPolicy = Integer.parseInt(themePolicyFile);
			}

			folderView = FolderPolicyFactory.create(launcherScene, folderIcon,
					folderPolicy);

			// The paths are set before applyConfig so the subclass can load atlas regions during
			// that call.
			if (folderView != null) {
				folderView.atlasFile = atlasFile;
				folderView.backgroundFile = backgroundFile;
				folderView.scrollBarFile = scrollBarFile;
				folderView.folderPolicy = folderPolicy;

				// parse <node>'s child
				folderView.applyConfig(config);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			folderView = null;
		}
		return folderView;
	}

	public void setDragLayer(DragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}

	public FolderIcon getFolderIcon() {
		return folderIcon;
	}

	/**
	 * Returns null for any node that is not an AppIconView.
	 */
	protected PendingItemInfo getItemInfo(Node v) {
		return v instanceof AppIconView ? ((AppIconView) v)
				.getItemInfo() : null;
	}

	public FolderInfo getFolderInfo() {
		return folderIcon.getFolderInfo();
	}

	public boolean isEditingName() {
		return false;
	}

	/** Only a folder that fills the screen is expanded. */
	@Override
	public boolean isExpanded() {
		return false;
	}

	public boolean isDropPending() {
		return dropPending;
	}

	/**
	 * 布局信息
	 */
	protected CellLayout3 createCellLayout(int countX, int countY) {
		// The old grid stops taking touch before it is dropped, so it no longer reacts to
		// gestures.
		if (contentLayout != null) {
			contentLayout.disableTouch();
			contentLayout = null;
		}

		contentLayout = new FolderCellLayout(layoutConfig.totalWidth,
				layoutConfig.totalHeight, layoutConfig.marginLeft,
				layoutConfig.marginTop, layoutConfig.marginRight,
				layoutConfig.marginBottom, countX, countY,
				cellWidth, cellHeight, layoutConfig.paddingH,
				layoutConfig.paddingV, layoutConfig.paddingH,
				layoutConfig.paddingV);

		// Long presses on the grid go to onCellLongPress, which can start dragging the pressed
		// cell.
		contentLayout
				.setOnGestureListener(new GestureHandler() {
					@Override
					public boolean onLongPress(TouchEvent event, float x,
							float y) {
						return onCellLongPress(event, x, y);
					}
				});
		contentLayout.setOnCellPositionChangedListener((CellLayout3.OnCellPositionChangedListener) this);
		contentLayout.enableTouch();
		return contentLayout;
	}

	/**
	 * When the grid moves a LauncherItemView, this writes the new cell into its PendingItemInfo,
	 * stores it through LauncherModel under the same container and screen, and refreshes the icon
	 * through updateFolderInfo. A call whose old and new coordinates are equal does nothing.
	 */
	@Override
	public void onCellPositionChanged(CellItem child, int oldCellX,
			int oldCellY, int newCellX, int newCellY) {
		if (child instanceof LauncherItemView) {
			PendingItemInfo info = ((LauncherItemView) child)
					.getItemInfo();

			if (oldCellX != newCellX || oldCellY != newCellY) {
				info.cellX = newCellX;
				info.cellY = newCellY;

				LauncherModel.moveItemInDatabase(launcherScene.getActivity(),
						info, info.container, info.screen,
						info.cellX, info.cellY);
				updateFolderInfo();
			}

		}
	}

	public void onOpen() {
	}

	/**
	 * Removes the folder both as drop target and as child of the drag layer; setDragLayer must
	 * have been called first.
	 */
	public void closeFolder() {
		dragLayer.removeDropTarget(this);
		dragLayer.removeChild(this, false);
	}

	/**
	 * Copies the icon's current item list into the FolderInfo and asks the icon to update.
	 */
	public void updateFolderInfo() {
		FolderInfo info = folderIcon.getFolderInfo();
		info.setItems(folderIcon.getItems());
		folderIcon.requestUpdate();
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public DropTarget getDropTargetDelegate(DragSession dragObject) {
		return null;
	}

	@Override
	public void onDragEnter(DragSession dragObject) {
		// Forgets any layout kept from an earlier exit. setCurrentDropLayout also cancels the
		// alarm and resets the last drop cell.
		previousLayout = null;

		setCurrentDropLayout(contentLayout);
		currentLayout = contentLayout;
	}

	@Override
	public boolean acceptDrop(DragSession dragObject) {
		return true;
	}

	@Override
	public void onDragOver(DragSession dragObject) {
		dragPosition = computeDragCenter(dragObject.dragView,
				dragPosition);

		// A copy is converted into this node's space for the bounds test, so dragPosition itself
		// stays in world space for the layout conversion below.
		float[] xy = { dragPosition[0], dragPosition[1] };
		convertToNodeSpace(xy);
		// Leaving the scroll area shows the workspace overlay and closes the folder with no drag
		// info.
		if (!isInsideScrollView(xy)) {
			launcherScene.getWorkspaceView().getOverlay().setVisible(true);
			close((Object) null);
		} else {
			PendingItemInfo item = (PendingItemInfo) dragObject.dragInfo;
			// A negative span aborts the drag with an exception.
			if (item.spanX < 0 || item.spanY < 0) {
				throw new RuntimeException("Improper spans found");
			}

			dragPosition = computeDragCenter(dragObject.dragView,
					dragPosition);

			CellItem child = (dragCellInfo == null) ? null : dragCellInfo.cell;

			// Re-enters contentLayout if the current layout has changed, for example after
			// setCurrentDropLayout(null).
			if (contentLayout != currentLayout) {
				setCurrentDropLayout(contentLayout);
			}

			// dragPosition is now in layout pixels, and the int casts below truncate it.
			convertToLayoutSpace(currentLayout, dragPosition);

			targetCell = findDropCell((int) dragPosition[0],
					(int) dragPosition[1], item.spanX, item.spanY,
					currentLayout, targetCell);

			// updateDropCell switches back to mode 0 whenever the nearest cell changes, which also
			// clears lastCellX and lastCellY.
			updateDropCell(targetCell[0], targetCell[1]);
			int minSpanX = item.spanX;
			int minSpanY = item.spanY;

			// If the nearest area is free, only the outline is drawn there; if it is occupied, a
			// reorder may be scheduled instead.
			boolean nearestDropOccupied = currentLayout
					.isNearestDropLocationOccupied((int) dragPosition[0],
							(int) dragPosition[1],
							item.spanX, item.spanY, (Node) child,
							targetCell);

			if (!nearestDropOccupied) {
				currentLayout.visualizeDropLocation(child, dragTexture,
						targetCell[0], targetCell[1],
						item.spanX, item.spanY);
			} else {
				// A reorder is scheduled only in mode 0 or 3, with no alarm waiting, and for a
				// target other than the last reordered cell. For example, hovering over (1,2)
				// right after the alarm reordered at (1,2) schedules nothing.
				if ((dragMode == 0 || dragMode == 3)
						&& !reorderAlarm.isPending()
						&& (lastCellX != targetCell[0] || lastCellY != targetCell[1])) {

					// The minimum spans equal the item's spans here, so this reorder asks for the
					// item's full size.
					ReorderAlarmListener listener = new ReorderAlarmListener(
							dragPosition, minSpanX, minSpanY,
							item.spanX, item.spanY, dragObject.dragView,
							child);
					reorderAlarm.setAlarmListener(listener);
					reorderAlarm.scheduleIn(250L);
				}
			}
		}
	}

	@Override
	public void onDragExit(DragSession dragObject) {
		// Keeps the layout for onDrop, leaves it through setCurrentDropLayout(null), which reverts
		// any temporary reordering, and frees the drag texture.
		previousLayout = currentLayout;
		setCurrentDropLayout((CellLayout3) null);
		if (dragTexture != null) {
			dragTexture.dispose();
		}
		dragTexture = null;
	}

	/**
	 * Only drags that began inside this folder are placed here (dragCellInfo set). The cell is
	 * moved to the spot performReorder frees up, or put back on its old cells if none is found; either
	 * way the drag view then animates onto the cell.
	 */
	@Override
	public void onDrop(DragSession dragObject) {
		dragPosition = computeDragCenter(dragObject.dragView,
				dragPosition);

		// If no exit was recorded, this stays null and the cell keeps its old position; it is then
		// only re-added and animated back.
		CellLayout3 dropTargetLayout = previousLayout;
		if (dropTargetLayout != null) {
			convertToLayoutSpace(dropTargetLayout, dragPosition);
		}

		if (dragCellInfo != null) {
			CellItem cell = dragCellInfo.cell;

			boolean foundCell = false;
			if (dropTargetLayout != null) {
				int spanX = (dragCellInfo == null) ? 1 : dragCellInfo.spanX;
				int spanY = (dragCellInfo == null) ? 1 : dragCellInfo.spanY;

				targetCell = findDropCell((int) dragPosition[0],
						(int) dragPosition[1], spanX, spanY,
						dropTargetLayout, targetCell);

				// The minimum spans fall back to the item's spans unless both stored minimums are
				// positive; for example, a 2x1 item with minimum 1x1 passes 1x1 as the minimum.
				PendingItemInfo item = (PendingItemInfo) dragObject.dragInfo;
				int minSpanX = item.spanX;
				int minSpanY = item.spanY;
				if (item.minSpanX > 0 && item.minSpanY > 0) {
					minSpanX = item.minSpanX;
					minSpanY = item.minSpanY;
				}

				int[] resultSpan = new int[2];

				targetCell = dropTargetLayout
						.performReorder((int) dragPosition[0],
								(int) dragPosition[1], minSpanX,
								minSpanY, spanX, spanY, cell,
								targetCell, resultSpan,
								1);

				// performReorder reports failure with negative coordinates.
				foundCell = (targetCell[0] >= 0 && targetCell[1] >= 0) ? true
						: false;

				if (foundCell) {
					if (cell instanceof LauncherItemView) {
						PendingItemInfo info = ((LauncherItemView) cell)
								.getItemInfo();
						// The cell's portrait and landscape coordinates and the item info all take
						// the new cell, while the spans come from the item info.
						cell.cellX = targetCell[0];
						cell.landscapeX = targetCell[0];
						info.cellX = targetCell[0];

						cell.cellY = targetCell[1];
						cell.landscapeY = targetCell[1];
						info.cellY = targetCell[1];

						cell.hSpan = info.spanX;
						cell.vSpan = info.spanY;

						// The cell's user object packs the folder id, screen, cell and drag spans.
						Object o = LauncherModel.packCoordinates(
								getFolderInfo().id,
								dragCellInfo.screen,
								targetCell[0],
								targetCell[1],
								dragCellInfo.spanX,
								dragCellInfo.spanY);
						cell.setUserObject(o);

						// Stored under this folder's id with screen -1.
						LauncherModel.moveItemInDatabase(launcherScene
								.getActivity(), info,
								getFolderInfo().id, -1,
								cell.cellX, cell.cellY);
					}
				} else {
					// On failure the item goes back to its old cell, and its grandparent layout
					// marks those cells as occupied again.
					targetCell[0] = cell.cellX;
					targetCell[1] = cell.cellY;

					CellLayout3 layout = (CellLayout3) cell
							.getParentNode()
							.getParentNode();
					layout.markCellsAsOccupied(cell);
				}
			}

			cell.setLayoutEnabled(true);

			// Keeps the drag view alive for animateDropToCell, which moves it onto the cell before
			// the cell is shown again.
			dragObject.deferDragViewCleanup = true;
			cell.stopAllActions();
			contentLayout.onDropChild((Node) cell);

			animateDropToCell(dragObject.dragView, cell);
		}
	}

	@Override
	public boolean supportsFlingDrop() {
		return false;
	}

	@Override
	public void onFlingDropCompleted() {
	}

	@Override
	public void onFlingDrop(DragSession dragObject, Vector2 vel) {
	}

	@Override
	public void onDropCompleted(DropTarget target, DragSession dragObject,
			boolean isFlingToDelete, boolean success) {
		// Runs on the source side after any drop. A drop counts only if it succeeded and, when the
		// target is the overlay, the overlay allows it.
		boolean acceptDrop = success
				&& (!(target instanceof OverlayView) || launcherScene
						.getWorkspaceView().getOverlay().isDropAllowed());
		if (acceptDrop) {
			// A drop on another target, with no internal drop, moves the item out: its cell leaves
			// the grid and its info leaves the FolderInfo.
			if (target != this && !dropPending) {
				// Move the item from the folder to the workspace.
				if (dragCellInfo != null) {
					contentLayout.removeCell(dragCellInfo.cell);
					getFolderInfo()
							.remove(getItemInfo(dragCellInfo.cell));
				}
				CellItem finalItem = null;
				CellInfo finalCellInfo = null;
				FolderInfo userFolderInfo = getFolderInfo();
				// With exactly one item left, a view for it is made at the folder icon's position
				// and given the folder's own screen, cell and span.
				if (userFolderInfo.getContents().size() == 1) {
					// Move the last item in the folder to the workspace, advise
					// the other code to create a new view for us.
					PendingItemInfo finalInfo = (PendingItemInfo) userFolderInfo
							.getContents().get(0);
					finalItem = createItemView(finalInfo);
					finalCellInfo = new CellInfo();
					finalCellInfo.cellX = userFolderInfo.cellX;
					finalCellInfo.cellY = userFolderInfo.cellY;
					finalCellInfo.spanX = userFolderInfo.spanX;
					finalCellInfo.spanY = userFolderInfo.spanY;
					finalCellInfo.screen = userFolderInfo.screen;

					finalItem.setPosition(getFolderIcon()
							.getPosition());
				}
				// At one or zero items, the folder's row and its scene entry are deleted. For
				// example, dragging one of two items out deletes the folder and puts the other
				// item in its place.
				if (userFolderInfo.getContents().size() <= 1) {
					// This is the last item being moved. Delete the folder.
					LauncherModel.deleteItemFromDatabase(
							launcherScene.getActivity(),
							userFolderInfo);
					launcherScene.removeFolder(userFolderInfo);
				}
				if (finalItem != null) {
					// Container -100 places the last item on the workspace and -101 on the
					// hotseat; any other container gets no view.
					if (userFolderInfo.container == -100L) {
						launcherScene
								.getWorkspaceView()
								.getWorkspace()
								.addInScreen(finalItem,
										finalCellInfo.screen,
										finalCellInfo.cellX,
										finalCellInfo.cellY,
										finalCellInfo.spanX,
										finalCellInfo.spanY);
					} else if (userFolderInfo.container == -101L) {
						launcherScene
								.getWorkspaceView()
								.getHotseat()
								.addInScreen(finalItem,
										finalCellInfo.screen,
										finalCellInfo.cellX,
										finalCellInfo.cellY,
										finalCellInfo.spanX,
										finalCellInfo.spanY);
					}
				}
			}
		} else {
			// On a rejected drop the dragged cell is put back into the grid.
			if (dragCellInfo != null) {
				// Exceeds folder area, go back to its place.
				CellItem child = dragCellInfo.cell;
				contentLayout.onDropChild((Node) child);
			}
		}

		// On rejection, cancel or internal drop, the original cell is made visible again.
		if (!acceptDrop || dragObject.cancelled || dropPending) {
			if (dragCellInfo.cell != null) {
				dragCellInfo.cell.setVisible(true);
			}
		}

		// Per-drag state is cleared so the next drag starts fresh.
		dropPending = false;

		if (dragTexture != null) {
			dragTexture.dispose();
			dragTexture = null;
		}

		dragCellInfo = null;
	}

	@Override
	public void onAdd(PendingItemInfo dragInfo) {
		// the item's row moves into the folder (a new item gets its row)
		LauncherModel.addOrMoveItemInDatabase(launcherScene.getActivity(), dragInfo, getFolderInfo().id, 0,
				dragInfo.cellX, dragInfo.cellY);
	}

	@Override
	public void onRemove(PendingItemInfo dragInfo) {
	}

	@Override
	public void onTitleChanged(CharSequence title) {
		// The label is rebuilt only if one exists and its text differs; createTitleLabel reads the
		// new title from FolderInfo. String.equals is false for any CharSequence that is not a
		// String, so such a title always leads to a rebuild.
		if (titleLabel != null && !folderTitle.equals(title)) {

			removeChild(titleLabel);
			createTitleLabel();
		}
	}

	@Override
	public void onClose() {
		// Transient nodes are removed before the folder itself is detached.
		removeTransientNodes();
		super.removeFromParent();
	}

	@Override
	public void onItemsChanged() {
		updateContent();
	}

	/**
	 * 更新内容
	 */
	public abstract void updateContent();

	/**
	 * 应用具体的的配置信息(能拿到其实配置文件的节点)
	 */
	public abstract void applyConfig(XmlReader.Element config);

	@Override
	public abstract void close(Object dragInfo);

	/**
	 * The -20 z-order keeps the background behind children added at higher orders.
	 */
	protected void addBackground() {
		backgroundNode = createBackgroundNode();

		if (backgroundNode != null) {
			addChild(backgroundNode, -20);
		}
	}

	/**
	 * Builds a node only when both atlas and background paths are set. The first call resizes the
	 * folder to the full screen and builds a sprite of that size, and later calls return the same
	 * sprite.
	 */
	protected Node createBackgroundNode() {
		if (atlasFile != null && backgroundFile != null) {

			if (backgroundNode == null) {
				float width = Gdx.graphics.getWidth();
				float height = Gdx.graphics.getHeight();
				setSize(width, height);

				TextureRegion backRegion = TextureAtlasCache
						.getRegion(atlasFile, backgroundFile);
				backgroundNode = new Sprite(backRegion);
				backgroundNode.ignoreAnchorPointForPosition(true);
				backgroundNode.setSize(width, height);
			}

			return backgroundNode;
		}
		return null;
	}

	/**
	 * The first call builds a vertical-only scroll view with a nine-patch bar from the atlas.
	 * Later calls detach it and dispose of the previous content, found by name. The view is
	 * centred in the folder: a 1080x1920 folder with 900x1200 content places it at (90, 360).
	 */
	protected void setScrollContent(InputView scrollable,
			float defaultWidth, float defaultHeight) {
		if (scrollView == null) {
			scrollView = new ScrollView();

			scrollView.setHorizontalEnabled(false);
			scrollView.setVerticalEnabled(true);
			scrollView.setFriction(0.1f);
			TextureRegion scrollBar = TextureAtlasCache
					.getRegion(atlasFile, scrollBarFile);
			NinePatchSprite nineSprite = new NinePatchSprite(scrollBar, 1, 1, 4, 4);
			scrollView.setVerticalBar(nineSprite);
			scrollView.setScrollBarLength(defaultScrollWidth);
		} else {
			scrollView.removeFromParent();

			Node old = scrollView.findContentChild("folder_scrollable_child");
			old.removeFromParent();
			old.dispose();
		}

		scrollView.setPosition(
				(this.getWidth() - defaultWidth) / 2.0f,
				(this.getHeight() - defaultHeight) / 2.0f);
		scrollView.setSize(defaultWidth, defaultHeight);
		// This is the name the next call looks up to dispose of this content.
		scrollable.setName("folder_scrollable_child");
		scrollView.addContentChild(scrollable);

		// Added again on every call, because a repeat call removed it from this node.
		addChild(scrollView);
	}

	/**
	 * The default folder name is replaced by the edit prompt text. The label is three quarters of
	 * the folder width and centred horizontally. It sits one label height above the scroll view,
	 * or at mid-height without one; a scroll view at y=360 with height 1200 and a 50-pixel label
	 * give titleY 1610.
	 */
	protected void createTitleLabel() {
		String name = getFolderInfo().getTitle()
				.toString();
		Resources res = launcherScene.getActivity()
				.getResources();

		if (name.equals(launcherScene.getActivity()
				.getString(R.string.folder_default_name))) {
			name = launcherScene.getActivity()
					.getString(R.string.folder_edit_name_default_text);
		}
		folderTitle = name;

		TextEllipsisFactory textEllipsisFactory = new TextEllipsisFactory();

		titleLabel = new TextLabel(name,
				"Droid Sans Fallback",
				res.getDimension(R.dimen.lf_folder_title),
				this.getWidth() * 3.0f / 4.0f, 0, 1,
				1, textEllipsisFactory);
		titleLabel.enableShadow(1, 1, 1, 1);

		titleX = this.getWidth() / 2.0f;
		titleHeight = titleLabel.getHeight();
		if (scrollView != null) {
			titleY = scrollView.getY() + scrollView.getHeight()
					+ titleHeight;
		} else {
			titleY = this.getHeight() / 2.0f;
		}
		titleLabel.setPosition(titleX, titleY);

		this.addChild(titleLabel);
	}

	/**
	 * Only item types 0 and 1 that hold a ShortcutInfo or AppInfo get a view; anything else
	 * returns null. The key is the component name string when present, else the intent string. A
	 * dynamic calendar or clock view is tried first. Otherwise the icon region is loaded by the
	 * key plus a title suffix and wrapped in a badge view or a plain AppIconView.
	 */
	public LauncherItemView createItemView(PendingItemInfo info) {
		String resPath = null;
		String componentName = null;
		switch (info.itemType) {
		case 0:
		case 1:
			if (info instanceof ShortcutInfo) {
				resPath = LauncherUtils
						.intentToString(((ShortcutInfo) info).intent);
				componentName = resPath;
				ComponentName comp = ((ShortcutInfo) info).getComponentName();
				if (comp != null) {
					resPath = comp.toString();
					componentName = resPath;
				}
			} else if (info instanceof AppInfo) {
				resPath = LauncherUtils
						.intentToString(((AppInfo) info).intent);
				componentName = resPath;
				ComponentName comp = ((AppInfo) info).getComponentName();
				if (comp != null) {
					resPath = comp.toString();
					componentName = resPath;
				}
			}
			break;

		default:
			break;
		}

		if (resPath == null) {
			return null;
		}

		if (resPath != null) {
			AppIconView view2 = createDynamicIconView(info, resPath);

			if (view2 != null) {
				return view2;
			}
		}

		// The title suffix affects only the texture lookup; componentName keeps the bare key for
		// badge matching.
		if (info instanceof ShortcutInfo) {
			resPath = LauncherUtils.appendSuffix(resPath,
					((ShortcutInfo) info).title.toString());
		} else if (info instanceof AppInfo) {
			resPath = LauncherUtils.appendSuffix(resPath,
					((AppInfo) info).title.toString());
		}
		TextureRegion region = ResourceAtlases
				.loadRegion(resPath);

		AppIconView view2 = createSignIconView(region, componentName);

		if (view2 == null) {
			view2 = new AppIconView(region);
		}

		view2.setItemInfo(info);
		return view2;
	}

	/**
	 * 创建带翻牌的整合查看
	 */
	protected AppIconView createSignIconView(TextureRegion region, String resPath) {
		AppIconView signViewIcon = null;

		if (launcherScene != null) {

			if (signComponentsType1.contains(resPath)) {
				signViewIcon = new CountBadgeIcon(region, launcherScene, 1);
			} else if (signComponentsType2.contains(resPath)) {
				signViewIcon = new CountBadgeIcon(region, launcherScene, 2);
			} else if (signComponentsType3.contains(resPath)) {
				signViewIcon = new IntentSignIcon(region, launcherScene, 3);
			}
		}

		return signViewIcon;
	}

	/**
	 * Returns false when no title label exists.
	 */
	protected boolean isTitleHit(float x, float y) {
		return titleLabel != null ? titleLabel.isPointInside(x, y) : false;
	}

	/**
	 * Returns the item under a touch only if the touch lands on the scroll view. The stage point
	 * is converted into contentLayout space, mapped to the exact cell there, and that cell's node
	 * is returned.
	 */
	protected Node findChildAtEvent(TouchEvent event) {
		if (contentLayout == null) {
			return null;
		}

		float[] contentLocal = scrollView
				.convertParentToNodeSpace(event.getStageX(),
						event.getStageY());
		if (!scrollView
				.isHitSelf(contentLocal[0], contentLocal[1])) {
			return null;
		}

		float[] local = convertToWorldSpace(
				event.getStageX(), event.getStageY());
		contentLayout.convertToNodeSpace(local);

		int[] cellXY = new int[2];
		contentLayout.pointToCellExact((int) local[0],
				(int) local[1], cellXY);

		Rectangle itemBounds = new Rectangle();
		Node child = contentLayout.getCellAt(cellXY[0],
				cellXY[1]);
		if (child != null) {
			itemBounds.set(child.getX(), child.getY(),
					child.getWidth(), child.getHeight());
			return child;
		}

		return null;
	}

	/**
	 * Marks the drop as staying inside the folder, so onDropCompleted does not move the item out.
	 */
	@Override
	public void onInternalDrop() {
		dropPending = true;
	}

	/**
	 * The pressed cell is found from x and y, but the drag starts from the grid's user object,
	 * which must be a CellInfo, and only while no drag is running. Returns false in every case.
	 */
	protected boolean onCellLongPress(TouchEvent event, float x, float y) {
		Vector2 globalPos = Pools
				.obtain(Vector2.class);
		globalPos.set(x, y);
		int[] cellXY = new int[2];
		contentLayout.pointToCellExact((int) globalPos.x, (int) globalPos.y,
				cellXY);
		Pools.free(globalPos);
		CellItem cell = contentLayout.getCellAt(cellXY[0],
				cellXY[1]);
		if (cell != null) {
			Object userObject = contentLayout.getUserObject();
			if (userObject != null && userObject instanceof CellInfo
					&& !dragLayer.isDragging()) {
				CellInfo longClickCellInfo = (CellInfo) userObject;
				beginDragCell(longClickCellInfo);
			}
		}
		return false;
	}

	/**
	 * Missing or hidden cells are ignored. After touch focus is released, the cell is prepared for
	 * drag in its grandparent grid and an outlined texture is made. For a LauncherItemView the
	 * drag starts only once the ScaleBy action ends, and the cell's original scale is restored
	 * then.
	 */
	public void beginDragCell(CellInfo cellInfo) {
		final CellItem child = cellInfo.cell;
		if (child == null || !child.isVisible()) {
			return;
		}

		dragLayer.releaseTouchFocus();

		dragCellInfo = cellInfo;
		child.setOpacity(1.0f);

		CellLayout3 layout = (CellLayout3) child.getParentNode()
				.getParentNode();
		layout.prepareChildForDrag(child);

		final Canvas canvas = new Canvas();
		if (dragTexture != null) {
			dragTexture.dispose();
		}

		final int pad = 2;
		dragTexture = createDragTexture(child, canvas, pad);

		ScaleBy scaleAction = ScaleBy.scaleBy(0.15f, 1.1f);
		final float startScale = child.getScale();

		if (child instanceof LauncherItemView) {
			child.runAction(
					Sequence2.sequence(
							scaleAction, CallFunc.create(
							new Runnable() {
								@Override
								public void run() {
									if (child instanceof LauncherItemView) {
										// Resets dropPending so an internal drop left over from an
										// earlier drag does not affect this one.
										dropPending = false;
										dragLayer.startDrag(
												child,
												null,
												FolderView.this,
												((LauncherItemView) child)
														.getItemInfo(),
												DragLayer.DRAG_ACTION_MOVE);
									}
									child.setScale(startScale);
								}
							})));
		}
	}

	/**
	 * Captures the node through a RenderTexture, draws the bitmap offset by half the padding (1
	 * pixel for pad 2), then frees the render texture and the bitmap.
	 */
	private void drawViewToCanvas(final Node child, final Canvas canvas,
			final int pad) {
		canvas.save();

		RenderTexture renderTexture = new RenderTexture(child);
		Bitmap child_bitmap = UIGraphics2D.pixmapToBitmap(renderTexture.capturePixmap(false), true);

		canvas.translate(pad / 2, pad / 2);

		canvas.drawBitmap(child_bitmap, 0, 0, null);

		canvas.restore();
		renderTexture.dispose();

		child_bitmap.recycle();
	}

	/**
	 * For a LauncherItemView the bitmap is its span in cells plus the padding; a 1x1 item with
	 * 96x96 cells and pad 2 gives 98x98. The child is scaled to that size only while it is
	 * captured and then restored. The outline is drawn and the bitmap becomes a Pixmap.
	 */
	protected Pixmap createDragTexture(Node child, Canvas canvas,
			final int pad) {
		final int outlineColor = launcherScene.getActivity()
				.getResources()
				.getColor(R.color.lf_outline_color);

		float nodeWidth = child.getWidth();
		float nodeHeight = child.getHeight();
		float oldScaleX = child.getScaleX();
		float oldScaleY = child.getScaleY();

		if (child instanceof LauncherItemView) {
			PendingItemInfo info = ((LauncherItemView) child)
					.getItemInfo();
			nodeWidth = info.spanX * cellWidth;
			nodeHeight = info.spanY * cellHeight;

			child.setScaleX(nodeWidth / child.getWidth());
			child.setScaleY(nodeHeight / child.getHeight());
		}

		Bitmap cache = Bitmap.createBitmap((int) nodeWidth
				+ pad, (int) nodeHeight + pad,
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(cache);

		drawViewToCanvas(child, canvas, pad);
		outlineRenderer.drawOutline(cache, canvas, outlineColor,
				outlineColor);
		// The bitmap is detached from the canvas only on ICE_CREAM_SANDWICH_MR1 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			canvas.setBitmap(null);
		}

		if (oldScaleX != child.getScaleX()) {
			child.setScaleX(oldScaleX);
		}
		if (oldScaleY != child.getScaleY()) {
			child.setScaleY(oldScaleY);
		}
		Pixmap dragTexture = UIGraphics2D
				.bitmapToPixmap(cache, true);
		return dragTexture;
	}

	/**
	 * Opens the rename dialog on the Android UI thread, passing the title's vertical centre
	 * flipped into screen coordinates; with screen height 1920, titleY 1610 and titleHeight 50 it
	 * passes 285.
	 */
	protected void renameFolder() {
		final FolderInfo userFolderInfo = getFolderInfo();

		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
			@Override
			public void run() {
				if (titleLabel == null) {
					throw new RuntimeException(
							"rename folder dialog needs mFolderTitle");
				}
				float labelY = Gdx.graphics.getHeight() - titleY - titleHeight / 2.0f;
						
				Launcher app = (Launcher) UIAndroidHelper
						.getActivityContext();
				app.showRenameDialog(userFolderInfo, labelY);
			}
		});
	}

	public void removeTransientNodes() {
		for (Node n : transientNodes) {
			n.removeFromParent();
		}
		transientNodes.clear();
	}

	/**
	 * Reuses recycle when it is given. When the anchor is ignored, the position is the corner, so
	 * half the size is added; otherwise the position is taken as the centre. The result is then
	 * converted from the parent's space into world space.
	 */
	protected float[] computeDragCenter(Node dragView, float[] recycle) {
		final float[] res;
		if (recycle == null) {
			res = new float[2];
		} else {
			res = recycle;
		}

		if (dragView.isIgnoreAnchorPointForPosition()) {
			res[0] = dragView.getX() + dragView.getWidth() / 2.0f;
			res[1] = dragView.getY() + dragView.getHeight() / 2.0f;
		} else {
			res[0] = dragView.getX();
			res[1] = dragView.getY();
		}

		dragView.getParentNode().convertToWorldSpace(res);
		return res;
	}

	protected boolean isInsideScrollView(float[] pos) {
		float left = scrollView.getX();
		float bottom = scrollView.getY();
		float top = bottom + scrollView.getHeight();
		float right = left + scrollView.getWidth();

		// The bounds are strict, so a point on an edge counts as outside.
		return pos[0] > left && pos[0] < right && pos[1] > bottom && pos[1] < top;
	}

	protected int[] findDropCell(int pixelX, int pixelY, int spanX, int spanY,
			CellLayout3 layout, int[] recycle) {
		// Delegates to the layout's search for the nearest span-sized area around the pixel.
		return layout.findNearestArea(pixelX, pixelY, spanX, spanY, recycle);
	}

	protected void convertToLayoutSpace(CellLayout3 layout, float[] xy) {
		layout.convertToNodeSpace(xy);
	}

	protected void setDragMode(int dragMode) {
		// Only a change into mode 0 resets lastCellX and lastCellY, and it leaves a pending alarm
		// running.
		if (dragMode != this.dragMode) {
			if (dragMode == 0) {
				resetAlarmState(false);
			}

			this.dragMode = dragMode;
		}
	}

	/**
	 * The old layout reverts any temporary reordering before it exits. A pending reorder is
	 * cancelled and the last drop cell becomes -1,-1, so the next updateDropCell with a real cell
	 * resets the mode.
	 */
	protected void setCurrentDropLayout(CellLayout3 newLayout) {
		if (currentLayout != null) {
			currentLayout.revertTempState();
			currentLayout.onDragExit();
		}

		currentLayout = newLayout;
		if (currentLayout != null) {
			currentLayout.onDragEnter();
		}

		resetAlarmState(true);
		updateDropCell(-1, -1);
	}

	protected void updateDropCell(int cellX, int cellY) {
		// Acts only on a change: moving from (0,0) to (1,0) sets mode 0, while staying at (1,0)
		// keeps mode 3.
		if (cellX != lastDropX || cellY != lastDropY) {
			lastDropX = cellX;
			lastDropY = cellY;

			setDragMode(0);
		}
	}

	private void resetAlarmState(boolean cancelAlarm) {
		if (cancelAlarm) {
			reorderAlarm.cancel();
		}

		lastCellX = -1;
		lastCellY = -1;
	}

	/**
	 * Fires after the drag rests 250 ms. It reads the folder's current dragPosition, not the array
	 * passed in, makes room with performReorder in temporary mode 0, switches to mode 3 on success so
	 * later reorders can still be scheduled, and reverts the layout's temporary state otherwise.
	 */
	public class ReorderAlarmListener implements AlarmTask.AlarmListener {
		float[] dragCenter;

		int minSpanX, minSpanY, spanX, spanY;

		Node dragView;

		CellItem child;

		public ReorderAlarmListener(float[] dragViewCenter, int minSpanX,
				int minSpanY, int spanX, int spanY, Node dragView,
				CellItem child) {
			this.dragCenter = dragViewCenter;
			this.minSpanX = minSpanX;
			this.minSpanY = minSpanY;
			this.spanX = spanX;
			this.spanY = spanY;
			this.child = child;
			this.dragView = dragView;
		}

		@Override
		public void onAlarm(AlarmTask alarm) {
			int[] resultSpan = new int[2];
			targetCell = findDropCell((int) dragPosition[0],
					(int) dragPosition[1], spanX, spanY,
					contentLayout, targetCell);
			// Recorded before reordering, so onDragOver will not schedule another reorder for this
			// same cell.
			lastCellX = targetCell[0];
			lastCellY = targetCell[1];

			targetCell = contentLayout.performReorder(
					(int) dragPosition[0],
					(int) dragPosition[1], minSpanX, minSpanY,
					spanX, spanY, child, targetCell,
					resultSpan, 0);

			// Negative coordinates mean no room was found.
			if (targetCell[0] >= 0 && targetCell[1] >= 0) {
				setDragMode(3);
			} else {
				contentLayout.revertTempState();
			}

			// The outline uses the spans that performReorder returned in resultSpan.
			contentLayout.visualizeDropLocation(child,
					dragTexture, targetCell[0], targetCell[1],
					resultSpan[0], resultSpan[1]);

		}
	}

	protected void logItemIntent(Intent intent, PendingItemInfo info) {
		com.milarix.launcherframework.log.LauncherLog
				.launch(intent, info, 2);
	}

	/**
	 * The cell stays hidden while the drag view moves to its centre over 0.3 seconds at full
	 * opacity and scale 1, and it is shown once the animation stops.
	 */
	public void animateDropToCell(Node dragView, final CellItem child) {
		float[] to = new float[2];
		computeDragCenter(child, to);
		float scale = 1f;

		float alpha = 1.0f;
		final float animateAlphaDuration = 0.3f;
		float duration = animateAlphaDuration;

		child.setVisible(false);
		Runnable onCompleteRunnable = new Runnable() {
			@Override
			public void run() {
				child.setVisible(true);
			}
		};

		animateDragView(dragView, to[0], to[1], alpha, scale, scale,
				onCompleteRunnable, duration);
	}

	/**
	 * 拖动完之后回动画
	 */
	public void animateDragView(final Node dragView, float toX, float toY,
			float finalAlpha, float finalScaleX, float finalScaleY,
			final Runnable onCompleteRunnable, float duration) {
		Interpolator interpolator = moveInterpolator;

		FadeTo alpha = FadeTo.create(duration, finalAlpha);
		ScaleTo scaleAction = ScaleTo.scaleTo(duration, finalScaleX,
				finalScaleY);
		MoveTo moveAction = MoveTo.create4(duration, toX, toY);

		// Fade, scale and move run together under a single easing.
		Spawn spawnAction = Spawn.spawn(alpha, scaleAction, moveAction);

		Action action = EaseInterpolator.create(spawnAction, interpolator);

		// Run the completion callback once the animation stops.
		action.addListener(new Action.NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
			}
		});

		dragView.runAction(action);

	}

	/**
	 * create calendar/clock icon from resource
	 */
	protected AppIconView createDynamicIconView(PendingItemInfo itemInfo, String resPath) {
		AppIconView appIcon = null;
		Resources resources = UIAndroidHelper.getContext().getResources();

		ResourceManager resManager = ResourceManager
				.getInstance(UIAndroidHelper.getContext());
		boolean dynamicIconValid = false;
		try {
			dynamicIconValid = resManager
					.getBoolByName("lq_dynamic_icon_valid", false);
		} catch (Resources.NotFoundException e) {

		}

		if (!dynamicIconValid)
			return appIcon;

		// get custom date icon if has selectd from theme picker
		boolean useDateIcon = resources
				.getBoolean(R.bool.calendar_use_dynamic_icon);
		if (useDateIcon) {
			String dateComponentName = resources
					.getString(R.string.calendar_component_name_string);
			if (resPath.equals(dateComponentName)) {
				IconRect iconRect = getFolderIcon().textRect;
				if (iconRect == null) {
					iconRect = new IconRect();
				}
				if (iconRect.getWidth() == 0 || iconRect.getHeight() == 0) {
					LauncherScene launcherScene = (LauncherScene) UIStage
							.getInstance().getCurrentScene();
					iconRect = launcherScene.getTextBounds();
				}
				CalendarIcon calendarIcon = new CalendarIcon(
						itemInfo.title.toString(),
						getFolderIcon().width,
						getFolderIcon().height,
						getFolderIcon().iconRect, iconRect );
				calendarIcon.setItemInfo(itemInfo);
				
				calendarIcon.enableTouch();
				
				return calendarIcon;
			}
		}

		boolean useClockIcon = resources
				.getBoolean(R.bool.deskclock_use_dynamic_icon);
		if (useClockIcon) {
			String clockComponentName = resources
					.getString(R.string.deskclock_component_name_string);
			if (resPath.equals(clockComponentName)) {
				IconRect iconRect = getFolderIcon().textRect;
				if (iconRect == null) {
					iconRect = new IconRect();
				}
				if (iconRect.getWidth() == 0 || iconRect.getHeight() == 0) {
					LauncherScene launcherScene = (LauncherScene) UIStage
							.getInstance().getCurrentScene();
					iconRect = launcherScene.getTextBounds();
				}
				ClockIcon clockIcon = new ClockIcon(
						itemInfo.title.toString(),
						getFolderIcon().width,
						getFolderIcon().height,
						getFolderIcon().iconRect, iconRect );
				clockIcon.setItemInfo(itemInfo);
				
				clockIcon.enableTouch();
				
				// Seconds are hidden when the deskclock_has_second resource is false.
				boolean has_second = resources
						.getBoolean(R.bool.deskclock_has_second);
				if (!has_second) {
					clockIcon.setShowSecond(false);
				}
				return clockIcon;
			}
		}
		return appIcon;
	}
}
