/*
 * Draws a folder icon as a grid of preview cells three wide. applyConfig must run first: it reads
 * the grid settings, sizes the cells, creates the folder view, background, title and focus effect,
 * and only then calls updateContent. updateContent rebuilds the previews through layoutPreviews,
 * which places each one with bindItem using the cell sizes that applyConfig stored. The four
 * offset getters feed both the cell sizes and the cell positions, and V5FolderIconNoTitle
 * overrides them to move the reserved space. Drag enter and exit show and hide the focus effect.
 */
package com.milarix.launcherframework.views.folder;

import android.graphics.Rect;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Folder icon that shows its first items as small previews, three to a row, over the folder
 * background, with the title below; a focus effect shows while an item is dragged over it.
 */
public class V5FolderIcon extends FolderIcon {

    /** Space kept free around the preview area, from the "insets" config attribute. */
    protected Rect insets = new Rect();
    /**
     * Grid geometry in the icon's pixels; zero until applyConfig sets it, and bindItem reads it.
     */
    protected float paddingLeft;
    protected float paddingTop;
    protected float cellWidth;
    protected float cellHeight;
    protected float gapX;
    protected float gapY;
    /**
     * Nine previews, three rows of three, unless the config's "max" says otherwise.
     */
    protected int maxPreviewCount = 9;
    /**
     * The same list object as the inherited childNodes, not a copy, so previews added here go into
     * that list.
     */
    protected ArrayList<Node> previewNodes = childNodes;
    /**
     * Null unless a subclass sets it; createComparator hands it back unchanged.
     */
    protected Comparator<PendingItemInfo> previewComparator;
    /** Focus effect shown while a drag hovers over the icon. */
    protected FolderAnimation signHelper;

    public V5FolderIcon(LauncherScene scene, FolderInfo info) {
        super(scene, info);
    }

    /**
     * Reads the preview grid from the config ("paddingLeft", "paddingTop", "gapX", "gapY",
     * "insets" as left,top,right,bottom and "max"), sizes the cells to fit three columns, then
     * builds background, title and previews.
     */
    @Override
    public void applyConfig(XmlReader.Element config, FolderInfo info) {
        paddingLeft = config.getFloat("paddingLeft", 0);
        paddingTop = config.getFloat("paddingTop", 0);
        gapX = config.getFloat("gapX", 0);
        gapY = config.getFloat("gapY", 0);
        maxPreviewCount = config.getInt("max", maxPreviewCount);
        // "insets" must hold four comma-separated integers: "4, 6, 4, 10" gives left 4, top 6,
        // right 4, bottom 10. Fewer parts or a non-number throws.
        String inset = config.getAttribute("insets", null);
        if (inset != null) {
            String[] parts = inset.split(",");
            insets.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        }
        // Rows come from the preview count, so a smaller "max" gives fewer, taller cells.
        int rows = getPreviewPageCount();
        // Always three columns, with padding on both sides and two gaps: width 120, offsets 0,
        // paddingLeft 6, gapX 3 gives (120 - 12 - 6) / 3 = 34.
        cellWidth = (iconRect.width - getOffsetLeft() - getOffsetRight() - 2 * paddingLeft - 2 * gapX) / 3;
        // Height 120, paddingTop 6, gapY 3 and three rows give (120 - 12 - 6) / 3 = 34; with "max"
        // 4 there are two rows, (120 - 12 - 3) / 2 = 52.5.
        cellHeight = (iconRect.height - getOffsetTop() - getOffsetBottom() - 2 * paddingTop - (rows - 1) * gapY) / rows;

        folderView = FolderView.createFolder(scene, this, folderConfigFile);
        layoutBackground();
        createTitleLabel(info.getTitle() == null ? "" : info.getTitle().toString());
        // The effect gets a new IconRect built from iconRect rather than iconRect itself.
        IconRect focusRect = new IconRect(iconRect);
        // This icon is the target, so the result is never null here; the null checks in the drag
        // handlers matter only before applyConfig has run.
        signHelper = FolderAnimation.loadAnimationFile(scene, "kk_folderfocusanimation.xml", this, focusRect);
        // Last, because layout needs the cell sizes and folder view set above.
        updateContent();
    }

    protected void createTitleLabel(String text) {
        // With no text rectangle in the theme there is no label, and titleText keeps its old
        // value.
        if (textRect == null) {
            return;
        }
        titleText = text;
        textLabel = new TextLabel(text, textStyle, iconTextSize, textRect.width, 0, 1, 1, textFactory);
        // Centres the label in textRect, flipping y because textRect is measured from the top:
        // height 150, textRect y 120 and height 20 give y = 150 - 120 - 10 = 20.
        textLabel.setPosition(textRect.x + textRect.width / 2.0f, getHeight() - textRect.y - textRect.height / 2.0f);
        addChild(textLabel);
    }

    @Override
    public void onTitleChanged(CharSequence value) {
        // The old label goes first, so a title change never leaves two labels on the icon.
        if (textLabel != null) {
            removeChild(textLabel);
            textLabel = null;
        }
        createTitleLabel(value == null ? "" : value.toString());
    }

    @Override
    protected void updateContent() {
        layoutPreviews();
        updateShadowVisibility();
    }

    /** Lays the first items out in reading order, three to a row from the top left. */
    protected void layoutPreviews() {
        FolderInfo folderInfo = getFolderInfo();
        // Without folder data the existing previews are left as they are.
        if (folderInfo == null) {
            return;
        }
        // Previews are rebuilt from scratch on every update, not patched.
        removeCellNodes();
        ArrayList<PendingItemInfo> contents = folderInfo.getContents();
        // Only the first items in the contents' order show: 12 items with max 9 show indexes 0 to
        // 8.
        int count = Math.min(contents.size(), getMaxPreviewCount());
        for (int i = 0; i < count; i++) {
            Node node = createPreviewNode(contents.get(i));
            bindItem(node, contents.get(i), i);
            previewNodes.add(node);
            addChild(node);
        }
    }

    /** Places a preview node (or a copy flying to or from it) at the slot of the given index. */
    @Override
    public void bindItem(Node cell, PendingItemInfo info, int index) {
        // Index 4 gives column 1, row 1: x = offsetLeft + iconRect.x + paddingLeft + 1 ×
        // (cellWidth + gapX).
        int column = index % 3;
        int row = index / 3;
        float x = getOffsetLeft() + iconRect.x + paddingLeft + column * (cellWidth + gapX);
        // y is the cell's lower edge, measured from the bottom: height 150, iconRect.y 0,
        // offsetTop 0, paddingTop 6, cellHeight 34, gapY 3 give row 1 at 150 - 6 - 34 - 37 = 73.
        float y = getHeight() - iconRect.y - getOffsetTop() - paddingTop - cellHeight - row * (cellHeight + gapY);
        // So that setPosition places the corner that x and y were computed for.
        cell.ignoreAnchorPointForPosition(true);
        cell.setSize(cellWidth, cellHeight);
        cell.setPosition(x, y);
    }

    /** The item's icon as a sprite; an empty node for items that have no icon. */
    protected Node createPreviewNode(PendingItemInfo info) {
        // Requested at full icon size; bindItem then shrinks it to one cell.
        Node node = createItemSprite(info, 0, 0, iconRect.width, iconRect.height);
        if (node == null) {
            // An empty node keeps the item's slot, so later items don't shift back a place.
            node = new Node();
        }
        node.ignoreAnchorPointForPosition(true);
        return node;
    }

    /** Previews stay hidden while the folder is open; they come back when it has closed. */
    @Override
    public void onBeforeLayout() {
        for (Node node : previewNodes) {
            node.setVisible(true);
        }
    }

    protected int getMaxPreviewCount() {
        return maxPreviewCount;
    }

    /** Number of preview rows. */
    protected int getPreviewPageCount() {
        // Rows = max divided by three, rounded up, at least one: max 9 gives 3, 4 gives 2, 0 gives
        // 1.
        return Math.max(1, (getMaxPreviewCount() + 2) / 3);
    }

    @Override
    protected Comparator<PendingItemInfo> createComparator() {
        // Also sets the inherited itemComparator as a side effect.
        itemComparator = getPreviewComparator();
        return itemComparator;
    }

    protected Comparator<PendingItemInfo> getPreviewComparator() {
        return previewComparator;
    }

    /** Hook for subclasses that show a count or badge over the previews. */
    public void updateShadowVisibility() {
    }

    @Override
    public void onDragEnter(Object dragInfo) {
        // dragInfo must be a PendingItemInfo, or the cast throws.
        PendingItemInfo item = (PendingItemInfo) dragInfo;
        if (signHelper != null && canAcceptItem(item)) {
            signHelper.show();
        }
    }

    @Override
    public void onDragExit(Object dragInfo) {
        // Hides on every exit, including drags whose enter showed nothing because the item was
        // refused.
        if (signHelper != null) {
            signHelper.hide();
        }
    }

    public int getOffsetBottom() {
        return 0;
    }

    public int getOffsetRight() {
        return 0;
    }

    /**
     * Left and top insets shift the grid and shrink its cells; this class keeps right and bottom
     * at zero, and the no-title subclass does the opposite.
     */
    public float getOffsetLeft() {
        return insets.left;
    }

    public float getOffsetTop() {
        return insets.top;
    }
}
