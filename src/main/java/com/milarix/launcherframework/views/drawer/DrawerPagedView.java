/*
 * Lays out a paged drawer where the app pages come first and the widget pages follow them in one
 * shared page list. The items and widgets lists set the page counts through updatePageCounts.
 * refreshPages clears every page, then rebuilds the app pages and then the widget pages, taking
 * CellLayout3 pages from two pools. Each page load takes its slice of a list, places nodes on a
 * grid and reuses icon and widget nodes that are cached by component key. A long press starts a
 * copy drag, and a tap either launches an app with a click effect or bounces a widget.
 * applyResources must run before any page is obtained, because the pools and the page maths read
 * the grid specs it builds.
 */
package com.milarix.launcherframework.views.drawer;

import com.milarix.uiengine.widgets.draglayer.DragLayer;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingAddLiveWidgetInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.PendingAddShortcutInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.GridUtils.GridAttributes;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.launcherframework.views.drawer.utils.DrawerSortUtils;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.launcherframework.views.icon.nqsdksign.DrawerIntentSignIcon;
import com.milarix.launcherframework.views.icon.sign.CountBadgeDrawerIcon;
import com.milarix.launcherframework.nodes.DrawerWidgetNode;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.MoveBy;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DropTarget;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * widget & folder drawer:drawer模式下的主要内容view，用于绘制显示drawer中的内容
 * 
 */
public class DrawerPagedView extends BaseDrawerView {

	/**
	 * cellLayoutPool
	 */
	protected CellLayoutPool appPagePool;
	
	/**
	 * widget cellLayoutPool
	 */
	protected CellLayoutPool widgetPagePool;

	/**
	 * app grid
	 */
	protected GridAttributes appGridSpec;

	/**
	 * widget grid
	 */
	protected GridAttributes widgetGridSpec;

	/**
	 * app pageCount
	 */
	protected int appPageCount;

	/**
	 * widget pageCount
	 */
	protected int widgetPageCount;

	/**
	 * 资源属性：上方顶栏高度
	 */
	protected int topBarHeight;

	/**
	 * 资源属性：下方底栏高度
	 */
	protected int bottomBarHeight;

	/**
	 * 资源属性：item width
	 */
	protected int cellWidth;

	/**
	 * 资源属性：item height
	 */
	protected int cellHeight;
	
	/**
	 * 资源属性：widget cell width
	 */
	protected int widgetCellWidth;
	
	/**
	 * 资源属性：widget cell height
	 */
	protected int widgetCellHeight;
	
	/**
	 * 资源属性：title alignment
	 */
	protected String titleAlignment = "left_top";
	
	/**
	 * 背景区域
	 */
	protected TextureRegion backgroundRegion;
	
	/**
	 * all widgets icon
	 */
	protected TextureRegion widgetAllRegion;
	
	/**
	 * widget preview region
	 */
	protected TextureRegion widgetPreviewRegion;
	
	/**
	 * default widget icon
	 */
	protected TextureRegion defaultIconRegion;

	protected int cellIndexHint = -1;

	/**
	 * 格子数量X
	 */
	protected int cellX = -1;

	/**
	 * 格子数量Y
	 */
	protected int cellY = -1;
	
	/**
	 * widget格子数量x
	 */
	protected int widgetCellX = -1;
	
	/**
	 * widget格子数量y
	 */
	protected int widgetCellY = -1;
	
	/**
	 * 是否允许page滚动
	 */
	protected boolean pageChangeEnabled = true;
	
	/**
     * sub tab是app的tab
     */
	protected Node appsPageNode;
	
	/**
     * sub tab是widget的tab
     */
	protected Node widgetsPageNode;
	
	/**
	 * appicon node hashmap <key, value为appicon>
	 */
	protected HashMap<String, EditableAppView> appIconNodes = new HashMap<String, EditableAppView>();

	/**
	 * widget node hashmap <key, value为widget node>
	 */
	protected HashMap<String, DrawerWidgetNode> widgetNodes = new HashMap<String, DrawerWidgetNode>();
	

	/**
     * app icon分别添加角标的列表
     */
	protected ArrayList<String> sign1Components;
    /**
     * Filled in the constructor from SignUtils; createIconForComponent checks these lists in
     * order, so a component in the first list gets a level 1 badge even if a later list also holds
     * it.
     */
    protected ArrayList<String> sign2Components;
    protected ArrayList<String> nqsdkSignComponents;
    
    /**
     * all widgets id
     */
    protected String widgetAllTag;
	
	/**
	 * 正在启动
	 */
	protected boolean launching = false;
	
	public ArrayList<EditableAppView> drawerItems = new ArrayList<EditableAppView>();

	/**
	 * The scene's activity, used for preference reads and writes and for string and dimension
	 * lookups.
	 */
	protected Context context;

	/**
	 * 手势监听
	 */
	protected final GestureHandler gestureListener = new GestureHandler() {

		// The gesture target may be the CellLayout3 itself or a node two levels below it, so the
		// handler climbs to the grandparent to reach the layout that holds the CellInfo user
		// object. A drag starts only when there is a cell and no drag is running, but the press is
		// consumed in every case.
		@Override
		public boolean onLongPress(TouchEvent e, float x, float y) {
			InputView view = getView();
			if (!(view instanceof CellLayout3)) {
				view = (InputView) view.getParentNode().getParentNode();
			}

			final CellInfo longClickCellInfo = (CellInfo) view
					.getUserObject();
			if (longClickCellInfo != null && !dragLayer.isDragging()) {
				startDragCell(longClickCellInfo, e.getStageX(), e.getStageY());
			}
			return true;
		}

		@Override
		public void onTap(TouchEvent e, float x, float y, int count, int button) {
			super.onTap(e, x, y, count, button);

			// The tapped view and the stage coordinates go to onViewTap, which decides between a
			// launch and a widget bounce.
			InputView view = (InputView) e.getTarget();
			onViewTap(view, e.getStageX(), e.getStageY());
		}
	};

	
	/**
	 * The app pool builds pages in grid mode 0 (app spec) and the widget pool in mode 1 (widget
	 * spec); 4 is only the initial list capacity. Neither pool creates a layout here, because the
	 * grid specs do not exist until applyResources runs.
	 */
	public DrawerPagedView(LauncherScene scene) {
		super(scene);

		context = scene.getActivity();
		appPagePool = new CellLayoutPool(4);
		widgetPagePool = new CellLayoutPool((byte)1, 4);
		setRowCount(rowCount);

		// The -1 values make applyResources derive the counts from cell sizes unless the resource
		// XML gives cell_x and cell_y.
		cellX = -1;
		cellY = -1;
		widgetCellX = -1;
		widgetCellY = -1;

		// 资源属性：上方顶栏高度
		topBarHeight = LauncherConfigPrefs.getDrawerCelllayoutMarginBottom(context);

		// 资源属性：下方底栏高度
		bottomBarHeight = LauncherConfigPrefs.getDrawerCelllayoutMarginTop(context);

		cellWidth = GridUtils.getDrawerCellWidth();
		cellHeight = GridUtils.getDrawerCellHeight();
		widgetCellWidth = GridUtils.getWidgetCellWidth();
		widgetCellHeight = GridUtils.getWidgetCellHeight();
		
		// Example with layoutHeight 1920, layoutWidth 1080 and both bars 100: the y position is
		// 100 + (1920 - 1080) / 2 = 520, and the fixed Y on the next line is (1080 - 100 - 100) /
		// 2 = 440.
		setPosition(0, topBarHeight + (layoutHeight - layoutWidth) / 2);
		setFixedY((layoutWidth - topBarHeight - bottomBarHeight)/2);
		enableTouch();

		// Badge lists are read once, so components added to SignUtils later are not seen by this
		// view.
		SignUtils iconSignViewUtils = SignUtils.getInstance(this.scene.getActivity());
		sign1Components = iconSignViewUtils.getSignComponents1();
		sign2Components = iconSignViewUtils.getSignComponents2();
		nqsdkSignComponents = iconSignViewUtils.getSignComponents3();

	}

	
	public int getAppPageCount(){
        return appPageCount;
    };
    
    /**
     * Indexes the widgets list directly, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public PendingAddWidgetInfo getShortcutInfo(int pos){
        return widgets.get(pos);
    };
    
	public int getShortcutCount() {
        return widgets.size();
    }
	
	@Override
    protected float getTopOffset(){
        return topBarHeight;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Moves the view by half the height change so the content stays centred, using the old
        // layoutHeight before it is overwritten. Example: 1920 to 1800 moves y by -60.
        setPosition(getX(), getY() + (height - layoutHeight) / 2);

        layoutHeight = height;
        trueWidth = width;
    }

	@Override
	public boolean handleTouchDown(InputView sender, TouchEvent event) {
		// Touch-downs are refused while a drag is running or while the view is hidden somewhere up
		// its tree, so the pager cannot start scrolling under a drag.
		if ((dragLayer != null && dragLayer.isDragging()) || !super.isVisibleFromRoot()) {
			return false;
		}
		return super.handleTouchDown(sender, event);
	}

	/**
	 * 抽屉是否可拖拽
	 */
	@Override
	public boolean supportsFlingDrop() {
		return false;
	}

	@Override
	public void onDrawerStateChanged() {

	}

	@Override
	public void onFlingDropCompleted() {
	}

	@Override
	public void onDropCompleted(DropTarget target, DragSession d,
			boolean isFlingToDelete, boolean success) {

	}

	/**
	 * 设置页面资源参数
	 */
	@Override
	public void applyResources(XmlReader.Element root) {

		// System display metrics are used for the dp conversions. Everything that reads the XML
		// sits in one try block, so an exception leaves the later fields at their previous values,
		// and the preference writes after the block still run with whatever counts were set.
		Resources resources = Resources.getSystem();
		try {
			String atlasFile = root.getAttribute("atlas");
			titleAlignment = root.getAttribute("widget_title_alignment");
			
			String widget_preview_holo = root.getAttribute("widget_preview_holo");
	        widgetAllTag = root.getAttribute("widget_all");
	        
	        widgetAllRegion = TextureAtlasCache.getRegion(atlasFile, widgetAllTag);
			widgetPreviewRegion = TextureAtlasCache.getRegion(atlasFile, widget_preview_holo);
			
			//格子尺寸参数
			cellX = root.getInt("cell_x", cellX);
			cellY = root.getInt("cell_y", cellY);
			
			//格子尺寸单位为dp
			float value = root.getFloat("cell_width", -1f);
			// -1 marks an absent attribute, which keeps the GridUtils default. Example: 80 dp at
			// density 2.0 gives 160 px, and any fraction is truncated by the int cast.
			if(value != -1) {
			    cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
			}
			
			value = root.getFloat("cell_height", -1f);
			if(value != -1) {
			    cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
			}
			
			float ratio = root.getFloat("ratio", 1f);
			float widgetRatio = root.getFloat("widgetRatio", 1f);
			float totalWidth = deviceWidth;
			// The usable height is the same span the constructor centres on: layoutWidth minus
			// both bars.
			float totalHeight = layoutWidth - topBarHeight - bottomBarHeight;
			
			//若格子数量定义就使用格子数量定格子尺寸，否则根据格子尺寸定格子数量
	        if(cellX != -1 && cellY != -1) {
	            appGridSpec = GridUtils.createFixedGridAttributes(ratio, totalWidth, totalHeight, 
	                    cellX, cellY, cellWidth, cellHeight);
	        } 
	        else {
	            appGridSpec = GridUtils.createAutoGridAttributes(ratio, totalWidth, totalHeight, cellWidth, cellHeight);
	        }
	        
	        // The resolved counts replace the configured ones, so computeColumnCount,
	        // computeRowCount and the saved preferences all see the real grid.
	        cellX = appGridSpec.cellCountX;
            cellY = appGridSpec.cellCountY;
	        
	        // These fields are never read from the XML. They start at -1, so the first call builds
	        // an auto grid, and a later call reuses the counts stored on the lines below as a
	        // fixed grid.
	        if(widgetCellX != -1 && widgetCellY != -1) {
                widgetGridSpec = GridUtils.createFixedGridAttributes(widgetRatio, totalWidth, totalHeight, 
                        widgetCellX, widgetCellY, widgetCellWidth, widgetCellHeight);
            } 
            else {
            	widgetGridSpec = GridUtils.createAutoGridAttributes(widgetRatio, totalWidth, totalHeight, widgetCellWidth, widgetCellHeight);
            }
	        
	        widgetCellX = widgetGridSpec.cellCountX;
	        widgetCellY = widgetGridSpec.cellCountY;
	        columnCount = computeColumnCount();
	        rowCount = computeRowCount();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The resolved app and widget counts are saved as the drawer's default grid sizes.
		Context context = this.context;
        LauncherConfigPrefs.setDefaultDrawerCellCountX(context, cellX);
        LauncherConfigPrefs.setDefaultDrawerCellCountY(context, cellY);
        LauncherConfigPrefs.setDefaultDrawerWidgetCellCountX(context, widgetCellX);
        LauncherConfigPrefs.setDefaultDrawerWidgetCellCountY(context, widgetCellY);
	}

	/**
	 * 刷新页面
	 */
	public void refreshPages() {
		// Order matters. removeAllPages zeroes both counts, so the recycle loops in the rebuild
		// methods find nothing to return to the pools, and the widget pages must be built after
		// the app pages because their indices are offset by appPageCount.
		removeAllPages();
		rebuildAppPages();
		rebuildWidgetPages();
	}

	/**
	 * 移除所有的抽屉数据
	 */
	@Override
	public ArrayList<Node> removeAllPages() {
        // The counts are zeroed so that index-based code stops treating the pages being removed as
        // app or widget pages.
        appPageCount = 0;
        widgetPageCount = 0;
		return super.removeAllPages();
	}
	
	/**
	 * 重置内容，重新加载
	 */
	public void loadPageContent(int index) {
	    // Maps a global page index to an app or widget page. Example: with 3 app pages, index 4
	    // loads widget page 1.
	    if(index < appPageCount) {
	        loadAppPage(index);
	    } 
	    else {
	        loadWidgetPage(index - appPageCount);
	    }
	}
	
	/**
	 * 设置items
	 */
	@Override
	public void setItems(ArrayList<PendingItemInfo> list){
	    // The list reference is replaced as given, with no sort and no page rebuild; call reload
	    // before insertApps relies on the order.
	    items = list;
    };

    /**
     * 添加items数据
     */
    @Override
    public void addItems(ArrayList<PendingItemInfo> list, boolean show){
        // Goes into the sorted items list only; the pages change on the next refresh.
        insertApps(list, show);
    };

    /**
     * 批量移除items数据
     */
    @Override
    public void removeItems(ArrayList<PendingItemInfo> list, boolean reset){
        removeAppList(list, reset);
    }

    /**
     * 移除item数据
     */
    @Override
    public void removeItem(FolderInfo item){
        removeApp(item, true);
    }

    /**
     * 更新Item
     */
    @Override
    public void updateItem(FolderInfo item, PendingItemInfo from) {

    }

    @Override
    public void onShown() {
        // Rebuilds the pages on show only when both the items list and the widgets list are
        // non-empty.
        refreshIfHasData();
    }

    /**
     * 设置widget数据
     */
    @Override
    public void setWidgets(ArrayList<PendingAddWidgetInfo> list) {
        // Clearing first keeps repeated calls from piling up entries. The page counts below read
        // both grid specs, so applyResources must already have run, and the pages themselves are
        // not rebuilt here.
        widgets.clear();
        // Supported or debuggable builds take the list unchanged. Other builds put the "all
        // widgets" entry first and keep only PendingAddLiveWidgetInfo and PendingAddShortcutInfo entries.
        if(LauncherUtils.isSupportedOrDebuggable()){
            widgets.addAll(list);
        }else{
            addAllWidgetsEntry();
            for (PendingAddWidgetInfo pendingAppWidgetInfo : list) {
                if (pendingAppWidgetInfo instanceof PendingAddLiveWidgetInfo 
                        || pendingAppWidgetInfo instanceof PendingAddShortcutInfo) {
                    widgets.add(pendingAppWidgetInfo);
                } 
            }
        }
        updatePageCounts();
    }

    /**
     * 抽屉排序
     */
    @Override
    public void reload() {
        // Sorting in place by the same comparator is what makes the binary search in insertApps
        // valid.
        Collections.sort(items, DrawerSortUtils.folderTitleComparator);
    }

    @Override
    protected int computeColumnCount() {
    	return cellX;
    }

    @Override
    protected int computeRowCount() {
    	return cellY;
    }

    @Override
    protected Node createBackground() {
        // Returns no background when no region has been assigned.
        return backgroundRegion == null ? null : new NinePatchSprite(backgroundRegion, 1, 1, 8, 4);
    }
    
    /**
     * 创建cellLayout
     */
    protected CellLayout3 createCellLayout(final int width, final int height, final int marginLeft,
            final int marginTop, final int marginRight, final int marginBottom, final int cellCountX,
            final int cellCountY, final int cellWidth, final int cellHeight, final int aspectH,
            final int cellSpaceY, final int bottomPaddingH, final int bottomPaddingV) {
        // Used by the app pool. Subclasses can override this to supply a different layout class.
        return new CellLayout3(width, height, marginLeft, marginTop, marginRight, marginBottom, cellCountX,
                cellCountY, cellWidth, cellHeight, aspectH, cellSpaceY, bottomPaddingH, bottomPaddingV);
    }

    /**
     * 创建应用所需的CellLayout类
     */
    protected CellLayout3 newCellLayout(final int width, final int height, final int marginLeft,
            final int marginTop, final int marginRight, final int marginBottom, final int cellCountX,
            final int cellCountY, final int cellWidth, final int cellHeight, final int aspectH,
            final int cellSpaceY, final int bottomPaddingH, final int bottomPaddingV) {
        // Used by the widget pool, so a subclass can change the widget page layout without
        // touching the app pages.
        return createCellLayout(width, height, marginLeft, marginTop, marginRight, marginBottom, cellCountX,
                cellCountY, cellWidth, cellHeight, aspectH, cellSpaceY, bottomPaddingH, bottomPaddingV);
    }
    
    /**
	 * 创建widget节点
	 */
	protected DrawerWidgetNode createWidgetNode(String pkgName, TextureRegion icon, TextureRegion bg) {
		return new DrawerWidgetItem(scene, pkgName, icon, bg);
	}

	/**
	 * 添加一个信息到指定cellLayout，以坐标来决定位置
	 */
	public void addChildToScreen(CellItem info, int screen, int cellX, int cellY,
			int spanX, int spanY) {
		// The item's own z order and name are passed through as the add parameters.
		placeChild(info, screen, cellX, cellY, spanX, spanY,
				info.getZOrder(), info.getName());
	}
	
	/**
	 * The int parameter named cellX receives a z order from placeChild and the page loaders and is
	 * passed to addCell as its second argument. The grid position comes from info.cellX and
	 * info.cellY, which the caller must set first.
	 */
	public void addChildToLayout(CellLayout3 layout, CellItem info, int screen, int cellX, String tag) {
		info.setCell(info.cellX, info.cellY, info.hSpan, info.vSpan);

		// 如果此view需要根据item改变大小的时候，将item的layout失效
		if (info.hSpan < 0 || info.vSpan < 0) {
			info.setLayoutEnabled(false);
		}

		// A rejected cell throws a UIException with an empty message, which ends the current page
		// load at that item.
		if (!layout.addCell(info, cellX, tag, true)) {
			throw new UIException("");
		}

		// The tag packs container 0, the screen, x and y into 8-bit fields. Example: screen 2, x
		// 3, y 1 gives 0x00020301 = 131841.
		final int id = makeCellId(0, screen, info.cellX, info.cellY);
		info.setTag(id);

		// 添加触屏监听
		info.setOnGestureListener(gestureListener);
	}

	/**
	 * 添加一个信息到指定cellLayout，以坐标来决定位置
	 */
	public void placeChild(CellItem info, int screen, int cellX, int cellY,
			int spanX, int spanY, int cellZ, String tag) {

		// Nothing happens when the screen has no page. A page that is not a CellLayout3 throws on
		// the cast.
		final CellLayout3 layout = (CellLayout3) getPage(screen);
		if (layout != null) {

			// The coordinates are clamped into the grid, for example x -2 becomes 0 and x 7 on a
			// 4-column page becomes 3; the spans are not clamped.
			if (cellX < 0) {
				cellX = 0;
			}
			if (cellX >= layout.getCountX()) {
				cellX = layout.getCountX() - 1;
			}
			if (cellY < 0) {
				cellY = 0;
			}
			if (cellY >= layout.getCountY()) {
				cellY = layout.getCountY() - 1;
			}

			info.cellX = cellX;
			info.cellY = cellY;
			info.hSpan = spanX;
			info.vSpan = spanY;

			addChildToLayout(layout, info, screen, cellZ, tag);
		}
	}

	/**
	 * 获取唯一节点ID
	 */
	protected int makeCellId(int container, int screen, int cellX, int cellY) {
		// Each value is masked to 8 bits, so a screen of 257 is stored as 1 and its ids match
		// those of screen 1.
		return (((container & 0xff) << 24) | ((screen & 0xff) << 16)
				| ((cellX & 0xff) << 8) | (cellY & 0xff));
	}
	
	/**
	 * 重置全部页面
	 */
	protected void rebuildAppPages() {
	    // Each removal shifts the list, so index 0 always holds the next old app page; the widget
	    // pages that follow end up at the front until the new app pages are inserted before them.
	    synchronized (pages) {
	        for(int i = 0; i < appPageCount; ++i) {
                CellLayout3 page = (CellLayout3) pages.get(0);
                removePage(page);
                appPagePool.recycle(page);
            }

            // The count is recomputed from the current items between removal and insertion, so the
            // new number of app pages matches the data.
            updatePageCounts();

            for(int i = 0; i < appPageCount; ++i) {
                CellLayout3 toSetView = appPagePool.obtain();
                insertPage(toSetView, i);
                loadPageContent(i);
            }
        }
	}
	
	/**
	 * 重置全部页面
	 */
	protected void rebuildWidgetPages() {
	    synchronized (pages) {
	        // The size is taken before the loop because every removal shrinks the list; removing
	        // at index appPageCount repeatedly clears everything after the app pages.
	        final int count = pages.size();
	        for(int i = appPageCount; i < count; ++i) {
                CellLayout3 page = (CellLayout3) pages.get(appPageCount);
                removePage(page);
                widgetPagePool.recycle(page);
            }

            updatePageCounts();

            // The widget pages are inserted after the app pages and are loaded through the global
            // index, which loadPageContent maps back to a widget page.
            for(int i = 0; i < widgetPageCount; ++i) {
                CellLayout3 toSetView = widgetPagePool.obtain();
                insertPage(toSetView, appPageCount + i);
                loadPageContent(appPageCount + i);
            }
        }
	}
	
	/**
	 * 加载子节点
	 */
	public synchronized void loadAppPage(int pageIndex) {
		// 根据当前页码，生成此页的cellInfo

		final int countUnit = appGridSpec.cellCountX * appGridSpec.cellCountY;
		// Slice example: a 4x5 grid holds 20 per page, so page 2 covers items 40 up to min(60,
		// size).
		final int start = pageIndex * countUnit;
		final int end = Math.min(start + countUnit, items.size());
		final CellLayout3 layout = (CellLayout3) getPage(pageIndex);
        // Cells are cleared first, so reloading a page does not stack old and new cells.
        layout.removeAllCells();

		// 根据应用位置信息，将新view添加入此页
		for (int i = start; i < end; ++i) {
			PendingItemInfo info = items.get(i); 
			// A non-app item still uses up its slot, which leaves a gap in the grid.
			if ((info instanceof AppInfo)) {
				AppInfo drewinfo = (AppInfo) info;
				// 计算行列
				int curCellPos = i - start;
				int cellX = curCellPos % appGridSpec.cellCountX;
				// Rows fill from the top Y index downward. Example: slot 6 on a 4x5 grid gives x =
				// 2 and y = 5 - 1 - 1 = 3.
				int cellY = appGridSpec.cellCountY - 1 - (curCellPos / appGridSpec.cellCountX);
				drewinfo.cellX = cellX;
				drewinfo.cellY = cellY;

				
				EditableAppView appicon3d = getOrCreateAppIcon(drewinfo);
				
				addChildToLayout(layout, appicon3d, pageIndex, appicon3d.getZOrder(),
						drewinfo.title.toString());
				drewinfo.screen = pageIndex;
			}
		}
	}

	/**
	 * 加载子节点
	 */
    public synchronized void loadWidgetPage(int pageIndex) {
        final int countUnit = widgetGridSpec.cellCountX * widgetGridSpec.cellCountY;
        final int start = pageIndex * countUnit;
        final int end = Math.min(start + countUnit, getShortcutCount());

        // Widget pages sit after the app pages, so the global index is used here directly rather
        // than getPage.
        final CellLayout3 widgetPageCellLayout = (CellLayout3) pages.get(appPageCount + pageIndex);
        widgetPageCellLayout.removeAllCells();

        for(int i = start; i < end; ++i) {
            int curCellPos = i - start;
            int cellX = curCellPos % widgetGridSpec.cellCountX;
            int cellY = widgetGridSpec.cellCountY - 1 - (curCellPos / widgetGridSpec.cellCountX);
            
            final PendingAddWidgetInfo widgetshortcutinfo = getShortcutInfo(i);
            // Nodes are cached by componentKey across rebuilds, so a widget's view and texture are
            // built once.
            DrawerWidgetNode widget2dshortcut = widgetNodes.get(widgetshortcutinfo.componentKey);
            if (widget2dshortcut == null) {
            	TextureRegion widget2dshortcutT = null;
            	// The synthetic all-widgets entry uses the region named in the resources rather
            	// than a loaded atlas region.
            	if(widgetAllTag !=null && widgetAllTag.equals(widgetshortcutinfo.componentKey)){
            		widget2dshortcutT = widgetAllRegion;
            		widgetshortcutinfo.componentKey = widgetAllTag;
            	}else if(widgetshortcutinfo instanceof PendingAddLiveWidgetInfo){
					// Live widgets load their preview from their own atlas path, with the sdcard
					// flag choosing the storage location.
					widget2dshortcutT = ResourceAtlases.loadRegion(((PendingAddLiveWidgetInfo)widgetshortcutinfo).widgetInfo.atlasPath, widgetshortcutinfo.componentKey, 
							((PendingAddLiveWidgetInfo)widgetshortcutinfo).widgetInfo.isSdcard);
            	}else{
            		widget2dshortcutT = ResourceAtlases.loadRegion(widgetshortcutinfo.componentKey);
            	}
                // The default icon region is passed as the background region.
                widget2dshortcut = createWidgetNode(widgetshortcutinfo.componentKey, widget2dshortcutT, defaultIconRegion);
                widget2dshortcut.setTitleAlignment(titleAlignment);
                widget2dshortcut.setItemInfo(widgetshortcutinfo);
                widget2dshortcut.buildWidgetView(widgetCellWidth, widgetPreviewRegion);
            } else {
                // A reused node is first detached from whichever page holds it, then re-shown, so
                // it sits in only one layout.
                final CellLayout3 cellLayout = getCellLayoutOf(widget2dshortcut);
                if(cellLayout != null) {
                    cellLayout.removeCell(widget2dshortcut);
                }
                widget2dshortcut.setVisible(true);
            }
            
            widget2dshortcut.updateShadowVisibility();
            widget2dshortcut.cellX = cellX;
            widget2dshortcut.cellY = cellY;
            widgetshortcutinfo.screen = pageIndex;
            
            addChildToLayout(widgetPageCellLayout, widget2dshortcut, pageIndex, widget2dshortcut.getZOrder(), widgetshortcutinfo.label);
            // Stored after placement, so a node that failed in addChildToLayout is not cached.
            widgetNodes.put(widgetshortcutinfo.componentKey, widget2dshortcut);
        }
    }

    /**
     * The cache key is the component name string when there is one, otherwise the intent string;
     * removeApp uses the same key. A new icon gets a badge class when its component is listed,
     * otherwise a DrawerWidgetView styled by the hotseat's drawer model.
     */
    protected EditableAppView getOrCreateAppIcon(AppInfo drewinfo) {

		String componentName = LauncherUtils.intentToString(drewinfo.intent);
		ComponentName comp = drewinfo.getComponentName();
		if(comp != null){
			componentName = comp.toString();
		}
		EditableAppView appicon3d = appIconNodes.get(componentName);
		if (appicon3d == null) {
			final String cn = componentName;
            String packKey = LauncherUtils.appendSuffix(componentName, drewinfo.title.toString());
            TextureRegion appIcon = ResourceAtlases.loadRegion(packKey);
			appicon3d = createIconForComponent(cn, drewinfo.title.toString(),appIcon);
			if (appicon3d == null) {
				LiveItemStyle iconStateModel = getScene().getHotseatView().getDrawerModel();
				appicon3d = new DrawerWidgetView(drewinfo.title.toString(), iconStateModel, appIcon);
			}
		}
		else{
			final CellLayout3 cellLayout = getCellLayoutOf(appicon3d);
			if(cellLayout != null) {
				cellLayout.removeCell(appicon3d);
			}
			appicon3d.setVisible(true);
		}
		// Any running animations, such as a bounce or fade, are stopped so the reused icon starts
		// still at its new cell.
		appicon3d.stopAllAnimations();
		appicon3d.cellX = drewinfo.cellX;
		appicon3d.cellY = drewinfo.cellY;
        // The landscape position is set equal to the portrait one, because the drawer uses the
        // same grid in both orientations.
        appicon3d.landscapeX = drewinfo.cellX;
        appicon3d.landscapeY = drewinfo.cellY;
	    appicon3d.setItemInfo(drewinfo);
		appIconNodes.put(componentName, appicon3d);
		
		return appicon3d;
	}

	protected DrawerWidgetView createIconForComponent(String componentName, String title,
            TextureRegion drawable) {
        DrawerWidgetView appicon3d = null;
        if(scene != null) {
            // The first list wins (badge level 1), then list 2, then the intent-sign list. The
            // result is null when the scene is null or no list matches, and the caller falls back
            // to a plain icon.
            if(sign1Components.contains(componentName)) {
                appicon3d = new CountBadgeDrawerIcon(title, drawable, scene, 1);
            } 
            else if(sign2Components.contains(componentName)) {
                appicon3d = new CountBadgeDrawerIcon(title, drawable, scene, 2);
            } 
            else if (nqsdkSignComponents.contains(componentName)) {
                appicon3d = new DrawerIntentSignIcon(title, drawable, scene, 3);
            }
        }
        return appicon3d;
	}
	
	protected boolean hasContent() {
	    return (!items.isEmpty()
				&& !widgets.isEmpty());
	}
	
	protected void updatePageCounts() {
		// Rounds up. Example: 45 widgets on a 3x4 grid is ceil(3.75) = 4 pages. There can be zero
		// widget pages, but an empty items list still gets one app page so the app tab has
		// something to show.
		widgetPageCount = (int) Math.ceil(widgets.size()
				/ (float) (widgetGridSpec.cellCountX * widgetGridSpec.cellCountY));

		appPageCount = (int) Math.ceil(items.size()
				/ (float) (appGridSpec.cellCountX * appGridSpec.cellCountY));
		
		if(appPageCount == 0) {
		    appPageCount = 1;
		}
	}
	
	protected void notifyLauncher(){
	    // showAllWidgets is posted to the Android main thread through the activity.
	    final Launcher launcher = (Launcher)scene.getActivity();
        launcher.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (launcher != null) {
                    launcher.showAllWidgets();
                }
            }
        });
    };

    protected void insertApps(ArrayList<PendingItemInfo> apps, boolean show){
        final int N = apps.size();
        for (int i=0; i<N; i++) {
            PendingItemInfo info = apps.get(i);
            // Needs items sorted by the same comparator. An entry that compares equal to an
            // existing one is skipped, and otherwise the insertion point is -(index+1), so a
            // result of -3 inserts at 2.
            int index = Collections.binarySearch(items, info,
                    DrawerSortUtils.folderTitleComparator);
            if (index < 0) {
                items.add(-(index+1), info);
            }
        }
    };
    
    protected void removeAppList(ArrayList<PendingItemInfo> list, boolean reset){
        final int N = list.size();
        for (int i=0; i<N; i++) {
            PendingItemInfo of = list.get(i);
            removeApp(of, reset);
        }
    };
    
    /**
     * Returns the removed position, or -1 when the argument is not an AppInfo or is not found. The
     * cached icon is dropped so a reinstall builds a fresh one.
     */
    protected int removeApp(PendingItemInfo oa, boolean reset) {
        if(!(oa instanceof AppInfo)) {
            return -1;
        }

        AppInfo info = (AppInfo) oa;
        // The match is made by intent component, not by object identity.
        int pos = indexOfComponent(items, info);
        if (pos > -1) {
            items.remove(pos);
            if(info.getComponentName() == null) {
                appIconNodes.remove(LauncherUtils.intentToString(info.intent));
            }
            else {
                appIconNodes.remove(info.getComponentName().toString());
            }
        }
        return pos;
    }
    
    protected void refreshIfHasData() {
        if (hasContent()) {
            reloadCurrentPage();
        }
    }

    /**
     * 刷新当前页面
     */
    protected void reloadCurrentPage() {
        // Rebuilds every page and then returns to the page that was showing before.
        setCurrentPage2(currentPage);
    }

    protected void setCurrentPage2(int index) {
        if(!pageChangeEnabled) {
            return;
        }
        
        // The pending target is cleared and any fling is finished before the pages are replaced,
        // so scrolling does not carry on into pages that no longer exist.
        targetPage = -1;

        finishFling();
        
        refreshPages();
        
        if (index > -1) {
            // The index is clamped to the last page.
            currentPage = Math.min(getPageCount() - 1, index);
            
            // Keeps the view on the selected tab's side of the app/widget boundary. Example: with
            // 3 app pages on the APPS tab, page 3 moves back to page 2, and on the WIDGETS tab
            // page 2 moves forward to page 3.
            if("APPS".equals(currentTabTag) 
                    && currentPage == appPageCount) {
                 moveToPage(currentPage - 1, false, 0.55f);
            } 
            else if("WIDGETS".equals(currentTabTag) 
                    && currentPage == appPageCount - 1) {
                moveToPage(currentPage + 1, false, 0.55f);
            }
            else {
                // Other pages jump to 0 and animate to the target, and only this path
                // re-initialises the page indicator.
                final int endPage = currentPage;
                setCurrentPage(0);
                moveToPage(endPage, false, 0.55f);
                
                if (getIndicator() != null &&  getIndicator() instanceof PageIndicator) {
                    ((PageIndicator)getIndicator())
                            .onPagesInitialized(getPageCount(), currentPage);
                }
            }
        } 
        else {
            setCurrentPage(0);
        }
        
    }
    
    protected void addAllWidgetsEntry(){
        PendingAddWidgetInfo entry = new PendingAddWidgetInfo();
        // The entry has a localised label and no provider info. startDragCell and onViewTap use
        // that missing provider to recognise it, and its key depends on applyResources having set
        // widgetAllTag.
        String title = context.getString(R.string.drawer_all_widget);
        entry.componentKey = widgetAllTag;
        entry.label = title;
        widgets.add(entry);
    };

    protected int indexOfComponent(List<PendingItemInfo> list, AppInfo info) {
        // Returns the first app item whose intent component equals this one, or -1; non-app items
        // are skipped.
        ComponentName comp = info.intent.getComponent();
        int size = list.size();
        PendingItemInfo item;
        for (int i=0; i<size; i++) {
            item = list.get(i);
            if(!(item instanceof AppInfo)){
                continue;
            }
            if(((AppInfo)item).intent.getComponent().equals(comp)){
                return i;
            }
        }
        return -1;
    }
	
	protected void fadeInNode(Node to) {
		// Fades in over half a second.
		FadeIn action = FadeIn.create(0.5f);
		to.runAction(action);
	}

	@Override
	public synchronized void onTabSelected(int index, String title) {
		String oldTitle = currentTabTag;
		// Selecting the tab that is already current does nothing. The page nodes are captured as
		// the first app page and the first widget page.
		if (!oldTitle.equals(title)) {
            appsPageNode = getPage(0);
            widgetsPageNode = getPage(appPageCount);
			
			if ("APPS".equals(title)) {
			    // Index 0 and other values animate to the tab's first page and fade it in, and 1
			    // scrolls there. For 2, the tab's first page is moved next to the boundary: to the
			    // last app slot on APPS, or to index 1 on WIDGETS, and then scrolled to.
			    switch(index) {
			    case 0:
			        moveToPage(0, false, 0.55f);
					fadeInNode(appsPageNode);
			        break;
			    case 1:
			        int pageIndex = 0;
	                scrollToPage(pageIndex);
	                break;
			    case 2:
	                removePage(appsPageNode);
	                insertPage(appsPageNode, appPageCount - 1);
	                scrollToPage(appPageCount - 1);
			        break;
			    default:
			        moveToPage(0, false, 0.55f);
                    fadeInNode(appsPageNode);
			        break;
			    }
			} else if ("WIDGETS".equals(title)) {
			    switch(index) {
			    case 0:
			        moveToPage(appPageCount, false, 0.55f);
                    fadeInNode(widgetsPageNode);
			        break;
			    case 1:
                    scrollToPage(appPageCount);
                    break;
			    case 2:
                    removePage(widgetsPageNode);
                    insertPage(widgetsPageNode, 1);
                    scrollToPage(1);
			        break;
			    default:
			        moveToPage(appPageCount, false, 0.55f);
                    fadeInNode(widgetsPageNode);
			        break;
			    }
			}
			currentTabTag = title;
		}
	}

	/**
	 * Returns the item's grandparent as its layout, or null when the item is detached or the
	 * grandparent is not a CellLayout3; both exceptions are printed and swallowed.
	 */
	protected CellLayout3 getCellLayoutOf(CellItem node) {
		try {
		return (CellLayout3) node.getParentNode().getParentNode();
		}
		catch(NullPointerException e) {
		    e.printStackTrace();
		}
		catch (Exception e) {
            e.printStackTrace();
        }
		
		return null;
	}
    
	/**
	 * 鼠标开始拖动时的操作
	 */
	protected boolean startDragCell(CellInfo cellInfo,
			float offsetX, float offsetY) {
		// Returns true only when a drag was started. In builds that are neither supported nor
		// debuggable, the synthetic all-widgets entry (no provider info) cannot be dragged, and
		// this check needs widgetAllTag to be set.
		boolean performed = false;
		CellItem v = cellInfo.cell;
		if (v != null && v.isTouchEnabled()) {
            if(!LauncherUtils.isSupportedOrDebuggable() && v instanceof DrawerWidgetNode){      
                DrawerWidgetNode view = (DrawerWidgetNode) v;
                if(view.getItemInfo() != null
                        && view.getItemInfo() instanceof PendingAddWidgetInfo){
                    PendingAddWidgetInfo ii = (PendingAddWidgetInfo) view.getItemInfo();
                    if(widgetAllTag.equals(ii.componentKey) && ii.providerInfo == null){
                        return performed;
                    }
                }
            }
			// The CellInfo is kept on the item as its user object, and the drag copies the item's
			// info from this view; a non-LauncherItemView item is dragged with no info.
			v.setUserObject(cellInfo);
			getScene().getDragLayer().startDrag(v, null, this,
					v instanceof LauncherItemView ? ((LauncherItemView) v).getItemInfo() : null, DragLayer.DRAG_ACTION_COPY);
			performed = true;
		}
		return performed;
	}
	
	/**
	 * view 点击回调
	 */
	protected boolean onViewTap(InputView view, float x, float y) {
		// Widgets bounce 10 units up and back, 0.05 s each way. In builds that are neither
		// supported nor debuggable, tapping the all-widgets entry opens the launcher's widget list
		// with no bounce or toast.
		if(view instanceof DrawerWidgetNode) {
		    MoveBy moveBy = MoveBy.create(0.05f, 0, 10);
		    Sequence2 seq = Sequence2.sequence(moveBy, moveBy.reverse2());
		    
		    if(!LauncherUtils.isSupportedOrDebuggable()){
		        if(((DrawerWidgetNode) view).getItemInfo() != null 
		                && ((DrawerWidgetNode) view).getItemInfo() instanceof PendingAddWidgetInfo 
		                && widgetAllTag.equals(((PendingAddWidgetInfo) ((DrawerWidgetNode) view).getItemInfo()).componentKey) 
		                && ((PendingAddWidgetInfo) ((DrawerWidgetNode) view).getItemInfo()).providerInfo == null){
		            notifyLauncher();
		            return true;
		        }
		        view.runAction(seq);
		    }else{
		        view.runAction(seq);
		    }
		    LauncherUtils.showToastMessageWithDuration(R.string.can_drag_to_desktop, 1);

		}else if(view instanceof LauncherItemView) {
			// The item info is cast to AppInfo with no type check. The launch runs only when the
			// icon has a parent to convert its position through.
			final AppInfo info = (AppInfo)((LauncherItemView)view).getItemInfo();
			float[] localXY = new float[] { view.getX(), view.getY() };
			if(view.getParentNode() != null){
				localXY = view.getParentNode().convertToWorldSpace(localXY[0], localXY[1]);
				localXY[0] -= view.getWidth()/2;
				// World y counts upward while Android rects count downward, so y is flipped
				// against the screen height. Example: world (300, 1500) for a 100x120 icon on a
				// 1920-high screen gives left 250 and top 360.
				localXY[1] = com.badlogic.gdx.Gdx.graphics.getHeight() - localXY[1] - view.getHeight()/2;
				info.intent.setSourceBounds(new Rect((int)localXY[0], (int)localXY[1], (int)localXY[0] + (int)view.getWidth(), (int)localXY[1] + (int)view.getHeight()));

				final Runnable finishCallback = new Runnable() {
					@Override
					public void run() {
						com.milarix.launcherframework.log.LauncherLog.launch(info.intent, info, 1);
						launching = false;
					}
				};
				// The launching flag blocks a second launch until the click effect's callback logs
				// the launch and clears it.
				if(!launching){
					((LauncherItemView)view).startClickEffect(LauncherConfigPrefs.getDrawerIconClickEffectType(context), finishCallback);
					launching = true;
				}
			}
		}

        return true;
	}
	
    /**
     * Free list of page layouts. Grid mode 0 builds from the app spec, and any other value builds
     * from the widget spec with an extra top margin. The specs are read at creation time, so a
     * pooled layout keeps the geometry it was built with.
     */
    public class CellLayoutPool {

	    private ArrayList<CellLayout3> pool;
        private byte gridMode = 0;
	    
        public CellLayoutPool(byte gridMode, int poolSize) {
            this.gridMode = gridMode;
            pool = new ArrayList<CellLayout3>(poolSize);
        }

        public CellLayoutPool(int poolSize) {
            this((byte)0, poolSize);
        }

        private CellLayout3 createLayout() {
            CellLayout3 cellLayout;

            if (gridMode == 0) {
                cellLayout = createCellLayout(appGridSpec.totalWidth,
                        appGridSpec.totalHeight, appGridSpec.marginLeft,
                        appGridSpec.marginTop, appGridSpec.marginRight,
                        appGridSpec.marginBottom, appGridSpec.cellCountX,
                        appGridSpec.cellCountY, cellWidth, cellHeight,
                        appGridSpec.paddingH, appGridSpec.paddingV,
                        appGridSpec.paddingH, appGridSpec.paddingV);
            } else {
                // The offset from the dimension resource is added to the widget top margin only.
                final int offsetY = (int) (context.getResources()
                        .getDimension(R.dimen.drawer_widget_bottom_offset));
                cellLayout = newCellLayout(
                        widgetGridSpec.totalWidth,
                        widgetGridSpec.totalHeight,
                        widgetGridSpec.marginLeft,
                        widgetGridSpec.marginTop + offsetY,
                        widgetGridSpec.marginRight,
                        widgetGridSpec.marginBottom,
                        widgetGridSpec.cellCountX,
                        widgetGridSpec.cellCountY,
                        widgetCellWidth,
                        widgetCellHeight,
                        widgetGridSpec.paddingH,
                        widgetGridSpec.paddingV,
                        widgetGridSpec.paddingH,
                        widgetGridSpec.paddingV);
            }
            return cellLayout;
        }
        
        /**
         * A layout already in the pool is ignored, so it cannot be handed out twice. Cells are
         * cleared before the layout is stored.
         */
        public void recycle(CellLayout3 layout) {
            if(!pool.contains(layout)){
                layout.removeAllCells();
                pool.add(layout);
            }
        }

        /**
         * Pops the most recently recycled layout, or creates a new one when the pool is empty.
         */
        public CellLayout3 obtain() {
            CellLayout3 layout;
            if(!pool.isEmpty()) {
                layout = pool.remove(pool.size() - 1);
            } else {
                layout = createLayout();
            }
            return layout;
        }

    }

}
