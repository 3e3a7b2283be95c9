/*
 * Hosts a drawer that a subclass builds through createDrawer and adds it as a child when it is
 * non-null. It passes app and shortcut/widget list changes and a reset on to that drawer.
 */
package com.milarix.launcherframework.views;

import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.drawer.BaseDrawerView;
import com.milarix.launcherframework.views.drawer.DrawerView;
import com.milarix.uiengine.nodes.InputView;

import java.util.ArrayList;

/**
 * Abstract drawer container view.
 * 
 */
public abstract class AbstractDrawerContainer extends InputView {

	protected LauncherScene scene;
	protected BaseDrawerView appDrawer;
	protected DrawerView drawerView;

	/**
	 * Constructor.
	 */
	public AbstractDrawerContainer(LauncherScene scene) {
		this.scene = scene;
		// createDrawer is called from this constructor, so it runs before any subclass field
		// initializer or constructor body and must not depend on them; a null result is skipped by
		// addDrawer.
		this.appDrawer = createDrawer();
		// Add parts
		addDrawer();
	}

	protected void addDrawer() {
		if (appDrawer != null) {
			addChild(appDrawer);
		}
	}

	public void addApps(ArrayList<PendingItemInfo> apps) {
		// This and the other forwarding methods dereference appDrawer directly, so they need
		// createDrawer to have returned a drawer.
		appDrawer.setItems(apps);
	}

	public void addShortcutsAndWidgets(
			ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList) {
		appDrawer.setWidgets(allShortcutAndWidgetsList);
	}

	public void updateShortcutsAndWidgets(
			ArrayList<PendingAddWidgetInfo> allShortcutAndWidgetsList) {
		appDrawer.setWidgets(allShortcutAndWidgetsList);
	}

	public void updateApps(ArrayList<PendingItemInfo> apps,
			boolean installed) {
		// Unlike addApps, this goes through addItems and passes the installed flag on.
		appDrawer.addItems(apps, installed);
	}

	/**
	 * Removes the given apps from the drawer. The package names are not used.
	 */
	public void removeApps(ArrayList<String> packageNames,
			ArrayList<PendingItemInfo> appInfos, boolean permanent) {
		appDrawer.removeItems(appInfos, permanent);
	}

	public void resetDrawer() {
		appDrawer.onShown();
	}

	public void onShow() {
	}

	/**
     * Creates the drawer.
     */
    protected abstract BaseDrawerView createDrawer();
}
