/*
 * A list of Retainable objects queued by AutoReleaseManager. addObject calls retainWeak once per
 * add, so duplicates are allowed. flush calls releaseWeak and then release for each entry before
 * emptying the list.
 */
package com.milarix.uiengine.utils;

import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.base.UIObject;

import java.util.ArrayList;

/**
 * 内部类。
 * 
 */
final class ManagedObjectPool extends UIObject
{
	private final ArrayList<Retainable> objects = new ArrayList<Retainable>();

	@Override
	public void dispose()
	{
		super.dispose();

		for (Retainable object : objects)
		{
			object.release();
		}

		objects.clear();
	}

	/**
	 * 将Retainable类型对象追加到Managed Object Pool中
	 * 
	 * @param obj 要添加的Retainable类型对象
	 */
	public void addObject(Retainable obj)
	{
		objects.add(obj);

		obj.retainWeak();
	}

	/**
	 * 将Retainable类型对象从Managed Object Pool删除
	 * 
	 * @param obj 要删除的Retainable类型对象
	 */
	public void removeObject(Retainable obj)
	{
		// Removes up to getWeakRefCount matching entries, one per pass by equals. It does not call
		// releaseWeak.
		int count = obj.getWeakRefCount();

		for (int i = 0; i < count; i++)
		{
			java.util.List list = objects;
			list.remove(obj);
		}
	}

	/**
	 * 移除Managed Object Pool中的所有对象
	 */
	public void flush()
	{
		if (objects.size() > 0)
		{
			for (Retainable object : objects)
			{
				object.releaseWeak();
				object.release();
			}

			objects.clear();
		}
	}
}
