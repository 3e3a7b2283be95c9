/*
 * Handles two launcher broadcasts: a theme-change request either unloads the secondary theme (when
 * theme_path is "default") or imports the theme file at that path, and a local-wallpaper broadcast
 * is passed on unchanged as a NotificationCenter notification under the same action string.
 */
package com.milarix.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeManager;
import com.milarix.uiengine.utils.NotificationCenter;

/**
 * 改变receiver
 *检测到改变桌面主题则进入主题切换
 */
public class ChangeThemeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.lqlauncher.changetheme")) {
			String newThemePath = intent.getStringExtra("theme_path");
			// A missing or empty theme_path ends handling without touching the current theme.
			if(newThemePath == null || newThemePath.equals(""))return;
			if(newThemePath.equals("default")) {
				ThemeInfo themeInfo = ResourceManager.getInstance().getSecondaryTheme();
				ResourceManager.getInstance().unloadTheme(themeInfo);
			} else {
				ThemeManager.importThemeFile(newThemePath);
			}
		} else if(action.equals("com.lqlauncher.LocalWallpaper")) {
			NotificationCenter.getInstance().postNotification("com.lqlauncher.LocalWallpaper");
		}
	}
}
