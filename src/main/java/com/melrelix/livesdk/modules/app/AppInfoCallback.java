package com.melrelix.livesdk.modules.app;

import com.melrelix.livesdk.commons.net.ErrorListener;

/**
 * 获取应用详细信息回调
 * 
 */
public interface AppInfoCallback extends ErrorListener {
	/**
	 * @param appInfo
	 *            结果返回
	 */
	public void onAppInfo(AppInfo appInfo);
}
