/*
 * Lays the launcher's workspace pages out as a three-by-three grid of preview tiles, with an extra
 * add tile at the end while fewer than nine tiles are shown. applyTheme reads texture names from
 * theme XML and loads the regions that the create* factories build into tile visuals. setEditing
 * builds or refreshes the tiles from Workspace2's pages, and a gesture callback on each tile
 * handles taps and long presses. A long press starts a drag through the drag layer with this
 * object as drop target: onDragOver shifts the tiles after a short delay and onDrop settles the
 * dragged tile. Adding, removing and dropping all finish in sortItems, which orders the items
 * list, passes that order to the workspace and refreshes each tile's state.
 */
package com.milarix.launcherframework.views.preview;

import com.android.launcher.sdk10.Launcher;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.scene.PageIndexListener;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.MoveBy;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Registers itself with the scene in onLayoutReady, so onPageChanged keeps the tile states in step
 * with the current page. It also passes itself to the remove-page dialog, which answers through
 * onRemoveItem.
 */
public class WorkspacePreview extends BasePreView implements Launcher.PreviewListener, PageIndexListener {
	public static final String TAG = WorkspacePreview.class.getSimpleName();
	
	protected TextureRegion addBgNormal;
	protected TextureRegion screenNormal;
	protected TextureRegion homeIcon;
	protected TextureRegion screenFocus;
	private Node workspaceNode;
	
	private String atlasName;
	private String backgroundName;
	private String homeIconName;
	private String homeBarFocusName;
	private String homeBarNormalName;
	private String addIconName;
	private String addBgFocusName;
	private String addBgNormalName;
	
	private String screenFocusName;
	private String screenNormalName;
	
	private String deleteNormalName;
	private String deleteFocusName;
	
	private TextureRegion deleteNormal;
	private TextureRegion deleteFocus;
	
	private TextureRegion addIcon;	
	private TextureRegion addBgFocus;	
	
	/**
	 * The slot the last hover reorder moved to. onDragOver only schedules a new reorder when the
	 * hovered slot differs from it. After a drop it is reset to -1, so the first hover of the next
	 * drag always schedules one.
	 */
	private int lastDropIndex;
	
	protected TextureRegion homeBarNormal;	
	protected TextureRegion homeBarFocus;
	
	private boolean hasAddPage = false;
	
	/**
	 * List position of the tile being dragged. It is set by a long press and is -1 when no drag is
	 * running.
	 */
	private int dragStartIndex = -1;
	/**
	 * Slot currently under the centre of the drag view, updated on every drag-over event.
	 */
	private int dropTargetIndex = -1;
	/**
	 * Slot under the drag view at the moment of the drop.
	 */
	private int dropIndex = -1;
	// for recycle
	private float[] dragPosition = new float[2];
	/**
	 * Reused buffers for the drag view's world centre and origin, so no array is made on each drag
	 * event.
	 */
	private float[] dragOffset = new float[2];
	
	/**
	 * True while reorderRunnable is scheduled, so further drag-over events do not queue it a
	 * second time.
	 */
	private boolean reorderPending = false;
	
	/**
	 * Runs on the libGDX Timer a quarter second after the hovered slot changes. It reads
	 * dropTargetIndex when it fires, not when it is scheduled, so it uses the latest slot. The
	 * items list is not sorted during hovering, so each run lays the grid out afresh from the
	 * drag's start slot and does not build on earlier runs.
	 */
	private Timer.Task reorderRunnable = new Timer.Task() {
		@Override
		public void run() {
			reorderItems(dragStartIndex, dropTargetIndex);
			lastDropIndex = dropTargetIndex;
			reorderPending = false;
		}
	};

	public WorkspacePreview(LauncherScene scene) {
		super(scene);
	}
	
	@Override
	protected void setupFromRoot(XmlReader.Element themeRes) {
		super.setupFromRoot(themeRes);
	}

	@Override
	protected Node createContentNode() {
		if (atlasName == null || backgroundName == null) return null;
		TextureRegion backGroundRegion = ThemeResourceLoader.loadTexture(atlasName, backgroundName);
		if(null != backGroundRegion) {
			// Insets of half the size minus one leave a two-pixel middle strip to stretch. A
			// 40-pixel-wide region gives 19 pixels left and 19 right.
			int leftAndRight = (backGroundRegion.getRegionWidth() / 2) - 1;
			int topAndroidBottom = (backGroundRegion.getRegionHeight() / 2) - 1;
			NinePatchSprite background = new NinePatchSprite(backGroundRegion, leftAndRight, leftAndRight, topAndroidBottom, topAndroidBottom);
			background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			// With the anchor ignored, position (0, 0) puts the sprite's corner at the screen
			// origin, so the backdrop covers the whole screen.
			background.ignoreAnchorPointForPosition(true);
			background.setPosition(0, 0);
			return background;
		}
		return null;
	}

	@Override
	protected void applyTheme(XmlReader.Element themeRes){
		//首先加载必须的主题资源和背景
		atlasName = themeRes.getAttribute("atlas");
		backgroundName  = themeRes.getAttribute("background", null);
		homeIconName = themeRes.getAttribute("home_icon");
    	homeBarFocusName = themeRes.getAttribute("home_bar_focus");
    	homeBarNormalName = themeRes.getAttribute("home_bar_normal");
    	
    	addIconName = themeRes.getAttribute("add_icon");
    	addBgFocusName = themeRes.getAttribute("add_bg_focus");
    	addBgNormalName = themeRes.getAttribute("add_bg_normal");
    	
    	screenFocusName = themeRes.getAttribute("screen_focus");
    	screenNormalName = themeRes.getAttribute("screen_normal");
    	
    	deleteNormalName = themeRes.getAttribute("delete_normal");
    	deleteFocusName = themeRes.getAttribute("delete_focus");
    	
    	// Loads the regions only after all names are read, so every region matches the theme just
    	// applied.
    	loadRegions();
	}

	private void loadRegions() {
		addBgNormal = ThemeResourceLoader.loadTexture(atlasName, addBgNormalName);
		addBgFocus = ThemeResourceLoader.loadTexture(atlasName, addBgFocusName);
    	addIcon = ThemeResourceLoader.loadTexture(atlasName, addIconName);
    	screenNormal = ThemeResourceLoader.loadTexture(atlasName, screenNormalName);
    	screenFocus = ThemeResourceLoader.loadTexture(atlasName, screenFocusName);
    	homeIcon = ThemeResourceLoader.loadTexture(atlasName, homeIconName);
    	deleteNormal = ThemeResourceLoader.loadTexture(atlasName, deleteNormalName);
    	deleteFocus = ThemeResourceLoader.loadTexture(atlasName, deleteFocusName);
    	homeBarNormal = ThemeResourceLoader.loadTexture(atlasName, homeBarNormalName);
    	homeBarFocus = ThemeResourceLoader.loadTexture(atlasName, homeBarFocusName);
	}
	
	/**
	 * Builds a tile the size of one grid item: a stretched add background, with the add icon at
	 * the tile's centre point.
	 */
	public Node createAddNormal() {
		Node addNormal = new Node();
		addNormal.setSize(itemWidth, itemHeight);
    	int leftAndRight = addBgNormal.getRegionWidth() / 2 - 1;
		int topAndBottom = addBgNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(addBgNormal,leftAndRight, leftAndRight, topAndBottom, topAndBottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		addNormal.addChild(addBackground);
		Sprite addButton = new Sprite(addIcon);
		addButton.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
    	addNormal.addChild(addButton);		
    	return addNormal;
	}
	
	/**
	 * The insets are taken from addBgNormal's size while addBgFocus is drawn, so the stretch lines
	 * up only when both regions have the same dimensions.
	 */
	public Node createAddFocus() {
		Node addFocus = new Node();
		addFocus.setSize(itemWidth, itemHeight);
    	int leftAndRight = addBgNormal.getRegionWidth() / 2 - 1;
		int topAndBottom = addBgNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(addBgFocus,leftAndRight, leftAndRight, topAndBottom, topAndBottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		addFocus.addChild(addBackground);
		Sprite addButton = new Sprite(addIcon);
		addButton.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
    	addFocus.addChild(addButton);		
    	return addFocus;
	}
	
	/**
	 * Uses the screen region as background, with the insets again taken from addBgNormal. The home
	 * icon is centred horizontally near the bottom.
	 */
	public Node createPreviewNormal() {
		Node preViewNormal = new Node();
		preViewNormal.setSize(itemWidth, itemHeight);
    	int leftAndRight = addBgNormal.getRegionWidth() / 2 - 1;
		int topAndBottom = addBgNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenNormal,leftAndRight, leftAndRight, topAndBottom, topAndBottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		preViewNormal.addChild(addBackground);
		Sprite home = new Sprite(homeIcon);
		// A y of (icon height + largeGap) / 2 centres the icon in a bottom strip of that height,
		// the same strip that createHomeNormal fills with the home bar.
		home.setPosition(itemWidth / 2.0F, (home.getHeight() + largeGap) / 2.0F);
    	preViewNormal.addChild(home);		
    	return preViewNormal;
	}
	
	public Node createPreviewFocus() {
		Node preViewFocus = new Node();
		preViewFocus.setSize(itemWidth, itemHeight);
    	int leftAndRight = addBgNormal.getRegionWidth() / 2 - 1;
		int topAndBottom = addBgNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenFocus,leftAndRight, leftAndRight, topAndBottom, topAndBottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		preViewFocus.addChild(addBackground);
		Sprite home = new Sprite(homeIcon);
		home.setPosition(itemWidth / 2.0F, (home.getHeight() + largeGap) / 2.0F);
    	preViewFocus.addChild(home);		
    	return preViewFocus;
	}
	
	public Sprite createDeleteNormal() {
		return new Sprite(deleteNormal);
	}
	
	public Sprite createDeleteFocus() {
		return new Sprite(deleteFocus);
	}
	
	/**
	 * Builds a page tile that carries a home bar along its bottom edge, used for the default page.
	 */
	public Node createHomeNormal() {
		Node homeNormal = new Node();
		homeNormal.setSize(itemWidth, itemHeight);
		int screenNormalRegionLeftAndRight = screenNormal.getRegionWidth() / 2 - 1;
		int screenNormalRegionTopAndbottom = screenNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenNormal, 
				screenNormalRegionLeftAndRight, screenNormalRegionLeftAndRight, 
				screenNormalRegionTopAndbottom, screenNormalRegionTopAndbottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		homeNormal.addChild(addBackground);
		int leftAndRight = homeBarNormal.getRegionWidth() / 2 - 1;
		int top = 1;
		// The home bar's vertical insets are 1 on top and height - 2 on the bottom, which leaves
		// one stretchable row. A 20-pixel-tall region gives top 1 and bottom 18.
		int bottom = homeBarNormal.getRegionHeight() - top - 1;
		NinePatchSprite homeBottom = new NinePatchSprite(homeBarNormal, leftAndRight, leftAndRight, top, bottom);
		Sprite home = new Sprite(homeIcon);
		// The bar is as tall as the icon plus largeGap and is centred at half its own height, so
		// it sits on the tile's bottom edge. The icon is then placed at the bar's centre.
		homeBottom.setSize(itemWidth, home.getHeight() + largeGap);
		homeBottom.setPosition(itemWidth / 2.0F, homeBottom.getHeight() / 2.0F);
		home.setPosition(homeBottom.getPosition());
		homeNormal.addChild(homeBottom);
		homeNormal.addChild(home);
		return homeNormal;
	}
	
	public Node createHomeFocus() {
		Node homeFocus = new Node();
		homeFocus.setSize(itemWidth, itemHeight);
		int screenFocusRegionLeftAndRight = screenFocus.getRegionWidth() / 2 - 1;
		int screenFocusRegionTopAndbottom = screenFocus.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenFocus, 
				screenFocusRegionLeftAndRight, screenFocusRegionLeftAndRight, 
				screenFocusRegionTopAndbottom, screenFocusRegionTopAndbottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		homeFocus.addChild(addBackground);
		int leftAndRight = homeBarFocus.getRegionWidth() / 2 - 1;
		int top = 1;
		int bottom = homeBarFocus.getRegionHeight() - top - 1;
		NinePatchSprite homeBottom = new NinePatchSprite(homeBarFocus, leftAndRight, leftAndRight, top, bottom);
		Sprite home = new Sprite(homeIcon);
		homeBottom.setSize(itemWidth, home.getHeight() + largeGap);
		homeBottom.setPosition(itemWidth / 2.0F, homeBottom.getHeight() / 2.0F);
		home.setPosition(homeBottom.getPosition());
		homeFocus.addChild(homeBottom);
		homeFocus.addChild(home);
		return homeFocus;
	}
	
	@Override
	public void onSizeChanged(final int width, final int height) {
		if((width!= screenTrueWidth) || (screenTrueHeight != height)){
			// When the height grows from 1800 to 1920, deltaY is 120 and tiles rise by 60. The
			// integer halving truncates, so an odd change of 121 still moves them by 60. A
			// width-only change gives a deltaY of 0.
			final int deltaY = height - (int)screenTrueHeight;
			UIAndroidHelper.runOnGdxUiThread(new Runnable() {
				@Override
				public void run() {
					for(Node previemItem : items) {
						// This runs later on the libGDX thread, but the screenTrue fields below
						// are updated straight away on the calling thread.
						previemItem.setPosition(previemItem.getX(), previemItem.getY() + deltaY / 2);
					}
				}
			});
			screenTrueWidth = width;
			screenTrueHeight = height;
		}
	}
	
	@Override
	public void setEditing(boolean isReCreate){
		if(isReCreate){
			// The items of the last showing and the background go, and come again below.
			removeAllChildren();
			items.clear();
			attachContentNode(); /*更新*/
		}
		//更新视图
		final Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
		int pageCount = workspace.getPageCount();
		int previewItemsSize = 0;
		// Fewer than nine pages gives one tile per page plus an add tile at index pageCount, so
		// four pages give five tiles with the add tile at index 4. Nine or more pages give exactly
		// nine tiles, showing only the first nine pages and no add tile.
		if(pageCount < 9){
			hasAddPage = true;
			previewItemsSize = pageCount + 1;
		}else {
			hasAddPage = false;
			previewItemsSize = 9;
		}
		// Tiles are reused only while i is below the old list size. Past it, new PagePreviewItems
		// are appended, so the list grows to match.
		int preViewItemSize = items.size();
		final int size = previewItemsSize;
		PreviewItem preViewItem;
		for(int i = 0; i < size; i++){
			// State 3 marks the add tile. It carries no page node, so null is passed in place of a
			// cell layout.
			if(hasAddPage && i == pageCount){
				if(preViewItemSize > i){
					preViewItem = items.get(i);
					if(preViewItem != null){
						preViewItem.setState(3);
						preViewItem.applyState(null, i, isReCreate);
					}
				}else{
					preViewItem = new PagePreviewItem(this, null, i, 3, isReCreate, itemWidth, itemHeight);
					items.add(preViewItem);
				}
			}else{
				Node cellLayout = workspace.getPage(i);
				if(preViewItemSize > i){
					preViewItem = items.get(i);
					if(preViewItem != null){
						preViewItem.setState(getItemState(i, workspace));
						preViewItem.applyState(cellLayout, i, isReCreate);
					}
				}else{
					preViewItem = new PagePreviewItem(this, cellLayout, i, getItemState(i, workspace), isReCreate, itemWidth, itemHeight);
					items.add(preViewItem);
				}
			}
			preViewItem.setSize(itemWidth, itemHeight);
			// Column is i % 3 and row is i / 3. Rows count down from the top of the vertically
			// centred area. With screenTrueHeight 1920, screenHeight 1800, itemHeight 400,
			// topSpacing 50 and verticalMargin 20, index 5 (row 1) gets y = 60 + 1800 - 800 - 50 -
			// 20 = 990.
			float x = (i % 3) * (itemWidth + horizontalMargin) + leftSpacing;
			float y = (screenTrueHeight - screenHeight) / 2 + screenHeight 
					- (i / 3 + 1) * itemHeight - topSpacing - (i / 3) * verticalMargin;
			preViewItem.setPosition(x, y);
			preViewItem.enableTouch();
			// Each tile gets its own listener bound to it, so gesture handling always knows which
			// tile was touched.
			preViewItem.setOnGestureListener(new PreviewGestureListener(preViewItem));
			addChild(preViewItem);
		}
	}
	
	/**
	 * Appends a new tile to the end of items whatever index is given, so the list order can differ
	 * from tile indices until sortItems runs. Callers usually reposition and animate the tile
	 * afterwards.
	 */
	public PagePreviewItem addPreviewItem(int index, int state) {
		Node emptyCellLayout = null;
		// A page tile gets an empty node the size of the workspace cell area as its placeholder
		// content. The add tile gets none.
		if(state != 3){
			emptyCellLayout = new Node();
			emptyCellLayout.setSize(scene.getWorkspaceView().getWorkspace().getCellAreaWidth(), scene.getWorkspaceView().getWorkspace().getCellAreaHeight());
		}
		PagePreviewItem preViewItem = new PagePreviewItem(this, emptyCellLayout, index, state, true, itemWidth, itemHeight);
		items.add(preViewItem);
		preViewItem.setSize(itemWidth, itemHeight);
		float x = (index % 3) * (itemWidth + horizontalMargin) + leftSpacing;
		float y = (screenTrueHeight - screenHeight) / 2 + screenHeight 
				- (index / 3 + 1) * itemHeight - topSpacing - (index / 3) * verticalMargin;
		preViewItem.setPosition(x, y);
		preViewItem.enableTouch();
		preViewItem.setOnGestureListener(new PreviewGestureListener(preViewItem));
		addChild(preViewItem);
		return preViewItem;
	}
	
	/**
	 * Gesture callback for one tile. Only tap and long press do anything; the other events are
	 * ignored.
	 */
	class PreviewGestureListener implements GestureCallback{

		private PreviewItem previewItem;
		
		public PreviewGestureListener(PreviewItem item){
			this.previewItem = item;
		}
		
		@Override
		public void onTouchUp(TouchEvent event, float x, float y, int pointer, int button) {
		}

		@Override
		public void onTouchDragged(TouchEvent event, float x, float y, int pointer, int button) {
		}

		@Override
		public void onTap(TouchEvent event, float x, float y, int count, int button) {
			if(!(previewItem instanceof PagePreviewItem)){
				return;
			}
			final PreviewItem itemView = previewItem;
			int index = itemView.getIndex();
			Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
			int pageCount = workspace.getPageCount();
			if(index >= 0 && index < pageCount){
				// Touches above itemSize / 1.5 fall in the upper part of the tile. Touches below
				// it hit the home-bar strip and make this page the default page.
				if(y > (itemView.itemSize / 1.5f)){
					// The delete zone is a corner area 4/3 the size of the delete sprite. With a
					// 300×400 tile and a 60×60 delete area, it takes y > 320 and x > 220.
					if(y > itemHeight - itemView.getDeleteArea().getHeight() * 4.0f/3 
							&& x > itemWidth - itemView.getDeleteArea().getWidth() * 4.0f/3){
						if(itemView.getDeleteArea().isVisible()){
							final CellLayout3 cellLayout = (CellLayout3)workspace.getPage(index);
							// A page that still holds items asks for confirmation on the Android
							// UI thread, and the dialog later calls onRemoveItem. An empty page is
							// removed at once.
							if(cellLayout.getChildrenContainer().getChildrenCount() > 0){
								UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
									public void run() {
										Launcher application = (Launcher) UIAndroidHelper.getActivityContext();
										application.showRemovePageDialog(itemView, WorkspacePreview.this);
									}
								});
							} else {
								removePage(itemView);
							}
						}
					} else {
						// Any other touch on the upper part of the tile opens that page in the
						// scene.
						scene.onScreenChanged(index);
					}
				}else{
					// Only the states are refreshed here, because the tile order does not change.
					workspace.setDefaultPage(index);
					refreshItemStates();
				}
			}else if(index == pageCount){
				if(previewItem.getUserObject() == null){
					addPage();
				}
			}
		}

		@Override
		public void onPinch(TouchEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
				Vector2 pointer1, Vector2 pointer2) {
		}

		@Override
		public boolean onLongPress(TouchEvent event, float x, float y) {
			if(previewItem.getState() == 3){
				onTap(event, x, y, 0, 0);
				return true;
			}
			// check if having add or remove actions
			for (PreviewItem child: items) {
				if(child.getNumberOfRunningActions() > 0){
					return true;
				}
			}
			// Dragging is refused while any tile is still animating from an add, remove or
			// reorder, because slot indices are in flux at that time.
			dragStartIndex = previewItem.getIndex();
			dragLayer.releaseTouchFocus();
			
			// Nudges the tile by 10,10 over 0.125 s and only then starts the drag, with this
			// object as drag source.
			Action move = MoveBy.create(0.125f, 10, 10);
			CallFunc callback = CallFunc.create(new Runnable() {
					@Override
					public void run() {
						dragLayer.startDrag(previewItem, null, WorkspacePreview.this, null, DragLayer.DRAG_ACTION_MOVE);
						// If the drag layer did not start a drag, the tile snaps back to its grid
						// cell so the nudge does not leave it out of place.
						if(!dragLayer.isDragging()){
							float[] pos = getCellPosition(dragStartIndex);
							previewItem.setPosition(pos[0], pos[1]);
						}
					}
				});
			
			Sequence2 action = Sequence2.sequence(move, callback);
			previewItem.runAction(action);
			return true;
		}

		@Override
		public void onFling(TouchEvent event, float velocityX, float velocityY, int button) {
		}

		@Override
		public void onZoom(TouchEvent event, float initialDistance, float distance) {
		}

		@Override
		public void onPan(TouchEvent event, float x, float y, float deltaX, float deltaY) {
		}

		@Override
		public void onTouchCancelled(TouchEvent event, int pointer, int button) {
		}

		@Override
		public void onTouchDown(TouchEvent event, float x, float y, int pointer, int button) {
		}
		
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
		
	}

	@Override
	public void onDragOver(DragSession dragObject) {
		// The slot is picked from the drag view's centre in world space, not from the touch point.
		dragPosition = getViewCenter(dragObject.dragView, dragPosition);
		dropTargetIndex = getDropIndex(dragPosition[0], dragPosition[1]);
		// Schedules at most one pending reorder, and only when the hovered slot has changed since
		// the last reorder ran.
		if (lastDropIndex != dropTargetIndex && !reorderPending) {
			reorderPending = true;
			Timer.schedule(reorderRunnable, 0.25f);
		}
	}

	@Override
	public void onDragExit(DragSession dragObject) {
		
	}

	@Override
	public void onDropCompleted(DropTarget target, DragSession dragObject, boolean isFlingToDelete, boolean success) {
		scene.getWorkspaceView().getOverlay().onDragEnd();
		// When the drop did not succeed elsewhere, it is handled as a drop here, so the dragged
		// tile still settles into a slot.
		if (!success) {
			onDrop(dragObject);
		}
	}

	@Override
	public boolean acceptDrop(DragSession dragObject) {
		return true;
	}

	@Override
	public void onDrop(DragSession dragObject) {
		// Cancels any pending hover reorder, so it cannot fire after the final layout below and
		// move tiles again.
		if (reorderRunnable != null) {
			reorderRunnable.cancel();
			reorderPending = false;
		}
		dragPosition = getViewCenter(dragObject.dragView, dragPosition);
		dropIndex = getDropIndex(dragPosition[0], dragPosition[1]);
		// The real tile takes over at the drag view's world origin, so its move to the final slot
		// starts from where it was released.
		dragObject.originalNode.setVisible(true);
		dragObject.dragView.setVisible(false);
		dragOffset = getViewOrigin(dragObject.dragView, dragOffset);
		dragObject.originalNode.setPosition(dragOffset[0], dragOffset[1]);
		// A forward drop onto the add tile's slot pushes the add tile along and returns true. For
		// example, with four pages and the add tile at 4, dragging tile 1 onto slot 4 moves tiles
		// 2 and 3 to slots 1 and 2, the dragged tile to 4 and the add tile to 5.
		boolean add = shiftItemsForDrop((PagePreviewItem)dragObject.originalNode, dragStartIndex, dropIndex);
		if (add) {
			// The new empty page goes one slot before the dragged tile's new index. The item still
			// at list position dragStartIndex is the dragged tile, since the list is unsorted. In
			// the example above it fills the free slot 3.
			PagePreviewItem addItem = addPreviewItem(items.size(), 1);
			int addItemIndex = items.get(dragStartIndex).getIndex() - 1;
			float[] position = getCellPosition(addItemIndex);
			addItem.setPosition(position[0], position[1]);
			if(scaleIn(addItem, 0.23f)){
				addItem.setIndex(addItemIndex);
			}
		}
		// Every drag field is reset, so the next drag starts from a clean state.
		dragStartIndex = -1;
		dropIndex = -1;
		dropTargetIndex = -1;
		lastDropIndex = -1;
		reorderPending = false;

		// Sorting commits the new order to the workspace's pages. Until this point only tile
		// indices and positions had changed.
		sortItems();
		dragObject.dragComplete = true;
	}

	@Override
	public void onFlingDrop(DragSession dragObject, Vector2 vel) {
		
	}

	@Override
	public boolean supportsFlingDrop() {
		return false;
	}

	@Override
	public void onDragStart(DragSource source, Node node, Object userObject, int dropAction) {
		
	}

	@Override
	public void onFlingDropCompleted() {
		
	}

	@Override
	public void onDragEnd() {
		
	}

	/** The scene's current page changed: the page states (current, home) follow. */
	@Override
	public void onPageChanged(int pageIndex) {
		refreshItemStates();
	}

	@Override
	protected void onLayoutReady() {
		scene.addSceneListener(this);
		workspaceNode = scene.getForegroundView();
	}

	@Override
	protected void hideWithAnimation() {
		// Stops any running show tween first, so two fades do not fight over the opacity.
		stopAllActions();
		com.milarix.uiengine.actions.base.TweenAction action = com.milarix.uiengine.actions.base.TweenAction.make(0.3f, "exit", 1, 0);
    	action.addListener(new Action.NoOpActionListener() {
			@Override
			public void onActionUpdate(Action action, float t) {
				if(workspaceNode != null) {
					// The foreground fades by 1 - t over 0.3 s. When the action stops, opacity
					// goes back to 1, so the workspace is fully visible once the preview is gone.
					workspaceNode.setOpacity(1-t);
				}
			}
			
			@Override
			public void onActionStop(Action action) {
				if(workspaceNode != null) {
					workspaceNode.setOpacity(1);
				}
			}
		});
		runAction(action);
	}

	@Override
	protected void showWithAnimation() {
		stopAllActions();
		// There is no stop listener here, so the foreground keeps the last t value the tween
		// reported.
		TweenAction action = com.milarix.uiengine.actions.base.TweenAction.make(0.3f, "enter", 1, 0);
    	action.addListener(new Action.NoOpActionListener() {
			@Override
			public void onActionUpdate(Action action, float t) {
				if(workspaceNode != null) {
					workspaceNode.setOpacity(t);
				}
			}
		});
		runAction(action);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Acts only on a real change of visibility. Showing registers and caches again through
		// onLayoutReady. Hiding drops the items list without removing the tile nodes from this
		// node.
		boolean lastVisible = super.isVisible();
		super.setVisible(visible);
		if (lastVisible != visible) {
			if(visible){
				onLayoutReady();
			} else {
				items.clear();
			}
		}
	}

	@Override
    public void onRemoveItem(final PreviewItem item) {
        // Called from the remove-page dialog. The removal is passed to the libGDX thread because
        // it changes the node tree and runs animations.
        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
            @Override
            public void run() {
                removePage(item);
            }
        });
    }
	
	public void sortItems(){
		// Sorts with the inherited itemComparator, then gives the sorted list to the workspace so
		// its pages follow. Each tile's state is then recomputed.
		Collections.sort(items, itemComparator);
		scene.getWorkspaceView().getWorkspace().reorderPages(items);
		refreshItemStates();
	}
	
	private void refreshItemStates() {
		for(PreviewItem item : items){
			int index = item.getIndex();
			// The state comes from the tile's own index, not its list position.
			item.setState(getItemState(index, scene.getWorkspaceView().getWorkspace()));
		}
	}
	
	// 3: add page, 5: default and current page, 4: default page, 2: current page, 1: other page
	private int getItemState(int index, Workspace2 workSpace){
		// The default-and-current test comes first, so 5 wins over 4 and 2. With four pages,
		// default page 0 and current page 2, indices 0, 1, 2 and 4 give states 4, 1, 2 and 3.
		return index >= workSpace.getPageCount() ? 3 :
            ((workSpace.getDefaultPage() == index && workSpace.getCurrentPage() == index) ? 5 :
            (workSpace.getDefaultPage() == index ? 4 :
            (workSpace.getCurrentPage() == index ? 2 : 1)));
	}
	
	private int getDropIndex(float targetX, float targetY) {
        int nXAxis = 3;
        int nYAxis = 3;
        // Flips the world y so it measures down from the top of the centred grid, the same origin
        // the cell formula uses.
        float y = (screenTrueHeight - screenHeight) / 2 + screenHeight - targetY;
		
        // Truncating the division maps the gap after a cell to that cell. With itemWidth 300,
        // horizontalMargin 30 and leftSpacing 40, x = 700 gives 660 / 330 = 2, so column 2.
        int nHCell = (int) ((targetX - leftSpacing) / (itemWidth + horizontalMargin));
        int nVCell = (int) ((y - topSpacing) / (itemHeight + verticalMargin));

        // Clamping keeps the result within slots 0 to 8, so a point outside the grid snaps to the
        // nearest edge cell.
        if (nHCell < 0) nHCell = 0;
        if (nHCell >= nXAxis) nHCell = nXAxis - 1;
        if (nVCell < 0) nVCell = 0;
        if (nVCell >= nYAxis) nVCell = nYAxis - 1;
        
        return nVCell * 3 + nHCell;
	}
	
	/**
	 * Does nothing while any tile is animating. Here pageCount counts tiles, including the add
	 * tile, so only lists of nine or fewer tiles are handled.
	 */
	private void addPage(){
		//check if having action still.
		for (Node child: items) {
			if(child.getNumberOfRunningActions() > 0){
				return;
			}
		}
		
		final int pageCount = items.size();
		if(pageCount <= 9){
			if(pageCount < 9){
				hasAddPage = true;
			}else {
				hasAddPage = false;
			}
			// The last tile must be the add tile. Anything else throws, because the slot
			// arithmetic below relies on it being last.
			PreviewItem addItem = items.get(items.size() - 1);
			if(addItem.getState() != 3){
				throw new RuntimeException("why last item is not a add preview page??");
			}
			// With nine tiles (eight pages plus add), the new page takes the add tile's slot 8 and
			// the add tile shrinks away, leaving nine pages.
			if(!hasAddPage && scaleOutAndRemove(addItem, 0.15f)){
				items.remove(addItem);
			}
			// Below nine tiles the new page takes the add tile's slot. With five tiles, the new
			// page gets index 4 and the add tile moves on to 5.
			int emptyPreViewIndex = items.size();    
			if (hasAddPage) emptyPreViewIndex = emptyPreViewIndex - 1;
			PagePreviewItem newEmptyItem = addPreviewItem(emptyPreViewIndex, 1);
			float[] position = getCellPosition(newEmptyItem.getIndex());
			newEmptyItem.setPosition(position[0], position[1]);
			scaleIn(newEmptyItem, 0.23f);
			// By now the new tile is already in items, so size - 1 is the slot after it.
			if(hasAddPage){
				int newIndex = items.size() - 1;
				position = getCellPosition(newIndex);
				if(moveChildTo(addItem, position[0], position[1], 0.23f)){
					addItem.setIndex(newIndex);
				}
			}
			sortItems();
		}
	}
	
	/**
	 * Does nothing while any tile is animating. Otherwise it closes the gap left by the removed
	 * tile and makes sure an add tile exists when there is room.
	 */
	private void removePage(PreviewItem view){
		//check if having action still.
		for (Node child: items) {
			if(child.getNumberOfRunningActions() > 0){
				return;
			}
		}
		
		int index = view.getIndex();
		//重新排列
		int previewSize = items.size();
		// Every tile after the removed one slides back one slot. This relies on list order
		// matching tile indices, which sortItems keeps after each change.
		for(int i = index + 1; i < previewSize; i++){
			PreviewItem item = items.get(i);
			int newIndex =  item.getIndex() - 1;
			float[] position = getCellPosition(newIndex);
			if(moveChildTo(item, position[0], position[1], 0.23f)){
				item.setIndex(newIndex);
			}
		}
		
		// The tile leaves the list at once, while its node stays on screen until the shrink
		// animation ends.
		if(scaleOutAndRemove(view, 0.15f)){
			items.remove(view);
		}
		// With nine pages and no add tile, removing one leaves eight tiles, so an add tile is
		// appended at slot 8.
		if(items.size() < 9){
			hasAddPage = true;
		}else {
			hasAddPage = false;
		}
		final PreviewItem lastItem = items.get(items.size() - 1);
		if(hasAddPage && lastItem.getState() != 3){
			PagePreviewItem addItem = addPreviewItem(items.size(), 3);
			int addItemIndex = addItem.getIndex();
			float[] position = getCellPosition(addItemIndex);
			addItem.setPosition(position[0], position[1]);
			if(scaleIn(addItem, 0.23f)){
				addItem.setIndex(addItemIndex);
			}
		}
		sortItems();
	}

	/**
	 * With the anchor ignored, the position is the corner, so half the size is added. Otherwise
	 * the position already is the centre. The result is changed in place to world space through
	 * the parent.
	 */
	private float[] getViewCenter(Node dragView, float[] recycle) {
		float[] res = recycle == null ? new float[2] : recycle;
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
	
	private float[] getViewOrigin(Node dragView, float[] recycle) {
		// Mirrors getViewCenter: it yields the bottom-left corner in world space, subtracting half
		// the size when the position is the centre.
		float[] res = recycle == null ? new float[2] : recycle;
		if (dragView.isIgnoreAnchorPointForPosition()) {
			res[0] = dragView.getX();
			res[1] = dragView.getY();
		} else {
			res[0] = dragView.getX() - dragView.getWidth() / 2.0f;
			res[1] = dragView.getY() - dragView.getHeight() / 2.0f;
		}
        dragView.getParentNode().convertToWorldSpace(res);
        return res;
	}

    /**
     * Stopping actions first makes a new move replace any move in progress instead of competing
     * with it. Returns false only for null, and callers update the tile index only on true.
     */
    public boolean moveChildTo(Node child, float newX, float newY, float duration){   
    	if(child == null){
    		return false;
    	}
    	child.stopAllActions();
    	MoveTo moveToAction = MoveTo.create4(duration, newX, newY);
    	child.runAction(moveToAction);
    	return true;
    }
    
    /**
     * Returns true as soon as the shrink starts, before it ends. Detaching from the parent is
     * posted to the libGDX thread when the action stops.
     */
    public boolean scaleOutAndRemove(final Node child, float duration){   
    	if(child == null){
    		return false;
    	}
    	child.stopAllActions();
    	// Resetting to full scale means a tile caught mid-scale-in still shrinks from its full
    	// size.
    	child.setScale(1, 1);
    	ScaleTo scaleToAction = ScaleTo.scaleTo(duration, 0, 0);
    	child.runAction(scaleToAction);
    	scaleToAction.addListener(new Action.NoOpActionListener(){
    		@Override
    		public void onActionStop(Action action) {
    			UIAndroidHelper.runOnGdxUiThread(new Runnable() {
					@Override
					public void run() {
						child.removeFromParent();
					}
				});
    		}
    	});
    	return true;
    }
    
    public boolean scaleIn(Node child, float duration){   
    	if(child == null){
    		return false;
    	}
    	child.stopAllActions();
    	// Starts at zero scale so the tile grows into place from its centre.
    	child.setScale(0, 0);
    	ScaleTo scaleToAction = ScaleTo.scaleTo(duration, 1, 1);
    	child.runAction(scaleToAction);
    	return true;
    }
    
	private float[] getCellPosition(int index) {
		// Uses the same slot formula as setEditing and addPreviewItem. A new array is returned on
		// each call, so callers may keep it.
		float[] res = {
				(index % 3) * (itemWidth + horizontalMargin) + leftSpacing,
				(screenTrueHeight - screenHeight) / 2 + screenHeight - (index / 3 + 1) * itemHeight - topSpacing - (index / 3) * verticalMargin
		};
		return res;
	}
	
	/**
	 * Preview layout while hovering. Tiles between the source and target close up toward the
	 * source, all others return to their own slot, and the dragged tile is left alone because it
	 * follows the pointer.
	 */
	private void reorderItems(int sourceIndex, int targetIndex) {
		int previewItemsCount = items.size();
        int maxIndex = previewItemsCount - 1;

        // Clamping keeps a hover past the last tile from asking for a slot that does not exist.
        if (targetIndex > maxIndex) {
            targetIndex = maxIndex;
        }

        // When source equals target, increase is false and the backward range is empty, so every
        // tile except the dragged one returns home.
        boolean increase = sourceIndex < targetIndex;

        for (int i = 0; i < previewItemsCount; i++) {
            PreviewItem item = items.get(i);
            if (increase) {
                // Moving forward from 1 to 4 shifts the tiles at 2, 3 and 4 to 1, 2 and 3, leaving
                // slot 4 free for the dragged tile.
                if (i > sourceIndex && i <= targetIndex) {
                	int newIndex = i - 1;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
                		item.setIndex(newIndex);
                	}
                } 
                else if (i != sourceIndex) {
                	int newIndex = i;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
                		item.setIndex(newIndex);
                	}
                }
            }
            else {
                // Moving backward from 5 to 2 shifts the tiles at 2, 3 and 4 to 3, 4 and 5,
                // leaving slot 2 free.
                if (i >= targetIndex && i < sourceIndex) {
                	int newIndex = i + 1;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
                		item.setIndex(newIndex);
                	}
                } else if (i != sourceIndex) {
                	int newIndex = i;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
                		item.setIndex(newIndex);
                	}
                }
            }
        }
	}

	/**
	 * Final form of reorderItems. It also places the dragged tile and handles the add tile, and
	 * returns true when the add tile was pushed along so the caller adds an empty page.
	 */
	private boolean shiftItemsForDrop(PagePreviewItem dragNode, int dragIndex, int dropIndex) {
		boolean add = false;
		
		int previewItemsCount = items.size();
        int maxIndex = previewItemsCount - 1;

        if (dropIndex > maxIndex) {
            dropIndex = maxIndex;
        }

        boolean increase = dragIndex < dropIndex;
        ArrayList<PreviewItem> removes = new ArrayList<PreviewItem>();
        
        for (int i = 0; i < previewItemsCount; i++) {
            PreviewItem item = items.get(i);
            if (increase) {
            	if (i > dragIndex && i <= dropIndex) {
            		int newIndex = i - 1;
            		float[] newPosition = getCellPosition(newIndex);
            		// The add tile jumps two slots ahead of where a page tile would go, one past
            		// its old slot, leaving room for the empty page the caller creates.
            		if(item.getState() == 3){
            			add = true;
            			// A move that would land at slot 9 or beyond has no cell in the grid, so
            			// the add tile is shrunk out and collected for removal.
            			newIndex = newIndex + 2;
            			if(newIndex >= 9){
            				if(scaleOutAndRemove(item, 0.23f)){
            					removes.add(item);
            				}
            			}else{
	            			newPosition = getCellPosition(newIndex);
	            			if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
	            				item.setIndex(newIndex);
	            			}
            			}
            		}else{
	                	newPosition = getCellPosition(newIndex);
	                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
	                		item.setIndex(newIndex);
	                	}
            		}
                }
            	else if(i != dragIndex){
            		int newIndex = i;
        			float[] newPosition = getCellPosition(newIndex);
        			if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
        				item.setIndex(newIndex);
        			}
            	}
            	else {
            		// The dragged tile takes dropIndex, or one slot earlier when add is already
            		// set and the drop hit the last list position.
            		if (add && dropIndex == previewItemsCount - 1) {
            			int newIndex = dropIndex - 1;
            			float[] newPosition = getCellPosition(newIndex);
            			if(moveChildTo(dragNode, newPosition[0], newPosition[1], 0.23f)){
                    		dragNode.setIndex(newIndex);
                    	}
            		} else {
            			int newIndex = dropIndex;
            			float[] newPosition = getCellPosition(newIndex);
            			if(moveChildTo(dragNode, newPosition[0], newPosition[1], 0.23f)){
                    		dragNode.setIndex(newIndex);
                    	}
            		}
				}
            }
            else {
                if (i >= dropIndex && i < dragIndex) {
                	int newIndex = i + 1;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
                		item.setIndex(newIndex);
                	}
                } else if (i != dragIndex) {
                	int newIndex = i;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(item, newPosition[0], newPosition[1], 0.23f)){
                		item.setIndex(newIndex);
                	}
                } else {
                	int newIndex = dropIndex;
                	float[] newPosition = getCellPosition(newIndex);
                	if(moveChildTo(dragNode, newPosition[0], newPosition[1], 0.23f)){
                		dragNode.setIndex(newIndex);
                	}
				}
            }
        }
        // Collected tiles are removed only after the loop, so the list is not changed while it is
        // being walked by position.
        for(PreviewItem remove : removes){
        	items.remove(remove);
        	remove.removeFromParent();
        }
        return add;
	}
}
