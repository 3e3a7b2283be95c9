/*
 * Callback handing back a list of CityInfo entries through getCitySucc, while failures arrive
 * through ErrorListener.
 */
package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.commons.net.ErrorListener;
import com.melrelix.livesdk.modules.weather.model.CityInfo;

import java.util.List;

public interface CityListCallback extends ErrorListener {

	void getCitySucc(List<CityInfo> list);
}
