/*
 * A serializable bean that keeps the temperature as a string with a separate unit string, so no
 * numeric conversion happens here. The icon is a raw int code that the class leaves uninterpreted.
 */
package com.melrelix.livesdk.modules.weather.model;

import java.io.Serializable;

/**
 * The weather now: icon code, text and temperature with its unit.
 */
public class CurrentWeather implements Serializable {

	/**
	 * A plain int, unlike ForecastInfo, which wraps its icon in a WeatherIcon object.
	 */
	private int icon;
	private String text;
	private String temperature;
	private String temperatureUnit;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}
}
