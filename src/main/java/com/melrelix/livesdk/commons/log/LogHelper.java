/*
 * Forwards messages to NqLog.info and exceptions to NqLog.error, both under NqLog's tag.
 */
package com.melrelix.livesdk.commons.log;

/**
 * Static log calls of the utils.
 */
public class LogHelper {

	public static void logMessage(String msg) {
		NqLog.info(msg);
	}

	public static void logException(Exception e) {
		NqLog.error(e);
	}
}
