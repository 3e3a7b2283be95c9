package com.melrelix.livesdk.commons.info;

import java.util.Map;

/**
 * Supplies the build-specific identity and switches that the SDK reads through ClientInfoFactory.
 */
public interface ClientInfo {

	/**
	 * 从清单文件里获取
	 */
	public int getVersionCode();

	public String getChannel();

	/**
	 * 该apk生成时随机生成的id(不同的方案进行变化)
	 */
	public int getAppId();

	public String getPackageName();

	/**
	 * 测试用的，后面发布的时候设置为false， public 多优惠方式 false false private
	 * 云输入方式 false true public 云输入方式 true true
	 */
	public boolean isEnabled();

    public boolean isSupported();
    
	public Map<String, Boolean> getFeatureMap();

	/**
	 * 是否开启打印日志。发布时一定要设置为false。
	 */
	public boolean isDebugMode();

}
