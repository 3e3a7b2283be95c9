package com.milarix.launcherframework.views.drawer;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

/**
 * Base for the tab bar shown over the drawer. It keeps the scene, the current tab tag (starting at
 * APPS), an optional background and the TabSwitchListener that receives tab selections. As a
 * PageListener it also hears the drawer's page events. Subclasses build their content in
 * applyResources.
 */
public abstract class DrawerView extends InputView implements PageControl.PageListener {
	protected LauncherScene launcherScene;

	public DrawerView(LauncherScene scene) {
		launcherScene = scene;
	}

	protected String currentTabTag = "APPS";

	public void setCurrentTabTag(String currentTabTag) {
		this.currentTabTag = currentTabTag;
	}

	public String getCurrentTabTag() {
		return currentTabTag;
	}

	/**
	 * Background Nodes
	 */
	protected NinePatchSprite background;

	/**
	 * Create drawer view background.<br>
	 * If no background please return <b>null</b> in the method.
	 * 
	 * @return
	 */
	protected NinePatchSprite createBackground() {
		return null;
	}

	/**
	 * Create and attach background.
	 */
	public void attachBackground() {
		// The background takes the view's size at call time, so call this after the size is set;
		// it goes in at z -1 to stay behind the tabs.
		this.background = createBackground();
		if (background != null) {
			background.ignoreAnchorPointForPosition(true);
			background.setSize(getWidth(), getHeight());
			addChild(background, -1);
		}
	}

	/**
	 * Listener
	 */
	protected TabSwitchListener tabListener;

	public void setTabListener(TabSwitchListener listener) {
		tabListener = listener;
	}

	/**
	 * Resizing
	 * 
	 * @param width
	 * @param height
	 */
	public void onSizeChanged(int width, int height) {
	}

	/**
	 * Apply styles
	 * 
	 * @param root
	 */
	public abstract void applyResources(XmlReader.Element root);

	/**
	 * Receives the stored page index and the tapped tab's tag.
	 */
	public interface TabSwitchListener {
		public void onTabSelected(int appPageIndex, String tag);
	}
}
