/*
 * Shows the launcher's transition effects as a horizontally paged grid of tappable icons and
 * applies the one the user taps. loadAtlas records the atlas name and starts a background thread
 * that loads effect models for the workspace layout id. The result is posted back to the Gdx UI
 * thread, where each model becomes an EffectInfo plus an IconLabel, and then the pages are built.
 * effectInfos and effectViews are parallel lists, so index i in one always matches index i in the
 * other. A tap stops every icon animation, plays the click effect, stores the effect id in
 * preferences and tells the workspace to switch to it.
 */
package com.milarix.launcher.effects;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.PageIndicator;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.EffectUtils;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.IconLabel;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator2;
import com.android.launcher.sdk10.PendingItemInfo;

import java.util.ArrayList;

public class EffectPageView extends PageControl {
    private String   atlasName;

    private PageIndicator  pageSwitcher;

    protected GridUtils.GridAttributes gridSpec;

    /**
     * Read once in the constructor from preferences, falling back to the workspace's own position.
     * It is only compared with each loaded effect to mark the active icon.
     */
    private  int                    currentEffectId;
    private  float                  screenWidth      = 0;
    private  float                  screenHeight     = 0;
    private  LauncherScene scene;

    /**
     * A quarter of the screen width, truncated; a 1080 px wide screen gives 270.
     */
    private  float                  cellWidth        = 0;
    /**
     * Starts at half the view height but is overwritten by each loaded icon's height. The last
     * icon's height is what layoutPages2 uses for its cells.
     */
    private  float                  itemHeight       = 0;
    private  int                    workspaceIndex;

    private ArrayList<IconLabel> effectViews;

    private ArrayList<EffectInfo> effectInfos;

    public static class EffectInfo extends PendingItemInfo {
        public String regionName;
        public String displayName;
        /**
         * Stays -2 until loadEffects copies the model's id into it.
         */
        public int effectId = -2;
    }

    /**
     * 点击监听，点击后切换效果，并记录到workspace配置文件中
     */
    protected final GestureHandler tapListener = new GestureHandler() {
        // While a workspace transition is still running, a tap only finishes that swipe and does
        // not change the effect.
        @Override
        public void onTap(TouchEvent event, float localX, float localY, int count, int button) {
            super.onTap(event, localX, localY, count, button);
            Workspace2 workSpace = scene.getWorkspaceView().getWorkspace();
            // Click effect when the effect is not finished is not effective.
            if (!workSpace.isTransitionIdle()) {
                workSpace.finishSwipe();
            } else {
                IconLabel imageView = (IconLabel) event.getTarget();

                // Stops all icons first, so only the tapped icon animates.
                stopEffects();
                imageView.updateShadowVisibility();
                imageView.startClickEffect(LauncherConfigPrefs.getConfigCenterClickEffectType(UIAndroidHelper.getContext()), null);
                applyEffect(imageView);
            }
        }
    };

    public EffectPageView(LauncherScene scene, float effectPageViewHeight) {
        this.scene = scene;

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = effectPageViewHeight;
        setSize(screenWidth, screenHeight);
        // Passed to EffectUtils.loadEffects by the loader thread to choose which effect list to
        // load.
        workspaceIndex = this.scene.getWorkspaceView().getWorkspace().getLayoutId();

        Context context = UIAndroidHelper.getContext();
        int defaultEidChildfectsId = this.scene.getWorkspaceView().getWorkspace().getEffectsPosition();
        currentEffectId = LauncherConfigPrefs.getWorkspaceEffectsPosition(context, defaultEidChildfectsId);

        effectViews = new ArrayList<IconLabel>();
        effectInfos = new ArrayList<EffectInfo>();
        cellWidth = (int) (screenWidth / 4F);

        itemHeight = (int) (screenHeight / 2F);

        setVertical(false);
        getBarrel().setRock(false);
    }

    protected void initPageSwitcher() {
        pageSwitcher = new PageIndicator(scene);
        addChild(pageSwitcher);

        // The two casts need PageIndicator to be both a PageListener and a PageIndicator2.
        addPageListener((PageListener) pageSwitcher);
        setIndicator((PageIndicator2) pageSwitcher);

        // Page 0 matches the setCurrentPage(0) call made just before this method runs.
        pageSwitcher.onPagesInitialized(getPageCount(), 0);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Hiding the view in the middle of a swipe finishes the swipe, so the pages are not left
        // between positions.
        if (visible == false && !isTransitionIdle()) {
            finishSwipe();
        }
    };

    /** 动画效果布局 */
    private void layoutPages2() {
        // 页面的Grid布局
        gridSpec = GridUtils.createFixedGridAttributes(0.8F,
                screenWidth,
                screenHeight,
                4,
                2,
                cellWidth,
                itemHeight
        );

        // 计算页面的数量
        int page_count = (int) Math.ceil((float) effectInfos.size() / (gridSpec.cellCountX * gridSpec.cellCountY));
        // Page count is the ceiling of the item count over the cells per page. With 8 cells, 10
        // effects give 2 pages, and no effects give no pages.
        for (int i = 0; i < page_count; i++) {
            CellLayout3 child = new CellLayout3(
                    gridSpec.totalWidth,
                    gridSpec.totalHeight,
                    gridSpec.marginLeft,
                    gridSpec.marginTop,
                    gridSpec.marginRight,
                    gridSpec.marginBottom,
                    gridSpec.cellCountX,
                    gridSpec.cellCountY,
                    (int) cellWidth, (int) itemHeight, gridSpec.paddingH,
                    gridSpec.paddingV,
                    gridSpec.paddingH, gridSpec.paddingV);

            addPage(child);

            // 布局一个页面
            layoutPage(i);
        }

        setCurrentPage(0);

        // A single page gets no indicator.
        if (getPageCount() > 1) {
            initPageSwitcher();
        }
    }

    /** 布局一个页面 */
    private void layoutPage(int page) {
        int numCells = gridSpec.cellCountX * gridSpec.cellCountY;
        int startIndex = page * numCells;
        // Clamps the last page to the list size. With 8 cells and 10 effects, page 1 covers
        // indices 8 and 9.
        int endIndex = Math.min(startIndex + numCells, effectInfos.size());

        CellLayout3 layout = (CellLayout3)getPage(page);
        layout.removeAllCells();

        for (int i = startIndex; i < endIndex; i++) {
            EffectInfo info = effectInfos.get(i);
            if (info != null) {
                // 动画效果的视图
                int cellXY = i - startIndex;
                int x = cellXY % gridSpec.cellCountX;
                // Rows count down from the highest y. With 4 columns and 2 rows, cellXY 5 gives x
                // 1 and y 0, while cellXY 0 gives x 0 and y 1.
                int y = (gridSpec.cellCountY - 1) - (cellXY / gridSpec.cellCountX);// y坐标反向

                // 设置视图和格子的关系
                IconLabel effectImageView = effectViews.get(i);
                // The view is fetched by the same index as its info, which depends on both lists
                // being filled together in loadEffects.
                effectImageView.cellX = x;
                effectImageView.cellY = y;

                // 将动画效果的视图View添加到CellLayout上面
                addEffectChild(layout, effectImageView, page, -1, info.displayName);
                effectImageView.resetLayout();
            }
        }
    }

    /**
     * Expects an "atlas" attribute. Each call clears both lists and reloads the effects from
     * scratch.
     */
    public void loadAtlas(XmlReader.Element textureAtlasJson) {
        atlasName = textureAtlasJson.getAttribute("atlas");
        loadEffects();
    }

    private void loadEffects() {
        // Clearing happens on the calling thread. Refilling happens later inside the callback, on
        // the Gdx UI thread.
        effectInfos.clear();
        effectViews.clear();
        new EffectsLoaderThread(new EffectsCallback() {
            @Override
            public void onEffectsLoaded(ArrayList<EffectUtils.EffectModel> effects) {
                for (int i = 0; i < effects.size(); i++) {
                    EffectInfo info = new EffectInfo();
                    info.regionName = effects.get(i).getIconName();
                    info.displayName = effects.get(i).getTitle();
                    info.effectId = effects.get(i).getId();
                    effectInfos.add(info);

                    // Looks up the region by the model's icon name in the atlas named by
                    // loadAtlas, which is set before this thread starts.
                    TextureRegion region = TextureAtlasCache.getRegion(atlasName, info.regionName);

                    // 加载EffectsImageView
                    IconLabel effectImageView = new IconLabel(region, info.displayName);
                    effectImageView.setItemInfo(info);
                    effectImageView.enableTouch();
                    // The tag is the icon's index in effectViews and effectInfos.
                    effectImageView.setTag(i);
                    effectImageView.layoutChildren(scene.getHotseatView().getDrawerModel());

                    itemHeight = effectImageView.getHeight();
                    // Only the effect whose id matches the saved one has its shadow toggled when
                    // loading.
                    if (info.effectId == currentEffectId) {
                        effectImageView.updateShadowVisibility();
                    }
                    effectViews.add(effectImageView);
                }

                // Runs once, after every view exists, because layoutPage reads effectViews by
                // index.
                layoutPages2();
            }
        }).start();
    }

    public void addEffectChild(CellLayout3 layout, CellItem child, int screen, int zOrder, String name) {
        child.setCell(child.cellX, child.cellY, child.hSpan, child.vSpan);

        // A negative span turns off automatic layout for that child.
        if (child.hSpan < 0 || child.vSpan < 0) {
            child.setLayoutEnabled(false);
        }

        // A refused cell aborts the page layout with an exception.
        if (!layout.addCell(child, zOrder, name, true)) {
            throw new UIException("error in LQEffects");
        }

        // 最后设置自己的点击回调实现
        child.setOnGestureListener(tapListener);
    }

    /**
     * Saves the id first, so the choice persists, then makes the workspace switch and scroll.
     * Items whose info is not an EffectInfo are ignored.
     */
    private void applyEffect(IconLabel v) {
        PendingItemInfo info = v.getItemInfo();
        if (info instanceof EffectInfo) {
            EffectInfo effectsInfo = (EffectInfo) info;

            LauncherConfigPrefs.setWorkspaceEffectsPosition(UIAndroidHelper.getContext(), effectsInfo.effectId);

            scene.getWorkspaceView().getWorkspace().switchEffectAndScroll(effectsInfo.effectId);
        }
    }

    private void stopEffects() {
        for (IconLabel effect : effectViews) {
            effect.stopAllAnimations();
        }
    }

    private interface EffectsCallback {
        public void onEffectsLoaded(ArrayList<EffectUtils.EffectModel> effects);
    }

    /**
     * Loads the effects off the UI thread, then hands the list back through runOnGdxUiThread so
     * the lists and scene are only changed on the Gdx thread.
     */
    private class EffectsLoaderThread extends Thread {
        private EffectsCallback callback;

        EffectsLoaderThread(EffectsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            Context context = UIAndroidHelper.getContext();
            final ArrayList<EffectUtils.EffectModel> effects = EffectUtils.loadEffects(context, workspaceIndex);
            UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onEffectsLoaded(effects);
                }
            });
        }
    }
}
