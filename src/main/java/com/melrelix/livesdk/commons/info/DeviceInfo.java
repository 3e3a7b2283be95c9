/*
 * Gathers device, SIM, network and display facts as strings for the SDK. Telephony values are
 * cached in static fields that start as empty strings. A getter reads the system service only
 * while its field is empty or null, so a failed read is retried on the next call. The static
 * initializer runs DeviceInfoLoader.load() before any getter, and package-private setters let
 * same-package code prefill a field, which then skips the service read. The other getters compute
 * fresh on each call from Build, Locale, Calendar or system services.
 */
package com.melrelix.livesdk.commons.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.melrelix.livesdk.commons.log.NqLog;
import com.melrelix.livesdk.utils.DisplayUtils;
import com.melrelix.livesdk.utils.TelephonyUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @desc: mcc_mnc：移动国家代码（中国的为460）和移动网络号码 mnc
 * 
 */
public class DeviceInfo {

    /**
     * An empty string means "not yet known" for every cached field; IMSI and IMEI are read through
     * TelephonyUtils.
     */
    private static String imsi = "";
    private static String imei = "";
    /**
     * Latitude and longitude have no lazy read; they stay empty until a setter stores them.
     */
    private static String latitude = "";
    private static String longitude = "";
    private static String countryCode = "";
    private static String simOperator = "";
    private static String networkCountryCode = "";
    private static String networkOperator = "";

    static {
        // An exception thrown here fails class initialization, which makes every later use of
        // DeviceInfo fail as well.
        DeviceInfoLoader.load();
    }

    public static String getImsi(Context context) {
        if (TextUtils.isEmpty(imsi)) {
            imsi = TelephonyUtils.getImsi(context);
        }
        return imsi;
    }

    /**
     * Package-private, so only same-package code can prefill; a non-empty value set here is
     * returned by getImsi without reading the device.
     */
    static void setImsi(String imsi) {
        DeviceInfo.imsi = imsi;
    }

    public static String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            imei = TelephonyUtils.getImei(context);
        }
        return imei;
    }

    static void setImei(String imei) {
        DeviceInfo.imei = imei;
    }

    public static String getLatitude() {
        return latitude;
    }

    static void setLatitude(String lat) {
        DeviceInfo.latitude = lat;
    }

    public static String getLongitude() {
        return longitude;
    }

    static void setLongitude(String lon) {
        DeviceInfo.longitude = lon;
    }

    public static String getCountryCode(Context context) {
        if (TextUtils.isEmpty(countryCode)) {
            // readSimCountryIso returns null on failure; storing null still passes isEmpty on the
            // next call, so the read is tried again.
            countryCode = readSimCountryIso(context);
        }
        return countryCode;
    }

    static void setCountryCode(String country) {
        DeviceInfo.countryCode = country;
    }

    /**
     * <PRE>
     * sim卡编号MCC MNC ;国际标准的MCC MNC由3位MCC码和3位MNC码构成。
     * 仅供参考：中国的MCC:460,MNC:00,移动卡 01,联通卡 04,电信卡
     * </PRE>
     */
    public static String getSimOperator(Context context) {

        if (TextUtils.isEmpty(simOperator)) {
            // Unlike the country getters, the operator string is stored as returned, with no case
            // change.
            simOperator = readSimOperator(context);
        }
        return simOperator;
    }

    static void setSimOperator(String mcnc) {
        DeviceInfo.simOperator = mcnc;
    }

    public static String getNetworkCountryCode(Context context) {
        if (TextUtils.isEmpty(networkCountryCode)) {
            // These values describe the registered network, which can differ from the SIM values
            // while roaming.
            networkCountryCode = readNetworkCountryIso(context);
        }
        return networkCountryCode;
    }

    static void setNetworkCountryCode(String networkcountry) {
        DeviceInfo.networkCountryCode = networkcountry;
    }

    public static String getNetworkOperator(Context context) {
        if (TextUtils.isEmpty(networkOperator)) {
            networkOperator = readNetworkOperator(context);
        }
        return networkOperator;
    }

    static void setNetworkOperator(String networkmcnc) {
        DeviceInfo.networkOperator = networkmcnc;
    }

    /**
     * <PRE>
     * OSID : ANDROID 1.6（1 < AND_SDK_VER < 5）350
     * OSID : ANDROID 2.x（4 < AND_SDK_VER < 11）351
     * OSID : ANDROID 3.x（10 < AND_SDK_VER < 14）352
     * OSID : ANDROID 4.x（13 < AND_SDK_VER ）353
     * </PRE>
     */
    public static String getOsId() {

        String osId = "";
        // Traced through the branches below: SDK 4 gives "350", SDK 10 gives "351", SDK 13 gives
        // "352", and SDK 14 and every later level give "353".
        int ver = Build.VERSION.SDK_INT; // android SDK 版本号

        if (ver < 5)// android 1.x（AND_SDK_VER < 5）
        {
            osId = "350";
        } else if (ver < 11) // android 2.x（AND_SDK_VER = 5 ～ 10）
        {
            osId = "351";
        } else if (ver < 14) // android 3.x（AND_SDK_VER = 11 ～ 13）
        {
            osId = "352";
        } else { // android 4.x 及以上（AND_SDK_VER >= 14）
            osId = "353";
        }
        return osId;
    }

    public static String getLocale(Context context) {
        Locale locale = Locale.getDefault();
        // Built from the JVM default locale, not from the context: language "en" with country "US"
        // gives "en-US", and a locale with no country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();

    }

    public static int getScreenWidth(Context context) {

        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);

    }

    /**
     * 获取设备厂商__设备品牌__设备型号
     * 
     * @return String
     */
    public static String getDeviceModel() {
        // Fields are joined with double underscores, so manufacturer A, brand B and model C give
        // "A__B__C".
        return Build.MANUFACTURER + "__" + Build.BRAND + "__" + Build.MODEL;
    }

    /**
     * 获取mac地址
     * 
     * @param context
     * @return String
     */
    public static String getMacAddress(Context context) {
        // Read through the Wi-Fi service on each call; nothing is cached.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
    
	public static String getNetworkType(Context context) {
		// Stays "" when neither radio is connected or connecting.
		String networkType = "";
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo may return null on devices without that radio; a missing mobile radio counts as not connected.
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING)
			networkType = "GPRS";
		// Checked after the mobile state, so when both radios are up the result is "WIFI".
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			networkType = "WIFI";
		return networkType;
	}

    /**
     * 时区（整小时偏移）
     */
    public static String getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        // Integer division truncates toward zero, and the raw offset ignores daylight saving:
        // +5:30 (19,800,000 ms) gives "5", and -3:30 gives "-3".
        int hour = timeZone.getRawOffset() / (1000 * 60 * 60);
        String timeZoneStr = String.valueOf(hour);
        if (TextUtils.isEmpty(timeZoneStr)) {
            timeZoneStr = "";
        }

        return timeZoneStr;
    }

    /**
     * 获得小区id
     * 
     * @param context
     * @return
     */
    public static String getCellId(Context context) {
        TelephonyManager mTelephonyManager;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
        // Stays 0 when the location is null or a cast below fails, so the method then returns "0".
        int cellid = 0;
        try {
            // For CDMA radios the base station id is returned in place of a GSM cell id.
            if (getRadioType(context) == "cdma") {
                CdmaCellLocation cdmalocation = (CdmaCellLocation) mTelephonyManager.getCellLocation(); // 中国电信获取小区id
                if (cdmalocation != null) {
                    cellid = cdmalocation.getBaseStationId();
                }
            } else { // 否则当作gsm获取小区id
                // Any non-CDMA radio, including an unknown one, is treated as GSM; a
                // ClassCastException from another location type is caught below and leaves cellid
                // at 0.
                GsmCellLocation gsmlocation = (GsmCellLocation) mTelephonyManager.getCellLocation(); // 中国移动和联通获取小区id
                if (gsmlocation != null) {
                    cellid = gsmlocation.getCid();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(cellid);
    }

    /**
     * Classifies the current radio as "cdma", "gsm" or "wcdma", or returns "" when the network
     * type is unknown or in none of these lists, for example LTE on a non-CDMA phone.
     */
    private static String getRadioType(Context context) {
        String radioType = "";
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
        // A CDMA phone type makes the result "cdma" whatever the current network type is.
        if (telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_EVDO_0 || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_EVDO_A || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_CDMA
                || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_1xRTT || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            radioType = "cdma";
        } else {
            if (telephonyManager.getNetworkType() != telephonyManager.NETWORK_TYPE_UNKNOWN) {
                if (telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_GPRS || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_EDGE) {
                    radioType = "gsm";
                } else {
                    if (telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_UMTS || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_HSDPA
                            || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_HSUPA || telephonyManager.getNetworkType() == telephonyManager.NETWORK_TYPE_HSPA) {
                        radioType = "wcdma";
                    }
                }
            }
        }
        return radioType;
    }

    /**
     * 返回sim卡注册国家
     * 
     * @param context
     * @return
     */
    private static String readSimCountryIso(Context context) {
        String countryStr = null;
        try {
            TelephonyManager mTelephonyManager;
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
            countryStr = mTelephonyManager.getSimCountryIso();

            if (!TextUtils.isEmpty(countryStr)) {
                // Locale.US keeps the upper-casing independent of the device locale, so "i" always
                // becomes "I".
                countryStr = countryStr.toUpperCase(Locale.US);
            }
        } catch (Exception e1) {
            NqLog.error(e1);
        }
        // Null when the service call throws; otherwise the upper-cased ISO code, or the raw value
        // when it is empty.
        return countryStr;
    }

    /**
     * 返回sim卡的MCC MNC
     * 
     * @param context
     * @return
     */
    private static String readSimOperator(Context context) {
        String simOP = null;
        try {
            TelephonyManager mTelephonyManager;// 取得相关系统服务
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOP = mTelephonyManager.getSimOperator();
        } catch (Exception e1) {
            NqLog.error(e1);
        }
        // Null on any exception, which getSimOperator treats as empty and retries on the next
        // call.
        return simOP;
    }

    /**
     * 返回注册网络商的国家代码
     * 
     * @param context
     * @return
     */
    private static String readNetworkCountryIso(Context context) {
        String countryStr = null;
        try {
            TelephonyManager mTelephonyManager;
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
            countryStr = mTelephonyManager.getNetworkCountryIso();

            if (!TextUtils.isEmpty(countryStr)) {
                // Same locale-independent upper-casing as the SIM country.
                countryStr = countryStr.toUpperCase(Locale.US);
            }
        } catch (Exception e1) {
            NqLog.error(e1);
        }
        return countryStr;
    }

    /**
     * 返回注册网络商的MCC MNC
     * 
     * @param context
     * @return
     */
    private static String readNetworkOperator(Context context) {
        String networkOP = null;
        try {
            TelephonyManager mTelephonyManager;// 取得相关系统服务
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOP = mTelephonyManager.getNetworkOperator();
        } catch (Exception e1) {
            NqLog.error(e1);
        }
        // Null on exception, as with the SIM operator.
        return networkOP;
    }
}
