/*
 * Counts strong and weak references for UI objects. A new object holds one strong reference,
 * release disposes it when the count reaches 0, and dispose throws for any other count. A static
 * table also keeps disposables under long handles, each with its own count, created at 1 and
 * disposed when released to 0.
 */
package com.milarix.uiengine.base;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.LongMap;
import com.milarix.uiengine.utils.AutoReleaseManager;
import com.milarix.uiengine.utils.UIException;

/**
 * 带引用计数的对象基类。
 *
 */
public class UIObject implements Disposable, Retainable {
	/**
	 * 弱引用计数。
	 */
	protected int retainCount;
	/**
	 * 强引用计数。
	 */
	protected int refCount = 1;

	@Override
	public Retainable retain() {
		// Same as addRef; the weak counterpart goes through addWeakRef.
		return addRef();
	}

	@Override
	public Retainable retainWeak() {
		return addWeakRef();
	}

	@Override
	public void dispose() {
		// Calling dispose directly while references remain throws, so disposal goes through
		// release.
		if (refCount != 0) {
			throw new UIException("Reference count should equal to 0");
		}

		//仍有弱引用时从自动释放池中移除
		if (retainCount > 0) {
			AutoReleaseManager.getInstance().removeFromPool(this);
		}
	}

	/**
	 * 增加强引用计数。
	 *
	 * @return 返回当前对象
	 */
	public UIObject addRef() {
		refCount++;
		return this;
	}

	/**
	 * 释放强引用。
	 * 引用计数为0时，该对象会被释放。
	 */
	@Override
	public void release() {
		refCount--;
		// Example: a new object has count 1, retain makes 2, release makes 1, and the next release
		// reaches 0 and disposes.
		if (refCount == 0) {
			dispose();
		}
	}

	/**
	 * 增加弱引用计数。
	 * @return 返回当前对象。
	 */
	public UIObject addWeakRef() {
		retainCount++;
		return this;
	}

	/**
	 * 释放弱引用计数。
	 */
	@Override
	public void releaseWeak() {
		// Changes only the count; nothing is freed or removed from the pool here.
		retainCount--;
	}

	/**
	 * 获得弱引用计数。
	 * @return 当前弱引用计数。
	 */
	@Override
	public int getWeakRefCount() {
		return retainCount;
	}

	/**
	 * 放入自动释放池中等待自动释放。
	 */
	public final UIObject autorelease() {
		AutoReleaseManager.getInstance().autorelease(this);
		return this;
	}

	// The engine's native objects (decoded images) are kept in Java, as this build has no native
	// library: each under a handle, with its own reference count, disposed when that reaches 0.
	private static final LongMap<Disposable> nativeObjects = new LongMap<Disposable>();
	private static final LongMap<int[]> nativeCounts = new LongMap<int[]>();
	private static long lastNativeObject;

	protected static long nativeRegister(Disposable object) {
		// Handles start at 1 and only grow, so a released handle is never handed out again.
		nativeObjects.put(++lastNativeObject, object);
		nativeCounts.put(lastNativeObject, new int[] {1});
		return lastNativeObject;
	}

	protected static Disposable nativeObject(long nativeObjectPointer) {
		return nativeObjects.get(nativeObjectPointer);
	}

	protected static void nativeSafeRelease(long nativeObjectPointer) {
		int[] count = nativeCounts.get(nativeObjectPointer);
		// Unknown or already-freed handles are ignored; the last release removes both entries
		// before disposing the object.
		if (count != null && --count[0] == 0) {
			nativeCounts.remove(nativeObjectPointer);
			nativeObjects.remove(nativeObjectPointer).dispose();
		}
	}

	protected static void nativeSafeRetain(long nativeObjectPointer) {
		int[] count = nativeCounts.get(nativeObjectPointer);
		if (count != null) {
			count[0]++;
		}
	}
}
