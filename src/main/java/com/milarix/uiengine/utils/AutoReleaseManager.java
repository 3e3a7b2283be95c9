/*
 * A singleton stack of ManagedObjectPool scopes for deferred release. autorelease queues an object
 * in the top pool, creating the first pool on demand. pushPool opens a nested scope and popPool
 * closes it. popPool flushes the top pool, then removes and releases it unless it is the only one.
 * dispose flushes every pool before releasing all of them and emptying the stack. reset disposes
 * and drops the instance so the next getInstance builds a new one.
 */
package com.milarix.uiengine.utils;

import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.base.Retainable;

import java.util.ArrayList;

public final class AutoReleaseManager implements Disposable
{
    private static AutoReleaseManager instance;

    /**
     * Stack of pools, bottom first; the last element is the top and normally the same object as
     * currentPool.
     */
    private final ArrayList<ManagedObjectPool> pools = new ArrayList<ManagedObjectPool>();
    /**
     * Null until the first pushPool or getCurrentPool, and again after dispose.
     */
    private ManagedObjectPool currentPool;

    public static AutoReleaseManager getInstance()
    {
        if (instance == null)
        {
            instance = new AutoReleaseManager();
        }

        return instance;
    }

    public static void reset()
    {
        if(instance!=null){
            instance.dispose();
        }
        instance = null;
    }

    public ManagedObjectPool getCurrentPool()
    {
        if (currentPool == null)
        {
            pushPool();
        }

        return currentPool;
    }

    public void dispose()
    {
        // Flushing first means every queued object gets releaseWeak and release before any pool is
        // itself released.
        finalize();
        currentPool = null;

        if (pools.size() > 0)
        {
            ManagedObjectPool pool = pools.get(0);
            pools.remove(0);

            pool.release();

            if (pools.size() > 0)
            {
                for (ManagedObjectPool pool1 : pools)
                {
                    pool1.release();
                }

                pools.clear();
            }
        }
    }

    public void autorelease(Retainable object)
    {
        getCurrentPool().addObject(object);
    }

    public void removeFromPool(Retainable object)
    {
        // Acts only on the top pool, so copies queued in lower pools stay. A pool must already
        // exist, for example after autorelease or pushPool.
        currentPool.removeObject(object);
    }

    /**
     * 向用户对象池中推入一个对象池。
     */
    public void pushPool()
    {
        final ManagedObjectPool pool = new ManagedObjectPool();
        currentPool = pool;
        pools.add(pool);
    }

    /**
     * 从用户对象池中弹出一个对象池。
     */
    public void popPool()
    {
        if (currentPool != null)
        {
            // The flush runs even when a single pool exists: that bottom pool is emptied but kept
            // as current.
            currentPool.flush();

            int count = pools.size();

            // With three pools, count is 3: index 2 is removed and released, and index 1 becomes
            // current.
            if (count > 1)
            {
                final ManagedObjectPool pool = pools.get(count - 1);
                pools.remove(count - 1);

                pool.release();

                currentPool = pools.get(count - 2);
            }
        }
    }

    /**
     * Flushes every pool.
     */
    public void finalize()
    {
        // Being a public override of Object.finalize, this may also be run by the garbage
        // collector.
        if (pools.size() > 0)
        {
            for (ManagedObjectPool pool : pools)
            {
                pool.flush();
            }
        }
    }
}
