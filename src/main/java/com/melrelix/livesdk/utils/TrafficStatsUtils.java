/*
 * Tags and untags the calling thread's network traffic through android.net.TrafficStats, doing
 * nothing unless SystemInfo reports support. Both calls go through reflection, and any failure is
 * logged, never thrown, so callers can pair setThreadStatsTag before network work with
 * clearThreadStatsTag after it.
 */
package com.melrelix.livesdk.utils;

import android.net.TrafficStats;

import com.melrelix.livesdk.commons.info.SystemInfo;
import com.melrelix.livesdk.commons.log.LogHelper;

import java.lang.reflect.Method;

public class TrafficStatsUtils {
	
	public static void setThreadStatsTag(int tag){
		if(SystemInfo.supportsThreadStatsTag()){
			invokeSetThreadStatsTag(tag);
		}
	}
	
	public static void clearThreadStatsTag(){
		if(SystemInfo.supportsThreadStatsTag()){
			invokeClearThreadStatsTag();
		}	
	}
	
	// Called through reflection so that platforms without the method are tolerated
	private static void invokeSetThreadStatsTag(int tag) {
		Class<?> Class_TrafficStats = TrafficStats.class;
		Method method;
		try {
			method = Class_TrafficStats.getMethod("setThreadStatsTag", int.class);
			if (method != null) {
				// setThreadStatsTag is static, so the receiver passed to invoke is ignored.
				method.invoke(Class_TrafficStats, tag);
			}
		} catch (Exception e) {
			LogHelper.logException(e);
		}
	}

	private static void invokeClearThreadStatsTag() {
		Class<?> Class_TrafficStats = TrafficStats.class;
		Method method;
		try {
			method = Class_TrafficStats.getMethod("clearThreadStatsTag");
			if (method != null) {
				method.invoke(Class_TrafficStats);
			}
		} catch (Exception e) {
			LogHelper.logException(e);
		}
	}
}
