/*
 * Callback handing back a WeatherInfo through getWeatherSucc, with failures reported through
 * ErrorListener.
 */
package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.commons.net.ErrorListener;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

public interface WeatherCallback extends ErrorListener {

	void getWeatherSucc(WeatherInfo info);
}
