/*
 * A game-themed folder screen built on FolderView2. It lays folder contents out in a three-column
 * vertical scroll grid with a title and rocket sprite above it, a recommendation board, and a
 * detail pager drawn above everything else. Once the open animation completes, it registers itself
 * with the SDK on a new thread; onAppsLoaded then moves to the GDX thread, wraps each app in a
 * GameModel, starts icon loads, and binds item views (cached by package name in itemViewMap) into
 * the board and pager. Tapping a board item either opens its link or shows the pager, which hides
 * the grid, title and board until close dismisses it. applyConfig must run before apps are bound,
 * because binding uses recommendView without a null check.
 */
package com.milarix.launcherframework.views.folder.game;

import com.milarix.launcherframework.logcat.LogcatLogger;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.FolderView2;
import com.milarix.launcherframework.views.icon.sign.CountBadgeIcon;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DropTarget;
import com.milarix.uiengine.widgets.scrollable.ScrollView;
import com.milarix.uiengine.widgets.textfactory.TextEllipsisFactory;
import com.milarix.uiengine.widgets.textlabels.TextLabel;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderAppsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FolderGameView extends FolderView2 implements GameFolderAppsCallback {

    /**
     * Density-scaled lift, in pixels, added to the scroll view's vertically centred y in
     * setScrollContent; it is computed when the class initialises, so Gdx.graphics must already
     * exist.
     */
    private static final float SCROLL_PADDING = 20 * Gdx.graphics.getDensity();

    /**
     * Cache of board item views keyed by package name, reused across loads so their icons are not
     * packed again; it is emptied once it holds more than 20 entries and on dispose.
     */
    protected HashMap<String, GameFolderItemView> itemViewMap = new HashMap<String, GameFolderItemView>();

    /**
     * Board of recommended games; its y comes from the "recommend_view_y" config value and is kept
     * in recommendViewY.
     */
    protected GameFolderBoard recommendView;
    protected float recommendViewY;

    /**
     * Detail pager. Its visibility alone is the gallery-open state that isGalleryShowing reads and
     * that close checks.
     */
    private GameDetailPager galleryView;
    private Sprite rocketIcon;

    /**
     * Last known screen size, updated only by onSizeChanged on small screens; initialHeight keeps
     * the height from construction, and layoutBackground and onSizeChanged compare against it.
     */
    protected float screenWidth = Gdx.graphics.getBackBufferWidth();
    protected float screenHeight = ScreenUtils.getScreenHeight();
    float titleOffsetY;
    float initialHeight = screenHeight;

    public FolderGameView(LauncherScene scene, FolderIcon folderIcon) {
        super(scene, folderIcon);
    }

    @Override
    public void onResume() {
        // Marks the transition finished and forwards onResume to each child directly, without
        // calling super.onResume.
        mTransitionFinished = true;
        if (mChildren != null && mChildren.size() > 0) {
            for (Node node : mChildren) {
                node.onResume();
            }
        }
    }

    @Override
    public void close(Object source) {
        // While the pager is open, a close request only dismisses the pager and restores the
        // overlays; the folder stays open until the next call.
        if (isGalleryShowing()) {
            closeGallery();
            return;
        }
        if (recommendView != null) {
            // Puts the board back to the same tilt value of 50 that bindRecommendIcons sets, with
            // its items hidden, so the next animateBoardIn starts from that state.
            recommendView.getBoard().setToRotationXVisual3D(50);
            recommendView.hideItems();
            recommendView.setVisible(false);
        }
        super.close(source);
    }

    @Override
    protected void addBackground2() {
        com.badlogic.gdx.graphics.g2d.TextureRegion backgroundRegion = TextureAtlasCache.getRegion(atlasFile, backgroundRegionName);
        // Each border is half the region size minus one, so only a sliver in the middle stretches:
        // a 64x64 region gets borders of 31 on every side, leaving 2 stretchable pixels in each
        // direction.
        int borderLeft = backgroundRegion.getRegionWidth() / 2 - 1;
        int borderTop = backgroundRegion.getRegionHeight() / 2 - 1;
        backgroundNode3 = new NinePatchSprite(backgroundRegion, borderLeft, borderLeft, borderTop, borderTop);
    }

    @Override
    public void applyConfig(XmlReader.Element config) {
        // The base config comes first because the board and pager are positioned from getWidth and
        // getHeight; the backdrop is added last but sits at z -1, behind everything.
        super.applyConfig(config);
        setupRecommendView(config);
        setupGallery(config);
        addBackdrop();
    }

    @Override
    public void updateContent() {
        FolderInfo folderInfo = folderIcon.getFolderInfo();
        if (folderInfo != null) {
            ArrayList<PendingItemInfo> items = folderInfo.getContents();
            int itemCount = items.size();

            // An emptied folder closes itself rather than showing an empty grid.
            if (itemCount == 0) {
                close(null);
            } else {
                // Rows are the ceiling of itemCount / 3, with a minimum of 4: 7 items give 6/3+1 =
                // 3, which is raised to 4, while 14 items give 13/3+1 = 5. The width always fits
                // exactly three columns plus two horizontal paddings and the side margins.
                int numRows = (itemCount - 1) / 3 + 1;
                numRows = numRows < 4 ? 4 : numRows;
                layoutConfig.totalHeight = cellHeight * numRows + (numRows - 1) * layoutConfig.paddingV + layoutConfig.marginTop + layoutConfig.marginBottom;
                layoutConfig.totalWidth = cellWidth * 3 + layoutConfig.paddingH * (3 - 1) + layoutConfig.marginLeft + layoutConfig.marginRight;

                updateRowLayout(numRows);

                populateIcons(folderInfo);

                layoutBackground();
            }
        }
    }

    @Override
    protected void createTitleLabel() {
        String infoTitle = getFolderInfo().getTitle().toString();
        Resources res = launcherScene.getActivity().getResources();
        // The stock default folder name is shown as the edit-name default text instead, and
        // folderTitle keeps whatever text is actually displayed.
        if (infoTitle.equals(launcherScene.getActivity().getString(R.string.folder_default_name))) {
            infoTitle = launcherScene.getActivity().getString(R.string.folder_edit_name_default_text);
        }
        folderTitle = infoTitle;

        TextEllipsisFactory textFactory = new TextEllipsisFactory();

        // The label is limited to three quarters of the view's width, and TextEllipsisFactory
        // shortens longer titles.
        titleLabel = new TextLabel(infoTitle, "Droid Sans Fallback", res.getDimension(R.dimen.lf_folder_title), getWidth() * 3f / 4, 0, 1, 1,
                textFactory);
        titleLabel.enableShadow(1, 1, 1, 1);
        titleX = getWidth() / 2;
        titleHeight = titleLabel.getHeight();
        // The title sits one title height above the top of the scroll view when one exists;
        // otherwise it falls back to a fixed 163 on small screens or to 4/5 of the view height.
        // layoutBackground later recomputes this position.
        if (scrollView != null) {
            titleY = scrollView.getY() + scrollView.getHeight() + titleHeight;
        } else {
            if (ScreenUtils.isSmallScreen()) {
                titleY = 163;
            } else {
                titleY = getHeight() * 4 / 5f;
            }
        }
        titleLabel.setPosition(titleX, titleY);
        // The rocket is created once and kept across title rebuilds. It is placed half a label
        // width plus half a rocket width right of titleX, which puts it against the label's right
        // edge when both are centre-anchored.
        if (rocketIcon == null) {
            com.badlogic.gdx.graphics.g2d.TextureRegion iconRegion = TextureAtlasCache.getRegion("gamefolder.atlas", "rocket");
            // Linear filtering on the shared atlas texture keeps the rocket smooth when it is
            // scaled.
            iconRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            rocketIcon = new Sprite(iconRegion);
            addChild(rocketIcon);
        }
        rocketIcon.setPosition(titleX + titleLabel.getWidth() / 2 + rocketIcon.getWidth() / 2, titleY);
        addChild(titleLabel);
        // Gap from the top of the screen down to the title.
        titleOffsetY = screenHeight - titleY;
    }

    @Override
    protected void layoutBackground() {
        // The nine-patch is sized to the scroll view and positioned by its centre, so it covers
        // exactly the scroll area.
        backgroundNode3.setSize(scrollView.getWidth(), scrollView.getHeight());
        backgroundNode3.setPosition(scrollView.getX() + scrollView.getWidth() / 2, scrollView.getY() + scrollView.getHeight() / 2);

        // Despite its name, this holds a y: the top of the scroll view plus one title height.
        float width = scrollView.getY() + scrollView.getHeight() + titleHeight;
        titleX = Gdx.graphics.getWidth() / 2;
        titleY = width;
        // On a small screen whose view has grown past initialHeight, diff is negative. For
        // example, initialHeight 800 and height 900 give diff -100, so the title moves down 100
        // and the content moves down 100/1.1, about 91.
        if (ScreenUtils.isSmallScreen() && initialHeight < getHeight()) {
            float diff = initialHeight - getHeight();
            titleY += diff;
            contentLayout.setY(contentLayout.getY() - Math.abs(diff / 1.1f));
        }
        titleLabel.setPosition(titleX, titleY);
        if (rocketIcon != null) {
            rocketIcon.setPosition(titleX + titleLabel.getWidth() / 2 + rocketIcon.getWidth() / 2, titleY);
        }
    }

    @Override
    protected void setScrollContent(InputView contentLayout, float scrollWidth, float scrollHeight) {
        // The first call builds a vertical-only scroller with friction 0.1 and a nine-patch bar.
        // Later calls detach the existing scroller and dispose the previous content, found by the
        // name set below, so that name must stay the same.
        if (scrollView == null) {
            scrollView = new ScrollView();

            scrollView.setHorizontalEnabled(false);
            scrollView.setVerticalEnabled(true);

            scrollView.setFriction(0.1f);
            com.badlogic.gdx.graphics.g2d.TextureRegion barRegion = TextureAtlasCache.getRegion(atlasFile, scrollBarFile);
            NinePatchSprite nineBarRegion = new NinePatchSprite(barRegion, 1, 1, 4, 4);
            scrollView.setVerticalBar(nineBarRegion);

            scrollView.setScrollBarLength(defaultScrollWidth);
        } else {
            scrollView.removeFromParent();
            Node child = scrollView.findContentChild("folder_scrollable_child");
            child.removeFromParent();
            child.dispose();
        }

        // Centred horizontally; vertically centred, then raised by SCROLL_PADDING.
        scrollView.setPosition((getWidth() - scrollWidth) / 2, (getHeight() - scrollHeight) / 2 + SCROLL_PADDING);
        scrollView.setSize(scrollWidth, scrollHeight);

        contentLayout.setName("folder_scrollable_child");
        scrollView.addContentChild(contentLayout);

        addChild(scrollView);
    }

    @Override
    protected void populateIcons(FolderInfo folderInfo) {
        ArrayList<PendingItemInfo> items = folderInfo.getContents();
        int itemCount = items.size();

        // Item views and cells from the previous build are cleared before every item is rebuilt
        // from folderInfo.
        removeTransientNodes();
        contentLayout.removeAllCells();

        final int countX = contentLayout.getCountX();

        // countY is the top row's cellY, with a minimum of 3, and rows count down from there. With
        // countX 3 and 14 items, 13/3 = 4, so items 0-2 get cellY 4 and items 12-13 get cellY 0.
        // With 5 items, 4/3 = 1 is raised to 3, and item 4 (x 1, y 1) gets cellY 2. With no items,
        // the loop does not run.
        int countY = (itemCount - 1) / countX;

        int index = 0;

        countY = countY > 3 ? countY : 3;

        // The database flag applies to this pass only: it is copied and then cleared, so later
        // rebuilds do not write again unless it is set anew.
        boolean updateDB = updateDatabase;
        updateDatabase = false;

        for (int i = index; i < itemCount; i++) {
            PendingItemInfo pendingItemInfo = items.get(i);

            LauncherItemView item = createItemView(pendingItemInfo);
            transientNodes.add(item);

            int x = i % countX;
            int y = i / countX;

            pendingItemInfo.cellX = x;
            pendingItemInfo.cellY = countY - y;
            if (updateDB) {
                // Stores the recomputed cell in the database under this folder's id, on screen 0.
                LauncherModel.moveItemInDatabase(UIAndroidHelper.getContext(), pendingItemInfo, folderInfo.id, 0, pendingItemInfo.cellX, pendingItemInfo.cellY);
            }

            item.setItemInfo(pendingItemInfo);

            item.setCell(pendingItemInfo.cellX, pendingItemInfo.cellY, 1, 1);

            CellInfo cellInfo = new CellInfo();
            cellInfo.cellX = pendingItemInfo.cellX;
            cellInfo.cellY = pendingItemInfo.cellY;
            cellInfo.spanX = 1;
            cellInfo.spanY = 1;

            contentLayout.addCell(item, item.getZOrder2(), item.getName(), true);
        }

        // Recomputes the scroll extents after the cells change.
        scrollView.refreshLayout();
    }

    @Override
    protected boolean isTitleHit(float x, float y) {
        // The title never counts as hit, so a tap never reaches renameFolder from this view.
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Cached board item views are detached and disposed after the base teardown.
        clearItemViews();
    }

    /**
     * The callback when the drag done.
     */
    @Override
    public void onDropCompleted(DropTarget target, DragSession d, boolean isFlingToDelete, boolean success) {
        // A drop counts only if it succeeded and, when the target is the overlay, the overlay
        // currently allows the drop.
        final boolean successfulDrop = success && (!(target instanceof OverlayView) || launcherScene.getWorkspaceView().getOverlay().isDropAllowed());

        if (successfulDrop) {
            // When the item moved to another target and no drop is pending, its cell and its
            // folder entry are removed. A failed drop hands the cell back to the layout through
            // onDropChild instead.
            if (target != this && !dropPending && dragCellInfo != null) {
                contentLayout.removeCell(dragCellInfo.cell);
                getFolderInfo().remove(getItemInfo((Node) dragCellInfo.cell));
            }
        } else if (dragCellInfo != null) {
            contentLayout.onDropChild((Node) dragCellInfo.cell);
        }

        // The dragged cell becomes visible again whenever it stays in the folder: failed,
        // cancelled or pending drops.
        if (!successfulDrop || d.cancelled || dropPending) {
            if (dragCellInfo.cell != null) {
                dragCellInfo.cell.setVisible(true);
            }
        }

        // All drag state is reset, and the drag texture is released, for every outcome.
        dropPending = false;

        if (dragTexture != null) {
            dragTexture.dispose();
            dragTexture = null;
        }

        dragCellInfo = null;
    }

    @Override
    public LauncherItemView createItemView(PendingItemInfo info) {
        LauncherItemView itemView = null;
        String componentName = null;
        String componentShortName = null;
        // Types 0 and 1 read Shortcut or App info, and -1001 reads a GameModel. The key is the
        // component string when one exists, otherwise the intent string, and componentShortName
        // always equals componentName.
        switch (info.itemType) {
            case 0:
            case 1:
                if (info instanceof ShortcutInfo) {
                    componentShortName = componentName = LauncherUtils.intentToString(((ShortcutInfo) info).intent);
                    ComponentName cn = ((ShortcutInfo) info).getComponentName();
                    if (cn != null) {
                        componentShortName = componentName = cn.toString();
                    }
                } else if (info instanceof com.android.launcher.sdk10.AppInfo) {
                    componentShortName = componentName = LauncherUtils.intentToString(((com.android.launcher.sdk10.AppInfo) info).intent);
                    ComponentName cn = ((com.android.launcher.sdk10.AppInfo) info).getComponentName();
                    if (cn != null) {
                        componentShortName = componentName = cn.toString();
                    }
                }
                break;
            case -1001:
                if (info instanceof GameModel) {
                    GameModel recommendInfo = (GameModel) info;
                    componentShortName = componentName = LauncherUtils.intentToString(recommendInfo.intent);
                    ComponentName cn = recommendInfo.getComponentName();
                    if (cn != null) {
                        componentShortName = componentName = cn.toString();
                    }
                    break;
                }
        }
        // Any other type or class yields no view.
        if (componentName == null) return null;

        if (componentName != null) {
            // A dynamic icon view, if one is available, takes priority over the static atlas icon.
            itemView = createDynamicIconView(info, componentName);

            if (itemView != null) {
                return itemView;
            }
        }
        com.badlogic.gdx.graphics.g2d.TextureRegion iconRegion = null;

        // The static icon region is looked up by the component string with the title appended.
        // GameModel gets a GameFolderItemView; shortcuts and apps get a badge-capable icon.
        if (info instanceof GameModel) {
            iconRegion = ResourceAtlases.loadRegion(LauncherUtils.appendSuffix(componentName, ((GameModel) info).title.toString()));
            itemView = new GameFolderItemView(launcherScene, iconRegion);
        } else if (info instanceof ShortcutInfo) {
            iconRegion = ResourceAtlases.loadRegion(LauncherUtils.appendSuffix(componentName, ((ShortcutInfo) info).title.toString()));

            itemView = createSignIconView(iconRegion, componentShortName);
        } else if (info instanceof com.android.launcher.sdk10.AppInfo) {
            iconRegion = ResourceAtlases.loadRegion(LauncherUtils.appendSuffix(componentName, ((com.android.launcher.sdk10.AppInfo) info).title.toString()));

            itemView = createSignIconView(iconRegion, componentShortName);
        }

        itemView.setItemInfo(info);

        return itemView;
    }

    @Override
    protected AppIconView createSignIconView(com.badlogic.gdx.graphics.g2d.TextureRegion iconRegion, String packageName) {
        AppIconView itemView = null;
        if (launcherScene != null) {
            // The badge kind depends on whether the component string is listed in
            // signComponentsType1 or signComponentsType2; with no scene, null is returned.
            if (signComponentsType1.contains(packageName)) {
                itemView = new CountBadgeIcon(iconRegion, launcherScene, 1);
            } else if (signComponentsType2.contains(packageName)) {
                itemView = new CountBadgeIcon(iconRegion, launcherScene, 2);
            } else {
                itemView = new AppIconView(iconRegion);
            }
        }
        return itemView;
    }

    @Override
    protected void playOpenAnimation() {
        // Each visible item is cloned into an animation layer and bound to the folder icon. The
        // clone then moves and scales to 1 over 0.2 s toward the item's grid position, eased at
        // rate 0.5.
        folderIcon.hideCellNodes();

        animationLayer = prepareLayerNode(animationLayer);
        dragLayer.addChild(animationLayer);

        int itemCount = transientNodes.size();
        for (int i = 0; i < itemCount; i++) {
            InputView v = transientNodes.get(i);
            if (isNodeInside(v)) {
                Node clone = v.clone();
                clone.ignoreAnchorPointForPosition(true);
                animationLayer.addChild(clone);
                folderIcon.bindItem(clone, getItemInfo((Node) v), i);

                // The pooled vector is reused for both start and target positions, then returned
                // to the pool.
                com.badlogic.gdx.math.Vector2 pos = Pools.obtain(com.badlogic.gdx.math.Vector2.class).set(clone.getX(), clone.getY());

                animationLayer.convertToNodeSpace(pos);

                clone.setPosition(pos.x - clone.getWidth() / 2, pos.y - clone.getHeight() / 2);

                // The target is the item's bottom-left corner (centre minus half its size),
                // converted to world space and then into the animation layer's space.
                pos.set(v.getX() - v.getWidth() / 2, v.getY() - v.getHeight() / 2);

                v.getParentNode().convertToWorldSpace(pos);
                animationLayer.convertToNodeSpace(pos);

                MoveTo moveToAction = MoveTo.create4(0.2f, pos.x, pos.y);
                ScaleTo scaleToAction = ScaleTo.scaleTo(0.2f, 1);
                EaseRateIn easeOutAction = EaseRateIn.create(Spawn.spawn(moveToAction, scaleToAction), 0.5f);

                Pools.free(pos);
                clone.runAction(easeOutAction);
            }
        }

        // A 0.2 s delay on the folder itself, matching the clone animations, drives the open
        // callbacks. Start hides the workspace, progress is forwarded, and stop either completes
        // the open or, if interrupted, restores the workspace.
        DelayTime delayAction = DelayTime.create(0.2f);
        delayAction.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                // isDone is false when the delay was stopped early, for example by stopAllActions
                // at the start of another open.
                if (action.isDone()) {
                    if (!FolderGameView.this.isVisible()) {
                        finishOpen();
                    }
                    if (callback != null) {
                        callback.onFolderOpenEnd(true);
                    }
                    // 完成打开动画之后打开广告
                    openAdvertisement();
                } else {
                    resetAlarmState(false);
                    launcherScene.getWorkspaceView().getWorkspace().setVisible(true);
                    if (callback != null) {
                        callback.onFolderOpenEnd(false);
                    }
                }
            }

            @Override
            public void onActionStart(Action action) {
                launcherScene.getWorkspaceView().getWorkspace().setVisible(false);
                if (callback != null) {
                    callback.onFolderOpenStart();
                }
                super.onActionStart(action);
            }

            @Override
            public void onActionUpdate(Action action, float progress) {
                if (callback != null) {
                    callback.onFolderOpenProgress(progress);
                }
                super.onActionUpdate(action, progress);
            }
        });

        // Any earlier pending delay is stopped first, so its listener takes the not-done branch
        // before the new delay runs.
        stopAllActions();
        runAction(delayAction);
    }

    @Override
    protected GestureHandler createGestureListener() {
        return new GestureHandler() {
            // Tap tolerance in raw pixels, not scaled by density.
            float tapSlop = 20f;

            @Override
            public void onTap(TouchEvent event, float x, float y, int count, int button) {
                // A tap is ignored if the pointer moved 20 or more on either axis since
                // touch-down.
                if (!isWithinSlop(event.getDownX(), event.getDownY(), x, y)) {
                    return;
                }

                if (FolderGameView.this.isTitleHit(event.getStageX(), event.getStageY())) {
                    renameFolder();
                } else {
                    Node target = findChildAtEvent(event);
                    if (target != null) {
                        // Only nodes that are folder items launch anything. AppInfo is
                        // turned into a shortcut for the launch.
                        int index = transientNodes.indexOf(target);
                        if (index >= 0) {
                            ShortcutInfo appItem = null;
                            PendingItemInfo pendingItemInfo = getItemInfo(target);
                            if (pendingItemInfo instanceof ShortcutInfo) {
                                appItem = (ShortcutInfo) pendingItemInfo;
                            } else if (pendingItemInfo instanceof com.android.launcher.sdk10.AppInfo) {
                                appItem = ((com.android.launcher.sdk10.AppInfo) pendingItemInfo).makeShortcut();
                            }

                            if (target instanceof LauncherItemView) {
                                LauncherItemView itemView = (LauncherItemView) target;
                                // The toast appears before the launch. appItem stays null for
                                // other info types and is passed on as null.
                                showSpeedUpMessage();
                                launcherScene.launchItem(itemView, appItem, 2,
                                        LauncherConfigPrefs.getGameFolderIconClickEffectType(launcherScene.getActivity()));
                            }
                        }
                    }
                }
            }

            private boolean isWithinSlop(float x, float y, float lastX, float lastY) {
                return Math.abs(x - lastX) < tapSlop && Math.abs(y - lastY) < tapSlop;
            }
        };
    }

    /**
     * 弹出游戏加速提示.
     */
    private void showSpeedUpMessage() {
        // The text is the localized message followed by a random percentage and a percent sign.
        final String speedUpMsg = UIAndroidHelper.getContext().getString(R.string.game_folder_speed_up) + this.randomSpeedUpPercent() + "%";
        ToastUtils.show(speedUpMsg);
    }

    /**
     * 广告昂加速的比例随机在0到30之间.
     */
    private int randomSpeedUpPercent() {
        Random random = new Random();
        // nextInt(30) returns 0 to 29 inclusive.
        return random.nextInt(30);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        FolderInfo folderInfo = getFolderInfo();
        // Entering with an empty folder drops any leftover item views from the list.
        if (folderInfo != null && folderInfo.getContents().size() == 0) {
            transientNodes.clear();
        }
    }

    private void openAdvertisement() {
        final Context context = UIAndroidHelper.getContext();

        // Each finished open starts a new thread for registration; the results come back through
        // onAppsLoaded or onErr on this view.
        new Thread() {
            @Override
            public void run() {
                LauncherSdk.registerGameFolderListener(context, FolderGameView.this);
            }
        }.start();
    }

    protected void setupRecommendView(XmlReader.Element config) {
        // The board is centred horizontally at the configured y, anchored near its bottom, and
        // starts hidden until showOverlays or close changes it.
        recommendView = new GameFolderBoard(config, getFolderInfo());
        recommendView.setAnchorPoint(0.5f, 0.1f);
        recommendViewY = config.getFloat("recommend_view_y");
        recommendView.setPosition(getWidth() / 2, recommendViewY);
        addChild(recommendView);
        recommendView.setItemClickListener(new GameFolderBoard.ItemClickListener() {
            @Override
            public void onItemClick(GameFolderItemView itemView) {
                // A tapped item is first added to this folder through the SDK. Click action types
                // 1 and 3 open the link URL with a VIEW intent, which needs NEW_TASK because it is
                // started from a context; any other type opens the pager.
                GameModel mInfo = (GameModel) itemView.getItemInfo();
                Context context = UIAndroidHelper.getContext();

                LauncherSdk.addAppToFolder(context, getFolderInfo().id, mInfo.getAppInfo());

                AppInfo myapp = mInfo.getAppInfo();
                int action = myapp.getClickActionType();
                if (action == 1 || action == 3) {
                    String url = myapp.getLinkUrl();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // The pager's enter animation starts from the item's world position.
                    float startXY[] = new float[] { itemView.getX(), itemView.getY() };
                    itemView.getParentNode().convertToWorldSpace(startXY);

                    // Start showing detail view
                    showGalleryAt(startXY, itemView.getSize(), itemView.getItemInfo());
                }
            }
        });
        recommendView.setVisible(false);
    }

    protected void showGalleryAt(float[] startXY, com.badlogic.gdx.math.Vector3 size, PendingItemInfo itemInfo) {
        // Overlays are hidden even when no pager exists.
        if (galleryView != null) {
            galleryView.setVisible(true);
            galleryView.selectInfo(itemInfo);
            galleryView.animateEnter(startXY, size);
        }
        hideOverlays();
    }

    private void closeGallery() {
        if (galleryView != null) {
            // The exit animation targets the board item whose package matches the pager's current
            // page.
            String selectedPackageName = galleryView.getCurrentPackageName();

            GameFolderItemView itemView = recommendView.findItemByPackage(selectedPackageName);
            float[] endXY = new float[] { itemView.getX(), itemView.getY() };
            itemView.getParentNode().convertToWorldSpace(endXY);

            galleryView.animateExit(endXY, itemView);
            galleryView.setVisible(false);
        }
        showOverlays();
    }

    /**
     * Touch on the grid is disabled as well as hidden, so taps while the pager is open do not
     * reach the folder items.
     */
    private void hideOverlays() {
        if (recommendView != null) {
            recommendView.setVisible(false);
        }

        if (contentLayout != null) {
            contentLayout.setVisible(false);
            contentLayout.disableTouch();
        }

        if (titleLabel != null) {
            titleLabel.setVisible(false);
        }

        if (rocketIcon != null) {
            rocketIcon.setVisible(false);
        }
    }

    private void showOverlays() {
        if (recommendView != null) {
            recommendView.setVisible(true);
        }

        if (contentLayout != null) {
            contentLayout.setVisible(true);
            contentLayout.enableTouch();
        }

        if (titleLabel != null) {
            titleLabel.setVisible(true);
        }

        if (rocketIcon != null) {
            rocketIcon.setVisible(true);
        }
    }

    private boolean isGalleryShowing() {
        return galleryView != null ? galleryView.isVisible() : false;
    }

    private void setupGallery(XmlReader.Element config) {
        // The pager's size comes from config. It is centred in the view and added at z 1000, above
        // the board and grid.
        float itemWidth = config.getFloat("game_gallery_width");
        float itemHeight = config.getFloat("game_gallery_height");

        galleryView = new GameDetailPager(config, launcherScene, itemWidth, itemHeight);
        galleryView.setAnchorPoint(0.5f, 0.5f);
        galleryView.ignoreAnchorPointForPosition(false);
        galleryView.setPosition(getWidth() / 2, getHeight() / 2);

        addChild(galleryView, 1000);
        galleryView.setVisible(false);
    }

    protected void updateGallery(ArrayList<PendingItemInfo> infos) {
        if (galleryView != null) {
            galleryView.setInfos(infos);
        }
    }

    protected void bindRecommend(ArrayList<PendingItemInfo> infos) {
        bindRecommendIcons(infos);
    }

    private void refreshRecommend() {
        // The board animates in with its items hidden.
        recommendView.animateBoardIn();
        recommendView.hideItems();
    }

    public void bindRecommendIcons(ArrayList<PendingItemInfo> infos) {
        LogcatLogger.d("FolderGameView", "----------onBindRecommendIcon----------start");

        // Icons are packed into "dynamic_packer" only for packages without a cached view, and the
        // atlas is rebuilt once after the loop rather than once per icon.
        recommendView.hideItems();
        // Load icon if necessary
        Launcher launcher = (Launcher) launcherScene.getActivity();
        IconCache iconCache = launcher.getIconCache();

        for (PendingItemInfo info : infos) {
            if (info instanceof GameModel) {
                GameModel recommendInfo = (GameModel) info;

                String componentName = recommendInfo.getComponentName().toString();
                String signIconLabelKey = recommendInfo.getComponentName().getPackageName();

                if (itemViewMap.get(signIconLabelKey) == null) {
                    launcherScene.packAppInfo("dynamic_packer", launcher, componentName, iconCache, recommendInfo);
                }
            }
        }
        // Repack image
        TextureAtlasCache.packAtlas("dynamic_packer", "dynamic_textureatlas");

        ArrayList<GameFolderItemView> itemViews = new ArrayList<GameFolderItemView>();
        // Cached views are reused by package name; new ones are created and cached. The resulting
        // list keeps the order of infos.
        for (PendingItemInfo info : infos) {
            if (info instanceof GameModel) {
                GameModel recommendInfo = (GameModel) info;
                String packagename = recommendInfo.getComponentName().getPackageName();
                GameFolderItemView itemView = itemViewMap.get(packagename);
                Log.i("devtest", "packageName=" + packagename);
                if (itemView != null) {
                    itemViews.add(itemView);
                } else {
                    itemView = (GameFolderItemView) createItemView(info);
                    itemViews.add(itemView);
                    itemViewMap.put(packagename, itemView);
                }
            }
        }
        // The board is tilted before its items are replaced, the same starting state that close
        // sets.
        recommendView.getBoard().setToRotationXVisual3D(50);
        recommendView.setItems(itemViews);

        LogcatLogger.d("FolderGameView", "----------onBindRecommendIcon----------end");

    }

    @Override
    public void onErr() {
        // Load errors are only logged; the board keeps its current items.
        Log.d("gamefolder", "onErr");
    }

    @Override
    public void onAppsLoaded(final List<AppInfo> myapps) {
        // Binding touches scene nodes and the view cache, so it runs on the GDX thread. The board
        // animates only if the folder is still open.
        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache is trimmed before binding, so once it exceeds 20 views, all of them
                // are disposed and then rebuilt from this result.
                trimItemViews();

                Log.d("gamefolder", "getAdvertisementListSucc");
                // A null or empty result leaves the board and pager unchanged.
                if (myapps == null || myapps.size() == 0) {
                    Log.d("gamefolder", "getAdvertisementListSucc--数据不符合要求");
                    return;
                }

                final ArrayList<PendingItemInfo> infoList = new ArrayList<PendingItemInfo>();
                for (AppInfo myapp : myapps) {
                    final GameModel info = new GameModel(myapp);
                    String signIconLabelKey = info.getComponentName().getPackageName();
                    // Bitmap loading starts only for packages that have no cached view yet.
                    if (itemViewMap.get(signIconLabelKey) == null) {
                        loadIconBitmap(info, myapp);
                    }
                    infoList.add(info);
                }

                bindRecommend(infoList);
                updateGallery(infoList);
                // The board animates in only if the folder is still open; otherwise the new items
                // are simply bound.
                if (getFolderInfo().isOpened()) {
                    refreshRecommend();
                }
            }
        });
    }

    private void addBackdrop() {
        // A full-screen black quad at 35% opacity placed behind all other children.
        ColorQuad bg = new ColorQuad(com.badlogic.gdx.graphics.Color.BLACK);
        bg.setOpacity(0.35f);
        bg.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        addChild(bg, -1);
    }

    private void trimItemViews() {
        // Up to 20 cached views are kept; the 21st triggers a full clear.
        if (itemViewMap.size() > 20) {
            clearItemViews();
        }
    }

    private void clearItemViews() {
        // Each cached view is detached from its parent and disposed before the map is emptied.
        for(String key : itemViewMap.keySet()) {
            GameFolderItemView itemView = itemViewMap.get(key);
            itemView.removeFromParent();
            itemView.dispose();
        }
        itemViewMap.clear();
    }

    protected void loadIconBitmap(final GameModel info, AppInfo myapp) {
        Context context = UIAndroidHelper.getContext();
        ImageLoadListener listener = new ImageLoadListener() {

            @Override
            public void onErr() {
                Log.d("gamefolder", "loadBitmap error");
            }

            @Override
            public void onBitmapLoaded(final Bitmap data) {

                // The arriving bitmap is stored on the model; no view is refreshed here.
                info.setIcon(data);
            }

        };

        LauncherSdk.loadAppImage(context, listener, myapp);
    }

    /*
     * Functions:Called when screen size changed.
     * args: width:the width of screen
     *       height:the height of screen
     */
    public void onSizeChanged(int width, int height) {
        // Applies only to small screens. offsetY is the new height minus the stored one: 800 going
        // to 600 gives -200, so the content moves down 200/1.1, about 182, and the title and
        // rocket move to titleY - 200. Growing back moves the content up and returns them to
        // titleY.
        if (ScreenUtils.isSmallScreen()) {
            int offsetY = height - (int) screenHeight;
            if (screenWidth != width || screenHeight != height) {
                // Shifts happen only while neither the old nor the new height exceeds
                // initialHeight, but the stored size is updated on every change.
                if (initialHeight >= Math.max(height, screenHeight)) {
                    if (screenHeight > height) {
                        contentLayout.setY(contentLayout.getY() - Math.abs(offsetY / 1.1f));
                        rocketIcon.setY(titleY - Math.abs(offsetY));
                        titleLabel.setY(titleY - Math.abs(offsetY));
                    } else if (screenHeight < height) {
                        contentLayout.setY(contentLayout.getY() + Math.abs(offsetY / 1.1f));
                        rocketIcon.setY(titleY);
                        titleLabel.setY(titleY);
                    }
                }
                screenWidth = width;
                screenHeight = height;
            }
        }
    }
}
