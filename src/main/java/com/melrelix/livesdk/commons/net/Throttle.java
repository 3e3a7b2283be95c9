/*
 * Rate limiter keyed by string: getInstance returns one shared Throttle per key, and tryAcquire
 * grants at most once per 30-second window for that key.
 */
package com.melrelix.livesdk.commons.net;

import com.melrelix.livesdk.commons.system.Clock;

import java.util.HashMap;
import java.util.Map;

/**
 * 限流类
 */
public class Throttle
{
    private static long intervalMillis = 1000 * 30;

    private static Map<String, Throttle> instances = new HashMap<String, Throttle>();

    private long lastTime;

    private Throttle()
    {
    }

    public synchronized static Throttle getInstance(String key)
    {
        Throttle instance = instances.get(key);
        if (instance == null)
        {
            instance = new Throttle();
            instances.put(key, instance);
        }
        return instance;
    }

    public boolean tryAcquire()
    {
        synchronized (this)
        {
            boolean result = false;
            long currentTime = Clock.getInstance().currentTimeMillis();
            // Strictly more than 30000 ms must pass since the last grant. For example, after a
            // grant at 100000, a call at 130000 is denied and one at 130001 is granted.
            if (Math.abs(currentTime - lastTime) > intervalMillis)
            {
                lastTime = currentTime;
                result = true;
            }
            return result;
        }
    }
}
