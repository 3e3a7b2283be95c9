/*
 * Fixed fallback client settings used when no custom class loads: version, channel, app id and
 * package are constants, and the instance reports enabled, supported and not in debug mode.
 */
package com.melrelix.livesdk.commons.info;

import java.util.Map;

public class DefaultClientInfo implements ClientInfo {

	private static boolean enabled = true;

	@Override
	public int getVersionCode() {
		return 138;
	}

	@Override
	public String getChannel() {
		return "1979";
	}

	@Override
	public int getAppId() {
		return 40025;
	}

	@Override
	public String getPackageName() {
		return "com.booster.launcher.fast.wallpaper.theme";
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public Map<String, Boolean> getFeatureMap() {
		// Null, not an empty map, so any caller reading features needs a null check.
		return null;
	}
	
	@Override
	public boolean isDebugMode() {
		return false;
	}
}
