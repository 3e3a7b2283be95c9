/*
 * Exposes the engine version as three constant parts, here 1.0.0, through static getters; the
 * private constructor keeps the class from being instantiated.
 */
package com.milarix.uiengine.base;

/**
 * The UI engine's version, which UIConfiguration reports among its properties.
 */
public final class EngineVersion {
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;
	private static final int REVISION_VERSION = 0;

	private EngineVersion() {
	}

	public static int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public static int getMinorVersion() {
		return MINOR_VERSION;
	}

	public static int getRevisionVersion() {
		return REVISION_VERSION;
	}
}
