/*
 * Wraps Java reflection so callers can reach methods and int fields that are not public or may be
 * absent. invokeMethod searches the target's class chain for a declared method with exactly the
 * given parameter types. getIntField reads a field declared on the class the caller names.
 */
package com.milarix.launcherframework.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls methods and reads fields that an API level may lack; failures return null or the default.
 */
public class ReflectionUtil {

	public static Object invokeMethod(Object target, String name) {
		return invokeMethod(target, name, new Class[0], new Object[0]);
	}

	/** Looks the method up on the target's class and its superclasses, public or not. */
	public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
		if (target == null) {
			return null;
		}
		// getDeclaredMethod sees only one class's own methods, so the loop climbs up to Object
		// before giving up with null.
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Method method = cls.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method.invoke(target, args);
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (Exception e) {
				// Access or invocation failures, including an exception thrown by the called
				// method, end the search with null, which is also what a void method returns.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static int getIntField(Object target, Class<?> cls, String name, int defaultValue) {
		try {
			// Only fields declared on cls itself are found, not inherited ones; target may be null
			// when the field is static.
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(target);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
