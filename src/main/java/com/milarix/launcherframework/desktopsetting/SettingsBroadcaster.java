/*
 * Thin static wrappers over NotificationCenter. Observers register under a notification name.
 * notifySettingChanged posts a notification whose name and attached object are both the changed
 * setting's string, so an observer must register with that same string.
 */
package com.milarix.launcherframework.desktopsetting;

import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

/**
 * Bridges desktop setting changes to the UI engine's notification center.
 */
public class SettingsBroadcaster{

    public static void registerObserver(Object notifier, NotificationReceiver receiver, String notification, Object param) {
        NotificationCenter.getInstance().addObserver(notifier, receiver, notification, param);
    }

    public static void notifySettingChanged(String changedValue){    
        NotificationCenter.getInstance().postNotification(changedValue, (Object) changedValue);
    }

}
