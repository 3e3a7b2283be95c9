/*
 * Abstract launcher item that stands for a folder on a cell layout, keeping its preview nodes in
 * step with a FolderInfo. createFolderIcon reads the theme icon config and lets
 * FolderIconPolicyFactory build the subclass for the configured policy. It then copies geometry
 * and atlas names, calls applyConfig and registers the icon and its folder view as listeners on
 * the FolderInfo. Item changes arrive at onItemsChanged, which deletes an emptied folder from the
 * database and layout or else asks the subclass to refresh through updateContent. Drops pass
 * through canAcceptItem and end in FolderInfo.add with the subclass comparator.
 */
package com.milarix.launcherframework.views.folder;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TexturePacker;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.folder.policy.FolderIconPolicyFactory;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.textfactory.TextFactory;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class FolderIcon extends LauncherItemView implements FolderInfo.FolderListener, FolderIconView
{
    /**
     * Preview nodes the subclass adds; hideCellNodes only hides them, while removeCellNodes
     * detaches them and empties the list.
     */
    protected ArrayList<Node> childNodes = new ArrayList<Node>(0);
    public FolderAnimation folderAnimation;
    /**
     * Set by subclasses; the constructor hands this field, not createComparator's return value, to
     * the FolderInfo.
     */
    protected Comparator<PendingItemInfo> itemComparator;

    /**
     * Default font name and size, both replaced in the constructor from resources.
     */
    public String textStyle = "Droid Sans Fallback";

    public float iconTextSize = 20.0f;

    public String iconConfigFile;
    public String folderConfigFile;
    public IconRect textRect;
    public IconRect iconRect;
    /**
     * Icon size in pixels as passed to createFolderIcon; getRawWidth/getRawHeight and
     * getWidthPx/getHeightPx all return these same fields.
     */
    public int width;
    public int height;
    public TextFactory textFactory;

    protected LauncherScene scene;
    protected DragLayer dragLayer;

    public String titleText;
    public TextLabel textLabel;
    public FolderView folderView;
    public String atlasFile;
    public String backgroundFile;
    public Sprite backgroundNode;
    public int iconPolicy;

    public static FolderIcon createFolderIcon(LauncherScene scene, String xmlFile, String folderConfigFile, FolderInfo info, int width, int height,
                IconRect iconRect, IconRect textRect, TextFactory textFactory)
    {
        XmlReader.Element root = ThemeResourceLoader.loadIconConfig(xmlFile);
        String folderIconPolicy = root.getAttribute("policy");
        // Policy 1 is used when the policy attribute is empty; a non-numeric value makes parseInt
        // throw NumberFormatException.
        int policy = 1;
        if (StringUtils.isNotEmpty(folderIconPolicy))
        {
            policy = Integer.parseInt(folderIconPolicy);
        }
        // The factory may return null, in which case null is returned and nothing is configured or
        // registered.
        FolderIcon folderIcon = FolderIconPolicyFactory.createFolderIcon(scene, policy, info);
        if (folderIcon != null)
        {
            folderIcon.iconConfigFile = xmlFile;
            folderIcon.folderConfigFile = folderConfigFile;
            folderIcon.iconPolicy = policy;
            folderIcon.textFactory = textFactory;
            folderIcon.iconRect = iconRect;
            folderIcon.textRect = textRect;
            folderIcon.width = width;
            folderIcon.height = height;
            // setSize runs after width and height are assigned because getWidthPx/getHeightPx read
            // those fields.
            folderIcon.setSize(folderIcon.getWidthPx(), folderIcon.getHeightPx());
            folderIcon.atlasFile = root.getAttribute("atlas");
            folderIcon.backgroundFile = root.getAttribute("background");

            // applyConfig runs before listener registration, so a folderView it creates is
            // registered below as well.
            folderIcon.applyConfig(root, info);
            // the icon and its folder view follow the folder's items and title
            info.addListener(folderIcon);
            if (folderIcon.folderView != null)
            {
                info.addListener(folderIcon.folderView);
            }
        }
        return folderIcon;
    }

    public static void packFolderIcon()
    {
        String packerFile = ResourceAtlases.getDrawerPackerName();

        // Packs the theme's overlay bitmap, masked to the icon shape, into the drawer atlas;
        // without an overlay nothing is inserted. The pixmap is disposed and the bitmap recycled
        // once inserted.
        TextureAtlasCache.packPixmap(packerFile, "theme_folder_icon", new TextureAtlasCache.PackCallback()
        {
            @Override
            public void onPack(TexturePacker packer)
            {
                Bitmap overlay = ResourceManager.getInstance().getOverlayBitmap("theme_folder_icon");
                if (overlay != null)
                {
                    Pixmap pixmap = UIGraphics2D
                            .bitmapToPixmap(IconRenderer.applyIconMask(overlay, UIAndroidHelper.getContext()), true);
                    packer.insert("theme_folder_icon", pixmap);
                    pixmap.dispose();
                    overlay.recycle();
                }
            }
        });
    }

    public static TextureRegion getFolderIconRegion()
    {
        // createBackgroundNode treats a null result as no packed theme region and falls back to
        // the configured atlas.
        return TextureAtlasCache.getRegion(ResourceAtlases.getDrawerAtlasName(), "theme_folder_icon");
    }

    @Override
    public Folder getFolder()
    {
        return getFolderView();
    }

    public FolderView getFolderView()
    {
        return folderView;
    }

    /**
     * FolderIcon构造
     * 
     * @param scene
     * @param info
     */
    public FolderIcon(LauncherScene scene, FolderInfo info)
    {
        super(info);
        this.scene = scene;
        // Runs inside this constructor, so a subclass override executes before that subclass's own
        // field initializers; the return value only decides whether itemComparator is passed on.
        if (createComparator() != null)
        {
            info.setComparator(itemComparator);
        }
        Resources res = this.scene.getActivity().getResources();
        this.textStyle = res.getString(R.string.lf_app_icon_text_style);
        this.iconTextSize = IconRenderer.getIconTextFontSize();
    }

    public abstract void applyConfig(XmlReader.Element config, FolderInfo info);

    protected abstract void updateContent();

    public FolderInfo getFolderInfo()
    {
        return (FolderInfo) getItemInfo();
    }

    public void setDragLayer(DragLayer value)
    {
        // folderView is used before anything else, so it must already exist when this is called.
        folderView.setDragLayer(value);
        this.dragLayer = value;
    }

    public int getRawHeight()
    {
        return height;
    }

    public int getRawWidth()
    {
        return width;
    }

    public int getHeightPx()
    {
        return height;
    }

    public int getWidthPx()
    {
        return width;
    }

    public float getIconRectX()
    {
        return iconRect.x;
    }

    public float getIconRectY()
    {
        return iconRect.y;
    }

    public Sprite getBackgroundNode()
    {
        return backgroundNode;
    }

    @Override
    public void onTitleChanged(CharSequence value)
    {

    }

    @Override
    public void onAdd(PendingItemInfo info)
    {

    }

    @Override
    public void onRemove(PendingItemInfo info)
    {

    }

    @Override
    public void onItemsChanged()
    {
        FolderInfo info = (FolderInfo) getItemInfo();
        // An emptied folder removes itself: its database record is deleted and it leaves its cell
        // layout and parent. Any other change refreshes the previews.
        if (info != null && info.getContents().size() == 0)
        {
            FolderInfo folderInfo = (FolderInfo) getItemInfo();

            LauncherModel.deleteFolderFromDatabase(scene.getActivity(), folderInfo);
            this.removeFromLayout();
        } else
        {
            updateContent();
        }
    }

    /** The folder went away: its previews go. */
    @Override
    public void onClose()
    {
        removeCellNodes();
    }

    public abstract void bindItem(Node cell, PendingItemInfo info, int index);

    protected void requestUpdate()
    {
        updateContent();
    }

    public void onBeforeLayout()
    {
    }

    public void onAfterLayout()
    {
    }

    public void removeFromLayout()
    {
        removeCellNodes();

        // Previews are detached first, then the cell layout frees this cell, and only then does
        // the node leave its parent.
        CellLayout3 cellLayout = findCellLayout(this);
        if (cellLayout != null)
        {
            cellLayout.removeCell(this);
        }
        super.removeFromParent();
    }

    protected void layoutBackground()
    {
        // iconRect is measured from the top while the node's y runs upward: with height 100,
        // iconRect.y 10 and iconRect.height 60 the background sits at y 30.
        createBackgroundNode(getIconRectX(), getHeight() - getIconRectY() - iconRect.height, iconRect.width, iconRect.height);
    }

    protected void createBackgroundNode(float x, float y, int width, int height)
    {
        // Without both atlas and background names no sprite is created and backgroundNode keeps
        // its previous value.
        if (atlasFile != null && backgroundFile != null)
        {
            TextureRegion region = getFolderIconRegion();
            if (region == null)
            {
                region = TextureAtlasCache.getRegion(atlasFile, backgroundFile);
            }
            this.backgroundNode = new Sprite(region);
            // The filter is set on the whole texture, so it also applies to every other region
            // sharing that texture.
            this.backgroundNode.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            this.backgroundNode.setSize(width, height);
            this.backgroundNode.ignoreAnchorPointForPosition(true);
            this.backgroundNode.setPosition(x, y);
            // Z order -1 places the background below children added with a higher order.
            addChild(backgroundNode, -1);
        }
    }

    protected abstract Comparator<PendingItemInfo> createComparator();

    protected Sprite createItemSprite(PendingItemInfo info, float x, float y, float width, float height)
    {
        FolderItemSprite sprite = null;
        String componentName = null;
        // Only item types 0 and 1 with an intent get a key; every other item yields null and no
        // sprite.
        switch (info.itemType)
        {
        case 0:
        case 1:
            if (info instanceof ShortcutInfo && ((ShortcutInfo) info).intent != null)
            {
                // The key is the component name when one exists, else the intent string, then
                // suffixed with the title; FolderItemSprite registers for notifications under the
                // same key.
                componentName = LauncherUtils.intentToString(((ShortcutInfo) info).intent);
                ComponentName cn = ((ShortcutInfo) info).getComponentName();
                if (cn != null)
                {
                    componentName = cn.toString();
                }
            } else if (info instanceof AppInfo && ((AppInfo) info).intent != null)
            {
                componentName = LauncherUtils.intentToString(((AppInfo) info).intent);
                ComponentName cn = ((AppInfo) info).getComponentName();
                if (cn != null)
                {
                    componentName = cn.toString();
                }
            }
            break;
        }

        if (componentName == null)
        {
            return sprite;
        } else
        {
            if (info instanceof ShortcutInfo)
            {
                componentName = LauncherUtils.appendSuffix(componentName, ((ShortcutInfo) info).title.toString());
            } else if (info instanceof AppInfo)
            {
                componentName = LauncherUtils.appendSuffix(componentName, ((AppInfo) info).title.toString());
            }

            TextureRegion region = ResourceAtlases.loadRegion(componentName);
            // The preview shows only the x, y, width, height window of the item's icon region.
            TextureRegion itemRegion = new TextureRegion(region, (int) x, (int) y, (int) width, (int) height);
            sprite = new FolderItemSprite(itemRegion, info, (int) x, (int) y, (int) width, (int) height);
        }
        return sprite;
    }

    public boolean acceptDrop(Object object)
    {
        PendingItemInfo info = (PendingItemInfo) object;
        return canAcceptItem(info);
    }

    protected boolean canAcceptItem(PendingItemInfo info)
    {
        boolean accept = false;
        final int itemType = info.itemType;
        if (!(info instanceof DashboxNode))
        {
            FolderInfo folderInfo = this.getFolderInfo();
            // Accepts only item types 0 and 1, never the folder itself, and only while the folder
            // view exists, is not renaming and has room; Dashbox nodes are always refused.
            accept = (itemType == 0 || itemType == 1)
                    && folderView != null && !folderView.isEditingName()
                    && (info != folderInfo)
                    && (!folderInfo.isFull());// 当文件夹未满的时候，可以拖放

        }

        return accept;
    }

    public void addItem(PendingItemInfo info)
    {
        final FolderInfo folderInfo = getFolderInfo();
        // Each add asks createComparator for a comparator rather than reusing itemComparator.
        folderInfo.add(info, createComparator());
    }

    public void onDragEnter(Object dragInput)
    {

    }

    public void onDragExit(Object dragInput)
    {

    }

    public void onDrop(DragSession session)
    {
        // Nothing is added while the folder view reports a pending drop.
        if (!getFolderView().isDropPending())
        {
            ShortcutInfo item;
            if (session.dragInfo instanceof AppInfo)
            {
                // App entries become shortcuts; any other drag info must be a ShortcutInfo, or the
                // cast throws.
                item = ((AppInfo) session.dragInfo).makeShortcut();
            } else
            {
                item = (ShortcutInfo) session.dragInfo;
            }
            // 消除坐标
            item.cellX = -1;
            item.cellY = -1;

            addItem(item);
        }
    }

    /** The folder's items in reading order of their cells, as the open folder shows them. */
    public ArrayList<PendingItemInfo> getItems()
    {
        // Sorts a copy, leaving the FolderInfo's own list order untouched; items in the same row
        // fall back to cellX.
        ArrayList<PendingItemInfo> items = new ArrayList<PendingItemInfo>(getFolderInfo().getContents());
        Collections.sort(items, new Comparator<PendingItemInfo>()
        {
            @Override
            public int compare(PendingItemInfo a, PendingItemInfo b)
            {
                return a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
            }
        });
        return items;
    }

    public void hideCellNodes()
    {
        for (Node node : childNodes)
        {
            node.setVisible(false);
        }
    }

    public void removeCellNodes()
    {
        for (Node node : childNodes)
        {
            node.removeFromParent();
        }
        childNodes.clear();
    }

    public CellLayout3 findCellLayout(CellItem node)
    {
        // The cell layout is the grandparent of the item node.
        try
        {
            // A missing parent, or a grandparent that is not a CellLayout3, is logged and yields
            // null.
            return (CellLayout3) node.getParentNode().getParentNode();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
