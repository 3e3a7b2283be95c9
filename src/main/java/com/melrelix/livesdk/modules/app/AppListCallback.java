package com.melrelix.livesdk.modules.app;

import com.melrelix.livesdk.commons.net.CompletionListener;

import java.util.List;

/**
 * 获取应用列表回调
 * 
 */
public interface AppListCallback extends CompletionListener {

	/**
	 * @param startIndex  结果列表起始index
	 * @param totalCount  可用的结果总数量
	 * @param appInfoList
	 *            结果返回
	 */
	public void onAppList(int startIndex, int totalCount,
			List<AppInfo> appInfoList);

}
