/*
 * Static wrappers over the shared NotificationCenter for the "key_home" name: registerObserver
 * adds an observer under it, and unregisterObserver posts it with null arguments.
 */
package com.milarix.launcherframework.keyevent;

import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

public class HomeKeyEvents {
	public static void registerObserver(Object object, NotificationReceiver observer, Object args) {
		NotificationCenter.getInstance().addObserver(object, observer, "key_home", args);
	}
	
	public static void unregisterObserver() {
		NotificationCenter.getInstance().postNotification("key_home", null);
	}
}
