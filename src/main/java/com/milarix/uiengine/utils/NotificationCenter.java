/*
 * A singleton registry of observers keyed by target identity and notification name. Posting a name
 * dispatches to the matching observers in registration order. Dispatch works on a snapshot, so
 * receivers may add or remove observers while a notification is being sent. removeObserver drops
 * the first match, and removeObserversFor drops every registration of a target.
 */
package com.milarix.uiengine.utils;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * 消息发送中心
 */
public final class NotificationCenter implements Disposable
{
    private static NotificationCenter instance;

    /**
     * Registration order is also the dispatch order.
     */
    private final ArrayList<NotificationObserver> observers = new ArrayList<NotificationObserver>();

    public static NotificationCenter getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationCenter();
        }

        return instance;
    }

    public static void reset()
    {
        if (instance != null)
        {
            instance.dispose();
            instance = null;
        }
    }

    @Override
    public void dispose()
    {
        observers.clear();
    }

    /**
     * 添加一个订阅者。
     *
     * @param target     观察者。
     * @param receiver   通知的接收器。
     * @param name        通知的名称。
     * @param userObject 用户添加的数据。
     */
    public void addObserver(Object target, NotificationReceiver receiver, String name, Object userObject)
    {
        // A second registration with the same target and name is ignored, even with a different
        // receiver or user object.
        if (!hasObserver(target, name))
        {
            NotificationObserver observer = new NotificationObserver(target, receiver, name, userObject);
            observers.add(observer);
        }
    }

    /**
     * 删除一个订阅者。
     *
     * @param target      观察者。
     * @param name        通知的名称。
     */
    public void removeObserver(Object target, String name)
    {
        for (NotificationObserver observer : observers)
        {
            if (observer != null && observer.getTarget() == target && observer.getName().equals(name))
            {
                observers.remove(observer);
                // Leaving the loop right after the remove avoids the iterator's
                // concurrent-modification check.
                break;
            }
        }
    }

    /**
     * 删除一个观察者的所有订阅。
     *
     * @param target 观察者。
     * @return 删除的订阅数量。
     */
    public int removeObserversFor(Object target)
    {
        int count = observers.size();
        int removeCount = 0;

        if (count > 0)
        {
            // Walking backward keeps the indices of unvisited entries stable. For example, [A, B,
            // A] for target A removes index 2, keeps index 1, removes index 0, and returns 2.
            int i = count - 1;

            for (; i >= 0; --i)
            {
                NotificationObserver observer = observers.get(i);

                if (observer != null && observer.getTarget() == target)
                {
                    observers.remove(i);
                    removeCount++;
                }
            }
        }

        return removeCount;
    }

    /**
     * 发送一个广播通知。
     *
     * @param name 通知的名称。
     */
    public void postNotification(String name)
    {
        postNotification(name, null);
    }

    /**
     * 发送一个广播通知。
     *
     * @param name        通知的名称。
     * @param userObject 观察者的参数(可为null)。
     */
    public void postNotification(String name, Object userObject)
    {
        @SuppressWarnings("unchecked")
        final ArrayList<NotificationObserver> temp = (ArrayList<NotificationObserver>) observers.clone();

        for (NotificationObserver observer : temp)
        {
            if (observer != null && observer.getName().equals(name))
            {
                observer.dispatch(userObject);
            }
        }

        temp.clear();
    }

    private boolean hasObserver(Object target, String name)
    {
        for (NotificationObserver observer : observers)
        {
            if (observer != null && observer.getTarget() == target && observer.getName().equals(name))
            {
                return true;
            }
        }

        return false;
    }
}
