/*
 * retain and retainWeak return a Retainable, so such calls can be chained.
 */
package com.milarix.uiengine.base;

/**
 * 引用计数对象的接口：强引用 retain/release，弱引用 retainWeak/releaseWeak。
 */
public interface Retainable {
	Retainable retain();

	Retainable retainWeak();

	void release();

	void releaseWeak();

	int getWeakRefCount();
}
