/*
 * A thin static wrapper over the shared NotificationCenter singleton. Listeners register under a
 * name for an owner object, unregister removes observers by owner rather than by name, and
 * sendFlag posts Boolean true under a name.
 */
package com.milarix.launcher.update.notification;

import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

public class NotificationBus {
    public static void register(Object owner, NotificationReceiver listener, String name) {
        NotificationCenter.getInstance().addObserver(owner, listener, name, null);
    }

    public static void unregister(Object owner) {
        NotificationCenter.getInstance().removeObserversFor(owner);
    }

    public static void sendFlag(String name) {
        NotificationCenter.getInstance().postNotification(name, true);
    }
}
