/*
 * Builds a city's weather from a widget object and holds it in three parts: the city, the current
 * conditions and the forecast list. The widget constructor copies the city id and name and the
 * current icon, text, temperature and unit. It then turns each forecast day into a ForecastInfo,
 * wrapping that day's icon code in its own WeatherIcon. The no-argument constructor and the
 * setters let callers assemble or replace the parts one at a time.
 */
package com.melrelix.livesdk.modules.weather.model;

import com.nq.interfaces.launcher.TLqWidget;
import com.nq.interfaces.launcher.TLqWidgetForecast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city's weather: now and its forecast days.
 */
public class WeatherInfo implements Serializable {

	private CityInfo city;
	private CurrentWeather currentWeather;
	private List<ForecastInfo> forecastList;

	/**
	 * Leaves all three parts null, so a caller using this constructor must set them before
	 * reading.
	 */
	public WeatherInfo() {
	}

	/**
	 * Builds the weather from the server's weather widget of a city.
	 */
	public WeatherInfo(TLqWidget widget) {
		city = new CityInfo();
		city.setId(widget.cityId);
		city.setName(widget.cityName);
		currentWeather = new CurrentWeather();
		// The current icon is copied as it comes, while each forecast day's icon is wrapped in a
		// WeatherIcon below.
		currentWeather.setIcon(widget.icon);
		currentWeather.setText(widget.text);
		currentWeather.setTemperature(widget.temperature);
		currentWeather.setTemperatureUnit(widget.temperatureUnit);
		// The list is created before the null check, so a widget without forecasts gives an empty
		// list rather than null.
		forecastList = new ArrayList<ForecastInfo>();
		if (widget.forecasts != null) {
			// Days are added in the widget's order, so index 0 is the first forecast the widget
			// lists.
			for (TLqWidgetForecast day : widget.forecasts) {
				ForecastInfo forecast = new ForecastInfo();
				forecast.setDate(day.date);
				WeatherIcon icon = new WeatherIcon();
				icon.setIconCode(day.icon);
				forecast.setIcon(icon);
				forecast.setMaxTemp(day.maxTemp);
				forecast.setMinTemp(day.minTemp);
				forecast.setTempUnit(day.tempUnit);
				forecastList.add(forecast);
			}
		}
	}

	public CityInfo getCity() {
		return city;
	}

	public void setCity(CityInfo city) {
		this.city = city;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(CurrentWeather currentWeather) {
		this.currentWeather = currentWeather;
	}

	/**
	 * Returns the held list itself, so changes made by the caller show up in this object.
	 */
	public List<ForecastInfo> getForecastList() {
		return forecastList;
	}

	public void setForecastList(List<ForecastInfo> forecastList) {
		this.forecastList = forecastList;
	}
}
