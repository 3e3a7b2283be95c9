/*
 * Holds one mutable Object reference, so a value can be passed around and replaced in place.
 */
package com.milarix.uiengine.base;

public class ObjectWrapper {
	public Object value;

	public ObjectWrapper() {
	}

	public ObjectWrapper(Object copyObject) {
		value = copyObject;
	}
}
