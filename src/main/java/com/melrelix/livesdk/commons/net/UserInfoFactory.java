/*
 * Builds a TUserInfo Thrift struct describing this client from three parts. The service part holds
 * the business id and the stored uid. The mobile part holds device, SIM and network details from
 * DeviceInfo and Build. The client part holds the app language, edition, corporation, timestamp
 * and timezone. Every call reads all values fresh, so network state and time reflect the moment of
 * building.
 */
package com.melrelix.livesdk.commons.net;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.nq.interfaces.userinfo.TClientInfo;
import com.nq.interfaces.userinfo.TMobileInfo;
import com.nq.interfaces.userinfo.TServiceInfo;
import com.nq.interfaces.userinfo.TUserInfo;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.AppInfo;
import com.melrelix.livesdk.commons.info.DeviceInfo;
import com.melrelix.livesdk.commons.system.Clock;
import com.melrelix.livesdk.utils.LiveSdkSettings;

public class UserInfoFactory {

	public static TUserInfo buildUserInfo() {
		Context context = AppContext.getContext();
		TServiceInfo serviceInfo = new TServiceInfo();
		serviceInfo.setBusinessId(String.valueOf(AppInfo.getBusinessId()));
		serviceInfo.setUid(LiveSdkSettings.getInstance(context).getString(
				"uid"));

		TMobileInfo mobileInfo = new TMobileInfo();
		mobileInfo.setPlatformId(DeviceInfo.getOsId());
		mobileInfo.setCellId(DeviceInfo.getCellId(context));
		mobileInfo.setImsi(DeviceInfo.getImsi(context));
		mobileInfo.setImei(DeviceInfo.getImei(context));
		mobileInfo.setMac(DeviceInfo.getMacAddress(context));
		// OS name carries the release string (for example "13"), while OS version carries the
		// numeric API level (for example 33).
		mobileInfo.setOsName(Build.VERSION.RELEASE);
		mobileInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
		mobileInfo.setDeviceName(DeviceInfo.getDeviceModel());
		mobileInfo.setNet(DeviceInfo.getNetworkType(context));
		mobileInfo.setDeviceWidth(DeviceInfo.getScreenWidth(context));
		mobileInfo.setDeviceHeight(DeviceInfo.getScreenHeight(context));
		mobileInfo.setLanguage(DeviceInfo.getLocale(context));
		mobileInfo.setCountry(DeviceInfo.getCountryCode(context));
		mobileInfo.setMcnc(DeviceInfo.getSimOperator(context));
		mobileInfo.setNetworkCountry(DeviceInfo.getNetworkCountryCode(context));
		mobileInfo.setNetworkMcnc(DeviceInfo.getNetworkOperator(context));

		TClientInfo clientInfo = new TClientInfo();
		clientInfo.setLanguage(AppInfo.getLanguage(context));
		clientInfo.setEditionId(String.valueOf(AppInfo.getEditionId()));
		clientInfo
				.setCorporationId(AppInfo.getCorporationId((ContextWrapper) context));
		// The timestamp is taken at build time, so a struct kept and sent later carries an older
		// time.
		clientInfo.setTimestamp(Clock.getInstance().currentTimeMillis());
		clientInfo.setTimezone(DeviceInfo.getTimeZoneOffset());

		TUserInfo userInfo = new TUserInfo();
		userInfo.setClientInfo(clientInfo);
		userInfo.setMobileInfo(mobileInfo);
		userInfo.setServiceInfo(serviceInfo);
		return userInfo;
	}
}
