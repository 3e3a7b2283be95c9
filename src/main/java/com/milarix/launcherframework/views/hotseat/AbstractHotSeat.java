/*
 * Base class for a row of app and folder icons. createFromConfig reads a theme XML, picks a
 * concrete subclass through HotSeatPolicyFactory and calls configure. configure sizes the view to
 * the screen width, adds a background node and then adds a HotSeatContainer that holds the item
 * views. The container wires each LauncherItemView it receives to the shared clickListener, and on
 * detach it unwires the view and drops it from the items cache. App icon clicks go through
 * toStartActivity into startItemIntent, which plays a click effect and launches in its callback
 * while launchPending drops further taps; folder icons toggle open and closed through the scene.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.TypedValue;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.log.LauncherLog;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.TexturePacker;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.folder.Folder;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.hotseat.policy.HotSeatPolicyFactory;
import com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils;
import com.milarix.launcherframework.views.icon.nqsdksign.FramedIntentSignIcon;
import com.milarix.relatedapp.RelatedAppManager;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragListener;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 热区基类
 * 
 */
public abstract class AbstractHotSeat extends InputView implements DragListener, DragSource, DropTarget {

    /** 热区容器 **/
    protected HotSeatContainer itemLayer;

    protected LauncherItemView itemView;

    /** 背景图片 **/
    protected Node backgroundNode;
    /** 背景类型 **/
    protected int backgroundType;
    /** 背景图图名称 **/
    protected String backgroundName;
    /** 背景图集名称 **/
    protected String atlasName;

    /** 关联场景（用于启动应用的activity） **/
    protected LauncherScene scene;
    /** 热区最大图标数量 **/
    protected int maxItemCount = 5;

    protected int layoutPolicy = 3;
    /** 图标对齐方式 **/
    protected int gravity = 1;

    /** 图标Y偏移量 **/
    protected float iconOffsetY;

    /**
     * Background shift in pixels after dip conversion; createBackground both shortens the
     * background by it and moves it up by it.
     */
    protected float backgroundOffsetY;
    /** View距左边的间距 **/
    protected float leftMargin;
    /** View距右边的间距 **/
    protected float rightMargin;

    /**
     * The 150 default is overwritten by configure with the dip-converted height from the config
     * file.
     */
    protected float hotSeatHeight = 150f;
    /** Drag layer **/
    protected DragLayer dragLayer = null;

    protected int columnCount = 2;

    /**
     * Field initializers run in declaration order, so the initial capacity is the default 5, not
     * the value configure sets later. HotSeatContainer.detachChild removes entries from this
     * cache.
     */
    protected ArrayList<LauncherItemView> items = new ArrayList<LauncherItemView>(maxItemCount);
    /** 点击启动尚未完成时忽略新的点击 **/
    private boolean launchPending = false;

    protected int selectedIndex = -1;

    public AbstractHotSeat(LauncherScene scene) {
        this.scene = scene;
        enableTouch();
    }
    
    public void setDragLayer(DragLayer dragLayer){
    	this.dragLayer = dragLayer;
    }

    /**
     * 创建热区。
     * 
     */
    public static AbstractHotSeat createFromConfig(LauncherScene scene, String hotSeatConfigFile) {
        // The system display metrics drive every dip-to-pixel conversion below.
        Resources r = Resources.getSystem();

        XmlReader.Element root = ThemeResourceLoader.loadIconConfig(hotSeatConfigFile);
        String background = root.getAttribute("background");
        String backgroundTypeString = root.getAttribute("background_type");
        // Each optional numeric attribute falls back to 0 when missing or empty; a present but
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        int backgroundType = 0;
        if(StringUtils.isNotEmpty(backgroundTypeString)){
            backgroundType = Integer.valueOf(backgroundTypeString);
        }
        String policy = root.getAttribute("policy");
        int hotSeatPolicy = 0;
        if(StringUtils.isNotEmpty(policy)){
            hotSeatPolicy = Integer.valueOf(policy);
        }
        // Height is read as dip and truncated to whole pixels, so 60 dip at density 3.0 becomes
        // 180. The margins below are taken as raw ints without this conversion.
        int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            root.getFloat("height"),  r.getDisplayMetrics()));
        String atlas = root.getAttribute("atlas");
        String maxCountString = root.getAttribute("max_counts");
        int maxCount = 0;
        if(StringUtils.isNotEmpty(maxCountString)){
            maxCount = Integer.valueOf(maxCountString);
        }

        String leftMarginString = root.getAttribute("margin_left");
        int leftMargin = 0;
        if(StringUtils.isNotEmpty(leftMarginString)){
            leftMargin = Integer.valueOf(leftMarginString);
        }

        String rightMarginString = root.getAttribute("margin_right");
        int rightMargin = 0;
        if(StringUtils.isNotEmpty(rightMarginString)){
            rightMargin = Integer.valueOf(rightMarginString);
        }


        //初始化图标Y偏移量
        float iconOffect = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloat("icon_offset_y",0.0f), r.getDisplayMetrics());

        int backgroundY = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,root.getFloat("background_offset_y",0f),
            r.getDisplayMetrics()));

        // A missing gravity defaults to 2, which is the centered case in getItemOffsetY.
        int gravity = root.getInt("gravity", 2);

        // If the factory returns null for this policy number, null is returned unconfigured, so
        // callers must check the result.
        AbstractHotSeat absHotSeat = HotSeatPolicyFactory.createHotSeat(scene, hotSeatPolicy);

        if (absHotSeat != null) {
            absHotSeat.configure(height, backgroundType, background, atlas, maxCount, leftMargin,
                rightMargin,iconOffect, gravity,backgroundY);
        }
        return absHotSeat;
    }

    /**
     * 预加载图标。
     * 
     */
    public static void preloadIcons() {
        // Both bitmaps are packed into the drawer packer under fixed keys, and getIconRegion and
        // getBackgroundRegion read them back from the drawer atlas by the same keys.
        String finalPackerFile = ResourceAtlases.getDrawerPackerName();
        TextureAtlasCache.packPixmap(finalPackerFile, "xx_xx",
                new TextureAtlasCache.PackCallback() {
                    @Override
                    public void onPack(TexturePacker packer) {
                        Bitmap icon = ResourceManager.getInstance().getOverlayBitmap("xx_xx");
                        if (icon != null) {
                            // The overlay passes through IconRenderer.createIcon before packing.
                            // The source bitmap is recycled only when that call returns a result,
                            // and the pixmap is disposed right after insert.
                            Bitmap overlayIcon = IconRenderer.createIcon(icon,
                                    UIAndroidHelper.getContext(), false, false);
                            if (overlayIcon != null) {
                                Pixmap imagePixmap = UIGraphics2D.bitmapToPixmap(overlayIcon, true);
                                packer.insert("xx_xx", imagePixmap);

                                // 释放内存
                                imagePixmap.dispose();

                                icon.recycle();
                            }
                        }
                    }
                });

        // Pack background icons to atlas.
        TextureAtlasCache.packPixmap(finalPackerFile, "theme_hotseat_background",
                new TextureAtlasCache.PackCallback() {
                    @Override
                    public void onPack(TexturePacker packer) {
                        Bitmap icon = ResourceManager.getInstance().getOverlayBitmap(
                                "theme_hotseat_background");
                        if(icon != null){
                            // The background is packed without the rendering step used for the
                            // overlay, and its bitmap is not recycled here.
                            Pixmap imagePixmap = UIGraphics2D.bitmapToPixmap(icon, true);
                            packer.insert("theme_hotseat_background", imagePixmap);

                            //释放内存
                            imagePixmap.dispose();

                        }

                    }
                });
    }

    /**
     * 获取图标的可显示区域。
     * 
     */
    public static TextureRegion getIconRegion() {
        return TextureAtlasCache.getRegion(ResourceAtlases.getDrawerAtlasName(), "xx_xx");
    }

    public static TextureRegion getBackgroundRegion() {
        return TextureAtlasCache.getRegion(ResourceAtlases.getDrawerAtlasName(),
            "theme_hotseat_background");
    }

    /**
     * Gravity 1 puts the item iconOffsetY above the bottom; 2 centers it and then lowers it by
     * iconOffsetY; 3 puts it iconOffsetY below the top; any other value gives 0. With height 150,
     * item height 100 and offset 10, case 2 gives 15 and case 3 gives 40.
     */
    protected float getItemOffsetY(Node item){
        float y = 0;
        switch (gravity) {
            //靠下
            case 1:
                y = iconOffsetY;
                break;
            //居中
            case 2:
                y = (hotSeatHeight - item.getHeight())/2 - iconOffsetY;
                break;
            //靠上
            case 3:
                y = hotSeatHeight - item.getHeight() - iconOffsetY;
                break;
            default:
                break;
        }


        return y;
    }

    /**
     * Splits the width between the margins evenly over the current children. For width 1080,
     * margins of 40 each and five children, each slot is 200 wide, so x 500 gives (500 - 40) / 200
     * = 2.3, truncated to 2. With no children, the slot width is infinite or NaN, the cast yields
     * 0 and the upper clamp turns it into -1.
     */
    public int getCellIndex(float x){
        int childCount = itemLayer.getChildrenCount();

        float contentWidth = this.getWidth() - leftMargin - rightMargin;
        float itemWidth = contentWidth/childCount;
        int cell = (int)((x - leftMargin)/itemWidth);

        if(cell < 0){
            cell = 0;
        }
        if(cell >= childCount){
            cell = childCount - 1;
        }

        return cell;
    }

    /**
     * Order matters here: initLayout sets this view's size and adds the background, and
     * createContainer then sizes the container from that size. Swapping the two calls would give
     * the container the earlier size.
     */
    public void configure(float height, int backgroundType, String background, String atlas, int maxCounts, int leftMargin,
                          int rightMargin, float iconOffect, int gravity, float backgroundY) {
        this.hotSeatHeight = height;
        this.backgroundType = backgroundType;
        this.backgroundName = background;
        this.atlasName = atlas;
        this.maxItemCount = maxCounts;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.iconOffsetY = iconOffect;
        this.gravity = gravity;
        this.backgroundOffsetY = backgroundY;
        // 建立背景层
        initLayout();

        // 建立图标容器
        itemLayer = createContainer();
    }

    protected HotSeatContainer createContainer() {
        // 生成热区容器
        HotSeatContainer hotSeatLayer = new HotSeatContainer();
        hotSeatLayer.setSize(this.getWidth(), this.getHeight());
        hotSeatLayer.ignoreAnchorPointForPosition(true);
        hotSeatLayer.enableTouch();
        this.addChild(hotSeatLayer);

        return hotSeatLayer;
    }

    /**
     * 布局初始化。
     */
    private void initLayout() {

        // The background is made backgroundOffsetY shorter than the hot seat and then shifted up
        // by the same amount, so with height 150 and offset 20 it covers y 20 to 150.
        float hotSeatWidth = Gdx.graphics.getWidth();

        setSize(hotSeatWidth, hotSeatHeight);
        backgroundNode = createBackground(backgroundName, backgroundType, hotSeatWidth, hotSeatHeight - backgroundOffsetY);
    }


    protected Node createBackground(String background, int backgroundType, float width, float height) {
        Node backGround = null;

        // When a background name is given, no node is built or added and null is returned; only an
        // empty name goes on to build one.
        if(StringUtils.isNotEmpty(background)) {
            return null;
        }

        ThemeInfo theme = ResourceManager.getInstance().getPrimaryTheme();
        TextureRegion region = null;
        // A primary theme whose source is "go" forces the stretched-sprite case, whatever type was
        // configured.
        if(theme.source.equalsIgnoreCase("go")){
            backgroundType = 2;
        }
        switch (backgroundType) {
            // Type 1 is a nine-patch with insets of 20 on each side, so its borders keep their
            // size as it stretches. The lookup tries the packed background region first and then
            // the named region in atlasName. The node is placed by its center, hence the width/2
            // and height/2 position.
            case 1: {
                region = getBackgroundRegion();

                if(region == null){
                    region = TextureAtlasCache.getRegion(atlasName, background);
                }

                if (region == null) {
                    backGround = new Node();
                } else {
                    backGround = new NinePatchSprite(region, 20, 20, 20, 20);
                }

                backGround.setSize(width, height);
                backGround.setPosition(width / 2f, (height / 2f) + backgroundOffsetY);
            }
            break;
            // Type 2 is a plain sprite stretched to the full size. The lookup goes from the packed
            // region to ThemeResourceLoader.loadTexture to the atlas cache. With the anchor
            // ignored, it is placed at (0, backgroundOffsetY) rather than by its center.
            case 2: {
                region = getBackgroundRegion();
                if (region == null) {
                    region = ThemeResourceLoader.loadTexture(atlasName, background);
                }
                if(region == null){
                    region = TextureAtlasCache.getRegion(atlasName, background);
                }
                // If no source yields a region, an empty Node of the same size is used, so this
                // branch still produces a sized node.
                if (region == null) {
                    backGround = new Node();
                    backGround.setSize(width, height);
                    backGround.ignoreAnchorPointForPosition(true);
                } else {
                    backGround = new Sprite(region);
                    backGround.setSize(width, height);
                    backGround.ignoreAnchorPointForPosition(true);
                }

                backGround.setPosition(0f, backgroundOffsetY);
            }
            break;
            // Any other type, including the 0 that createFromConfig uses when background_type is
            // missing, gets an empty sized node with no image.
            default:{
                backGround = new Node();
                backGround.setSize(width, height);
                backGround.setPosition(width / 2f, (height / 2f) + backgroundOffsetY);
            }
            break;
        }

        // Z-order -1 places the background below children added with the default order, such as
        // the item container.
        addChild(backGround, -1);

        return backGround;
    }

    protected abstract AppIconView createShortcutView(ShortcutInfo shortcutInfo);

    protected abstract FolderIcon createFolderView(FolderInfo folderInfo);

    /**
     * 移除热区指定项。
     * 
     */
    public abstract void removeItems(ArrayList<String> packages, ArrayList<PendingItemInfo> items,
                                   boolean animationsOut);

    /**
     * 绑定热区项目。
     * 
     */
    public abstract void bindItems(List<PendingItemInfo> itemList);

    /**
     * 查找热区对应的项目。
     * 
     */
    protected Node findChildAt(float x, float y) {
        // Returns the first child, in index order, whose bounds contain the point after it is
        // converted into the container's space, or null when none does.
        Node v = null;

        int cout = itemLayer.getChildrenCount();

        for (int i = 0; i < cout; i++) {
            v = itemLayer.getChildAt(i);
            float[] xy = itemLayer.convertToNodeSpace(x, y);
            if (v.isPointInside(xy[0], xy[1])) {
                return v;
            }
        }

        return null;
    }

    /**
     * 点击文件夹图标时打开文件夹。
     * 
     */
    public void onFolderIconClick(final FolderIcon folderIcon) {
        // The cast requires any FolderIcon passed here to be a FolderIconView.
        scene.showFolder(((FolderIconView)folderIcon));
    }

    /**
     * 关闭打开的文件夹
     * 
     */
    public void onFolderEvent(final Folder folderView) {
        scene.closeOpenFolder();
    }

    /**
     * 热区当前项目的个数。
     * 
     */
    public int getChildCount() {
        // Counts itemLayer's children, while getItemAt indexes the items cache; detachChild keeps
        // that cache from holding detached views.
        return itemLayer.getChildrenCount();
    }

    /**
     * 获取热区指定位置的项目。
     * 
     */
    public Node getItemAt(int i) {
        return items.get(i);
    }

    /**
     * Handle an object being dropped on the DropTarget
     *
     */
    public abstract boolean acceptDrop(CellItem source, int x, int y, int xOffset, int yOffset, int alignment);

    /**
     * 热区点击监听器。
     * 
     */
    protected ClickCallback clickListener = new ClickCallback() {
        // A folder icon acts as a toggle: if its FolderInfo reports open, the scene's open folder
        // is closed; otherwise the folder is shown. Nodes of other types are ignored.
        @Override
        public void onClick(InputView sourceNode, TouchEvent event) {

            if (sourceNode instanceof AppIconView) {
                PendingItemInfo info = ((AppIconView)sourceNode).getItemInfo();

                toStartActivity(sourceNode, info);

            } else if (sourceNode instanceof FolderIcon) {
                FolderInfo folderInfo = (FolderInfo) ((FolderIcon)sourceNode).getItemInfo();
                if (folderInfo.isOpened()) {
                    FolderIcon folderIcon = (FolderIcon) sourceNode;
                    onFolderEvent(folderIcon.getFolder());
                } else {
                    onFolderIconClick((FolderIcon)sourceNode);
                }
            }
        }
    };

    private void toStartActivity(InputView sourceNode, PendingItemInfo info) {
        // If it is an application.
        if (info instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) info;
            Intent intent = appInfo.intent;
            // Start activity for the app icon view.
            startItemIntent(sourceNode, intent, appInfo);

            // If it is a shortcut.
        } else if (info instanceof ShortcutInfo) {
            ShortcutInfo shortInfo = (ShortcutInfo) info;
            Intent intent = shortInfo.intent;

            //设置 sourceBounds
            float[] pos = {sourceNode.getX(), sourceNode.getY()};
            pos = sourceNode.convertToWindowSpace(pos[0], pos[1]);
            intent.setSourceBounds(new Rect((int) pos[0], (int) pos[1], (int) pos[0] + (int) sourceNode.getWidth(), (int) pos[1] + (int) sourceNode.getHeight()));

            // A shortcut whose trimmed component package is on the excluded list is not launched,
            // but the special-shortcut and related-app steps below still run for it.
            if (shortInfo.getComponentName() != null){
                if(!HotseatIconUtils.isExcludedPackage(shortInfo.getComponentName().getPackageName().trim())) {
                    startItemIntent(sourceNode, intent, shortInfo);
                }
            } else {
                startItemIntent(sourceNode, intent, shortInfo);
            }

            // A special shortcut makes the scene finish binding; any other shortcut gets
            // related-app handling, which casts the source to AppIconView.
            if (HotseatIconUtils.isSpecialShortcut(shortInfo)) {
                scene.finishBinding();
            } else {
                RelatedAppManager.createForIcon((AppIconView) sourceNode);
            }
        }
    }

    protected class HotSeatContainer extends InputView {
        public HotSeatContainer() {
        }

        /**
         * 添加子项，并为图标注册点击监听。
         * 
         */
        @Override
        public void addChild(Node child, int zOrder, String name) {
            // A node that still has another parent is detached first, so it never sits in two
            // trees.
            if (child.getParentNode() != null) {
                child.removeFromParent();
            }

            super.addChild(child, zOrder, name);

            // This is how clicks reach the hot seat: each added item view gets touch enabled and
            // the shared clickListener.
            if (child instanceof LauncherItemView) {
                ((LauncherItemView) child).enableTouch();
                ((LauncherItemView) child).setOnClickListener(clickListener);
            }
        }

        @Override
        protected void detachChild(Node child, boolean doCleanup) {
            // Undoes what addChild set up and removes the view from the items cache, so a detached
            // view stops reacting to clicks and drops out of getItemAt.
            super.detachChild(child, doCleanup);
            if (child instanceof LauncherItemView) {
                ((LauncherItemView) child).disableTouch();
                ((LauncherItemView) child).setOnClickListener(null);
            }

            // 移除缓存
            items.remove(child);
        }
        
        @Override
        public void removeAllChildren() {
        	// Clearing the container also deletes each item view's record from the launcher
        	// database, so this removal persists beyond the view. Children that are not
        	// LauncherItemView are removed without a database call.
        	if (mChildren != null && mChildren.size() > 0) {
				for (Iterator<Node> iterator = mChildren.iterator(); iterator
						.hasNext();) {
					Node aChild = iterator.next();
					if(aChild instanceof LauncherItemView){
						LauncherItemView itemView = (LauncherItemView) aChild;
						LauncherModel.deleteItemFromDatabase(scene.getActivity(), itemView.getItemInfo());
					}
				}
			}
			super.removeAllChildren();
        };
    }

    /**
     * 启动图标对应的意图。
     * 
     */
    private void startItemIntent(final InputView view, final Intent intent, final Object shortInfo) {
        // Only a LauncherItemView can play the click effect, so no other view is launched here.
        if (view instanceof LauncherItemView) {
            // The launch runs as the click effect's callback. A FramedIntentSignIcon with a sign
            // and a sign intent sends that intent to LauncherSdk instead, with "package" and
            // "class" taken from the item intent's component, or only "package" from
            // Intent.getPackage when the intent has no component. Every other case hands the item
            // intent to LauncherLog.launch.
            Runnable callback = new Runnable() {
                @Override
                public void run() {

                    /**
                     * 查询当前点击view是否可以处理特殊功能
                     */
                    if (view instanceof FramedIntentSignIcon) {
                        FramedIntentSignIcon signView = (FramedIntentSignIcon) view;
                        if (signView.hasSign()) {
                            //if has one intent's sign icon view click handling
                            Intent iconSignIntent = signView.getSignIntent();
                            if (iconSignIntent != null) {
                                String iconSignIntentPackageName = intent.getPackage();
                                String iconSignIntentClassName = null;
                                ComponentName iconSignIntentComponentName = intent.getComponent();
                                if (iconSignIntentComponentName != null) {
                                    iconSignIntentPackageName = iconSignIntentComponentName.getPackageName();
                                    iconSignIntentClassName = iconSignIntentComponentName.getClassName();
                                }
                                if (iconSignIntentPackageName != null) {
                                    iconSignIntent.putExtra("package", iconSignIntentPackageName);
                                }
                                if (iconSignIntentClassName != null) {
                                    iconSignIntent.putExtra("class", iconSignIntentClassName);
                                }

                                LauncherSdk.handleIntent(scene.getActivity(), iconSignIntent);
                            } else {
                                LauncherLog.launch(intent, shortInfo, 0);
                            }
                        } else {
                            LauncherLog.launch(intent, shortInfo, 0);
                        }
                    } else {
                        LauncherLog.launch(intent, shortInfo, 0);
                    }
                    // Clearing the flag at the end of the callback re-enables launches; until the
                    // effect calls back, every later click is dropped.
                    launchPending = false;
                }
            };

            // The flag is set before the effect starts, so a second tap during the effect does not
            // queue another launch.
            if (!launchPending) {
                launchPending = true;
                ((LauncherItemView) view).startClickEffect(LauncherConfigPrefs.getHotseatIconClickEffectType(UIAndroidHelper.getContext()) , callback);
            }
        }
    }

    protected abstract FolderIcon createOnlineFolderView(FolderInfo folderInfo);
    
    public abstract FolderIcon createFolderIcon(FolderInfo info);

    /** Puts an item view into the hot seat at the place (screen index) its info names. */
    public abstract void addInScreen(CellItem child, int screen, int cellX, int cellY, int spanX, int spanY);

    public abstract Node findShortcutItem();
}
