/*
 * Reads the client's ids from the ClientInfo that ClientInfoFactory returns, fetching it anew on
 * each call, and reads the language from the current configuration.
 */
package com.melrelix.livesdk.commons.info;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Locale;

/**
 * The client's identity as the server knows it, from the build's ClientInfo.
 */
public class AppInfo {

	public static int getBusinessId() {
		return ClientInfoFactory.getClientInfo().getAppId();
	}

	public static int getEditionId() {
		return ClientInfoFactory.getClientInfo().getVersionCode();
	}

	public static String getCorporationId(ContextWrapper context) {
		return ClientInfoFactory.getClientInfo().getChannel();
	}

	public static String getLanguage(Context context) {
		// Takes the first locale in the configuration's list, the user's top preference;
		// Configuration.getLocales exists from API 24.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		// Answers only the language code, for example en for en_US.
		return locale.getLanguage();
	}
}
