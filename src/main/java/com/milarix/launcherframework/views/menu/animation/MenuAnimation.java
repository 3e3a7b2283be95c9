package com.milarix.launcherframework.views.menu.animation;

/**
 * The animation a menu opens and closes with (BaseMenu.createAnimation).
 */
public class MenuAnimation {
}
