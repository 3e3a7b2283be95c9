/*
 * Wraps System.currentTimeMillis behind one shared instance, the SDK's single point for reading
 * wall-clock time.
 */
package com.melrelix.livesdk.commons.system;

/**
 * The SDK's time source.
 */
public class Clock {

	private static Clock instance = new Clock();

	public static Clock getInstance() {
		return instance;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
