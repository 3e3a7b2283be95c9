/*
 * Answers two connectivity questions through the shared ConnectivityHelper: whether the active
 * network is connected, and whether the current network type is Wi-Fi.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.net.NetworkInfo;

import com.melrelix.livesdk.commons.system.ConnectivityHelper;

public class NetworkUtils {
	
	public static boolean isNetworkConnected(Context context){
		ConnectivityHelper connectivityManager = ConnectivityHelper.getInstance(context);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();	
		// A missing active network counts as not connected, the same as one that exists but is
		// down.
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				return true;
			}
		}
	    
		return false;
	}
	
	public static boolean isWifiNetwork(Context context){
		ConnectivityHelper connectivityManager = ConnectivityHelper.getInstance(context);	
		Integer networkType=connectivityManager.getNetworkType();
		// 1 is the Wi-Fi connection type
		return networkType!=null && networkType==1;
	}
}
