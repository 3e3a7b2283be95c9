/*
 * Floors to whole megabytes: 3,670,016 bytes (3.5 MB) gives "3M", while 0 bytes gives "1M".
 */
package com.milarix.launcher.taskkiller;

/**
 * Formats an amount of memory freed by a clean in whole megabytes, at least "1M".
 */
public class MemoryFormatter {

	public static String format(long bytes) {
		long mb = bytes / (1024 * 1024);
		return mb <= 1 ? "1M" : mb + "M";
	}
}
