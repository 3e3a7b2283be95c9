/*
 * Builds and runs the app drawer screen of the live launcher: a tabbed app list, an app bar above
 * it and a page indicator, with layout read from a theme XML file. Listener callbacks from the app
 * bar (menu, search, actions) and from the list are routed here and passed on to the list or to
 * the owning main scene. Two layout states are tracked: expandDrawer switches the list into
 * half-drawer layout and collapseDrawer restores it, with heights measured once and cached. A
 * separate edit/hide transition moves and scales the three views between base and target Y
 * positions; prepareTransition must run first so that the targets and anchors are set before
 * progress or animation methods use them.
 */
package com.milarix.launcher.drawer;

import android.content.Context;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.LiveMainScene;
import com.milarix.launcher.PageSwitchLayer;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.scene.PageIndexListener;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.AbstractLauncherView;
import com.milarix.launcherframework.views.drawer.BaseDrawerView;
import com.milarix.launcherframework.views.drawer.DrawerView;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.launcherframework.views.welcome.DrawerLoadingView;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.textlabels.TextField;

import java.util.ArrayList;

import lf.launcher.R;

public class LiveDrawerScreen extends AbstractLauncherView implements
		LiveAppListView.SortAppsClickListener, DrawerActionListener,DrawerMenuListener,SearchListener,PageIndexListener {
	
	private LiveAppListView drawer;
	private DrawerAppBar appDrawer2;

	@Override
	public BaseDrawerView getAppDrawer() {
		return getDrawer();
	}

	/**
	 * The target Y values are base Y plus the offset given to prepareTransition; the transition
	 * methods move views between base and target.
	 */
	private float drawerTargetY;
	private float appDrawerTargetY;
	/**
	 * Base Y values are captured in the constructor and shifted in updateSize when the screen
	 * height changes.
	 */
	private float drawerBaseY;
	private float pageCtrlTargetY;
	private float pageCtrlBaseY;
	private float appDrawerBaseY;
	private float appDrawerAnchorY;
	private float drawerAnchorY;
    private com.badlogic.gdx.graphics.g2d.TextureRegion background;

	/**
	 * Set to 2 by expandDrawer and back to 1 by collapseDrawer; updateSize picks the screen height
	 * from this value.
	 */
	private int drawerState = 1;

	/**
	 * A value of -1 means not yet measured; the first expand or collapse fills each of these once
	 * and later calls reuse it.
	 */
	private float expandedHeight = -1;
	private float collapsedHeight = -1;
	private float screenHeight2 = -1;
	private float drawerTopY = -1;

	private LiveMainScene mainScene;

	private final int defaultEffectId;
	/**
	 * Extra height chosen by screen width in expandDrawer; it stays 0 for widths that match no
	 * case there.
	 */
	private float bottomOffset = 0;

	public LiveDrawerScreen(LauncherScene scene) {
		super(scene);

		// The constructor requires a LiveMainScene, because later calls use its scene state,
		// config center and drawer close methods.
		if (scene instanceof LiveMainScene) {
			mainScene = (LiveMainScene) scene;
		} else {
			throw new RuntimeException("LiveDrawerScreen must be in LiveMainScene");
		}

		// Base positions are read here, so the drawer views must already exist when this
		// constructor body runs.
		appDrawerBaseY = appDrawer2.getY();
		drawerBaseY = drawer.getY();
		pageCtrlBaseY = pageIndicator.getY();

		Context context = scene.getActivity();
		defaultEffectId = context.getResources().getInteger(R.integer.live_drawer_default_effect_id);

		// Registered as a page index listener so onPageChanged can switch the page effect; dispose
		// removes it.
		mainScene.addSceneListener((PageIndexListener) this);
	}
	
	@Override
	public boolean isSearchEnabled() {
		return !drawer.editMode;
	}
	
	@Override
	public boolean isDragEnabled() {
		// The branches are tried in order. With hide operating on and tab mode 2, any operate mode
		// other than 200 returns false silently. The toast branch is only reached in operate mode
		// 200 with a sort mode other than 300.
		if (drawer.isHideOperating() && drawer.getTabMode() == 2 && drawer.getOperateMode() != 200) {
            return false;
		} else if (drawer.isHideOperating() && drawer.getTabMode() == 1) {
			return false;
		} else if (drawer.isHideOperating() && drawer.getTabMode() == 2 && drawer.getSortMode() != 300) {
			LauncherUtils.showToastMessageWithDuration(R.string.only_edit_in_manually, 1);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isWidgetOverlapAllowed() {
		return drawer.editMode;
	}

	@Override
	public boolean isWorkspaceEnabled() {
		// Enabled in edit mode, or while hide operating on tab mode 2, whatever the edit flag is.
		return drawer.editMode || (drawer.isHideOperating() && drawer.getTabMode() == 2);
	}
	
	@Override
	public void bindDrawerIcon(InputView drawerIcon) {
		if (drawerIcon instanceof DrawerWidgetView) {
			DrawerWidgetView drawerIconView = (DrawerWidgetView)drawerIcon;
			// Icons come from the hotseat's drawer model. The icon state then follows the list's
			// operate mode; other modes leave the icon as initIcons set it.
			drawerIconView.initIcons(scene.getHotseatView().getDrawerModel());
			
			if (drawer.getOperateMode() == 203) {
				drawerIconView.updateMode(true);
			} else if (drawer.getOperateMode() == 202) {
				ArrayList<EditableAppView> appItems = drawer.selectedViews;
				if (appItems.contains(drawerIconView)) {
					drawerIconView.showSelectedState();
				} else {
					drawerIconView.updateMode(false);
				}
			} else if (drawer.getOperateMode() == 200) {
				drawerIconView.hideAllIcons();
				drawerIconView.showUninstallState();
			}
		}
	}
	
	@Override
	public void onItemClick(EditableAppView view) {
		
		// Operate mode 200 uninstalls the tapped app, and items that are not AppInfo are ignored.
		// Every other mode updates the icon and toggles its selection in the list.
		if (drawer.getOperateMode() == 200) {
			if (view.getItemInfo() instanceof AppInfo) {
				LauncherUtils.uninstallApp(UIAndroidHelper.getContext(), (AppInfo)view.getItemInfo());
			}
		} else {
			view.updateMode(drawer.getOperateMode() == 203);
			drawer.toggleSelection(view);
		}
	}
	
	@Override
	 public void setVisible (boolean visible) {
	     super.setVisible(visible);
	     // A half drawer is not made the drag scroller when shown; only the full list is.
	     if (visible) {
	    	 if (drawer != null && !drawer.isHalfDrawer()) {
	    		 dragLayer.setScroller(drawer);
	    	 }
	     }

	}

	public DrawerAppBar getAppBar() {
		return appDrawer2;
	}

	public LiveAppListView getDrawer() {
		return drawer;
	}

	@Override
	protected LiveItemStyle createDrawerModel() {
		return new LiveItemStyle();
	}

	@Override
	public void dispose() {
		super.dispose();

		if (mainScene != null) {
			mainScene.removeSceneListener((PageIndexListener)this);
		}
	}

	@Override
	protected void initViews() {
		String configFile = "live_drawer.xml";
		
		XmlReader.Element root = ThemeResourceLoader.loadIconConfig(configFile);
		super.applyRoot(root);
	}

	@Override
	protected Node createOverlayNode() {
		if (background == null)
			return null;

        Sprite bg = new Sprite(background);
		bg.ignoreAnchorPointForPosition(true);
		bg.setSize(getWidth(), getHeight());

		return bg;
	}

	@Override
	protected BaseDrawerView createDrawer() {
		// Anchor Y 0 ties the list's Y position to its bottom edge, which expandDrawer and the
		// transitions rely on when they set Y.
		drawer = new TabbedDrawer(scene);
		drawer.setAnchorPointY(0);
		drawer.setStateListener(this);
		drawer.setDataListener(this);
		drawer.setSortAppsClickListener(this);
		drawer.setDrawerScreen(this);
		return drawer;
	}
	
	@Override
	protected com.milarix.uiengine.widgets.pagectrol.PageIndicator createPageIndicator() {
		return new com.milarix.launcher.PageIndicator(scene);
	}
	
	@Override
	protected DrawerView createDrawerView() {
		appDrawer2 = new DrawerAppBar(scene);
		return appDrawer2;
	}

	@Override
	protected DrawerLoadingView createWelcomeView() {
		welcomeView = new DrawerLoadingView();
		welcomeView.setVisible(false);
		return welcomeView;
	}
	
	@Override
	protected void addDrawerView() {
		super.addDrawerView();
		// Only the app bar built by createDrawerView gets this screen as its menu, search and
		// action listener.
		if (appDrawer2 != null) {
			appDrawer2.setMenuListener(this);
			appDrawer2.setSearchListener(this);
			appDrawer2.setActionListener(this);
		}
	}
	
	@Override
	public void setDragLayer(DragLayer dragLayer) {
		super.setDragLayer(dragLayer);
		
		// The list receives drops, drag events and scrolling from the drag layer.
		dragLayer.addDropTarget(drawer);
		dragLayer.addDragListener(drawer);
		dragLayer.setScroller(drawer);
	}
	
	@Override
	public void onKeyBackUp() {
		// Any running swipe is finished first so the back handling sees a settled page.
		if (!drawer.isTransitionIdle()) {
			drawer.finishSwipe();
		}
		
		// Handlers are tried in order and the first one that reports true stops the chain. Only
		// when overlay, hide mode, edit mode and edit-folder handling all decline does the
		// superclass handle back.
		if (!tryDismissOverlay() && !isFolderOpen() && !closeFolderIfOpen() && !closeEditFolder()) {
			super.onKeyBackUp();
		}
	}

	@Override
	public void resetDrawerState() {
		if (!drawer.isTransitionIdle()) {
			drawer.finishSwipe();
		}
		
		// Nothing is reset while the scene has a folder showing. The result of isFolderOpen is not
		// used here.
		if (!isOverlayShowing()) {
			isFolderOpen();
			closeFolderIfOpen();
			hideEditBar();
			super.resetDrawerState();
		}
	}

	@Override
	public void onKeyMenuUp() {
		if (!drawer.isTransitionIdle()) {
			drawer.finishSwipe();
		}
		
		// The menu key only acts when the list is idle on its apps tab. Scene state 5 closes the
		// drawer, and state 6 goes through closeEditFolder.
		if (drawer.isIdleOnAppsTab()) {
			if (mainScene.getSceneState() == 5) {
				mainScene.resetAndCloseDrawer();
			} else if (mainScene.getSceneState() == 6) {
				closeEditFolder();
			}
		}
	}
	
	@Override
	public void onActionSwipe() {
		if (!drawer.isTransitionIdle()) {
			drawer.finishSwipe();
		}
		
		mainScene.resetAndCloseDrawer();
	}

	
	public void exitEditMode() {
		// Any sort mode other than 300 is reset in the config center and set back to 300. Then the
		// first tab is selected if there are pages.
		if (drawer.getSortMode() != 300) {
			mainScene.getDrawerConfigCenter().resetSortOrder();
			drawer.setSortMode(300);
		}
		
		if (drawer.getPageCount() > 0) {
			mainScene.getDrawerConfigCenter().selectTabIndex(0);
		}
	}
	
	@Override
	public void onHideEnd() {
		drawer.exitHideMode();
		appDrawer2.closeSearch();
	}
	
	@Override
	public void onEditEnd() {
		drawer.exitEditMode();
		appDrawer2.closeEdit();
	}
	
	@Override
	public void onHideStart() {
		drawer.enterHideMode();
		appDrawer2.openSearch();
	}
	
	@Override
	public void onEditStart() {
		drawer.enterEditMode();
		appDrawer2.openEdit();
	}

	@Override
	public boolean onInterceptDraw(TextField textField) {
		return drawer.onInterceptDraw(textField);
	}

	@Override
	public boolean onTextFieldAttachToIME(TextField textField) {
		return drawer.onTextFieldAttachToIME(textField);
	}

	@Override
	public boolean onTextFieldDetachFromIME(TextField textField) {
		return drawer.onTextFieldDetachFromIME(textField);
	}

	@Override
	public boolean onTextFieldInsertText(TextField textField, String text) {
		return drawer.onTextFieldInsertText(textField, text);
	}

	@Override
	public boolean onTextFieldDeleteBackward(TextField textField, String delText) {
		return drawer.onTextFieldDeleteBackward(textField, delText);
	}

	@Override
	public void onTextFieldTextChanged (TextField textField) {
		String text = textField.getString();
		// The clear control is updated from the text length before the list runs its own search
		// update; null text skips only the clear update.
		if (text != null) {
			appDrawer2.updateSearchClear(text.length());
		}
		drawer.onTextFieldTextChanged(textField);
	}

	@Override
	public void clearSearch() {
		drawer.search("");
	}

	@Override
	public void onSortAppsClick() {
		closeEditFolder();
		mainScene.closeDrawer(false);
	}
	
	@Override
	public void onPageChanged (int state) {
		// Page states 3 and 4 turn the page effect off. Any other state loads the saved effect,
		// with the resource default id used when no preference is stored.
		if (state == 3) {
			drawer.finishSwipe();
			drawer.setEffect(0);
		} else if (state == 4) {
			drawer.finishSwipe();
			drawer.setEffect(0);
		} else {
			drawer.finishSwipe();
			drawer.setEffect(LauncherConfigPrefs.getDrawerEffectsPosition(UIAndroidHelper.getContext(), defaultEffectId));
		}
	}

	@Override
	public void updateSize(int width, int height) {
		// Base positions follow the change in height: the app bar moves by the full difference and
		// the list by half. For example, a height of 1800 against a true height of 1920 moves the
		// app bar base by -120 and the list base by -60.
		appDrawerBaseY += height - trueScreenHeight;
		drawerBaseY += (height - trueScreenHeight)/2;

		super.updateSize(width, height);
		screenHeight2 = height;
		// In the expanded state the height is the drawer top plus the bottom offset; in state 1 it
		// is the full screen height.
		if (drawerState == 2) {
			setHeight(drawerTopY + bottomOffset);
		} else if (drawerState == 1){
			setHeight(screenHeight);
		}
	}

	private boolean tryDismissOverlay() {
		// Returns true without closing anything when the scene has a folder; otherwise it closes
		// an open folder and returns true, and returns false when nothing is open.
		if (!scene.hasFolder()) {
			if (scene.isFolderOpen()) {
				scene.closeOpenFolder();
			} else {
				return false;
			}
		}
		return true;
	}

	private boolean isOverlayShowing() {
		return scene.hasFolder();
	}

	public boolean isFolderOpen() {
		// Delegates to the list's back handling in hide mode and returns what it reports.
		if (drawer.onBackInHideMode()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean closeFolderIfOpen() {
		// Delegates to the list's back handling in edit mode.
		if (drawer.onBackInEditMode()) {	
			return true;
		}
		return false;
	}

	private boolean closeEditFolder() {
		boolean result = false;

		// Only scene state 6 is handled: if leaving hide operating succeeds, the drawer closes;
		// otherwise edit mode is exited.
		if (mainScene.getSceneState() == 6) {
			if (drawer.exitHideOperating()) {
				mainScene.closeDrawer(true);
			} else {
				mainScene.exitDrawerEditMode();
			}

			result = true;
		}

		return result;
	}

	public void hideEditBar() {
		// Unlike closeEditFolder, this path also exits edit mode after closing the drawer, and it
		// returns nothing.
		if (mainScene.getSceneState() == 6) {
			if (drawer.exitHideOperating()) {
				mainScene.closeDrawer(true);
				mainScene.exitDrawerEditMode();
			} else {
				mainScene.exitDrawerEditMode();
			}
		}
	}

	@Override
	public BaseFolderIcon createFolder(FolderInfo info, long container, int screen, int cellX, int cellY) {	
		return drawer.createFolder(info, screen, cellX, cellY);
	}
	
	public synchronized boolean expandDrawer() {
		// Only acts from state 1, and returns false if the drawer is already expanded.
		if (drawerState == 1) {
			drawerState = 2;

			if (expandedHeight == -1) {
				// The list height before entering half drawer is taken as the expanded height, and
				// the height after is taken as the collapsed height.
				expandedHeight = drawer.getHeight();
			}
			if (screenHeight2 == -1) {
				screenHeight2 = trueScreenHeight;
			}

			appDrawer2.expand();
			drawer.enterHalfDrawer(appDrawer2.getHeight());

			if (collapsedHeight == -1) {
				collapsedHeight = drawer.getHeight();
			}

			if (drawerTopY == -1) {
				// The drawer top sits below the screen top by the height the list lost. For
				// example, a screen of 1920, an expanded height of 1600 and a collapsed height of
				// 900 give a top of 1220.
				drawerTopY = screenHeight2 - (expandedHeight - collapsedHeight);
			}

			pageIndicator.setVisible(true);
			if (overlayNode != null) {
				overlayNode.setVisible(false);
			}

			// extra bottom space depends on the screen width
			if (com.badlogic.gdx.Gdx.graphics.getWidth() == 720) {
				bottomOffset = 80.0f;
			} else if (com.badlogic.gdx.Gdx.graphics.getWidth() == 540) {
				bottomOffset = 50.0f;
			} else if (com.badlogic.gdx.Gdx.graphics.getWidth() == 1080) {
				bottomOffset = 100.0f;
			}

			// For example, a width of 720 with a collapsed height of 900 gives a screen height of
			// 980. The list is raised by half the offset (40), or pinned to Y 0 on tablets.
			setHeight(collapsedHeight + bottomOffset);

			drawer.setY(drawer.getY() + bottomOffset / 2);

			if (ScreenUtils.isTabletScreen()) {
				drawer.setY(0);
			}

			// The app bar's top edge sits at the drawer top.
			appDrawer2.setY(drawerTopY - appDrawer2.getHeight());

			return true;
		} else {
			return false;
		}
	}

	public int getDrawerState() {
		return drawerState;
	}

	public boolean collapseDrawer() {
		if (drawerState == 2) {
			drawerState = 1;

			// If expandDrawer never measured, these fallbacks fill the caches from the current
			// sizes; the screen height is derived in reverse as top plus the lost height.
			if (collapsedHeight == -1) {
				collapsedHeight = drawer.getHeight();
			}

			if (drawerTopY == -1) {
				drawerTopY = getHeight();
			}

			drawer.exitHalfDrawer();
			appDrawer2.collapse();

			if (expandedHeight == -1) {
				expandedHeight = drawer.getHeight();
			}

			if (screenHeight2 == -1) {
				screenHeight2 = drawerTopY + (expandedHeight - collapsedHeight);
			}

			pageIndicator.setVisible(true);
			if (overlayNode != null) {
				overlayNode.setVisible(true);
			}

			setHeight(screenHeight);
			// The app bar is placed at the top of the remembered screen height.
			appDrawer2.setY(screenHeight2 - appDrawer2.getHeight());

			return true;
		} else {
			return false;
		}
	}

	public void animateView(boolean positive, final InputView uiView, final float desY, float scale, final Action.NoOpActionListener callback) {
		// The positive direction runs a 1 s Y tween with elastic-out easing beside a 0.25 s scale.
		// The other direction runs both over 0.125 s. The stop listener snaps to desY so the final
		// position is exact, and the callback is attached to the combined Spawn.
		if (positive) {
			TweenAction tweenAction = TweenAction.make(1, "", null, uiView.getY(), desY, new TweenListener() {

				@Override
				public void updateTweenAction(float target, String key, Object userObject) {
					uiView.setY(target);
				}
			});
			EaseElasticOut easeElasticOut = EaseElasticOut.create(tweenAction, 0.6f);
			tweenAction.addListener(new Action.NoOpActionListener() {
				@Override
				public final void onActionStop(Action action) {
					uiView.setY(desY);
				}
			});
			ScaleTo scaleTo = ScaleTo.scaleTo(0.25f, scale);
			Spawn spawn = Spawn.spawn(easeElasticOut, scaleTo);

			if (callback != null) {
			    spawn.addListener(callback);
			}

			uiView.runAction(spawn);
		} else {
			TweenAction tweenAction2 = TweenAction.make(0.125f, "", null, uiView.getY(), desY, new TweenListener() {
				@Override
				public void updateTweenAction(float target, String key, Object userObject) {
					uiView.setY(target);
				}
			});
			tweenAction2.addListener(new Action.NoOpActionListener() {
				@Override
				public final void onActionStop(Action action) {
					uiView.setY(desY);
				}
			});

			ScaleTo scaleTo2 = ScaleTo.scaleTo(0.125f, scale);

			Spawn spawn = Spawn.spawn(tweenAction2, scaleTo2);

			if (callback != null) {
			    spawn.addListener(callback);
			}

			uiView.runAction(spawn);
		}
	}

	public boolean showDrawer(final int direct) {
		// Always makes the screen visible, even when the drawer was already expanded and
		// expandDrawer returns false.
		boolean result = expandDrawer();
		setVisible(true);

		return result;
	}

	public void prepareTransition(int direct,float offsetY) {

		// Running actions are stopped so the targets computed below are not overwritten by an
		// earlier animation's stop callbacks.
		appDrawer2.stopAllActions();
		drawer.stopAllActions();

		if (!drawer.isTransitionIdle()) {
			drawer.finishSwipe();
		}

		pageIndicator.stopAllActions();
		setVisible(true);
		appDrawer2.setVisible(true);

		// Anchors are saved so the stop callbacks in the transition methods can restore them.
		appDrawerAnchorY = appDrawer2.getAnchorPointY();
		drawerAnchorY = drawer.getAnchorPointY();

		appDrawerTargetY = this.appDrawerBaseY + offsetY;
		drawerTargetY = this.drawerBaseY + offsetY;
		pageCtrlTargetY = this.pageCtrlBaseY + offsetY;
	}

	public void applyTransitionProgress(int direct, float value) {
		boolean positive = direct == 1;
		// Direction 1 shrinks from 1 to 0.74 as the value goes from 0 to 1; the other direction
		// grows from 0.74 to 1. For example, a value of 0.5 gives 0.87 either way.
		float scale = positive ? 1.0f - 0.26f * value : 0.74f + 0.26f * value;

		applyProgress(value, scale, positive);
	}

	public void animateTransition(int direct) {
		performTransition(direct, true);
	}

	public void performTransition(int direct, boolean isUseAnmi) {

		final boolean isPositive = direct == 1;
		// The animated path ends at this scale, so a positive transition leaves the views at 0.74.
		// The non-animated path resets all three views to 1.
		final float scale = isPositive ? 0.74f : 1.0f;

		if (isUseAnmi) {
			animateViewIn(isPositive, appDrawer2, isPositive ? appDrawerTargetY : appDrawerBaseY, scale, new Action.NoOpActionListener() {

				@Override
				public void onActionStop(Action action) {
					appDrawer2.setAnchorPointY(appDrawerAnchorY);
					if (isPositive) {
						appDrawer2.setY(appDrawerTargetY);
						appDrawer2.setVisible(false);
					} else {
						appDrawer2.setY(appDrawerBaseY);
						mainScene.closeDrawerConfigCenter();
					}
				}

				@Override
				public void onActionStart(Action action) {
					// Backboards and hide operating are switched when the app bar animation
					// starts, not when it ends. The app bar is hidden and the config center closed
					// only on stop.
					if (isPositive) {
						drawer.showPageBackboards();
						drawer.enterHideOperating();
					} else {
						drawer.hidePageBackboards();
						drawer.cancelHideOperating();
					}
				}
			});
			animateViewIn(isPositive, drawer, isPositive ? drawerTargetY : drawerBaseY, scale, new Action.NoOpActionListener() {

				@Override
				public void onActionStop(Action action) {
					drawer.setAnchorPointY(drawerAnchorY);
					if (isPositive) {
						drawer.setY(drawerTargetY);
					} else {
						drawer.setY(drawerBaseY);
					}
				}
			});
			animateViewIn(isPositive, pageIndicator, isPositive ? pageCtrlTargetY : pageCtrlBaseY, 1, new Action.NoOpActionListener() {

				@Override
				public void onActionStop(Action action) {
					if (isPositive) {
						pageIndicator.setY(pageCtrlTargetY);
					} else {
						pageIndicator.setY(pageCtrlBaseY);
					}
				}
			});
		} else {
			// Same end state as the animated branch, applied at once.
			appDrawer2.setAnchorPointY(appDrawerAnchorY);
			if (isPositive) {
				appDrawer2.setY(appDrawerTargetY);
				appDrawer2.setVisible(false);
				drawer.enterHideOperating();
			} else {
				appDrawer2.setY(appDrawerBaseY);
				drawer.cancelHideOperating();
				mainScene.closeDrawerConfigCenter();
			}

			drawer.setAnchorPointY(drawerAnchorY);
			if (isPositive) {
				drawer.setY(drawerTargetY);
			} else {
				drawer.setY(drawerBaseY);
			}

			if (isPositive) {
				pageIndicator.setY(pageCtrlTargetY);
			} else {
				pageIndicator.setY(pageCtrlBaseY);
			}
			appDrawer2.setScale(1.0f);
			drawer.setScale(1.0f);
			pageIndicator.setScale(1.0f);
		}
	}

	public void reverseTransition(int direct) {

		final boolean isPositive = direct == 1;
		// The directions are swapped compared with performTransition: positive returns the views
		// to their base Y at scale 1, and negative sends them to their targets at 0.74 and hides
		// the app bar.
		final float scale = isPositive ? 1.0f : 0.74f;

		animateViewOut(isPositive, appDrawer2, isPositive ? appDrawerBaseY : appDrawerTargetY, scale, new Action.NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				appDrawer2.setAnchorPointY(appDrawerAnchorY);
				if (!isPositive) {
					appDrawer2.setVisible(false);
					appDrawer2.setY(appDrawerTargetY);
				} else {
					appDrawer2.setY(appDrawerBaseY);
				}
			}
		});
		animateViewOut(isPositive, drawer, isPositive ? drawerBaseY : drawerTargetY, scale, new Action.NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				drawer.setAnchorPointY(drawerAnchorY);
				if (isPositive) {
					drawer.setY(drawerBaseY);
				} else {
					drawer.setY(drawerTargetY);
				}
			}
		});
		animateViewOut(isPositive, pageIndicator, isPositive ? pageCtrlBaseY : pageCtrlTargetY, 1, new Action.NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				drawer.setAnchorPointY(drawerAnchorY);
				if (isPositive) {
					pageIndicator.setY(pageCtrlBaseY);
				} else {
					pageIndicator.setY(pageCtrlTargetY);
				}
			}
		});
	}

	private void animateViewIn(boolean positive, InputView v, float desY, float scale, Action.NoOpActionListener callback) {
		animateView(positive, v, desY, scale, callback);
	}

	private void animateViewOut(boolean positive, InputView v, float desY, float scale, Action.NoOpActionListener callback) {
		animateView(positive, v, desY, scale, callback);
	}

	private void placeView(InputView v, float desY, float scale) {
		// Sets position and uniform scale at once, without animation; used by applyProgress for
		// finger-driven progress.
		final InputView uiView = v;

        uiView.setY(desY);
		uiView.setScale(scale, scale);
	}

	public void setFolders(ArrayList<FolderInfo> drawerFolders) {
		drawer.setDrawerFolders(drawerFolders);
	}

	public void hideWorkspace() {
		// Only in scene state 6: the workspace is pulled back without animation, and the config
		// center slides in the same direction.
		if (mainScene.getSceneState() == 6) {
			mainScene.startDrawerEditPull(-1);

			performTransition(-1, false);
			mainScene.getDrawerConfigCenter().slide(-1, false);
		}
	}

	public void showWorkspace() {
		scene.setSceneVisible(false);
	}
	
	public void showWorkspaceVisible() {
		scene.setSceneVisible(true);
	}

	public void resetAppDrawer() {
		appDrawer2.resetSearch();
	}

	public void applyProgress (float value, float scale, boolean isPositive) {
		// Positive moves up from base by the switch distance times the value, with the list and
		// indicator moving 1.5 times as far. Negative moves down from the targets at a 1:1 rate.
		// For example, a distance of 200 and a value of 0.4 put the app bar at base + 80 and the
		// list at base + 120.
		placeView(appDrawer2, isPositive ? appDrawerBaseY + PageSwitchLayer.getSwitchDistance() * value : appDrawerTargetY - PageSwitchLayer.getSwitchDistance() * value, scale);
		placeView(drawer, isPositive ?  drawerBaseY + PageSwitchLayer.getSwitchDistance() * value * 1.5f : drawerTargetY - PageSwitchLayer.getSwitchDistance() * value, scale);
		placeView(pageIndicator, isPositive ? pageCtrlBaseY + PageSwitchLayer.getSwitchDistance() * value * 1.5f : pageCtrlTargetY - PageSwitchLayer.getSwitchDistance() * value, scale);
	}

}
