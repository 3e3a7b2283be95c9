/*
 * Caches loggers in a map keyed by module name, so repeated calls share one instance.
 * Synchronization keeps the lookup and the insert together.
 */
package com.melrelix.livesdk.commons.log;

import java.util.HashMap;
import java.util.Map;

/**
 * One Logger per module name.
 */
public class LogFactory {

	private static Map<String, Logger> loggers = new HashMap<String, Logger>();

	public static synchronized Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			// Tag example: the name Theme gives the tag LiveSDK.Theme.
			logger = new Logger("LiveSDK." + name);
			loggers.put(name, logger);
		}
		return logger;
	}
}
