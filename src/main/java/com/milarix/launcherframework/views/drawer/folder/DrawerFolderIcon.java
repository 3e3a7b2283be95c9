/*
 * Lays out a drawer folder icon as a fixed three-column grid of item previews inside the icon
 * rectangle. loadConfig reads the grid spacing from the theme, derives the cell size, creates the
 * folder view and the title, and then calls updateLayout. updateLayout makes one preview node per
 * folder item, up to the limit, and places each one through bindItem. Theme rectangles measure y
 * from the top, while node positions here measure it from the bottom, so every y is flipped
 * against getHeight().
 */
package com.milarix.launcherframework.views.drawer.folder;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The drawer's folder icon: the first items as small previews, three to a row, over the folder
 * background, with the title below.
 */
public class DrawerFolderIcon extends BaseFolderIcon {

    protected float paddingLeft;
    protected float paddingTop;
    protected float gapX;
    protected float gapY;
    protected float cellWidth;
    protected float cellHeight;
    /**
     * Upper bound on the previews shown; the default of nine fills three rows.
     */
    protected int maxPreviewCount = 9;

    public DrawerFolderIcon(LauncherScene scene, FolderInfo folderInfo) {
        super(scene, folderInfo);
    }

    /**
     * Reads the preview grid ("paddingLeft", "paddingTop", "gapX", "gapY", "max"), makes the
     * folder view, then builds background, title and previews.
     */
    @Override
    protected void loadConfig(XmlReader.Element config, FolderInfo folderInfo) {
        paddingLeft = config.getFloat("paddingLeft", 0);
        paddingTop = config.getFloat("paddingTop", 0);
        gapX = config.getFloat("gapX", 0);
        gapY = config.getFloat("gapY", 0);
        maxPreviewCount = config.getInt("max", maxPreviewCount);
        // Rows round up: max 9 gives 3, max 4 gives 2, and max 0 still gives 1, so the division
        // below is never by zero.
        int rows = Math.max(1, (maxPreviewCount + 2) / 3);
        // Padding counts on both sides, and two gaps sit between three columns, so a 120-wide icon
        // with padding 6 and gap 3 gives (120 - 12 - 6) / 3 = 34.
        cellWidth = (iconRectangle.width - 2 * paddingLeft - 2 * gapX) / 3;
        cellHeight = (iconRectangle.height - 2 * paddingTop - (rows - 1) * gapY) / rows;

        drawerFolder = AbstractFolderView.createFolder(scene, this, folderConfigFile);
        layoutBackground();
        title = folderInfo.getTitle() == null ? "" : folderInfo.getTitle().toString();
        if (textRectangle != null) {
            textLabel = new TextLabel(title, textStyle, textSize, textRectangle.width, 0, 1, 1, textFactory);
            textLabel.setPosition(textRectangle.x + textRectangle.width / 2.0f,
                    getHeight() - textRectangle.y - textRectangle.height / 2.0f);
            addChild(textLabel);
        }
        // Runs last because bindItem needs the cell size computed above.
        updateLayout();
    }

    @Override
    public void onTitleChanged(CharSequence value) {
        title = value == null ? "" : value.toString();
        if (textLabel != null) {
            textLabel.setString(title);
        }
    }

    @Override
    protected void updateLayout() {
        FolderInfo folderInfo = getFolderInfo();
        if (folderInfo == null) {
            return;
        }
        removeChildren();
        ArrayList<PendingItemInfo> contents = folderInfo.getContents();
        int count = Math.min(contents.size(), maxPreviewCount);
        for (int i = 0; i < count; i++) {
            Node node = createItemIcon(contents.get(i), 0, 0, iconRectangle.width, iconRectangle.height);
            // An empty node fills the slot when no icon can be made, keeping later items in their
            // places.
            if (node == null) {
                node = new Node();
            }
            bindItem(node, contents.get(i), i);
            children.add(node);
            addChild(node);
        }
    }

    /** Places a preview node (or a copy flying to or from it) at the slot of the given index. */
    @Override
    public void bindItem(Node itemChild, PendingItemInfo data, int index) {
        int column = index % 3;
        int row = index / 3;
        // For example, index 4 lands in column 1, row 1: one cell plus one gap right of the left
        // padding, and one row below the first.
        float x = iconRectangle.x + paddingLeft + column * (cellWidth + gapX);
        float y = getHeight() - iconRectangle.y - paddingTop - cellHeight - row * (cellHeight + gapY);
        itemChild.ignoreAnchorPointForPosition(true);
        itemChild.setSize(cellWidth, cellHeight);
        itemChild.setPosition(x, y);
    }

    /** Previews come back once the folder has closed. */
    @Override
    public void onShow() {
        for (Node node : children) {
            node.setVisible(true);
        }
    }

    @Override
    protected Comparator<PendingItemInfo> createComparator() {
        return null;
    }
}
