/*
 * Maps the menu policy number to a menu: 2 builds a RankedMenu on the scene, and any other number
 * gives null, which callers must check.
 */
package com.milarix.launcherframework.views.menu.policy;

import com.milarix.launcher.views.menu.RankedMenu;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.menu.BaseMenu;

/**
 * Picks the menu class by the "policy" number of the theme's menu file.
 */
public class MenuFactory {

	public static BaseMenu createMenu(LauncherScene scene, int policy) {
		return policy == 2 ? new RankedMenu(scene) : null;
	}
}
