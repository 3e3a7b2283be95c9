/*
 * Stores one day's forecast. The date is kept as a Calendar parsed from text, the temperatures and
 * unit stay strings, and the icon is a WeatherIcon object.
 */
package com.melrelix.livesdk.modules.weather.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One forecast day: its date, icon and temperature range.
 */
public class ForecastInfo implements Serializable {

	private Calendar date;
	private WeatherIcon icon;
	private String maxTemp;
	private String minTemp;
	private String tempUnit;

	public Calendar getDate() {
		return date;
	}

	/**
	 * Takes the day as yyyy-MM-dd; a date that doesn't parse leaves the day unset.
	 */
	public void setDate(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Parses in the default time zone, so the Calendar holds local midnight of that day.
			// The format is lenient by default, so a month of 13 rolls into the next year instead
			// of failing. A null string throws NullPointerException, which the ParseException
			// catch does not handle.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			this.date = calendar;
		} catch (ParseException e) {
			this.date = null;
		}
	}

	public WeatherIcon getIcon() {
		return icon;
	}

	public void setIcon(WeatherIcon icon) {
		this.icon = icon;
	}

	public String getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(String maxTemp) {
		this.maxTemp = maxTemp;
	}

	public String getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(String minTemp) {
		this.minTemp = minTemp;
	}

	public String getTempUnit() {
		return tempUnit;
	}

	public void setTempUnit(String tempUnit) {
		this.tempUnit = tempUnit;
	}
}
