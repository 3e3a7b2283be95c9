package com.milarix.launcherframework.views.drawer;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.LauncherPageControl;
import com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSource;

import java.util.ArrayList;

public abstract class BaseDrawerView extends LauncherPageControl implements DrawerView.TabSwitchListener,DragSource {

	protected DrawerView drawerView;
	protected DragLayer dragLayer;
	protected Node background;
	
	/**
	 * Declared separately from DrawerView's field; this class tracks its own tab tag.
	 */
	protected String currentTabTag = "APPS";
	
	public BaseDrawerView(LauncherScene scene) {
		super(scene);
		// Runs from the constructor, so subclass overrides must not depend on subclass fields,
		// which are not yet initialized at this point.
		this.columnCount = computeColumnCount();
		this.rowCount = computeRowCount();
		
	}
	
	/**
	 * Field initializers run after super(scene) returns, so these sizes are captured at
	 * construction time and are not refreshed by onSizeChanged.
	 */
	protected int deviceWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
	protected int layoutWidth = ScreenUtils.getScreenWidth();
	protected int trueWidth = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth();
	protected int layoutHeight = ScreenUtils.getScreenHeight();
	
	/**
	 * Items and widgets in this view.
	 */
	protected ArrayList<PendingItemInfo> items = new ArrayList<PendingItemInfo>();
	protected ArrayList<PendingAddWidgetInfo> widgets = new ArrayList<PendingAddWidgetInfo>();
	
	protected int columnCount;
	protected int rowCount;
	
	/**
	 * The top offset of drawer view.<br>
	 * Subclass may override this method to let the drawer
	 * offset to the top.
	 * 
	 * @return the top offset
	 */
	protected float getTopOffset() {
		return 0;
	}
	
	/** The tab view shown over this drawer; its tab switches come to this drawer. */
	public void setDrawerView(DrawerView drawerView) {
		this.drawerView = drawerView;
	}

	/** The drawer's items or their filter changed: subclasses rebuild what they show. */
	public void onDrawerStateChanged() {
	}

	public void setDragLayer(DragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}
	
	public void setCurrentTabTag(String currentTabTag) {
		this.currentTabTag = currentTabTag;
	}
	

	/**
	 * Compute the column count of drawer view.
	 * 
	 * @return
	 */
	protected abstract int computeColumnCount();

	/**
	 * Compute the row count of drawer view
	 * 
	 * @return
	 */
	protected abstract int computeRowCount();

	/**
	 * Get the column count of this view.
	 * 
	 * @return
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Create drawer view background.<br>
	 * If no background please return <b>null</b> in the method.
	 * 
	 * @return
	 */
	protected Node createBackground() {
		return null;
	}

	/**
	 * Create and attach background.
	 */
	public void attachBackground() {
		background = createBackground();
		if (background != null) {
			background.ignoreAnchorPointForPosition(true);
			// Sized to the true width and layout height rather than this view's own size, so the
			// background spans the full screen.
			background.setSize(trueWidth, layoutHeight);
			
			// offset the top
			background.setPosition(0, -getTopOffset());
			addChild(background, -1);
		}
	}
	
	public void onSizeChanged(int width, int height) {
		
	}
	
	/**
	 * Called when drawer shown
	 */
	public void onShown() {
	}

	/**
	 * Called when hidden.
	 */
	public void onHidden() {
	}
	
	/**
	 * The default creates no folder; callers must handle a null result.
	 */
	public BaseFolderIcon createFolder(FolderInfo info, int screen, int cellX, int cellY) {
		return null;
	}
	
	/**
	 * Update a drawer item.
	 * @param folder
	 * @param item
	 */
	public abstract void updateItem(FolderInfo folder, PendingItemInfo item);
	
	/**
	 * Apply styles
	 * 
	 * @param root
	 */
	public abstract void applyResources(XmlReader.Element root);
	
	// Add / Remove / Reload operations.
	public abstract void setItems(ArrayList<PendingItemInfo> items);
	public abstract void removeItem(FolderInfo info);
	public abstract void setWidgets(ArrayList<PendingAddWidgetInfo> widgets);
	public abstract void addItems(ArrayList<PendingItemInfo> apps, boolean animate);
	public abstract void removeItems(ArrayList<PendingItemInfo> apps, boolean animate);
	public abstract void reload();
	
}
