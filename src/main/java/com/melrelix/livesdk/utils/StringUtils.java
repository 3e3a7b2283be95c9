/*
 * Small formatting helpers that map absent or zero values to empty strings and turn byte counts
 * and image URLs into display text.
 */
package com.melrelix.livesdk.utils;

import com.melrelix.livesdk.commons.log.LogHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	// Returns an empty string for 0 or when formatting fails
	public static String formatDate(long longDateTime, String pattern) {
		String DateTime = "";
		try {
			DateTime = (longDateTime == 0) ? "" : new SimpleDateFormat(pattern)
					.format(new Date(longDateTime));
		} catch (Exception e) {
			LogHelper.logMessage("formatDate " + e.toString());
		}
		return DateTime;
	}
	
	public static boolean isEmpty(String str) {
		return str == null ? true : str.isEmpty();
	}
	
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
	
	public static String intToString(int value) {
		return value == 0 ? "" : String.valueOf(value);
	}
	
	public static String formatSize(long size){
		if(size <= 0){
			return "";
		}else{
			DecimalFormat format = new DecimalFormat("###.#");  
			// Bytes become megabytes, with at most one decimal from "###.#": 1572864 gives
			// "1.5MB", 1048576 gives "1MB", and 52428 (about 0.05) is raised to "0.1MB" by the
			// check below.
			float f = (float) (size / (1024f * 1024f));
			if (f < 0.1) {
				f = 0.1f;
			}
			return format.format(new Float(f).doubleValue()) + "MB";
		}
	}
	public static Object getImageExtension(String strIconUrl){
		String JPG = ".jpg";
		String JPEG = ".jpeg";
		String PNG = ".png";
		// The URL must contain a dot, since lastIndexOf returns -1 otherwise and substring throws;
		// everything from the last dot on is kept.
		String strFileExtend = strIconUrl.substring(strIconUrl.lastIndexOf("."));
		strFileExtend = strFileExtend.toLowerCase();
		// JPEG and JPG map to ".jpg" even with a trailing query, so "a.JPEG?v=2" gives ".jpg";
		// other types only lose their query, so ".gif?x" becomes ".gif".
		if(strFileExtend.startsWith(JPG) || strFileExtend.startsWith(JPEG)){
			strFileExtend = JPG;

		} else if(strFileExtend.startsWith(PNG)){
			strFileExtend = PNG;
		} else if (strFileExtend.contains("?")) {
			int s = strFileExtend.lastIndexOf("?");
			strFileExtend = strFileExtend.substring(0, s);
		}
		return strFileExtend;
	}
}
