/*
 * Shows up to five forecast days as text rows stacked from top to bottom, each filled by
 * onRefreshWeather from the weather's forecast list. The rows are made once with a dash and only
 * their text changes afterwards; layoutRows spreads them evenly over the view's height.
 */
package com.milarix.lqwidget.view;

import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.lqwidget.view.CurrentWeatherView.LabelView;
import com.milarix.uiengine.nodes.InputView;
import com.melrelix.livesdk.modules.weather.model.ForecastInfo;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Back face of the weather widget: one row a forecast day, with its day and its lowest and
 * highest temperature.
 */
public class WeatherDetailView extends InputView {
	private static final int DAYS = 5;
	private final ArrayList<LabelView> mRows = new ArrayList<LabelView>();
	private final SimpleDateFormat mDayFormat = new SimpleDateFormat("MM-dd EEE");

	public WeatherDetailView(WidgetInfo info) {
		setSize(info.width, info.height);
		for (int i = 0; i < DAYS; i++) {
			LabelView row = new LabelView("-", WeatherWidgetConfig.sBackFontSize);
			mRows.add(row);
			addChild(row);
		}
		layoutRows();
	}

	public void onRefreshWeather(WeatherInfo weather) {
		List<ForecastInfo> forecasts = weather.getForecastList();
		for (int i = 0; i < DAYS; i++) {
			// A missing day, or a null list, puts the dash back, so text from an earlier refresh
			// doesn't stay.
			if (forecasts != null && i < forecasts.size()) {
				ForecastInfo day = forecasts.get(i);
				mRows.get(i).setText(mDayFormat.format(day.getDate().getTime()) + "  " + day.getMinTemp() + " ~ "
						+ day.getMaxTemp() + day.getTempUnit());
			} else {
				mRows.get(i).setText("-");
			}
		}
		layoutRows();
	}

	private void layoutRows() {
		// Example: height 500 gives rows 100 high, centred at 450 for day 0 down to 50 for day 4.
		float rowHeight = getHeight() / DAYS;
		for (int i = 0; i < DAYS; i++) {
			mRows.get(i).setPosition(getWidth() / 2, getHeight() - rowHeight * i - rowHeight / 2);
		}
	}
}
