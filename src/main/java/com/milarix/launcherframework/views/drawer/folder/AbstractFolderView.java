/*
 * Runs a launcher folder panel drawn with the UI engine: it shows the folder's icons in a
 * scrollable cell grid, lets the user drag them around inside the folder or out of it, and keeps
 * the launcher database in step. createFolder reads an icon config XML, gets a concrete subclass
 * from FolderPolicyFactory by policy number and lets it apply the config. A long press calls
 * beginDragCell, which renders an outlined drag image and starts a drag on the DragLayer.
 * onDragOver, a delayed reorder alarm, onDrop and onDropCompleted then move, persist or remove the
 * item, and dissolve a folder left with one item or none.
 */
package com.milarix.launcherframework.views.drawer.folder;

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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.log.LauncherLog;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.AlarmTask;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.drawer.folder.policy.FolderPolicyFactory;
import com.milarix.launcherframework.views.folder.Folder;
import com.milarix.launcherframework.views.folder.FolderCellLayout;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.launcherframework.views.icon.nqsdksign.DrawerIntentSignIcon;
import com.milarix.launcherframework.views.icon.sign.CountBadgeDrawerIcon;
import com.milarix.launcher.sdk.LauncherSdk;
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

/**
 * {@link Folder} 的抽象基类，包含了一个基本的文件夹实现（对应 {@link BaseFolderIcon}）。
 */
public abstract class AbstractFolderView extends InputView implements FolderInfo.FolderListener, Folder,
        CellLayout3.OnCellPositionChangedListener, DragSource, DropTarget {
    /**
     * 配置文件所指向的图集的路径
     */
    protected String atlasName;
    /**
     * 相对于 {@link #atlasName} 的背景小图标名字
     */
    protected String backgroundName;
    /**
     * 相对于 {@link #atlasName} 的滚动条小图标名字
     */
    protected String scrollbarName;
    /**
     * 文件夹策略编号
     */
    protected int folderPolicy;
    /**
     * 文件夹背景节点
     */
    protected Node backgroundNode;
    /**
     * 存放的用户文件夹名字文本框
     */
    protected TextLabel titleLabel;
    /**
     * 文件夹标题
     */
    protected String title = "";
    /**
     * 文件夹标题文本的 X 坐标
     */
    protected float titleX;
    /**
     * 文件夹标题文本的 Y 坐标
     */
    protected float titleY;
    /**
     * 文件夹标题文本的高度
     */
    protected float titleHeight;
    /**
     * 拖拽层
     */
    protected DragLayer dragLayer;
    /**
     * 内容布局参数
     */
    protected GridUtils.GridAttributes layoutConfig;
    /**
     * 存放文件夹中的内容视图（图标）的控件
     */
    protected CellLayout3 contentLayout;
    /**
     * 用于创建文件夹中的滚动效果的实例对象
     */
    protected ScrollView scrollView;
    /**
     * 临时节点
     */
    protected ArrayList<InputView> tempNodes = new ArrayList<InputView>(0);

    /**
     * 拖拽视图的中心位置，通过 {@link #computeDragCenter(Node, float[])} 计算得出
     */
    protected float[] dragCenter = new float[2];
    /**
     * 记录拖拽过程中座标点最后位于的单元格 X Y 座标
     */
    protected int[] dropCell = new int[2];

    /**
     * X 方向上需要多少单元格
     */
    protected int spanX = 1;

    /**
     * Y 方向上需要多少单元格
     */
    protected int spanY = 1;

    /**
     * 拖拽的视图对象对应的单元格信息
     * @see #dragTexture
     */
    protected CellInfo dragCellInfo;

    /**
     * 拖拽的图标最终对应的纹理对象。 通过 渲染 {@link #dragCellInfo} 获得
     */
    protected com.badlogic.gdx.graphics.Pixmap dragTexture;

    /**
     * 拖拽视图在 layout 中的模式（0：未重排；3：重排定时器已生效）
     */
    protected int dragMode = 0;

    /**
     * 用于按住重排图标的时候、用于描边拖拽图标的描边渲染器
     */
    protected final OutlineRenderer outlineDrawer = new OutlineRenderer();

    /**
     * 用于启动按住重排图标的后台定时器
     */
    protected final AlarmTask reorderAlarm = new AlarmTask();

    /**
     * 图标拖拽所在的行坐标位置
     */
    protected int reorderCellX = -1;
    /**
     * 图标拖拽所在的列坐标位置
     */
    protected int reorderCellY = -1;

    /**
     * 图标拖拽之后更新的列坐标位置
     */
    protected int lastDropX = -1;
    /**
     * 图标拖拽之后更新的行坐标位置
     */
    protected int lastDropY = -1;

    /**
     * 图标拖拽之后的目标布局对象
     */
    protected CellLayout3 dropTargetLayout = null;
    /**
     * 图标拖拽之前的布局对象，拖拽过程中可以移动到不同的布局
     */
    protected CellLayout3 lastDropTargetLayout = null;
    /**
     * 是否忽略拖拽，用 {@link #onInternalDrop()} 来标记忽略拖拽
     */
    protected boolean ignoreDrop = false;
    // =======以下属性用于拖拽文件夹图标释放后在文件夹中的动画渐变
    /**
     * 文件夹拖拽图标移动的动画效果
     */
    private QuintOut interpolator = new QuintOut();
    /**
     * 当前的桌面布局对象
     */
    protected LauncherScene scene;
    /**
     * 文件夹图标对象
     */
    protected BaseFolderIcon folderIcon;
    /**
     * 单元格的宽度
     */
    protected int cellWidth;
    /**
     * 单元格高度
     */
    protected int cellHeight;
    /**
     * Component name strings loaded once in the constructor. createSignedIcon checks them in this
     * order to choose the badge icon type an item gets.
     */
    private ArrayList<String> primarySignComponents;
    private ArrayList<String> secondarySignComponents;
    private ArrayList<String> tertiarySignComponents;

    /**
     * Delegates to getFolderInfo, which reads from the folder icon, so this view keeps no
     * FolderInfo of its own.
     */
    @Override
    public FolderInfo getInfo() {
        return this.getFolderInfo();
    }

    /**
     * Cell size comes from the icon's inner size, so folder cells match icon size. The view first
     * covers the full screen width and the content height; createBackground later resizes it to
     * the full graphics height when it builds a sprite background.
     */
    public AbstractFolderView(LauncherScene scene, BaseFolderIcon icon) {
        this.scene = scene;
        this.folderIcon = icon;
        cellWidth = icon.getInnerWidth();
        cellHeight = icon.getInnerHeight();

        // All three lists are fetched here; createSignedIcon calls contains on each of them
        // without a null check.
        SignUtils signUtils = SignUtils.getInstance(
                UIAndroidHelper.getContext());

        primarySignComponents = signUtils.getSignComponents1();
        secondarySignComponents = signUtils.getSignComponents2();
        tertiarySignComponents = signUtils.getSignComponents3();

        float width = Gdx.graphics.getWidth();
        float height = ScreenUtils.getContentHeight();
        setSize(width, height);
    }

    /**
     * 创建一个文件夹，启用一个自己定义的配置文件.
     * @param scene 当前的桌面布局对象
     * @param icon 视图（Node）类型为 {@link BaseFolderIcon}
     * @param configFile 配置文件的路径
     * @return 创建的文件夹，失败时返回 null
     */
    public static AbstractFolderView createFolder (LauncherScene scene, BaseFolderIcon icon,
            String configFile) {
        // Any exception while loading, parsing or creating ends in a null return after its stack
        // trace is printed. For example, a non-numeric policy attribute makes parseInt throw
        // NumberFormatException.
        AbstractFolderView folder = null;
        try {
            XmlReader.Element root = ThemeResourceLoader.loadIconConfig (configFile);

            String folderAtlasFile = root.getAttribute ("atlas");
            String policy = root.getAttribute ("policy");
            // Background and scrollbar default to null when absent; a null background makes
            // createBackground return null, so addBackground adds nothing.
            String backgroundFile = root.getAttribute ("background", null);
            String folderScrollFile = root.getAttribute ("scrollbar", null);

            // The policy defaults to 1 when the attribute is missing or empty; for example,
            // policy="2" sends 2 to the factory.
            int folderPolicy = 1;
            if (StringUtils.isNotEmpty (policy)) {
                folderPolicy = Integer.parseInt (policy);
            }

            // When the factory yields no folder, the fields are not set, applyConfig is skipped
            // and null is returned.
            folder = FolderPolicyFactory.create(scene, icon, folderPolicy);

            if (folder != null) {
                folder.atlasName = folderAtlasFile;
                folder.backgroundName = backgroundFile;
                folder.scrollbarName = folderScrollFile;
                folder.folderPolicy = folderPolicy;
                // applyConfig runs last, so the subclass already sees atlasName, backgroundName,
                // scrollbarName and folderPolicy set when it reads its own attributes.
                folder.applyConfig (root);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            folder = null;
        }
        return folder;
    }

    public LauncherScene getScene() {
        return scene;
    }

    /**
     * 设置拖拽层
     * @param dragLayer
     */
    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    /**
     * 得到当前文件夹的图标对象
     */
    public BaseFolderIcon getFolderIcon() {
        return folderIcon;
    }

    public boolean isFolderValid() {
        // The cast assumes the icon's item info is always a FolderInfo; any other info type
        // throws ClassCastException.
        return ((FolderInfo)this.folderIcon.getItemInfo ()).isOpened();
    }

    /**
     * 根据当前拖拽的视图获得它对应的 ItemInfo 信息对象
     * @param view 要拖拽的视图
     * @return 如果它拖拽图标与 {@link PendingItemInfo} 对象绑定，返回一个对应的对象，否则返回null
     */
    protected PendingItemInfo getViewItemInfo(Node view) {
        // Only DrawerWidgetView nodes carry a PendingItemInfo here; any other node gives null.
        if (view instanceof DrawerWidgetView) {
            return ( (DrawerWidgetView) view).getItemInfo();
        }
        return  null;
    }

    /**
     * 获得文件夹中应用程序对应信息的文件夹对象
     */
    public FolderInfo getFolderInfo() {
        return folderIcon.getFolderInfo();
    }

    /**
     * Always false in this base class.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * 是否忽视下次拖拽操作的释放事件
     * @return {@link #ignoreDrop}
     * @see #onInternalDrop()
     */
    public boolean isDropPending() {
        // The flag is set by onInternalDrop. It is cleared when a drag starts in beginDragCell and
        // again at the end of onDropCompleted.
        return ignoreDrop;
    }

    /**
     * 创建一个存放文件夹内容的控件
     * @param countX X 方向单元格数
     * @param countY Y 方向单元格数
     */
    protected CellLayout3 createLayout(int countX, int countY) {
        // Touch is turned off on the old layout so it stops receiving long presses. It is not
        // detached here; setScrollContent removes and disposes the old scroll child when new
        // content is set.
        if (contentLayout != null) {
            contentLayout.disableTouch();
            contentLayout = null;
        }

        // layoutConfig must already be assigned, because its total size, margins and paddings are
        // read here. The horizontal and vertical paddings are each passed twice, and the cell size
        // comes from the folder icon.
        contentLayout = new FolderCellLayout(layoutConfig.totalWidth, layoutConfig.totalHeight,
                layoutConfig.marginLeft, layoutConfig.marginTop, layoutConfig.marginRight,
                layoutConfig.marginBottom, countX, countY, cellWidth, cellHeight,
                layoutConfig.paddingH, layoutConfig.paddingV, layoutConfig.paddingH,
                layoutConfig.paddingV);
        // 添加长按手势时间处理
        contentLayout.setOnGestureListener(new GestureHandler() {
            @Override
            public boolean onLongPress(TouchEvent event, float x, float y) {
                return handleLongPress(event, x, y);
            }
        });
        // Registering this view makes every cell move pass through onCellPositionChanged, which
        // writes it to the database.
        contentLayout.setOnCellPositionChangedListener((CellLayout3.OnCellPositionChangedListener)this);
        contentLayout.enableTouch();
        return contentLayout;
    }

    /**
     * 单元格所对应的图标位置发生变化后回调该函数,用于保存文件夹数据
     */
    @Override
    public void onCellPositionChanged(CellItem child, int oldCellX,
       int oldCellY, int newCellX, int newCellY) {
        // Only LauncherItemView children carry item info, so other CellItems are ignored. A
        // callback whose old and new cells are equal changes nothing.
        if (child instanceof LauncherItemView) {
            PendingItemInfo iteminfo = ((LauncherItemView)child).getItemInfo();

            if ((oldCellX != newCellX || oldCellY != newCellY)) {
                    // The item info is updated first, so the database write and saveFolderInfo
                    // both see the new cell. Container and screen stay unchanged.
                    iteminfo.cellX = newCellX;
                    iteminfo.cellY = newCellY;
                        LauncherModel.moveItemInDatabase (this.scene.getActivity(),
                                iteminfo,iteminfo.container, iteminfo.screen,
                                iteminfo.cellX, iteminfo.cellY);
                        // 保存文件夹数据
                        saveFolderInfo();
            }
        }
    }

    /**
     * 当文件夹打开时的回调函数
     */
    public void onOpened() {

    }

    /**
     * 从拖拽层中移除本文件夹
     */
    public void removeFromDragLayer() {
        // Both the drop target registration and the child entry are removed, so the drag layer
        // neither draws this view nor routes drops to it.
        dragLayer.removeDropTarget(this);
        dragLayer.removeChild(this, false);
    }

    /**
     * 保存文件夹内容
     */
    public void saveFolderInfo() {
        // Rebuilds the folder's item list from the icon's current children through collectItems,
        // then refreshes the icon so its preview follows the new contents.
        FolderInfo myInfo = folderIcon.getFolderInfo();
        myInfo.setItems(folderIcon.collectItems());
        folderIcon.refresh();
    }

    /**
     * 该视图是否允许拖拽
     */
    @Override
    public boolean isDropEnabled() {
        // Always accepts drops; acceptDrop below also always returns true.
        return true;
    }

    /**
     * 拖拽释放到该文件夹中所获取的 {@link DropTarget}对象
     * @return null
     */
    @Override
    public DropTarget getDropTargetDelegate(DragSession dragObject) {
        // With no delegate, this view handles drops itself.
        return null;
    }

    /**
     * 开始拖动当前视图的准备
     * @param dragObject
     * 拖拽的属性中包含拖拽视图的对象以及图标对象
     */
    @Override
    public void onDragEnter(DragSession dragObject) {
        // The previous layout is cleared when a drag starts, so onDrop cannot reuse a layout
        // from an earlier drag.
        lastDropTargetLayout = null;
        // setDropTargetLayout reverts and exits any earlier layout, enters the content layout,
        // cancels a pending reorder alarm and resets the reorder target to (-1, -1).
        this.setDropTargetLayout(contentLayout);
        dropTargetLayout = contentLayout;
    }

    @Override
    public boolean acceptDrop(DragSession dragObject) {
        return true;
    }

    /**
     * 拖动过程中做一些准备
     * @param d
     */
    @Override
    public void onDragOver(DragSession d) {
        // The drag center is computed in world space. A copy is converted into this view's space
        // because the scroll rectangle tested by isInsideScroll is in these coordinates.
        dragCenter = computeDragCenter (d.dragView, dragCenter);
        float[] xy = new float[] {
                dragCenter[0], dragCenter[1]
        };
        this.convertToNodeSpace(xy);

        // Outside the scroll area the drag is handed back: the drop bar is shown and
        // close(null) lets the subclass close or release the folder. No cell is highlighted.
        if (!isInsideScroll (xy)) {
            scene.getWorkspaceView().getOverlay().setVisible(true);
            close(null);
            return;
        }

        // The drag info must be a PendingItemInfo. A negative span is rejected with a
        // RuntimeException before any cell lookup.
        PendingItemInfo pii = (PendingItemInfo)d.dragInfo;
        if (pii.spanX < 0 || pii.spanY < 0) {
            throw new RuntimeException("Improper spans found");
        }

        // dragCenter is still in world space here. toLayoutSpace below converts it in place into
        // the drop layout's coordinates, and it stays in layout space for the reorder alarm that
        // reads the same array.
        dragCenter = computeDragCenter(d.dragView, dragCenter);

        // dragCell is null when this folder has no tracked dragged cell, so the layout then treats
        // no cell as the one being moved.
        CellItem dragCell = (dragCellInfo == null) ? (null) :
            (dragCellInfo.cell);

        // Resetting the target layout also reverts temporary reorder state and clears the reorder
        // target.
        if (contentLayout != dropTargetLayout) {
            setDropTargetLayout(this.contentLayout);
        }
        toLayoutSpace(dropTargetLayout, dragCenter);
        // Finds the nearest free area for the item's span. setReorderTarget then resets the drag
        // mode to 0 whenever that target cell differs from the previous one.
        dropCell = findTargetCell ( (int) dragCenter[0], (int) dragCenter[1],
                pii.spanX, pii.spanY, dropTargetLayout, dropCell);
        setReorderTarget (dropCell[0], dropCell[1]);

        // Here the minimum span equals the full span, so the delayed reorder never asks for a
        // smaller item.
        int minSpanX = pii.spanX;
        int minSpanY = pii.spanY;

        // If the nearest location is free, its outline is shown at once. If it is occupied, other
        // icons must be pushed aside, which only the delayed reorder does.
        boolean nearestDropOccupied = dropTargetLayout.isNearestDropLocationOccupied ( (int) dragCenter[0],
                (int) dragCenter[1], pii.spanX, pii.spanY, (Node) dragCell, dropCell);

        if (!nearestDropOccupied) {
                dropTargetLayout.visualizeDropLocation (dragCell, dragTexture, dropCell[0],
                                dropCell[1], pii.spanX, pii.spanY);
        }
        else if ( (dragMode == 0) || (dragMode == 3)) {
            // A reorder is scheduled only when no alarm is pending and the target differs from the
            // last reordered cell. For example, hovering over occupied cell (2,1) with the reorder
            // cell at (-1,-1) schedules one alarm that fires 250 ms later. The alarm then stores
            // (2,1), so staying there schedules no more alarms.
            if ( (!reorderAlarm.isPending()) && ( (reorderCellX != dropCell[0]) || (reorderCellY != dropCell[1]))) {
                ReorderAlarmListener listener = new ReorderAlarmListener(dragCenter,
                        minSpanX, minSpanY, pii.spanX, pii.spanY, d.dragView, dragCell);

                reorderAlarm.setAlarmListener(listener);
                reorderAlarm.scheduleIn(250L);
            }
        }
    }

    /**
     * Performs the delayed reorder for onDragOver. It keeps the spans, drag view and dragged cell
     * from scheduling time. onAlarm reads the outer dragCenter field, which is the same array
     * passed in as dragViewCenter, so it uses the latest pointer position in layout space.
     */
    class ReorderAlarmListener implements AlarmTask.AlarmListener {
        float[] dragViewCenter;
        int minSpanX, minSpanY, spanX, spanY;
        Node dragView;
        CellItem child;

        public ReorderAlarmListener(float[] dragViewCenter, int minSpanX,
                int minSpanY, int spanX, int spanY, Node dragView, CellItem child) {
            this.dragViewCenter = dragViewCenter;
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.child = child;
            this.dragView = dragView;
        }

        @Override
        public void onAlarm(AlarmTask alarm) {
            // Filled by performReorder with the span that the reorder actually granted.
            final int[] resultSpan = new int[2];

            // The target is looked up again in the content layout at firing time, because the
            // pointer may have moved since scheduling.
            dropCell = findTargetCell ( (int) dragCenter[0], (int) dragCenter[1],
                    spanX, spanY, contentLayout, dropCell);
            // The cell that was reordered is remembered, so onDragOver does not schedule the same
            // reorder again while the pointer stays there.
            reorderCellX = dropCell[0];
            reorderCellY = dropCell[1];
            // Mode 0 is passed here; onDrop passes 1 for the final reorder.
            dropCell = contentLayout.performReorder ( (int) dragCenter[0],
                    (int) dragCenter[1], minSpanX, minSpanY, spanX, spanY,
                    child, dropCell, resultSpan, 0);

            // Negative coordinates mean no arrangement fit. Then the layout's temporary moves are
            // reverted. On success, mode 3 is set, which keeps onDragOver allowed to schedule
            // later reorders.
            boolean success = (dropCell[0] >= 0 && dropCell[1] >= 0);
            if (success) {
                setDragMode(3);
            }
            else {
                contentLayout.revertTempState();
            }

            // The outline is drawn with the span returned by the reorder, not the requested one.
            contentLayout.visualizeDropLocation ( child, dragTexture,
                            dropCell[0], dropCell[1], resultSpan[0], resultSpan[1]);
        }
    }

    /**
     * 拖拽离开时记录目标布局
     */
    @Override
    public void onDragExit(DragSession dragObject) {
        // The layout is stored before it is cleared, because onDrop reads
        // lastDropTargetLayout. It relies on onDragExit running before the drop.
        lastDropTargetLayout = dropTargetLayout;
        // Clearing the layout reverts its temporary reorder state, calls its onDragExit, cancels
        // any pending reorder alarm and resets the reorder target.
        setDropTargetLayout(null);
        // The texture is disposed here before the reference is cleared, because the preview no
        // longer needs it once the drag leaves.
        if (this.dragTexture != null) {
            this.dragTexture.dispose();
        }
        this.dragTexture = null;
    }

    /**
     * 释放拖拽
     */
    @Override
    public void onDrop(DragSession d) {
        // The center starts in world space and is converted into layout space only when a layout
        // was stored.
        dragCenter  = this.computeDragCenter(d.dragView, dragCenter);

        // The layout stored by onDragExit is used. If it is null the point stays in world space and
        // no reorder happens, but the icon is still re-added.
        final CellLayout3 dropTarget = lastDropTargetLayout;

        if (dropTarget != null) {
            this.toLayoutSpace (dropTarget, dragCenter);
        }

        // Only a drag that beginDragCell started in this folder has dragCellInfo, so drops of
        // other items do nothing here.
        if (dragCellInfo != null) {
            CellItem cell = dragCellInfo.cell;

            if (dropTarget != null) {
                // 获取原来的 x y 跨度
                int spanX = dragCellInfo != null ? dragCellInfo.spanX : 1;
                int spanY = dragCellInfo != null ? dragCellInfo.spanY : 1;

                boolean foundCell;

                dropCell = this.findTargetCell((int)dragCenter[0], (int)dragCenter[1], spanX, spanY, dropTarget, dropCell);

                PendingItemInfo pii = (PendingItemInfo)d.dragInfo;

                int minSpanX = pii.spanX;
                int minSpanY = pii.spanY;

                // The item's own minimum span replaces the full span only when both minimum values
                // are positive.
                if (pii.minSpanX > 0 && pii.minSpanY > 0) {
                    minSpanX = pii.minSpanX;
                    minSpanY = pii.minSpanY;
                }

                int[] resultSpan = new int[2];
                // Mode 1 makes this the final reorder, unlike the preview reorders the alarm runs
                // with mode 0.
                dropCell = dropTarget.performReorder ( (int) dragCenter[0],
                        (int) dragCenter[1], minSpanX, minSpanY, spanX, spanY,
                        cell, dropCell, resultSpan, 1);

                foundCell = dropCell[0] >= 0 && dropCell[1] >= 0;
                if (foundCell) {
                    PendingItemInfo info = null;
                    if (cell instanceof LauncherItemView) {
                        info = ((LauncherItemView)cell).getItemInfo();
                    }

                    // When found, the view cell, its item info and its database row all take the
                    // new coordinates. info stays null if the cell is not an LauncherItemView, so
                    // this path expects holder cells.
                    cell.cellX = dropCell[0];
                    cell.landscapeX = dropCell[0];
                    info.cellX = dropCell[0];
                    cell.cellY = dropCell[1];
                    cell.landscapeY = dropCell[1];
                    info.cellY = dropCell[1];
                        cell.hSpan = info.spanX;
                        cell.vSpan = info.spanY;

                    // The tag packs the folder id, the original screen, the new cell and the
                    // original span.
                    cell.setTag(LauncherModel.packCoordinates(getFolderInfo().id,
                            dragCellInfo.screen, dropCell[0], dropCell[1], dragCellInfo.spanX, dragCellInfo.spanY));

                    // The database row keeps this folder's id as container and uses -1 as screen,
                    // with the new cell coordinates.
                    LauncherModel.moveItemInDatabase(this.scene.getActivity(), info, getFolderInfo().id,
                            -1, cell.cellX,
                            cell.cellY);
                }
                else {
                    // When no cell fits, the item goes back to its old cell. The cells freed in
                    // beginDragCell are marked occupied again on the layout two parent levels up,
                    // as in beginDragCell.
                    dropCell[0] = cell.cellX;
                    dropCell[1] = cell.cellY;
                    CellLayout3 originallayout = (CellLayout3) cell.getParentNode().getParentNode();
                    originallayout.markCellsAsOccupied(cell);
                }
            }
            // Layout is turned back on, and deferDragViewCleanup keeps the drag view alive for the
            // slide-in animation. Running actions are stopped so any leftover scale action does
            // not fight the new position.
            cell.setLayoutEnabled(true);
            d.deferDragViewCleanup  = true;
            cell.stopAllActions();

            // 将图标放回内容布局的单元格中
            contentLayout.onDropChild( (Node) cell);
            // animateIntoCell hides the cell, slides the drag view onto it and shows the cell
            // again when the animation stops.
            animateIntoCell(d.dragView, cell);
        }
    }

    @Override
    public boolean supportsFlingDrop() {
        // Fling drops are not supported, and both fling callbacks below do nothing.
        return false;
    }

    @Override
    public void onFlingDropCompleted() {
    }

    @Override
    public void onFlingDrop(DragSession dragObject, Vector2 vel) {
    }

    /**
     * 释放拖拽结束后回调事件
     */
    @Override
    public void onDropCompleted(DropTarget target, DragSession d, boolean isFlingToDelete,
            boolean success) {
        // The overlay is told the drag ended first, whatever the outcome.
        scene.getWorkspaceView().getOverlay().onDragEnd();

        boolean accepted = true;

        // A drop counts as accepted only if it succeeded and, for a OverlayView, the drop
        // bar confirmed it.
        if (!success) {
            accepted = false;
        }
        else if ((target instanceof OverlayView) && !scene.getWorkspaceView().getOverlay().isDropAllowed())
        {
            accepted = false;
        }

        if (accepted) {
            // A drop back onto this folder is already handled by onDrop, so only drops
            // elsewhere remove the item here.
            if (target != this) {
                // A drop marked by onInternalDrop skips all removal here.
                if (!ignoreDrop) {
                    if (dragCellInfo != null) {

                        // The cell leaves the layout, the database row is deleted only when its
                        // container equals -200, and the item is always removed from the folder
                        // info.
                        contentLayout.removeCell(dragCellInfo.cell);

                        PendingItemInfo itemInfo = getViewItemInfo(dragCellInfo.cell);

                        if (itemInfo.container == -200L)
                        {
                            LauncherModel.deleteItemFromDatabase(this.scene.getActivity(), itemInfo);
                        }
                        getFolderInfo().remove(itemInfo);
                    }

                    CellItem next = null;
                    CellInfo menuInfo = null;

                    FolderInfo folder = this.getFolderInfo();

                    // With exactly one item left, an icon view is built for it at the folder
                    // icon's position. Its database row moves to the folder's container, screen
                    // and cell.
                    if (folder.getContents().size() == 1) {
                        PendingItemInfo finalItem =
                            (PendingItemInfo) folder.getContents().get(0);

                        next = createIconView(finalItem);
                        menuInfo = new CellInfo();
                        menuInfo.cellX = folder.cellX;
                        menuInfo.cellY = folder.cellY;
                        menuInfo.spanX = folder.spanX;
                        menuInfo.spanY = folder.spanY;
                        menuInfo.screen = folder.screen;
                        next.setPosition(this.getFolderIcon().getPosition());
                        LauncherModel.moveItemInDatabase (this.scene.getActivity(),
                                finalItem, folder.container, folder.screen, folder.cellX, folder.cellY);
                    }

                    // A folder with one item or none is deleted and unbound. For example, dragging
                    // one of two apps out leaves one: that app replaces the folder. With no items
                    // left, the folder is only deleted.
                    if (folder.getContents().size() <= 1)
                    {
                        // Remove the folder
                        LauncherModel.deleteItemFromDatabase(this.scene.getActivity(), folder);
                        folder.unbind();
                    }

                    // createIconView returns null for item types other than 0 and 1, and then
                    // nothing is placed.
                    if (next != null) {
                        // A container of -100 puts the icon on the workspace and -101 puts it on
                        // the hotseat. Any other container places nothing.
                        if (folder.container == -100L)
                        {
                            scene.getWorkspaceView().getWorkspace().addInScreen(next,
                                    menuInfo.screen,
                                    menuInfo.cellX,
                                    menuInfo.cellY,
                                    menuInfo.spanX,
                                    menuInfo.spanY);
                        }
                        else if (folder.container == -101L)
                        {
                            scene.getWorkspaceView().getHotseat().addInScreen(next,
                                    menuInfo.screen,
                                    menuInfo.cellX,
                                    menuInfo.cellY,
                                    menuInfo.spanX,
                                    menuInfo.spanY);
                        }
                    }

                }
            }
        }
        else {
            // When the drop is rejected, the dragged cell is returned to the content layout.
            if (dragCellInfo != null) {
                // 未被接受，将图标放回文件夹
                contentLayout.onDropChild((Node)dragCellInfo.cell);
            }
        }

        // After a rejected, cancelled or ignored drop, the hidden original cell is shown again.
        if (!accepted || d.cancelled || ignoreDrop)
        {
            if ( dragCellInfo.cell != null)
            {
                dragCellInfo.cell.setVisible(true);
            }
        }

        // Per-drag state is reset here, so the next drag starts with no ignore flag, no texture
        // and no tracked cell.
        ignoreDrop = false;

        if (dragTexture != null) {
            dragTexture.dispose();
            dragTexture = null;
        }
        dragCellInfo = null;
    }

    @Override
    public void onAdd(PendingItemInfo item) {
    }

    @Override
    public void onRemove(PendingItemInfo item) {
    }

    /**
     * 用户重命名文件夹后的回调函数
     */
    @Override
    public void onTitleChanged(CharSequence title) {
        // The new title is compared with the title updateTitle stored. The old label is removed
        // before updateTitle adds a new one, which avoids two labels.
        if (titleLabel != null && !this.title.equals(title)) {
            removeChild(titleLabel);
            updateTitle();
        }
    }

    /**
     * 清理文件夹内容
     */
    @Override
    public void onClose() {
        // A folder still open is closed by the subclass, and the overlay is shown again. Temporary
        // nodes are then cleared and the view is detached.
        if (getFolderInfo().isOpened()) {
            scene.getWorkspaceView().getOverlay().setVisible(true);
            close(null);
        }

        clearTempNodes();

        super.removeFromParent();
    }

    /** Only a folder that fills the screen is expanded. */
    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void onItemsChanged() {
        // Any change of items rebuilds the view through the subclass's refreshItems.
        refreshItems();
    }

    /**
     * Called by createFolder after the atlas, background, scrollbar and policy fields are set,
     * with the root element of the config file.
     */
    protected abstract void applyConfig(XmlReader.Element root);

    @Override
    public abstract void close(Object dragInfo);

    /**
     * 刷新文件夹数据的内容
     */
    public abstract void refreshItems();

    /**
     * 创建文件夹背景并添加到本视图中
     */
    protected void addBackground() {
        // Adding at z-order -20 places the background below children added at higher z values.
        backgroundNode = createBackground();

        if (backgroundNode != null) {
            addChild(backgroundNode, -20);
        }
    }

    /**
     * 创建背景对象
     */
    protected Node createBackground() {
        // Returns null unless both the atlas and background names are set. An existing background
        // node is reused and not rebuilt.
        Node bg = null;

        // 使用文件夹背景配置文件
        if ((atlasName != null) && (backgroundName != null)) {
            if (backgroundNode == null) {
                // Uses the full graphics height, unlike the content height in the constructor, and
                // resizes the view to match.
                float width = Gdx.graphics.getWidth();
                float height = Gdx.graphics.getHeight();
                setSize (width, height);

                TextureRegion backRegion = TextureAtlasCache.getRegion (
                        atlasName, backgroundName);

                Sprite sprite = new Sprite(backRegion);
                backgroundNode = sprite;
                // As computeDragCenter shows, a node ignoring its anchor point is positioned by
                // its corner, so the sprite covers the view from its origin.
                backgroundNode.ignoreAnchorPointForPosition(true);
                backgroundNode.setSize(width, height);
            }
            bg = backgroundNode;
        }

        return bg;
    }

    /**
     * 设置滚动面板的内容，将 content 节点作为 scroll 节点的孩子节点保存
     */
    protected void setScrollContent(InputView content, float scrollWidth, float scrollHeight) {
        // The first call creates a vertical-only scroll view with a nine-patch bar from
        // scrollbarName. Later calls detach it and dispose the previous content found by its name
        // before adding the new content.
        if (scrollView == null) {
            scrollView = new ScrollView();

            scrollView.setHorizontalEnabled(false);
            scrollView.setVerticalEnabled(true);
            scrollView.setFriction(0.1f);

            TextureRegion scrollBar = TextureAtlasCache.getRegion(atlasName, scrollbarName);
            NinePatchSprite nineSprite = new NinePatchSprite(scrollBar, 1, 1, 4, 4);
            scrollView.setVerticalBar(nineSprite);
        }
        else {
            scrollView.removeFromParent();
            Node oldNode = scrollView.findContentChild("folder_scrollable_child");
            oldNode.removeFromParent();
            oldNode.dispose();
        }
        // Centers the scroll area in the view. For example, a 1080x1800 view with a 900x1200
        // scroll area puts it at (90, 300).
        scrollView.setPosition( (getWidth() - scrollWidth) / 2, (getHeight() - scrollHeight) / 2);
        scrollView.setSize(scrollWidth, scrollHeight);
        // The name lets the next call find and dispose this content.
        content.setName("folder_scrollable_child");
        scrollView.addContentChild(content);
        addChild(scrollView);
    }

    /**
     * 文件夹标签，也就是重命名的文件夹标题
     */
    protected void updateTitle() {
        // The stock default folder name is shown as the edit-default text instead. The stored
        // title keeps the displayed text.
        String name = getFolderInfo().getTitle().toString();

        Resources res = scene.getActivity().getResources();

        if (name.equals(res.getString(R.string.folder_default_name)))
        {
            name = res.getString(R.string.folder_edit_name_default_text);
        }
        title = name;

        TextEllipsisFactory textEllipsisFactory = new TextEllipsisFactory();
        // The label is limited to three quarters of the view width, and the ellipsis factory is
        // passed in for text that does not fit.
        titleLabel = new TextLabel(name,
                "Droid Sans Fallback",
                res.getDimension(R.dimen.lf_folder_title), getWidth() * 3.0f / 4,
                        0, 1, 1, textEllipsisFactory);
        titleLabel.enableShadow(1.0f, 1.0f, 1.0f, 1.0f);

        titleX = getWidth() / 2;
        titleHeight = titleLabel.getHeight();

        if (scrollView != null) {
            // The label sits one label height above the top of the scroll area. For example,
            // scroll y 300, height 1200 and label height 60 give titleY 1560. Without a scroll
            // view, it is centered vertically.
            titleY = scrollView.getY () + scrollView.getHeight () + titleHeight;
        }
        else {
            titleY = getHeight () / 2;
        }

        titleLabel.setPosition(titleX, titleY);
        // A new label is added on every call; onTitleChanged removes the old one first.
        addChild(titleLabel);
    }

    /**
     * Only item types 0 and 1 yield a component string. For ShortcutInfo and AppInfo, it starts as
     * the intent string and is replaced by the component name when one exists. Any other type
     * returns null.
     */
    public DrawerWidgetView createIconView(PendingItemInfo info) {
        String componentName = null;

        switch (info.itemType) {
            case 0:
            case 1:
                if (info instanceof ShortcutInfo) {
                    componentName = LauncherUtils.intentToString(((ShortcutInfo) info).intent);
                    ComponentName com = ((ShortcutInfo) info).getComponentName();

                    if (com != null) {
                        componentName = com.toString();
                    }
                }
                else if(info instanceof AppInfo) {
                    componentName = LauncherUtils.intentToString(((AppInfo) info).intent);
                    ComponentName com = ((AppInfo) info).getComponentName();

                    if (com != null) {
                        componentName = com.toString();
                    }
                }
        }

        if (componentName == null) {
            return null;
        }
        // The texture key is the component string with the item's icon key appended, so different
        // icons for the same component load separate regions.
        String identifier = componentName;

        if (info instanceof ShortcutInfo) {
            identifier = LauncherUtils.appendSuffix(componentName, ((ShortcutInfo)info).iconKey.toString());
        }
        else if (info instanceof AppInfo) {
            identifier = LauncherUtils.appendSuffix(componentName, ((AppInfo)info).iconKey.toString());
        }
        TextureRegion region = ResourceAtlases.loadRegion(identifier);


        // Items named in a sign list get a badge icon; all others get a plain DrawerWidgetView.
        // Both get the item info attached.
        DrawerWidgetView signedIcon = createSignedIcon(componentName, region);
        DrawerWidgetView iconView = null;
        if(signedIcon == null) {
            iconView = new DrawerWidgetView(region);
        }
        else {
        	iconView = signedIcon;
        }

        iconView.setItemInfo(info);
        return iconView;
    }

    /**
     * Returns null without a scene. The lists are checked in order and the first match wins, so a
     * component in both the primary and tertiary lists gets a count badge of type 1.
     */
    private DrawerWidgetView createSignedIcon(String componentName,
            TextureRegion textureRegion) {
        if (scene == null) {
            return null;
        }

        if (primarySignComponents.contains(componentName)) {
            return new CountBadgeDrawerIcon(textureRegion, scene,
                    1);
        }
        else if (secondarySignComponents.contains(componentName)) {
            return new CountBadgeDrawerIcon(textureRegion, scene,
                    2);
        }
        else if (tertiarySignComponents.contains(componentName)) {
            return new DrawerIntentSignIcon("", textureRegion, scene,
                    3);
        }

        return null;
    }
    /**
     * 判断传入的座标是否在文件夹标题上
     */
    protected boolean isPointOnTitle(float x, float y) {
        // False when no title label has been created yet.
        return titleLabel != null && titleLabel.isPointInside(x, y);
    }

    /**
     * 根据 TouchEvent 返回对应的文件夹图标
     * @param event
     * @return 如果对应的单元格存在，返回 Node 的值。否则返回null
     */
    protected Node findTouchedCell(TouchEvent event) {
        // The stage point is converted into the scroll view's parent space to test a hit on the
        // scroll area, then into layout space to map it to a cell. Touches outside the scroll area
        // or on an empty cell return null.
        if (contentLayout == null)
        {
            return null;
        }
        Node result = null;

        float[] sXY = scrollView.convertParentToNodeSpace(event.getStageX(), event.getStageY());
        if (scrollView.isHitSelf(sXY[0], sXY[1])) {
            float[] xy = contentLayout.convertToNodeSpace (event.getStageX(),
                    event.getStageY());
            int[] cellXY = new int[2];
            contentLayout.pointToCell ( (int) xy[0], (int) xy[1], cellXY);
            Rectangle rect = new Rectangle();
            Node item = result = contentLayout.getCellAt (cellXY[0], cellXY[1]);
            if (item != null) {
                rect.set (item.getX(), item.getY(),
                                item.getWidth(), item.getHeight());
            }
            else {
                result = null;
            }
        }
        return result;
    }

    /**
     * 标记下次拖拽操作的释放事件被忽视了，系统会在拖拽释放之后重置需要忽视的状态默认都是false
     */
    public void onInternalDrop() {
        // The flag stays set until the end of onDropCompleted, or until the next drag starts.
        ignoreDrop = true;
    }

    /**
     * 处理长按事件，用来在长按图标之后开始图标的拖拽动作
     * @param event 触摸事件
     */
    protected boolean handleLongPress(TouchEvent event, float x, float y) {
        // The pooled vector is freed as soon as the cell lookup is done, so it is not kept past
        // this call.
        final Vector2 pos = Pools.obtain(Vector2.class);
        pos.set(x,y);

        final int[] cellXY = new int[2];
        contentLayout.pointToCell ( (int) pos.x, (int) pos.y,
                cellXY);
        Pools.free(pos);

        CellItem node = contentLayout.getCellAt (cellXY[0], cellXY[1]);

        if (node != null) {
            // The node lookup only checks that the pressed cell is occupied. The dragged CellInfo
            // comes from the layout's user object, and no drag starts while another one is
            // running.
            Object userObj = contentLayout.getUserObject ();
            if (userObj != null &&
                    userObj instanceof CellInfo && !dragLayer.isDragging()) {
                    final CellInfo longClickCellInfo = (CellInfo)userObj;
                    beginDragCell(longClickCellInfo);
            }
        }

        // 不消费该长按事件
        return false;
    }

    /**
     * A missing or hidden cell is ignored, which also blocks a second drag of a cell already
     * hidden by an earlier drop.
     */
    public void beginDragCell(CellInfo cellInfo) {
        final CellItem child = cellInfo.cell;
        if (child == null || !child.isVisible()) {
            return;
        }

        // The cell is marked unoccupied before dragging, so it can be dropped back onto its own
        // position. onDrop re-marks it if no cell is found.
        dragLayer.releaseTouchFocus();
        // BEGIN OF DRAG
        dragCellInfo = cellInfo;

        // Opacity is set to full, so the rendered drag image is not faded.
        child.setOpacity(1.0f);

        // The owning grid is two parent levels above the cell. Its cells are freed so the item can
        // be dropped back onto its own place.
        CellLayout3 layout = (CellLayout3)(child.getParentNode().getParentNode());

        layout.markCellsAsUnoccupied(child);

        // Generate a drag bitmap.
        final Canvas canvas = new Canvas();
        // Any texture left from an earlier drag is disposed before a new one replaces it.
        if (dragTexture != null)
        {
            dragTexture.dispose();
        }
        dragTexture = renderDragImage(child, canvas, 2);

        // The item grows by a factor of 1.1 over 0.15 seconds. The callback then starts the drag
        // and restores the starting scale.
        ScaleBy scaleAction = ScaleBy.scaleBy(0.15f, 1.1f);
        final float startScale = child.getScale();

        // 放大到 110% 后开始拖拽
        if (child instanceof LauncherItemView) {
            // Only LauncherItemView cells run the sequence that starts the drag.
            child.runAction(Sequence2.sequence(scaleAction, CallFunc.create(new Runnable() {
                @Override
                public void run() {
                    if (child instanceof LauncherItemView) {
                        // ignoreDrop is cleared when the drag begins, so onInternalDrop only
                        // affects a drag already in progress.
                        ignoreDrop = false;
                        dragLayer.startDrag(child, null, AbstractFolderView.this,
                                ((LauncherItemView)child).getItemInfo(), DragLayer.DRAG_ACTION_MOVE);
                    }

                    // 恢复原始缩放
                    child.setScale(startScale);
                }
            })));
        }
    }

    /**
     * Captures the node into a pixmap through a RenderTexture and converts it to a bitmap. It is
     * drawn offset by half the padding, then the texture and bitmap are freed. For example, a
     * padding of 2 leaves a 1-pixel border on each side.
     */
    private void drawNodeOnto(Node v, Canvas destCanvas, int padding) {
        destCanvas.save();

        RenderTexture texture = new RenderTexture(v);
        final Bitmap b = UIGraphics2D.pixmapToBitmap(texture.capturePixmap(false), true);
        destCanvas.translate(padding / 2, padding / 2);
        destCanvas.drawBitmap(b, 0, 0, null);
        destCanvas.restore();
        texture.dispose();

        b.recycle();
    }

    /**
     * Render ui-node to bitmap of the canvas
     */
    protected com.badlogic.gdx.graphics.Pixmap renderDragImage(Node v, Canvas canvas,
            int padding) {
        // The outline color comes from app resources and is used for both colors passed to
        // drawOutline.
        int outlineColor = scene.getActivity().getResources().getColor(R.color.lf_outline_color);// 拖拽时的描边颜色

        // Get default size of original object
        float w = v.getWidth();
        float h = v.getHeight();

        float oldScaleX = v.getScaleX();
        float oldScaleY = v.getScaleY();

        // Items are drawn at their span times the cell size, with a temporary scale. For example,
        // span 1, cellWidth 96 and node width 120 give scaleX 0.8 and, with padding 2, a
        // 98-pixel-wide bitmap.
        if (v instanceof LauncherItemView) {
            PendingItemInfo info = ((LauncherItemView)v).getItemInfo();
            w = info.spanX * cellWidth;
            h = info.spanY * cellHeight;

            v.setScaleX(w / v.getWidth());
            v.setScaleY(h / v.getHeight());
        }

        // Use scaled bounding box to create bitmap.
        final Bitmap b = Bitmap.createBitmap((int)w + padding, (int)h + padding, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(b);

        // For a DrawerWidgetView only its icon node is drawn, so the image holds the icon without
        // the rest of the view.
        if (v instanceof DrawerWidgetView) {
            drawNodeOnto( ((DrawerWidgetView) v).getIconNode (), canvas, padding);
        }
        else {
            drawNodeOnto(v, canvas, padding);
        }

        // 使用 Canvas 绘画一个与原图像轮廓一样的图片，用来渲染文件夹项选中情况下的描边效果
        outlineDrawer.drawOutline (b, canvas, outlineColor, outlineColor);

        // On API level 15 and above the bitmap is detached from the canvas before conversion.
        if (Build.VERSION.SDK_INT >= 15) {
            canvas.setBitmap(null);
        }

        // Each scale is restored only if it was changed above.
        if (oldScaleX != v.getScaleX()) {
            v.setScaleX(oldScaleX);
        }
        if (oldScaleY != v.getScaleY()) {
            v.setScaleY(oldScaleY);
        }

        // The bitmap is handed over with true, matching drawNodeOnto's use of pixmapToBitmap.
        return UIGraphics2D.bitmapToPixmap(b, true);
    }

    /**
     * 修正文件夹名称
     */
    protected void renameFolder() {
        // The dialog is shown on the Android UI thread through runOnAndroidUiThread, and it needs
        // a title label to place it.
        UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleLabel == null) {
                    throw new RuntimeException("rename folder dialog needs mFolderTitle");
                }

                // 由标题的坐标计算对话框位置
                float labelY = Gdx.graphics.getHeight()
                        - titleY - titleHeight / 2;

                // The dialog y is measured from the top of the screen to the label's middle. For
                // example, height 1920, titleY 1560 and titleHeight 60 give 330.
                Launcher application = (Launcher) UIAndroidHelper
                        .getActivityContext();

                application.showRenameDialog(getFolderInfo(), labelY);
            }
        });
    }

    /**
     * 清理临时节点
     */
    public void clearTempNodes() {
        // Each temporary node is detached before the list is emptied.
        for (Node n : tempNodes) {
            n.removeFromParent();
        }
        tempNodes.clear();
    }

    /**
     * 计算拖拽过程中所处的位置
     * @param dragView 当前的拖拽对象
     */
    protected float[] computeDragCenter(Node dragView, float[] recycle) {
        // A node ignoring its anchor point is positioned by its corner, so half its size is added;
        // otherwise its position is used as given. The parent then converts to world space. For
        // example, x 100 and width 80 give 140 before conversion.
        float[] res = recycle == null ? new float[2] : recycle;

        if (dragView.isIgnoreAnchorPointForPosition()) {
            res[0] = dragView.getX() + dragView.getWidth() / 2;
            res[1] = dragView.getY() + dragView.getHeight() / 2;
        }
        else {
            res[0] = dragView.getX();
            res[1] = dragView.getY();
        }
        dragView.getParentNode().convertToWorldSpace(res);
        return res;
    }

    /**
     * Judge if the drag point in the scroll area.
     *
     * @param queryPoint
     */
    protected boolean isInsideScroll(float[] queryPoint) {
        // Uses strict comparisons, so a point exactly on the scroll area's edge counts as outside.
        // The point must be in this view's coordinates.
        float left = scrollView.getX ();
        float bottom = scrollView.getY ();
        float top = bottom + scrollView.getHeight ();
        float right = left + scrollView.getWidth ();

        return (queryPoint[0] > left && queryPoint[0] < right &&
                queryPoint[1] > bottom && queryPoint[1] < top);
    }

    /**
     * 根据拖拽点返回对应的目标单元格坐标
     * @return 单元格矩阵的 X Y 坐标对应的数组
     */
    protected int[] findTargetCell(int x, int y, int spanX, int spanY,
            CellLayout3 layout, int[] result) {
        // Delegates to findNearestArea, reusing the given result array.
        return layout.findNearestArea (x, y, spanX, spanY, result);
    }

    protected void toLayoutSpace(CellLayout3 layout, float[] xy) {
        // Converts in place, so the caller's array then holds layout coordinates.
        layout.convertToNodeSpace(xy);
    }

    /**
     * Switching to mode 0 resets the remembered reorder cell but leaves any pending alarm running.
     */
    protected void setDragMode(int mode) {
        if (mode != dragMode) {
            if (mode == 0) {
                cancelReorderAlarm(false);
            }
            dragMode = mode;
        }
    }

    /**
     * Restore the origin state of the dropTargetLayout.
     */
    protected void setDropTargetLayout(CellLayout3 layout) {
        // The alarm is always cancelled and the reorder target reset, even when the same layout is
        // set again.
        if (dropTargetLayout != null) {
            dropTargetLayout.revertTempState();
            dropTargetLayout.onDragExit();
        }

        dropTargetLayout =  layout;

        // Begin to move or exchange.
        if (dropTargetLayout != null) {
            dropTargetLayout.onDragEnter();
        }
        cancelReorderAlarm(true);
        setReorderTarget (-1, -1);
    }

    /**
     * Acts only when the target changes. For example, after setDropTargetLayout sets (-1,-1), a
     * new target (2,1) stores it and resets the mode to 0.
     */
    protected void setReorderTarget(int x, int y) {
        if (x != lastDropX || y != lastDropY) {
            lastDropX = x;
            lastDropY = y;
            setDragMode(0);
        }
    }

    /**
     * Resetting the reorder cell to (-1,-1) lets onDragOver schedule a reorder again at any cell.
     */
    private void cancelReorderAlarm(boolean mustCancel) {
        if (mustCancel) {
            reorderAlarm.cancel();
        }
        reorderCellX = reorderCellY = -1;
    }

    /**
     * The package comes from the intent, or from the component when one is set. A launch count is
     * recorded only when it is positive.
     */
    protected void launchFolderItem(ShortcutInfo info, InputView view) {
        if (info != null)
        {
            Intent intent = info.intent;

            // 记录对应应用的启动数据
            String packageName = info.intent.getPackage();
            ComponentName compontentName = info.getComponentName();
            if (compontentName != null) {
                packageName = compontentName.getPackageName();
            }

            if (packageName != null && info.launchCount > 0) {
                LauncherLog.recordLaunch(UIAndroidHelper.getContext(),
                        packageName, info.launchCount);
            }

            // A signed icon with a sign intent sends that intent through the SDK, with the
            // target's package and class as extras. Every other case launches the item's own
            // intent.
            if (view != null && view instanceof DrawerIntentSignIcon) {
                DrawerIntentSignIcon signView = (DrawerIntentSignIcon) view;
                if (signView.hasSign()) {
                    Intent iconSignIntent = signView.getSignIntent();
                    if (iconSignIntent != null) {
                        String iconPackageName = intent.getPackage();
                        String iconClassName = null;

                        ComponentName componentName = intent.getComponent();
                        if (componentName != null) {
                            iconPackageName = componentName.getPackageName();
                            iconClassName = componentName.getClassName();
                        }

                        if (iconPackageName != null) {
                            iconSignIntent.putExtra("package", iconPackageName);
                        }

                        if (iconClassName != null) {
                            iconSignIntent.putExtra("class", iconClassName);
                        }

                        LauncherSdk.handleIntent(
                                getScene().getActivity(), iconSignIntent);
                    } else {
                        LauncherLog.launch(intent, info,
                                2);
                    }
                } else {
                    LauncherLog.launch(intent, info,
                            2);
                }
            } else {
                LauncherLog.launch(intent, info,
                        2);
            }
        }
    }

    /**
     * The cell's world center is the target, and the cell stays hidden until the drag view lands.
     * The move takes 0.3 seconds at full opacity and scale 1.
     */
    public void animateIntoCell(Node dragView, CellItem child) {
        final float duration = 0.3f;

        float[] to = new float[2];
        computeDragCenter(child, to);

        child.setVisible(false);

        final Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                child.setVisible(true);
            }
        };
        animateDragView(dragView, to[0], to[1], 1.0f, 1.0f, 1.0f, onCompleteRunnable, duration);
    }

    /**
     * 拖拽移动处理并进行动画处理
     *
     * @param v
     * @param destX
     * @param destY
     * @param finalAlpha
     * @param finalScaleX 缩放比例
     * @param finalScaleY
     * @param onCompleteRunnable 回调函数
     * @param duration 动画时间
     */
    public void animateDragView(Node v, float destX, float destY, float finalAlpha,
            float finalScaleX, float finalScaleY, Runnable onCompleteRunnable, float duration) {

        // Fade, scale and move run together under the QuintOut easing. The completion runnable
        // runs when the action stops.
        Interpolator easing = interpolator;
        FadeTo alphaAction = FadeTo.create(duration, finalAlpha);
        ScaleTo scaleToAction = ScaleTo.scaleTo(duration, finalScaleX, finalScaleY);
        MoveTo moveToAction = MoveTo.create4(duration, destX, destY);
        Spawn spawnedAction = Spawn.spawn(alphaAction, scaleToAction, moveToAction);

        Action action = EaseInterpolator.create(spawnedAction, easing);

        action.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        v.runAction(action);
    }
}
