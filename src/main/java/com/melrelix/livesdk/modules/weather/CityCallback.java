/*
 * Callback receiving one CityInfo, with failures reported through the inherited ErrorListener
 * methods.
 */
package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.commons.net.ErrorListener;
import com.melrelix.livesdk.modules.weather.model.CityInfo;

public interface CityCallback extends ErrorListener {

	void onCityLoaded(CityInfo city);
}
