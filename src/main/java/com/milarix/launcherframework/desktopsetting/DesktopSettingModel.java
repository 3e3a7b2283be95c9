/*
 * A plain holder of two ints with no checks; callers fill it and read it.
 */
package com.milarix.launcherframework.desktopsetting;

/**
 * The desktop settings kept in the launcher provider: home screen and screen count.
 */
public class DesktopSettingModel {
	public int homeScreen;
	public int screenCount;
}
