/*
 * One registration. dispatch skips entries whose target is null. It passes the posted user object
 * when that is non-null, or else the one stored at registration.
 */
package com.milarix.uiengine.utils;

/**
 * 消息观察者
 */
final class NotificationObserver
{
    private Object target;
    private NotificationReceiver receiver;
    private String name;
    private Object userObject;

    NotificationObserver(Object target, NotificationReceiver receiver, String name, Object userObject)
    {
        this.target = target;
        this.receiver = receiver;
        this.name = name;
        this.userObject = userObject;
    }

    Object getTarget()
    {
        return target;
    }

    String getName()
    {
        return name;
    }

    void dispatch(Object userObject)
    {
        if (target != null)
        {
            if (userObject != null)
            {
                receiver.onReceive(userObject);
            }
            else
            {
                receiver.onReceive(this.userObject);
            }
        }
    }
}
