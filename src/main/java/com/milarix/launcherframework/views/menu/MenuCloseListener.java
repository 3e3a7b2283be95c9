package com.milarix.launcherframework.views.menu;

/**
 * Told when a menu has closed (passed through BaseMenu.closeMenu and show).
 */
public interface MenuCloseListener {
}
