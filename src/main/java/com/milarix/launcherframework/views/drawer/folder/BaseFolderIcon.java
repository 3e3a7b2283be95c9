/*
 * Builds and maintains a drawer folder's icon node. The static create method reads the theme icon
 * config and picks a concrete subclass by its numeric policy through the policy factory. It then
 * fills in sizes, rectangles and atlas names and finally hands the config to the subclass's
 * loadConfig. As the folder's listener, the icon redoes its layout through the subclass's
 * updateLayout whenever contents change, and it deletes itself from the database and the scene
 * once the folder is empty. Drops pass through acceptDrop, canAccept and onDrop into addItem, and
 * preview nodes that subclasses track in children are detached by onClose and release.
 */
package com.milarix.launcherframework.views.drawer.folder;

import android.content.ComponentName;
import android.content.res.Resources;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.drawer.folder.policy.FolderPolicyFactory;
import com.milarix.launcherframework.views.folder.FolderAnimation;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderIconView;
import com.milarix.launcherframework.views.folder.FolderItemSprite;
import com.milarix.launcherframework.views.folder.Folder;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.textfactory.TextFactory;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BaseFolderIcon extends EditableAppView implements FolderInfo.FolderListener, FolderIconView {

    /**
     * The open-folder view: canAccept checks it for null, but setDragLayer and onDrop use it
     * directly, so a subclass must set it before those are called.
     */
    protected AbstractFolderView drawerFolder;

    protected Sprite background;
    protected TextLabel textLabel;
    protected String atlasName;
    protected String backgroundName;

    protected String iconConfigFile;
    protected String folderConfigFile;
    /**
     * Parsed from the config's policy attribute in create; 1 when that attribute is not numeric.
     */
    protected int iconPolicy;
    protected String title;

    protected FolderAnimation folderView;

    /**
     * Preview nodes built by subclasses; hideChildren only hides them, while removeChildren
     * detaches them and empties the list.
     */
    protected ArrayList<Node> children = new ArrayList<Node>(0);
    /**
     * Only this field reaches the folder in the constructor, so createComparator is expected to
     * store its result here as well as return it.
     */
    protected Comparator<PendingItemInfo> itemComparator;
    protected TextFactory textFactory;

    /**
     * Its x serves as the left margin, its y as the bottom margin, and its size as the background
     * size.
     */
    protected IconRect iconRectangle;
    protected IconRect textRectangle;

    protected String textStyle = "Droid Sans Fallback";
    protected float textSize = 20;

    /**
     * Raw sizes given to create; the default getters below return them unchanged, and subclasses
     * may override the getters.
     */
    protected int width;
    protected int height;

    protected LauncherScene scene;
    protected DragLayer dragLayer;

    @Override
    public Folder getFolderView() {
        return getDrawerFolder();
    }

    /**
     * createComparator runs inside this super constructor, before subclass field initializers and
     * before create assigns sizes and rectangles, so it cannot rely on any of them.
     */
    public BaseFolderIcon(LauncherScene scene, FolderInfo folderInfo) {
        super(folderInfo);
        this.scene = scene;
        if (createComparator() != null) {
            folderInfo.setComparator(itemComparator);
        }
        Resources res = this.scene.getActivity().getResources();
        // Replaces the field defaults with the resource text style and the renderer's font size.
        textStyle = res.getString(R.string.lf_app_icon_text_style);
        textSize = IconRenderer.getIconTextFontSize();
    }

    /**
     * Returns null when the factory has no icon for the policy, so callers must check the result.
     * For example, policy="3" gives 3, while a missing or non-numeric value gives 1. Fields are
     * set before setSize, because the icon size getters read width and height, and loadConfig
     * comes last so the subclass sees every field.
     */
    public static BaseFolderIcon create(LauncherScene scene, String iconFile, String folderFile,
            FolderInfo folderInfo, int width, int height, IconRect iconRect, IconRect textRect, TextFactory textFactory) {
        XmlReader.Element data = ThemeResourceLoader.loadIconConfig(iconFile);

        String iconPolicy = data.getAttribute("policy");
        int policy = 1;
        if (StringUtils.isNumeric(iconPolicy)) {
            policy = Integer.parseInt(iconPolicy);
        }
        BaseFolderIcon folderIcon = FolderPolicyFactory.createFolderIcon(scene, policy, folderInfo);
        if (folderIcon != null) {
            folderIcon.iconConfigFile = iconFile;
            folderIcon.folderConfigFile = folderFile;
            folderIcon.iconPolicy = policy;
            folderIcon.textFactory = textFactory;
            folderIcon.iconRectangle = iconRect;
            folderIcon.textRectangle = textRect;
            folderIcon.width = width;
            folderIcon.height = height;
            folderIcon.setSize(folderIcon.getIconWidth(), folderIcon.getIconHeight());
            folderIcon.atlasName = data.getAttribute("atlas");
            folderIcon.backgroundName = data.getAttribute("background");
            folderIcon.loadConfig(data, folderInfo);
        }
        return folderIcon;
    }

    protected abstract void loadConfig(XmlReader.Element config, FolderInfo folderInfo);

    public AbstractFolderView getDrawerFolder() {
        return drawerFolder;
    }

    public FolderInfo getFolderInfo() {
        return (FolderInfo) getItemInfo();
    }

    public void setDragLayer(DragLayer dragLayer) {
        drawerFolder.setDragLayer(dragLayer);
        this.dragLayer = dragLayer;
    }

    protected abstract void updateLayout();

    /**
     * Default inner and icon sizes equal the raw size; overriding these changes the size that
     * create passes to setSize.
     */
    protected int getInnerHeight() {
        return height;
    }

    protected int getInnerWidth() {
        return width;
    }

    protected int getIconHeight() {
        return height;
    }

    protected int getIconWidth() {
        return width;
    }

    @Override
    public void onTitleChanged(CharSequence title) {

    }

    protected float getLeftMargin() {
        return iconRectangle.x;
    }

    protected float getBottomMargin() {
        return iconRectangle.y;
    }

    @Override
    public void onAdd(PendingItemInfo itemInfo) {

    }

    @Override
    public void onRemove(PendingItemInfo itemInfo) {

    }

    /**
     * An empty folder is deleted from the database, laid out once more and detached from its
     * parent; a null item info only triggers a relayout.
     */
    @Override
    public void onItemsChanged() {
        FolderInfo folderItem = (FolderInfo) getItemInfo();
        if (folderItem != null
                && folderItem.getContents().size() == 0) {
            final FolderInfo folder = (FolderInfo) getItemInfo();
            LauncherModel.deleteFolderFromDatabase(scene.getActivity(), folder);
            updateLayout();
            removeFromParent();
        } else {
            updateLayout();
        }
    }

    /** The folder went away: its previews go. */
    @Override
    public void onClose() {
        removeChildren();
    }

    public void onShow() {

    }

    public void onHide() {

    }

    protected void refresh() {
        updateLayout();
    }

    /**
     * Preview nodes are detached first, then the icon itself is detached from its parent.
     */
    public void release() {
        removeChildren();
        super.removeFromParent();
    }

    /**
     * For example, with a node height of 100, a y margin of 10 and a rectangle height of 60, y is
     * 30, so the background spans 30 to 90.
     */
    protected void layoutBackground() {
        float x = getLeftMargin();
        float y = getHeight() - getBottomMargin() - iconRectangle.height;
        addBackground(x, y, iconRectangle.width, iconRectangle.height);
    }

    /**
     * Nothing is drawn unless both the atlas and the background name came from the config. The
     * shared folder icon region takes precedence over the atlas lookup.
     */
    protected void addBackground(float x, float y, int width, int height) {
        if (atlasName == null || backgroundName == null) {
            return;
        }

        TextureRegion backgroundRegion = FolderIcon.getFolderIconRegion();
        if (backgroundRegion == null) {
            backgroundRegion = TextureAtlasCache.getRegion(atlasName, backgroundName);
        }

        background = new Sprite(backgroundRegion);
        background.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background.setSize(width, height);
        background.ignoreAnchorPointForPosition(true);
        background.setPosition(x, y);
        // A z of -1 keeps the background behind the previews.
        addChild(background, -1);
    }

    /**
     * Only item types 0 and 1 that are ShortcutInfo or AppInfo produce a key, preferring the
     * component name over the intent string; anything else returns null. The title is appended to
     * form the region name. The same x, y, width and height both cut a sub-region out of the
     * loaded texture and place the sprite.
     */
    protected Sprite createItemIcon(PendingItemInfo itemGroup, float x, float y, float width,
            float height) {
        String textureName = null;
        switch (itemGroup.itemType) {
            // application or shortcut
            case 0:
            case 1:
                if (itemGroup instanceof ShortcutInfo) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) itemGroup;
                    textureName = LauncherUtils.intentToString(shortcutInfo.intent);
                    ComponentName componentName = shortcutInfo.getComponentName();
                    if (componentName != null) {
                        textureName = componentName.toString();
                    }
                } else if (itemGroup instanceof AppInfo) {
                    AppInfo appItem = (AppInfo) itemGroup;
                    textureName = LauncherUtils.intentToString(appItem.intent);
                    ComponentName componentName = appItem.getComponentName();
                    if (componentName != null) {
                        textureName = componentName.toString();
                    }
                }
                break;

            default:
                break;
        }

        if (textureName == null) {
            return null;
        }

        String appName = textureName;
        if (itemGroup instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemGroup;
            appName = LauncherUtils.appendSuffix(textureName, shortcutInfo.title.toString());
        } else if (itemGroup instanceof AppInfo) {
            AppInfo appItem = (AppInfo) itemGroup;
            appName = LauncherUtils.appendSuffix(textureName, appItem.title.toString());
        }

        TextureRegion texture = ResourceAtlases.loadRegion(appName);
        TextureRegion region = new TextureRegion(texture, (int) x, (int) y, (int) width,
                (int) height);

        return new FolderItemSprite(region, itemGroup, (int) x, (int) y, (int) width, (int) height);
    }

    public abstract void bindItem(Node itemChild, PendingItemInfo data, int index);

    protected abstract Comparator<PendingItemInfo> createComparator();

    /**
     * Any object that is not a PendingItemInfo makes the cast throw.
     */
    public boolean acceptDrop(Object obj) {
        PendingItemInfo itemInfo = (PendingItemInfo) obj;
        return canAccept(itemInfo);
    }

    /**
     * Accepts only types 0 and 1, and only while the folder view exists, is not editable and is
     * not open. It also refuses the folder's own info, so a folder is never dropped into itself.
     */
    protected boolean canAccept(PendingItemInfo itemInfo) {
        final int itemType = itemInfo.itemType;
        final FolderInfo folderInfo = getFolderInfo();
        return (itemType == 0 || itemType == 1)
                && drawerFolder != null && !drawerFolder.isEditable()
                && itemInfo != folderInfo && !folderInfo.isOpened();
    }


    /**
     * A fresh comparator from the subclass is passed on each add.
     */
    public void addItem(PendingItemInfo item) {
        getFolderInfo().add(item, createComparator());
    }

    public void onDragEnter(Object obj) {

    }

    public void onDragExit(Object obj) {

    }

    /**
     * Does nothing while the folder view has a drop pending. An AppInfo is turned into a shortcut;
     * any other drag info is cast to ShortcutInfo.
     */
    public void onDrop(DragSession session) {
        if (!getDrawerFolder().isDropPending()) {
            ShortcutInfo item;
            if (session.dragInfo instanceof AppInfo) {
                item = ((AppInfo) session.dragInfo).makeShortcut();
            } else {
                item = (ShortcutInfo) session.dragInfo;
            }

            // Until something reassigns them, cells of -1 sort this item ahead of placed items in
            // collectItems.
            item.cellX = -1;
            item.cellY = -1;
            addItem(item);
        }
    }

    /** The folder's items in reading order of their cells, as the open folder shows them. */
    public ArrayList<PendingItemInfo> collectItems() {
        // The sort works on a copy, so the folder's own content order is untouched.
        ArrayList<PendingItemInfo> items = new ArrayList<PendingItemInfo>(getFolderInfo().getContents());
        Collections.sort(items, new Comparator<PendingItemInfo>() {
            @Override
            public int compare(PendingItemInfo a, PendingItemInfo b) {
                // Rows come first, then columns: (x 2, y 0) precedes (x 0, y 1).
                return a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
            }
        });
        return items;
    }

    /**
     * The nodes stay in the list, so removeChildren can still detach them later.
     */
    public void hideChildren() {
        for (Node child : children) {
            child.setVisible(false);
        }
    }

    public void removeChildren() {
        for (Node node : children) {
            node.removeFromParent();
        }

        // Clearing the list after the loop means a second call, as from release after onClose,
        // detaches nothing twice.
        children.clear();
    }
}
