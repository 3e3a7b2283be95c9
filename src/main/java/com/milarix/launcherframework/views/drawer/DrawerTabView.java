/*
 * Draws the two-tab bar (apps and widgets) at the top of the app drawer and keeps its sliding
 * highlight in step with both taps and page scrolls. applyResources must run first: it builds
 * every sprite and tab from the XML attributes and places the bar along the top edge. Taps go
 * through touchListener to the onTab methods, which show a pressed look and report the tapped tag
 * to the TabSwitchListener. Page changes reported by the paged drawer arrive in onPageChanged.
 * Both paths move the highlight with slideToTab and share currentTabTag, animating and
 * pendingAnim.
 */
package com.milarix.launcherframework.views.drawer;

import android.content.res.Resources;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.AbstractLauncherView;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.events.DelegatingTouchListener;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

public class DrawerTabView extends DrawerView {
	protected InputView appTab;
	protected InputView widgetTab;
	
	protected Node appLabel;
	protected Node widgetLabel;
	
	
	protected NinePatchSprite selectedTabBg;
	protected NinePatchSprite selectedPressedBg;
	
	protected NinePatchSprite pressedBg;
	protected TextureRegion pressedTexture;
	
	/**
	 * Bar height in pixels, from the lf_drawer_appbar_height dimension; both tabs and all three
	 * nine-patches use it.
	 */
	protected int appbarHeight;
	
	protected TextureRegion backgroundTexture;
	private int trueWidth;
	private int screenHeight;

	/**
	 * Drawer app/widget preference read in applyResources; it is passed as the first argument of
	 * every tab notification.
	 */
	private int pageIndex = 0;
	
	public DrawerTabView(LauncherScene scene) {
		super(scene);
	}

	@Override
	public void applyResources(XmlReader.Element root) {
		Resources res = launcherScene.getActivity().getResources();
		String atlasFile = root.getAttribute("atlas");
		String lq_drawer_appbar_bg = root.getAttribute("topbar_bg");
		String tab_selected = root.getAttribute("tab_selected");
		String tab_selected_pressed = root.getAttribute("tab_selected_pressed");
		String tab_pressed = root.getAttribute("tab_pressed");
		
		appbarHeight = res.getDimensionPixelSize(R.dimen.lf_drawer_appbar_height);

		backgroundTexture = TextureAtlasCache.getRegion(atlasFile, lq_drawer_appbar_bg);
		appLabel = new Sprite(AbstractLauncherView.getTextFrame(res.getString(R.string.appbar_app)));
		widgetLabel = new Sprite(AbstractLauncherView.getTextFrame(res.getString(R.string.appbar_widget)));
		
		pressedTexture = TextureAtlasCache.getRegion(atlasFile, tab_pressed);
		TextureRegion tab_selected_r = TextureAtlasCache.getRegion(atlasFile, tab_selected);
		TextureRegion tab_selected_pressed_r = TextureAtlasCache.getRegion(atlasFile, tab_selected_pressed);
		
		// Each tab is two sevenths of the screen width, using integer division: a 1080-pixel
		// screen gives 2160 / 7 = 308 pixels. The highlight starts centered on the apps tab, at
		// (154, appbarHeight / 2).
		selectedTabBg = new NinePatchSprite(tab_selected_r, com.badlogic.gdx.Gdx.graphics.getWidth() * 2 / 7,
				appbarHeight, 1, 1, 1, 10);
		selectedTabBg.setSize(com.badlogic.gdx.Gdx.graphics.getWidth() * 2 / 7, appbarHeight);
		selectedTabBg.setPosition(selectedTabBg.getWidth() / 2, selectedTabBg.getHeight() / 2);
		addChild(selectedTabBg);
		
		selectedPressedBg = new NinePatchSprite(tab_selected_pressed_r, com.badlogic.gdx.Gdx.graphics.getWidth() * 2 / 7,
				appbarHeight, 1, 1, 1, 10);
		
		pressedBg = new NinePatchSprite(pressedTexture, com.badlogic.gdx.Gdx.graphics.getWidth() * 2 / 7, appbarHeight,
				1, 1, 1, 1);
		
		appTab = new InputView();
		appTab.setName("app");
		appTab.setUserObject("APPS");
		appTab.setSize(selectedTabBg.getWidth(), appbarHeight);
		appTab.setPosition(0, 0);
		appLabel.setPosition(appTab.getWidth() / 2, appTab.getHeight() / 2);
		appTab.addChild(appLabel);
		appTab.enableTouch();
		addChild(appTab);
		
		widgetTab = new InputView();
		widgetTab.setName("widget");
		widgetTab.setUserObject("WIDGETS");
		widgetTab.setSize(selectedTabBg.getWidth(), appbarHeight);
		// The widgets tab starts right after the apps tab, so its left edge equals one tab width
		// (308 on a 1080-pixel screen).
		widgetTab.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() * 2 / 7, 0);
		widgetLabel.setPosition(widgetTab.getWidth() / 2, widgetTab.getHeight() / 2);
		widgetTab.addChild(widgetLabel);
		widgetTab.enableTouch();
		addChild(widgetTab);
		
		// Both tabs share one listener; the tab's user object, APPS or WIDGETS, tells them apart.
		appTab.setOnTouchListener(touchListener);
		widgetTab.setOnTouchListener(touchListener);
		
		setSize(com.badlogic.gdx.Gdx.graphics.getWidth(), appbarHeight);
		
		trueWidth = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth();
		
		screenHeight = ScreenUtils.getScreenHeight();
		// Y grows upward here, so this puts the bar's bottom edge one bar height below the top of
		// the screen.
		setPosition(0, screenHeight - appbarHeight);
		
		pageIndex = LauncherConfigPrefs.getDrawerAppWidget(launcherScene.getActivity());
	}

	@Override
	protected NinePatchSprite createBackground() {
		return backgroundTexture == null ? null :
			new NinePatchSprite(backgroundTexture, 1, 1, 10, 10);
	}
	
	@Override
	public void onScrollStart(PageControl pageControl) {
		
	}
	
	@Override
	public void onScrollEnd(PageControl pageControl) {
		
	}
	
	@Override
	public void onAnimationStart(PageControl pageControl) {
		
	}
	
	@Override
	public void onAnimationEnd(PageControl pageControl) {
		
	}
	
	@Override
	public void onOffsetChanged(PageControl pageControl, float offset) {
		
	}
	
	@Override
	public void onPageChanged(PageControl pageControl, int page) {
		// Pages numbered from appCount up hold widgets: with 3 app pages, page 3 selects WIDGETS
		// and pages 0 to 2 select APPS. The tag is only acted on when it differs, so scrolling
		// within one section changes nothing, and any pressed look is dropped on a switch.
		int appCount = ((DrawerPagedView)pageControl).getAppPageCount();
		if (page >= appCount) {
			if (!currentTabTag.equals("WIDGETS")) {
				pressedBg.removeFromParent();
				
				// pendingAnim is set when a widgets tap has already started the slide, so the
				// slide is not started a second time. The flag is cleared either way.
				if (!pendingAnim) {
					slideToTab(0);
				}
				pendingAnim = false;
				
				((DrawerPagedView)pageControl).setCurrentTabTag("WIDGETS");
			}
		}
		else {
			if (!currentTabTag.equals("APPS")) {
				pressedBg.removeFromParent();
				slideToTab(1);
				
				((DrawerPagedView)pageControl).setCurrentTabTag("APPS");
			}
		}
	}
	
	@Override
	public void onSizeChanged(int width, int height) {
		// Keeps the bar pinned to the top: if the height shrinks from 1920 to 1800, Y drops by
		// 120. The new values become the base for the next change.
		setPosition(getX(), getY() + (height - screenHeight));
		
		trueWidth = width;
		screenHeight = height;
	}
	
	protected void notifyTabChanged(String tag) {
		if (tabListener != null) {
			tabListener.onTabSelected(pageIndex, tag);
		}
	}
	
	/**
	 * Jumps the highlight to the apps tab with no animation and sets the tag at once, clearing
	 * animating so taps are accepted again. The last setPosition decides where it ends.
	 */
	public void resetToApps() {
		selectedTabBg.setPosition(selectedTabBg.getWidth() / 2 + appTab.getWidth(), selectedTabBg.getHeight() / 2);
		selectedTabBg.setPosition(selectedTabBg.getWidth() / 2, selectedTabBg.getHeight() / 2);
		
		animating = false;
		setCurrentTabTag("APPS");
	}
	
	protected boolean pendingAnim = false;
	protected boolean animating = false;
	/**
	 * Index 0 slides the highlight to the widgets tab, and any other index slides it back to the
	 * apps tab. Each branch first snaps to the start point, moves for 0.2 seconds, then snaps
	 * exactly to the end. currentTabTag changes only when the move finishes, and animating stays
	 * true until then. A running sequence with the same name is stopped before the new one starts.
	 */
	public synchronized void slideToTab(int index) {
		animating = true;
		if (index == 0 ) {
			selectedTabBg.setPosition(selectedTabBg.getWidth() / 2, selectedTabBg.getHeight() / 2);
			
			// The target is one tab width to the right: with 308-pixel tabs the center moves from
			// 154 to 462.
			final MoveTo action = MoveTo.create4(
					0.2f, selectedTabBg.getWidth() / 2 + appTab.getWidth(), selectedTabBg.getHeight() / 2);
			final Sequence2 seq = Sequence2.sequence(action, CallFunc.create(new Runnable() {
				@Override
				public void run() {
					selectedTabBg.setPosition(selectedTabBg.getWidth() / 2 + appTab.getWidth(),
							selectedTabBg.getHeight() / 2);
					animating = false;
					setCurrentTabTag("WIDGETS");
				}
			}));
			seq.setName("WIDGETS");
			
			selectedTabBg.stopActionByName("WIDGETS");
			selectedTabBg.runAction(seq);
		}
		else {
			selectedTabBg.setPosition(selectedTabBg.getWidth() / 2 + appTab.getWidth(), selectedTabBg.getHeight() / 2);
			
			final MoveTo action = MoveTo.create4(
					0.2f, selectedTabBg.getWidth() / 2, selectedTabBg.getHeight() / 2);
			final Sequence2 seq = Sequence2.sequence(action, CallFunc.create(new Runnable() {
				@Override
				public void run() {
					selectedTabBg.setPosition(selectedTabBg.getWidth() / 2,
							selectedTabBg.getHeight() / 2);
					
					animating = false;
					setCurrentTabTag("APPS");
				}
			}));
			seq.setName("APPS");
			
			selectedTabBg.stopActionByName("APPS");
			selectedTabBg.runAction(seq);
		}
	}
	
	/**
	 * Tab touch handling
	 */
	protected final DelegatingTouchListener touchListener = new DelegatingTouchListener() {

		@Override
		public boolean handleTouchDown(InputView reference, TouchEvent event) {
			return onTabTouchDown(reference, event);
		}

		@Override
		public void handleTouchUp(InputView reference, TouchEvent event) {
			onTabTouchUp(reference, event);
		}

		@Override
		public void handleTouchCancelled(InputView reference, TouchEvent event) {
			onTabTouchCancel(reference, event);
		}
	};
	
	protected boolean onTabTouchDown(InputView reference, TouchEvent event) {
		// The tab already selected gets the selected-pressed look, and the other tab gets the
		// plain pressed look. Each sprite is removed from its current parent, sized to the touched
		// tab, then added here at z -1 so it sits behind the label.
		if (getCurrentTabTag().equals(reference.getUserObject())) {
			selectedPressedBg.removeFromParent();

			selectedPressedBg.setSize(reference.getWidth(), reference.getHeight());
			selectedPressedBg.setPosition(reference.getWidth() / 2, reference.getHeight() / 2);
			reference.addChild(selectedPressedBg, -1);
		}
		else {
			pressedBg.removeFromParent();

			pressedBg.setSize(reference.getWidth(), reference.getHeight());
			pressedBg.setPosition(reference.getWidth() / 2, reference.getHeight() / 2);
			reference.addChild(pressedBg, -1);
		}

		// Returns true for either tab, taking the touch so that the up or cancel event follows.
		return true;
	}

	protected void onTabTouchUp(InputView reference, TouchEvent event) {
		// Clears both pressed looks first, whichever tab was showing them.
		selectedPressedBg.removeFromParent();
		pressedBg.removeFromParent();
		
		// Taps are dropped while the highlight is sliding. A widgets tap made from the apps tab
		// starts the slide itself and sets pendingAnim so onPageChanged does not repeat it. An
		// apps tap only notifies; onPageChanged slides back once an app page is reported. Tapping
		// the tab that is already selected still notifies.
		if (("APPS".equals(reference.getUserObject()) ||
				"WIDGETS".equals(reference.getUserObject())) && !animating) {
			if ("WIDGETS".equals(reference.getUserObject())
					&& currentTabTag.equals("APPS")) {
				pendingAnim = true;
				slideToTab(0);
			}
			
			notifyTabChanged(reference.getUserObject().toString());
		}
	}
	protected void onTabTouchCancel(InputView reference, TouchEvent event) {
		selectedPressedBg.removeFromParent();
		pressedBg.removeFromParent();
	}
}
