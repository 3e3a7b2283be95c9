/*
 * Listener receiving updated WeatherInfo through onWeatherUpdate, with errors arriving through the
 * inherited ErrorListener.
 */
package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.commons.net.ErrorListener;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

public interface WeatherUpdateListener extends ErrorListener {
	void onWeatherUpdate(WeatherInfo info);
}
