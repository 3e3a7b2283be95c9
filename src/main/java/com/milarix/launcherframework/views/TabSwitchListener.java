/*
 * A callback pair the tab bar consults on each tab click: first whether the switch is allowed,
 * then a report of the click.
 */
package com.milarix.launcherframework.views;

import com.milarix.launcherframework.views.TabBar.TabItem;

/**
 * Told by the tab bar when a tab is clicked: it may refuse the switch, and hears of the click
 * either way.
 */
public interface TabSwitchListener {

	/** Returns false to keep the current tab. */
	boolean canSelectTab(TabItem tabItem);

	void onTabSelected(TabItem tabItem);
}
