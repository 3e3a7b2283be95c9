/*
 * Lays out the Live theme home screen and drives the move between the normal workspace and a
 * shrunken state, in which the workspace scales down, the hotseat slides away by its own height
 * and the page indicator follows. The scroll methods take a direction of 1 or -1. startScroll
 * prepares the move, updateScroll maps a 0–1 offset onto workspace scale, hotseat Y and indicator
 * Y, and settleScroll or flingScroll finish with animateOpen or animateClose. The shared
 * ScaleRange holds the scale pair, 1.0 and a computed end scale, that both the live interpolation
 * and the elastic animations read. indicatorStartY and bottomGap are fixed in the constructor and
 * feed every offset and scale calculation.
 */
package com.milarix.launcher;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.Gdx;
import com.milarix.configcenter.LiveConfigCenter;
import com.milarix.dashiconfolder.DashFolderManager;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.LauncherLayout;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.views.menu.BaseMenu;
import com.milarix.lqwidget.search.SearchHotwordManager;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.widgets.draglayer.DragScroller;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator;

/**
 * Live主题的桌面主屏布局
 */
public class LiveHomeScreen extends LauncherLayout {

	/**
	 * Concrete LiveWorkspace assigned in createWorkspace, kept so the bar-height and page-scroll
	 * hooks can be called without a cast.
	 */
	private LiveWorkspace workspace2;
	/**
	 * Scale pair shared by the scroll and animation code. It is created lazily, or replaced when a
	 * gesture starts with page 1. In all the code here beginScale is 1.0.
	 */
	private ScaleRange scaleRange;
	private LiveMainScene mainScene;
	/**
	 * Baseline Y of the page indicator; every indicator position adds a computed offset to it, and
	 * animateClose returns the indicator exactly here.
	 */
	private float indicatorStartY;
	/**
	 * Extra space at the bottom of the screen, subtracted in the non-compact layout by both
	 * computeEndScale and computeHotseatOffset.
	 */
	private float bottomGap;

	/**
	 * Interpolation endpoints. A factor of 1 gives beginScale and a factor of 0 gives endScale,
	 * through end + (begin - end) * factor.
	 */
	private class ScaleRange {
		public float beginScale;
		public float endScale;

		public ScaleRange(float beginScale, float endScale) {
			this.beginScale = beginScale;
			this.endScale = endScale;
		}
	}

	public LiveHomeScreen(LauncherScene scene) {
		super(scene);
		// Fails early because isMenuVisible, computeEndScale and the scale helpers all cast the
		// scene to LiveMainScene.
		if (!(scene instanceof LiveMainScene)) {
			throw new RuntimeException("LiveHomeScreen must be in LiveMainScene");
		}

		mainScene = (LiveMainScene) scene;
		// Read after super(scene), so pageControl must already exist at this point.
		this.indicatorStartY = pageControl.getY();

		// 不同的屏幕宽度设置不同的间隙
		if (Gdx.graphics.getWidth() >= 1080) {
			bottomGap = Gdx.graphics.getHeight() / 10;
		} else if (Gdx.graphics.getWidth() >= 720) {
			bottomGap = Gdx.graphics.getHeight() / 10;
		} else if (Gdx.graphics.getWidth() == 540) {
			bottomGap = Gdx.graphics.getHeight() / 15;
		} else {
			bottomGap = Gdx.graphics.getHeight() / 30;
		}
	}

	@Override
	public void onHomePressed() {
		super.onHomePressed();
		// Lets the workspace recompute its own layout state after the base home handling.
		workspace2.refreshLayoutState();
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY) {

		// Snaps the scale with no animation. Running actions are stopped first so an elastic
		// action cannot overwrite the scale on its next update. The layout stays shrunk while the
		// menu is visible and otherwise returns to full size.
		if (isMenuVisible() && isVisible()) {
			stopAllActions();
			workspace2.stopAllActions();
			if (scaleRange == null) {
				scaleRange = new ScaleRange(1.0f, computeEndScale());
			}
			workspace2.setScale(scaleRange.endScale);
		} else {
			workspace2.setScale(1.0f);
		}
		// The overlay and workspace receive the same two values after the scale has been set.
		if (overlay != null) {
			overlay.onSizeChanged(scrollX, scrollY);
		}

		if (workspace2 != null) {
			workspace2.onScreenSizeChanged(scrollX, scrollY);
		}
	}

	// ------------------- 重载父类操作 ---------------------
	@Override
	public Workspace2 createWorkspace(LauncherScene scene) {
		workspace2 = new LiveWorkspace(scene);
		return workspace2;
	}

	public LiveWorkspace initOverlay() {
		return workspace2;
	}

	@Override
	public AbstractHotSeat createHotseat(LauncherScene scene) {
		return AbstractHotSeat.createFromConfig(scene, "live_hotseat.xml");
	}

	@Override
	protected OverlayView createOverlay(LauncherScene scene) {
		return new DropToolbar(scene);
	}

	@Override
	protected PageIndicator createPageControl(LauncherScene scene) {
		return new LiveDotPageIndicator(scene);
	}

	@Override
	protected BaseMenu createMenu(LauncherScene scene) {
		return null;
	}

	// ------------------- 重载父类操作 ---------------------

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible == true) {
			// Each time the layout is shown, the workspace is registered again as the drag layer's
			// scroller; this needs LiveWorkspace to implement DragScroller.
			getDragLayer().setScroller((DragScroller) workspace2);
		}
	}

	@Override
	public boolean isMenuVisible() {
		// The menu counts as visible if the config center is showing or the scene reports state 3
		// or 4.
		return mainScene != null && (mainScene.getConfigCenter().isVisible() || mainScene.getSceneState() == 3 || mainScene.getSceneState() == 4);
	}

	@Override
	public void onKeyBackUp() {
		// Back closes one thing per press, in this priority: dash folder, search hotword board,
		// open folder, then menu and drawer config center.
		if (DashFolderManager.getInstance().isShowing()) {
			DashFolderManager.getInstance().hideFolder();
		} else if(SearchHotwordManager.getInstance().isSearchHotwordShow()){
			SearchHotwordManager.getInstance().dismissSearchHotwordBroad();
		} else if (scene.isFolderOpen()) {
			scene.initScene();
		} else {
			// The menu and the drawer config center are checked separately, so a single press can
			// hide both.
			if (isMenuVisible()) {
				hideMenu();
			}
			if (mainScene != null && mainScene.getDrawerConfigCenter().isVisible()) {
				mainScene.getDrawerConfigCenter().setVisible(false);
			}
		}
	}

	@Override
	public void onKeyMenuUp() {
		// While the search hotword board is up, the menu key does nothing.
		if (!SearchHotwordManager.getInstance().isSearchHotwordShow()) {
			super.onKeyMenuUp();
		}
	}

	// ------------------- menu manage ---------------------

	@Override
	protected void showMenu() {
		Workspace2 workspace = getWorkspace();
		// Any unfinished page swipe is ended before the drawer opens, so the workspace is not left
		// between pages.
		if (!workspace.isTransitionIdle()) {
			workspace.finishSwipe();
		}

		mainScene.enterDrawer();
	}

	@Override
	protected void hideMenu() {
		// Hiding uses the same elastic return to full scale that a scroll in the -1 direction
		// settles into.
		animateClose();
	}

	// ------------------- scroll manage ---------------------

	public boolean startScroll(int page) {
        boolean result;
        // All four scroll methods return false and leave everything untouched while a folder is
        // open; true only means the step was applied.
        if (scene.isFolderOpen()) {
            result = false;
        }
        else {
            result = true;
            // Stops actions on the layout, hotseat and workspace so that a running open or close
            // animation cannot fight the finger-driven values that follow.
            stopAllActions();
            AbstractHotSeat hotSeat = getHotseat();
            hotSeat.stopAllActions();
            workspace2.stopAllActions();
            workspace2.finishSwipe();
            // Fixes the workspace's vertical anchor at 0.75 before any scaling in this gesture.
            workspace2.setAnchorPointY(0.75f);
            workspace2.onPageSwipeStart(page);

            // For direction 1 the end scale is recomputed, so changes in config-center height
            // since the last gesture are picked up.
            if (page == 1) {
                float endScale = computeEndScale();
                scaleRange = new ScaleRange(1.0f, endScale);
            } else {
                if (!workspace2.isTransitionIdle()) {
                    workspace2.finishSwipe();
                }

                // For the other direction the layout is made visible, which also registers the
                // workspace as the drag scroller again.
                setVisible(true);
            }
        }

        return result;
	}

	public boolean updateScroll(int page, float offset) {
        boolean result;
        if (scene.isFolderOpen()) {
            result = false;
        }
        else {
            result = true;
            if (!workspace2.isTransitionIdle()) {
                workspace2.finishSwipe();
            }

            workspace2.onPageScroll(page, offset);

            // Example trace for direction 1, with offset 0.5, configHeight 500, top 100 and
            // indicator height 40. computeShrinkScale gives 0.568. With endScale 0.545 the scale
            // is 0.545 + 0.455 × 0.568 ≈ 0.80, so the workspace shrinks from 1.0 as the offset
            // grows.
            if (page == 1) {
                float shrinkScale = computeShrinkScale(offset);

                if (scaleRange == null) {
                    float endScale = computeEndScale();
                    scaleRange = new ScaleRange(1.0f, endScale);
                }

                // Standard ScaleRange interpolation; the factor 1 keeps beginScale and the factor
                // 0 reaches endScale.
                float scale = scaleRange.endScale + ((scaleRange.beginScale - scaleRange.endScale) * shrinkScale);

                workspace2.setScale(scale);

                pageControl.setY(indicatorStartY + computeHotseatOffset(scale));

                // move hotseat
                AbstractHotSeat hotSeat = getHotseat();
                // Hotseat Y goes from 0 to -height as the offset goes from 0 to 1, matching its
                // rest position after animateOpen.
                hotSeat.setPosition(0, -hotSeat.getHeight() * offset);
            } else if (page == -1) {
                // Direction -1 mirrors direction 1. The enlarge factor grows from 0 with the
                // offset, so the scale rises from endScale back toward 1.0. This branch reads
                // scaleRange without creating it.
                float enlargeScale = computeEnlargeScale(offset);

                float scale = scaleRange.endScale + ((scaleRange.beginScale - scaleRange.endScale) * enlargeScale);

                workspace2.setScale(scale);

                pageControl.setY(indicatorStartY + computeHotseatOffset(scale));

                // move hotseat
                AbstractHotSeat hotSeat = getHotseat();
                // Uses 1 - offset, so the hotseat comes back from -height at offset 0 to 0 at
                // offset 1.
                hotSeat.setPosition(0, -hotSeat.getHeight() * (1 - offset));
            }
        }
        return result;
	}

	public boolean settleScroll(int page) {
        boolean result;
        if (scene.isFolderOpen()) {
            result = false;
        }
        else {
            result = true;
            if (!workspace2.isTransitionIdle()) {
                workspace2.finishSwipe();
            }

            // When the gesture is settled, direction 1 ends shrunk and direction -1 ends at full
            // size.
            workspace2.onPageSwitch(page);

            if (page == 1) {
                animateOpen();
            } else if (page == -1) {
                animateClose();
            }
        }
        return result;
	}

	public boolean flingScroll(int page) {
        boolean result;
        if (scene.isFolderOpen()) {
            result = false;
        }
       else {
            result = true;
            if (!workspace2.isTransitionIdle()) {
                workspace2.finishSwipe();
            }

            // A fling reverses settleScroll's mapping: direction 1 animates closed and direction
            // -1 animates open.
            workspace2.onPageRelease(page);

            if (page == 1) {
                animateClose();
            } else if (page == -1) {
                animateOpen();
            }
        }
        return result;
	}

	void animateOpen() {
		// workspace scale
        final LiveWorkspace workSpace = workspace2;

		// Created here too, so the animation can run without a preceding gesture, for example from
		// restoreOpenState.
		if (scaleRange == null) {
			float endScale = computeEndScale();
			scaleRange = new ScaleRange(1.0f, endScale);
		}

		final float endScale = scaleRange.endScale;
        float duration = 1.0f;
		// Scales to endScale over 1 second with elastic-out easing, parameter 0.6. Because of the
		// overshoot, the indicator is repositioned from the workspace's live scale rather than
		// from time.
		EaseElasticOut workSpaceElasticOutAction = EaseElasticOut.create(ScaleTo.scaleTo(duration, endScale), 0.6f);
		
		// In the compact layout offY is -15, and subtracting it places the indicator 15 units
		// further along the offset's direction.
		final float offY = ScreenUtils.isCompactLayout() ? -15.0f : 0.0f;
		workSpaceElasticOutAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				workSpace.setScale(endScale);
				// 启动器最后一刻的pageIndicator的position会有些偏差，所以最后一刻是根据workspace的endScale去算位置。
				pageControl.setY(indicatorStartY + computeHotseatOffset(endScale) - offY);
			}

			@Override
			public void onActionUpdate(Action action, float value) {
				// Recomputes the indicator Y on every animation step from the workspace's current
				// scale, so the indicator tracks the overshoot.
				pageControl.setY(indicatorStartY + computeHotseatOffset(workSpace.getScale()) - offY);
			}
		});

		workSpace.stopAllActions();
		workSpace.runAction(workSpaceElasticOutAction);

		// hotseat
		final AbstractHotSeat hotSeat = getHotseat();
		hotSeat.stopAllActions();
        duration = 1.5f;
		// The hotseat animates over 1.5 s, longer than the workspace, with parameter 0.7, to Y =
		// -height. The stop listener sets that exact final position.
		EaseElasticOut hotSeatElasticOutAction = EaseElasticOut.create(MoveTo.create4(duration, 0, -hotSeat.getHeight()), 0.7f);
		hotSeatElasticOutAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				hotSeat.setPosition(0, -hotSeat.getHeight());
			}
		});
		hotSeat.stopAllActions();
		hotSeat.runAction(hotSeatElasticOutAction);
	}

	void animateClose() {
		// workspace scale
        final LiveWorkspace workSpace = workspace2;

		if (scaleRange == null) {
			float endScale = computeEndScale();
			scaleRange = new ScaleRange(1.0f, endScale);
		}

		// Closes toward beginScale (1.0) with the same easing as opening. The compact offY
		// adjustment is not applied here.
		final float beginScale = scaleRange.beginScale;
        float duration = 1.0f;
		EaseElasticOut workSpaceElasticOutAction = EaseElasticOut.create(ScaleTo.scaleTo(duration, beginScale), 0.6f);
		workSpaceElasticOutAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				// At stop the indicator is reset to exactly indicatorStartY, which is what
				// computeHotseatOffset(1.0) yields, since 1 - scale is zero.
				workSpace.setScale(beginScale);
				// 启动器最后一刻的pageIndicator的position会有些偏差，所以最后一刻是根据workspace的beginScale去算位置。
				pageControl.setY(indicatorStartY);
			}

			@Override
			public void onActionUpdate(Action action, float value) {
				pageControl.setY(indicatorStartY + computeHotseatOffset(workSpace.getScale()));
			}
		});

		workSpace.stopAllActions();
		workSpace.runAction(workSpaceElasticOutAction);

		// hotseat
		final AbstractHotSeat hotSeat = getHotseat();
		hotSeat.stopAllActions();
        duration = 1.5f;
		// The hotseat returns to Y = 0 over 1.5 s.
		EaseElasticOut hotSeatElasticOutAction = EaseElasticOut.create(MoveTo.create4(duration, 0, 0), 0.7f);
		hotSeatElasticOutAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				hotSeat.setPosition(0, 0);
			}
		});
		hotSeat.runAction(hotSeatElasticOutAction);
	}

	public void restoreOpenState() {
		// Updates endScale in place and then runs the open animation, so later scroll
		// interpolation and animateClose use the new target too. scaleRange must already exist
		// here.
		scaleRange.endScale = computeEndScale();
		animateOpen();
	}

	/**
	 * Indicator offset is the shrinkable height times (1 - scale). Non-compact example: height
	 * 1920, top 100, bottom 100, workspace height 1600, bottomGap 192 and scale 0.8. That gives
	 * 1720 - 192 - 160 = 1368, then 1368 × 0.2 = 273.6.
	 */
	float computeHotseatOffset(float scale) {
		float offset;
		float hotseatPadding;

		if (ScreenUtils.isCompactLayout()) {
			LiveWorkspace workspace = workspace2;
			float top = workspace.getTopBarHeight();
			float bottom = workspace.getBottomBarHeight();

			// The compact layout measures from cellHeight instead of the layout height and ignores
			// bottomGap and the hotseat.
			float desWorspaceHeight = cellHeight - bottom - top;
            float workspaceHeight = desWorspaceHeight;
			hotseatPadding = (workspaceHeight) * (1 - scale);

			offset = hotseatPadding;
		} else {
			LiveWorkspace workspace = workspace2;
			float top = workspace.getTopBarHeight();
			float bottom = workspace.getBottomBarHeight();

			float desWorspaceHeight = getHeight() - bottom - top;
			// The hotseat allowance is one eighth of the workspace height, scaled by the same
			// scale.
			float hotseatHeight = workspace.getHeight() * 0.125f * scale;
			float workspaceHeight = desWorspaceHeight - bottomGap - hotseatHeight;
			hotseatPadding = (workspaceHeight) * (1 - scale);

			offset = hotseatPadding;
		}

		return offset;
	}

	/**
	 * Scale at which the shrunk workspace leaves room for the config center, 1.5 bottom-bar
	 * heights, the indicator and, when not compact, bottomGap. Example: height 1920, top 100,
	 * bottom 100, configHeight 500, indicator 40 and bottomGap 192 give 1720 - 400 = 1320, then
	 * (1320 - 150 - 40 - 192) / 1720 ≈ 0.545.
	 */
	float computeEndScale() {
		float endScale;

		if (ScreenUtils.isCompactLayout()) {
			LiveMainScene scene = (LiveMainScene) getScene();
			LiveConfigCenter configCenter = scene.getConfigCenter();
			LiveWorkspace workspace = workspace2;
			float top = workspace.getTopBarHeight();
			float bottom = workspace.getBottomBarHeight();
			float configHeight = configCenter.getHeight();
			float desWorspaceHeight = cellHeight - bottom - top;
			// Only the part of the config center below the top bar is taken out, hence
			// configHeight - top.
			float workspaceHeight = desWorspaceHeight - (configHeight - top);
			float pageControlHeight = pageControl.getHeight();
			endScale = (workspaceHeight - bottom * 1.5f - pageControlHeight) / desWorspaceHeight;
		} else {
			LiveMainScene scene = (LiveMainScene) getScene();
			LiveConfigCenter configCenter = scene.getConfigCenter();
			LiveWorkspace workspace = workspace2;
			float top = workspace.getTopBarHeight();
			float bottom = workspace.getBottomBarHeight();
			float configHeight = configCenter.getHeight();
			float desWorspaceHeight = getHeight() - bottom - top;
			float workspaceHeight = desWorspaceHeight - (configHeight - top);
			float pageControlHeight = pageControl.getHeight();
			endScale = (workspaceHeight - bottom * 1.5f - pageControlHeight - bottomGap) / desWorspaceHeight;
		}

		return endScale;
	}

	/**
	 * Fraction of the maximum travel already pulled, clamped at 1. With configHeight 500, top 100
	 * and indicator 40, the maximum travel is 440. Offset 0.5 pulls 250 and gives ≈ 0.568; offset
	 * 1 pulls 500 and gives 1.
	 */
	float computeEnlargeScale(float offset) {
		LiveMainScene scene = (LiveMainScene) getScene();
		LiveConfigCenter configCenter = scene.getConfigCenter();

		float configHeight = configCenter.getHeight();
		float pullOtherDistance = configHeight * offset;

		LiveWorkspace workspace = (LiveWorkspace) getWorkspace();
		float top = workspace.getTopBarHeight();
		// workspace move up distance when zoom out
		float pageControlHeight = pageControl.getHeight();
		float maxMoveDistance = (configHeight - top) + pageControlHeight;

		float enlargeScale;

		if (pullOtherDistance < maxMoveDistance) {
			// 拉动距离与最大移动距离成比例
			enlargeScale = pullOtherDistance / maxMoveDistance;
		} else {
			enlargeScale = 1f;
		}

		return enlargeScale;
	}

	/**
	 * Stays at 1 until the pull exceeds top - indicator height (60 in the example), then falls
	 * linearly over the maximum travel. Offset 0.5 gives 1 - 190/440 ≈ 0.568, offset 1 gives 0,
	 * and offset 0.1 (pull 50) gives 1.
	 */
	float computeShrinkScale(float offset) {
		LiveWorkspace workspace2 = (LiveWorkspace) getWorkspace();
		float top = workspace2.getTopBarHeight();
		LiveMainScene scene = (LiveMainScene) getScene();
		LiveConfigCenter configCenter = scene.getConfigCenter();
		float configHeight = configCenter.getHeight();
		float pullOtherDistance = configHeight * offset;
		// workspace move up distance when zoom out
		float pageControlHeight = pageControl.getHeight();
		float maxMoveDistance = (configHeight - top) + pageControlHeight;
		float shrinkScale;

		if (pullOtherDistance > (top - pageControlHeight)) {
			// 超出起始区域后按比例缩小
			shrinkScale = (pullOtherDistance - (top - pageControlHeight)) / maxMoveDistance;
			shrinkScale = 1 - shrinkScale;
		} else {
			shrinkScale = 1f;
		}

		return shrinkScale;
	}
	@Override
	public void addNodeToScreen(LauncherItemView itemView) {
        // If the workspace does not treat the tap as a delete, the item is launched with the click
        // effect type read from launcher preferences.
        if (!getWorkspace().handleItemDelete(itemView))
        {
            PendingItemInfo tag = itemView.getItemInfo();

            mainScene.launchItem(itemView, tag, 0, LauncherConfigPrefs.getWorkspaceIconClickEffectType(UIAndroidHelper.getContext()));
        }
	}
}
