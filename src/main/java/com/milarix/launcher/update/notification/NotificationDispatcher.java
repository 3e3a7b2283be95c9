/*
 * Static helpers over the NotificationCenter singleton that pass PendingItemInfo objects: a
 * listener registers under a key for an owner, sendItem posts an item under that key, and
 * unregisterKey removes only that owner's observer for that one key.
 */
package com.milarix.launcher.update.notification;

import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

public class NotificationDispatcher {
    public static void register(Object owner, NotificationReceiver listener, String name) {
        NotificationCenter.getInstance().addObserver(owner, listener, name, null);
    }

    public static void unregisterKey(Object owner, String key) {
        NotificationCenter.getInstance().removeObserver(owner, key);
    }

    public static void sendItem(String key, PendingItemInfo item) {
        NotificationCenter.getInstance().postNotification(key, item);
    }
}
