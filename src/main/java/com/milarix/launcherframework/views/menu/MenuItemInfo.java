/*
 * Plain holder of one menu entry's key, label and click effect, filled field by field.
 */
package com.milarix.launcherframework.views.menu;

/**
 * A menu entry read from the menu file: its key (the string and icon name), its label and its
 * click effect.
 */
public class MenuItemInfo {

	public String key;
	public String label;
	public String clickEffect;
}
