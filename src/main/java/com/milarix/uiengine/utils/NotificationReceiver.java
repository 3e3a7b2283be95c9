/*
 * Callback run by NotificationObserver.dispatch with the chosen user object.
 */
package com.milarix.uiengine.utils;

/**
 * 消息接收者
 */
public interface NotificationReceiver
{
    void onReceive(Object userObject);
}
