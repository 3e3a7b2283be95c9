/*
 * A horizontal pager shows one card page per game, with a shared detail region (title, star
 * rating, size, description) above one download button per game. setInfos builds the pages from
 * GameCellLayout views cached by package name, adds one button per game in the same order, then
 * binds page 0. Each page change rebinds the shared labels to the current game's AppInfo and shows
 * only the matching button. It also lifts the page's icon sprite onto the pager, reports the game
 * and, for user page turns, saves it through LauncherSdk. animateEnter and animateExit hide the
 * real pages and fly a clone of the current page through the scene's drag layer. Sizes and offsets
 * come from the XML element given to the constructor and are read once in loadLayout.
 */
package com.milarix.launcherframework.views.folder.game;

import com.milarix.uiengine.barrels.BarrelAction;
import android.content.Context;
import android.util.Log;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.android.AppUtils;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.PageChildVisitor;
import com.milarix.launcherframework.views.StarRatingView;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.RotateYTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.interpolator.InterpolatorFactory;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.textlabels.TextLabel;
import com.milarix.uiengine.widgets.textlabels.TextField;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Game Detail pager
 */

public class GameDetailPager extends PageControl implements BarrelAction.BarrelListener {
    /**
     * Gap between stacked elements of the detail region, scaled by screen density; at density 2 it
     * is 24 pixels.
     */
    private static final float spacing = 12 * Gdx.graphics.getDensity();
    /**
     * Always zero whatever the density; used as the spacing between pages.
     */
    private static final float edgePadding = 0f * Gdx.graphics.getDensity();
    /**
     * Order of this list is the page order and also the download button order.
     */
    private ArrayList<PendingItemInfo> infos;
    /**
     * Page views keyed by package name; they survive rebuilds until the cache holds more than 12
     * entries.
     */
    private HashMap<String, GameCellLayout> itemViews = new HashMap<String, GameCellLayout>();
    private LauncherScene scene;
    private GridUtils.GridAttributes cellLayoutConfig;
    private int cellWidth = 0;
    private int cellHeight = 0;
    private int columns = 0;
    private int rows = 0;
    private String atlasName = null;
    private TextLabel titleLabel;
    private StarRatingView ratingView;
    private TextField descriptionLabel;
    private TextLabel sizeLabel;
    private InputView detailRegion;
    private float buttonHeight;
    private float buttonWidth;
    private ColorQuad overlay;
    private XmlReader.Element resources;
    private float galleryY = 0;
    private ArrayList<DownloadButton> downloadButtons = new ArrayList<DownloadButton>();
    /**
     * Page index last shown or selected, compared in notifyPageChanged so an app is saved only
     * when the page really changes.
     */
    private int lastSelectedIndex;
    /**
     * True only while selectInfo runs its moveToPage call, so notifyPageChanged skips saving and
     * selectInfo saves itself.
     */
    private boolean selectingFromFolder;
    /**
     * Index 0 holds a width, 1 a height and 2 a y value, filled by loadLayout; the next two arrays
     * follow the same layout.
     */
    private float[] speedValues = new float[3];
    private float[] actionValues = new float[3];
    private float[] puzzleValues = new float[3];

    /**
     * Create a new instance.
     */
    public GameDetailPager(XmlReader.Element root, LauncherScene scene,
                           float width,
                           float height) {
        this.scene = scene;
        enableTouch();

        setVertical(false);

        setCurrentPage(0);

        // A 1 x 1 grid makes every page a single cell filling 90% of the pager, e.g. width 1000
        // gives innerWidth 900 and cellWidth 900.
        columns = 1;
        rows = 1;

        float innerWidth = width * 0.90f;
        float innerHeight = height * 0.90f;

        cellWidth = (int) (innerWidth / columns);
        cellHeight = (int) (innerHeight / rows);

        cellLayoutConfig = GridUtils.createFixedGridAttributes(0.5f, innerWidth,
                innerHeight, columns, rows, cellWidth, cellHeight);

        setPageSpacing(edgePadding);

        // hidePagesForAnimation casts this back to PageTransition, so it must stay that type.
        transition = new PageTransition();

        resources = root;

        // Must follow the resources assignment, because loadLayout reads every value from it.
        loadLayout();
        setOnClickListener(new ClickDetector() {

            @Override
            public void onClick(InputView view, TouchEvent event) {
                GameDetailPager.this.cancelOtherTouchFocus(this);
            }
        });
    }

    public void setInfos(ArrayList<PendingItemInfo> infos) {
        this.infos = infos;

        rebuildItems();
    }

    /**
     * Pages and buttons are rebuilt only when the list has items; binding of page 0 happens in
     * either case.
     */
    private void rebuildItems() {
        if (infos != null && infos.size() > 0) {

            // Pages are removed first so cached views can be reused and re-added below.
            removeAllPages();
            // drop from cache
            trimCache();

            // Old buttons are detached and unregistered so that button i again matches page i
            // after the rebuild.
            if (downloadButtons != null) {
                for (DownloadButton progressbar : downloadButtons) {
                    progressbar.removeFromParent();
                    progressbar.unregisterReceiver();
                }
                downloadButtons.clear();
            }
            for (PendingItemInfo model : infos) {

                // Every item is assumed to be a GameModel; any other subclass throws
                // ClassCastException here.
                GameModel info = (GameModel) model;

                GameCellLayout view = getOrCreateItemView(info);

                addPage(view);

                // Added in the same order as the pages, which updateButtonVisibility relies on.
                addDownloadButton(info);
            }
        }

        // Page 0 is bound explicitly here instead of relying on a page-change notification.
        setCurrentPage(0);

        GameCellLayout itemView = (GameCellLayout) getPage(currentPage);

        GameModel info = itemView.getGameModel();

        bindInfo(info);

        updateButtonVisibility(currentPage);
    }

    /**
     * The cache is dropped as a whole rather than trimmed: with 13 cached views all are disposed
     * and recreated on demand.
     */
    private void trimCache() {
        if (itemViews.size() > 12) {
            clearCache();
        }
    }

    /**
     * Each cached view is detached and disposed before the map is emptied; dispose() also uses
     * this.
     */
    private void clearCache() {
        Iterator<String> keyIterator = itemViews.keySet().iterator();
        while (keyIterator.hasNext()) {
            GameCellLayout view = itemViews.get(keyIterator.next());
            view.removeFromParent();
            view.dispose();
        }
        itemViews.clear();
    }

    // used to populate children
    private GameCellLayout getOrCreateItemView(GameModel info) {
        String packgeName = info.getPackageName();
        GameCellLayout itemView = itemViews.get(packgeName);

        // A cache miss creates the view and stores it, so each package name maps to one view.
        if (itemView == null) {
            itemView = createItemView(info);

            itemViews.put(packgeName, itemView);
        }

        // the pages may be removed before, see rebuildItems()
        if (itemView.getParentNode() != null) {
            itemView.removeFromParent();
        }

        return itemView;
    }

    @Override
    protected void layoutPages() {
        // Pages sit side by side on the main axis. The first centre is half the pager's size, and
        // each later centre advances by half the previous page, pageSpacing, then half the next
        // page. With width 1000, 900-wide pages and spacing 0, the centres are 500, 1400 and 2300.
        float startOffSet;

        if (vertical) {
            startOffSet = getHeight() / 2;

        } else {
            startOffSet = getWidth() / 2;
        }

        int count = pages.size();

        for (int i = 0; i < count; i++) {
            Node page = pages.get(i);

            float pageWidth = page.getWidth();
            float pageHeight = page.getHeight();

            if (i > 0) {
                startOffSet += vertical ? pageHeight / 2 : pageWidth / 2;
                startOffSet += pageSpacing;
            }

            float x, y;
            float anchorPointX = page.getAnchorPointX();
            float anchorPointY = page.getAnchorPointY();
            // Holds the negation of the page's flag, so the first branch runs when the page does
            // not ignore its anchor point.
            boolean ignoreAnchorPointForPosition = !page
                    .isIgnoreAnchorPointForPosition();

            if (vertical) {
                x = fixedX == -1 ? getWidth() / 2 : fixedX;
                y = startOffSet;
            } else {
                x = startOffSet;
                // On the cross axis the pages are centred and shifted by galleryY from the XML,
                // unless fixedY is set (-1 means unset).
                y = fixedY == -1 ? getHeight() / 2 + galleryY : fixedY;
            }

            if (ignoreAnchorPointForPosition) {
                // With anchor 0 a 900-wide page centred at 500 gets x 50, the same as the
                // corner-based branch below.
                page.setPosition(x + (anchorPointX - 0.5f) * pageWidth, y
                        + (anchorPointY - 0.5f) * pageHeight);
            } else {
                page.setPosition(x - pageWidth / 2, y - pageHeight / 2);
            }

            startOffSet += vertical ? pageHeight / 2 : pageWidth / 2;
        }
    }

    /**
     * A clone of the current page grows from scale 0.01 to 1, turns from -180 to 0 degrees about Y
     * and moves from fromLocation to the page's world position over 0.45 s. The real pages stay
     * hidden until it ends.
     */
    public void animateEnter(float[] fromLocation, Vector3 size) {
        final Node oldNode = hidePagesForAnimation();
        // 获取目标地点.
        Node lastPage = getPage(currentPage);

        float[] toLocation = new float[] {lastPage.getX(), lastPage.getY()};
        // Converts in place from the parent's local space to world space, because the clone lives
        // in the drag layer.
        lastPage.getParentNode().convertToWorldSpace(toLocation);

        // The clone is animated so the real page keeps the position layoutPages gave it.
        final Node animationNode = oldNode.clone();

        final DragLayer dragLayer = scene.getDragLayer();

        animationNode.setPosition(fromLocation[0], fromLocation[1]);

        dragLayer.addChild(animationNode);

        animationNode.setVisible(true);
        animationNode.setScale(0.01f);
        animationNode.setSize(size);

        ScaleTo scale = ScaleTo.scaleTo(0.45f, 1f);
        RotateYTo rotate = RotateYTo.rotateYTo(0.45f, -180, 0);
        MoveTo moveTo = MoveTo.create4(0.45f, toLocation[0], toLocation[1]);

        Spawn spawn = Spawn.spawn(scale, rotate, moveTo);
        EaseInterpolator action = EaseInterpolator.create(spawn, InterpolatorFactory.createInterpolator(2));

        action.addListener(new Action.NoOpActionListener() {

            @Override
            public void onActionStop(final Action action) {
                // Cleanup is posted to the Gdx UI thread. It removes and disposes the clone, then
                // restores the pages and the detail region.
                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        animationNode.disableTransformVisual3D();
                        animationNode.removeFromParent();
                        showPages();
                        animationNode.dispose();
                    }
                });

            }
        });

        animationNode.stopAllActions();
        animationNode.runAction(action);


    }

    /**
     * Reverse of animateEnter over 0.25 s. The folder item is hidden, and a clone of the current
     * page shrinks to 0.001 scale while turning to -180 degrees toward endXY. Pages are not shown
     * again here.
     */
    public void animateExit(float[] endXY, final GameFolderItemView itemView) {
        itemView.setVisible(false);
        final Node oldNode = hidePagesForAnimation();

        // 获取源地点.
        float[] startPosition = new float[] {oldNode.getX(), oldNode.getY()};
        oldNode.getParentNode().convertToWorldSpace(startPosition);

        final Node animationNode = oldNode.clone();

        animationNode.setPosition(startPosition[0], startPosition[1]);
        animationNode.setVisible(true);

        final DragLayer dragLayer = scene.getDragLayer();

        animationNode.setSize(itemView.getSize());
        dragLayer.addChild(animationNode);

        ScaleTo scale = ScaleTo.scaleTo(0.25f, 0.001f);
        RotateYTo rotate = RotateYTo.rotateYTo(0.25f, 0, -180);
        // Target is endXY less half the item size: endXY (300, 500) with a 100 x 120 item gives
        // (250, 440).
        MoveTo moveTo = MoveTo.create4(0.25f, endXY[0] - itemView.getWidth() / 2, endXY[1] - itemView.getHeight() / 2);

        Spawn spawn = Spawn.spawn(scale, rotate, moveTo);
        EaseInterpolator action = EaseInterpolator.create(spawn, InterpolatorFactory.createInterpolator(1));

        action.addListener(new Action.NoOpActionListener() {

            @Override
            public void onActionUpdate(Action action, float time) {
                super.onActionUpdate(action, time);

            }

            @Override
            public void onActionStop(final Action action) {
                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The folder item reappears only after the clone has finished flying into
                        // it.
                        itemView.setVisible(true);
                        animationNode.disableTransformVisual3D();
                        animationNode.removeFromParent();
                        animationNode.dispose();
                    }
                });

            }
        });

        animationNode.stopAllActions();
        animationNode.runAction(action);
    }

    /**
     * Hides every page and the detail region, and registers this pager on the transition so onEnd
     * relays the pages after a page turn. Returns the current page as the source for cloning.
     */
    private Node hidePagesForAnimation() {
        Node lastPage = getPage(currentPage);
        lastPage.setVisible(false);
        detailRegion.setVisible(false);


        for (Node page : pages) {
            page.setVisible(false);
        }

        ((PageTransition) transition).addListener(this);
        return lastPage;
    }

    @Override
    public void onStart(BarrelAction barrel) {
    }

    @Override
    public void onUpdate(BarrelAction barrel, float time) {
    }

    /** After a page turn the pages rest again: the new current page full size, the others shrunk. */
    @Override
    public void onEnd(BarrelAction barrel) {
        ((PageTransition) barrel).layoutPages(this);
    }

    /**
     * Undoes the visibility changes of hidePagesForAnimation and also hides the overlay.
     */
    private void showPages() {
        Node lastPage = getPage(currentPage);
        lastPage.setVisible(true);

        for (Node page : pages) {
            page.setVisible(true);
        }
        detailRegion.setVisible(true);

        if (overlay != null) {
            overlay.setVisible(false);
        }
    }

    private void loadLayout() {

        // Element.getFloat throws when an attribute is absent, so every key read in this method
        // must exist in the XML.
        atlasName = resources.getAttribute("game_detail_atlas");

        float speed_width = resources.getFloat("speed_width");
        float speed_height = resources.getFloat("speed_height");
        float speed_y = resources.getFloat("speed_y");

        speedValues[0] = speed_width;
        speedValues[1] = speed_height;
        speedValues[2] = speed_y;

        float action_width = resources.getFloat("action_width");
        float action_height = resources.getFloat("action_height");
        float action_y = resources.getFloat("action_y");

        actionValues[0] = action_width;
        actionValues[1] = action_height;
        actionValues[2] = action_y;

        float puzzle_width = resources.getFloat("puzzle_width");
        float puzzle_height = resources.getFloat("puzzle_height");
        float puzzle_y = resources.getFloat("puzzle_y");
        puzzleValues[0] = puzzle_width;
        puzzleValues[1] = puzzle_height;
        puzzleValues[2] = puzzle_y;

        // Black quad at 55% opacity sized to the whole screen, created hidden.
        ColorQuad bg = new ColorQuad(Color.BLACK);
        overlay = bg;
        overlay.setOpacity(0.55f);
        overlay.setVisible(false);
        overlay.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        InputView desRegion = new InputView();
        detailRegion = desRegion;
        detailRegion.enableTouch();
        float buttonHeight = resources.getFloat("game_button_height");
        float buttonWidth = resources.getFloat("game_button_width");

        this.buttonHeight = buttonHeight;
        this.buttonWidth = buttonWidth;

        // 设置描述布局

        float size = resources.getFloat("game_detail_des_size");

        // Description box is as wide as a button and 1.5 button heights tall.
        descriptionLabel = new TextField("", "Helvetica", size, buttonWidth, 1.5f * buttonHeight, 1, 1, null);

        descriptionLabel.setColor(Color.WHITE);
        descriptionLabel.ignoreAnchorPointForPosition(true);

        // Stack from the bottom: button at 0, description above it, title above that. With
        // buttonHeight 80, spacing 24 and description height 120, the description sits at 104 and
        // the title at 248.
        descriptionLabel.setPosition(0, spacing + buttonHeight);

        desRegion.addChild(descriptionLabel);

        float titleFontSize = resources.getFloat("game_detail_title_size");

        titleLabel = new TextLabel("", titleFontSize);

        titleLabel.ignoreAnchorPointForPosition(true);


        titleLabel.setPosition(0, descriptionLabel.getY() + descriptionLabel.getHeight() + spacing);

        desRegion.addChild(titleLabel);

        float sizeSize = resources.getFloat("game_detail_size_zie");

        sizeLabel = new TextLabel("", sizeSize);

        sizeLabel.ignoreAnchorPointForPosition(false);
        sizeLabel.setAnchorPoint(0.5f, 0.5f);
        // Centre is half its width left of buttonWidth minus spacing, so the label's right edge
        // stays one spacing from the region's right side.
        sizeLabel.setPosition(buttonWidth - spacing - sizeLabel.getWidth() / 2, titleLabel.getY() + titleLabel.getHeight() / 2);

        desRegion.addChild(sizeLabel);

        ratingView = new StarRatingView();
        // Placeholder rating, replaced by bindInfo on the first bind.
        ratingView.setRating(4);

        ratingView.ignoreAnchorPointForPosition(false);
        ratingView.setAnchorPoint(0.5f, 0.5f);
        // Rating sits one spacing right of the title, vertically centred on the title line.
        ratingView.setPosition(titleLabel.getWidth() + spacing + ratingView.getWidth() / 2, titleLabel.getY() + titleLabel.getHeight() / 2);

        desRegion.addChild(ratingView);

        float desRegionY = resources.getFloat("game_detail_des_y");

        // Height is button plus description plus title plus two spacings, matching the stack built
        // above.
        desRegion.setSize(buttonWidth, spacing + buttonHeight + descriptionLabel.getHeight() + spacing + titleLabel.getHeight());
        addChild(desRegion);
        desRegion.setAnchorPoint(0.5f, 0.5f);
        desRegion.ignoreAnchorPointForPosition(false);
        // Anchor 0.5 with y at half the height plus desRegionY puts the region's bottom edge at
        // desRegionY.
        desRegion.setPosition(getWidth() / 2, desRegion.getHeight() / 2 + desRegionY);

        // Vertical offset applied to every page in layoutPages.
        galleryY = resources.getFloat("game_gallery_y");
    }

    /**
     * Bytes become megabytes with at most one decimal and an "M" suffix, and sizes of zero or less
     * give an empty string. For example, 1,572,864 gives "1.5M", 2,097,152 gives "2M", and 20,000
     * is raised to 0.1 and gives "0.1M".
     */
    public String formatSize(long size) {
        String str;
        if (size <= 0) {
            str = "";
        } else {
            DecimalFormat df = new DecimalFormat("###.#");
            float f = size / (1024f * 1024f);
            if (f < 0.1f) {
                f = 0.1f;
            }
            str = df.format(new Float(f).doubleValue()) + "M";
        }
        return str;
    }

    private void updateLabelPositions() {

        // TextLabel widths change with their text, so the whole stack is rebuilt after every bind.
        // This step repeats the placement made in loadLayout().
        descriptionLabel.setPosition(0, buttonHeight + spacing);

        titleLabel.setPosition(0, descriptionLabel.getY() + descriptionLabel.getHeight() + spacing);

        ratingView.setPosition(titleLabel.getWidth() + spacing + ratingView.getWidth() / 2, titleLabel.getY() + titleLabel.getHeight() / 2);

        sizeLabel.setPosition(buttonWidth - spacing - sizeLabel.getWidth() / 2, titleLabel.getY() + titleLabel.getHeight() / 2);
    }

    /**
     * Paddings are passed twice, once for each pair of padding parameters, and the background
     * sprite comes from the detail atlas.
     */
    private GameCellLayout createItemView(GameModel model) {
        final GameCellLayout cellLayout = new GameCellLayout(cellLayoutConfig.totalWidth,
                cellLayoutConfig.totalHeight, cellLayoutConfig.marginLeft, cellLayoutConfig.marginTop,
                cellLayoutConfig.marginRight, cellLayoutConfig.marginBottom, cellLayoutConfig.cellCountX,
                cellLayoutConfig.cellCountY, cellWidth, cellHeight, cellLayoutConfig.paddingH,
                cellLayoutConfig.paddingV, cellLayoutConfig.paddingH,
                cellLayoutConfig.paddingV);
        // The stored model is what rebuildItems, notifyPageChanged and getCurrentPackageName read
        // back from a page.
        cellLayout.setGameModel(model);
        cellLayout.addBackgroundSprite(atlasName, "game_detail_bg");
        return cellLayout;
    }

    @Override
    protected void notifyPageChanged() {
        super.notifyPageChanged();

        // The shared labels and buttons are rebound to the game on the new page.
        GameCellLayout itemView = (GameCellLayout) getPage(currentPage);

        GameModel info = itemView.getGameModel();

        bindInfo(info);

        updateButtonVisibility(currentPage);

        // The icon sprite is moved off the page and re-added to the pager itself with the largest
        // int as its order argument.
        Sprite iconSprite = itemView.getIconSprite();
        iconSprite.removeFromParent();
        addChild(iconSprite, Integer.MAX_VALUE);

        // The effect id is only logged here.
        int startAnimIndex = info.getAppInfo().getEffectId();
        GameReporter.getInstance().report(info.getAppInfo().getResourceId());
        Log.d("GameDetailPager", startAnimIndex + "");
        // A save happens only for page changes not driven by selectInfo that land on a different
        // page: with lastSelectedIndex 2, a swipe to 3 saves but rebinding page 2 does not.
        if (!selectingFromFolder && lastSelectedIndex != currentPage) {
            final Context ctx = UIAndroidHelper.getContext();
            LauncherSdk.saveApp(ctx, info.getAppInfo());
        }
        lastSelectedIndex = currentPage;
    }

    @Override
    protected InputView createContainer() {
        return new VisitableNodeLayer();
    }

    /**
     * Container used by PageControl for its pages; it treats every child as visitable.
     */
    public static class VisitableNodeLayer extends PageChildVisitor {
        @Override
        public boolean isChildVisitable(Node child) {
            return true;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // After the base dispose, cached views are disposed as well, including ones not currently
        // added as pages.
        clearCache();
    }

    private void bindInfo(GameModel info) {
        AppInfo app = info.getAppInfo();

        titleLabel.setString(app.getName());

        // The rate is truncated, so 4.7 shows as 4 stars.
        int star = (int) app.getRate();

        ratingView.setRating(star);

        descriptionLabel.setString(app.getDescription());

        sizeLabel.setString(formatSize(info.getAppInfo().getSize()));

        // Label positions must be recomputed after the strings change.
        updateLabelPositions();
    }

    public void selectInfo(PendingItemInfo info) {
        // indexOf uses equals, so the item must be an element of the list given to setInfos.
        int index = infos.indexOf(info);
        selectingFromFolder = true;
        moveToPage(index, false, 0);
        if (info instanceof GameModel) {
            GameModel recommendInfo = (GameModel) info;
            // Report and save happen here directly, even when the selected page is already the
            // current one.
            GameReporter.getInstance().report(recommendInfo.getAppInfo().getResourceId());
            Context context = UIAndroidHelper.getContext();
            LauncherSdk.saveApp(context, recommendInfo.getAppInfo());
        }
        selectingFromFolder = false;
        lastSelectedIndex = index;
    }

    /**
     * Builds normal, background and pressed nine-patch sprites with 15-pixel insets on each side,
     * all sized like the button. The button starts hidden at the bottom of the detail region.
     */
    private void addDownloadButton(GameModel info) {
        float downloadSize = resources.getFloat("game_detail_download_size");
        float buttonHeight = resources.getFloat("game_button_height");
        float buttonWidth = resources.getFloat("game_button_width");
        TextureRegion regionNormal = TextureAtlasCache.getRegion(atlasName, "game_detail_button");
        NinePatchSprite spriteNormal = new NinePatchSprite(regionNormal, 15, 15, 15, 15);
        spriteNormal.setSize(buttonWidth, buttonHeight);
        TextureRegion regionBackground = TextureAtlasCache.getRegion(atlasName, "game_detail_button_bg");
        NinePatchSprite spriteBg = new NinePatchSprite(regionBackground, 15, 15, 15, 15);
        spriteBg.setSize(buttonWidth, buttonHeight);
        TextureRegion regionPressed = TextureAtlasCache.getRegion(atlasName, "game_detail_button_pressed");
        NinePatchSprite spritePressed = new NinePatchSprite(regionPressed, 15, 15, 15, 15);
        spritePressed.setSize(buttonWidth, buttonHeight);
        String download = UIAndroidHelper.getContext().getString(R.string.game_folder_download);
        String open = UIAndroidHelper.getContext().getString(R.string.game_folder_open);
        DownloadButton button = new DownloadButton(download, downloadSize, spriteNormal, spritePressed);
        button.setApp(info.getAppInfo());
        button.addBackground(spriteBg);
        button.ignoreAnchorPointForPosition(true);
        button.setPosition(0, 0);
        button.setOnClickListener(new AppButtonClickListener(info, button));
        Context context = UIAndroidHelper.getContext();
        // The label defaults to download and becomes open when the package is installed.
        if (AppUtils.isAppInstalled(context, info.getAppInfo().getPackageName())) {
            button.setLabelText(open);
        }
        LiveAppInfo appStatu = LauncherSdk.getLiveAppInfo(context, info.getAppInfo());
        // Checked after the installed test, so when both hold the install label wins.
        if (appStatu != null && appStatu.getStatus() == 3) {
            String install = UIAndroidHelper.getContext().getString(R.string.game_folder_install);
            button.setLabelText(install);
        }
        button.setVisible(false);
        downloadButtons.add(button);
        detailRegion.addChild(button);
    }

    /**
     * Only the button whose index matches the page is shown; an index beyond the list hides them
     * all.
     */
    private void updateButtonVisibility(int index) {
        for (int i = 0; i < downloadButtons.size(); i++) {
            DownloadButton button = downloadButtons.get(i);
            if (i == index) {
                button.setVisible(true);
            } else {
                button.setVisible(false);
            }
        }
    }

    /**
     * Reads the package name from the model stored on the current page view.
     */
    public String getCurrentPackageName() {
        GameCellLayout view = (GameCellLayout) getPage(currentPage);
        GameModel info = view.getGameModel();
        return info.getPackageName();
    }

    /**
     * Each click re-checks the app's state. An installed app is launched, status 3 starts the APK
     * install from its path, and otherwise a download is queued.
     */
    class AppButtonClickListener extends ClickDetector {

        private GameModel info;
        private DownloadButton button;

        public AppButtonClickListener(GameModel info, DownloadButton button) {
            this.info = info;
            this.button = button;
        }

        @Override
        public void onClick(InputView view, TouchEvent event) {
            String packgeName = info.getAppInfo().getPackageName();
            Context context = UIAndroidHelper.getActivityContext();
            if (AppUtils.isAppInstalled(context, packgeName)) {
                String open = context.getString(R.string.game_folder_open);
                button.setLabelText(open);
                AppUtils.launchApp(context, packgeName);
            } else {
                LiveAppInfo status = LauncherSdk.getLiveAppInfo(context, info.getAppInfo());
                if (status != null && status.getStatus() == 3) {
                    String install = UIAndroidHelper.getContext().getString(R.string.game_folder_install);
                    button.setLabelText(install);
                    button.enable();
                    AppUtils.installApk(context, info.getAppInfo().getApkPath());
                } else {
                    // A disabled button makes the click do nothing, so the enabled state alone
                    // gates a new download.
                    boolean canStartDownload = button.isEnabled();
                    if (canStartDownload) {
                        final Context context2 = context;
                        // addApp is posted to the Android UI thread, while this listener runs on
                        // the Gdx side.
                        UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LauncherSdk.addApp(context2, info.getAppInfo());
                            }
                        });

                    }
                }
            }
        }

    }


}
