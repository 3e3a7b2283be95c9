/*
 * Wraps a single int icon code, 0 until set, so serializable weather objects can hold it.
 */
package com.melrelix.livesdk.modules.weather.model;

import java.io.Serializable;

/**
 * A weather condition's icon code.
 */
public class WeatherIcon implements Serializable {

	private int iconCode;

	public int getIconCode() {
		return iconCode;
	}

	public void setIconCode(int iconCode) {
		this.iconCode = iconCode;
	}
}
