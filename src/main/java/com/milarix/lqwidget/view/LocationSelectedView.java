/*
 * Builds the touch-enabled bar that sits under the widget in its full view: as wide as the widget,
 * one tab high, holding one label with the localized search text.
 */
package com.milarix.lqwidget.view;

import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.lqwidget.view.CurrentWeatherView.LabelView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.InputView;

import lf.launcher.R;

/**
 * The bar under the widget in the full view: its button opens the city search.
 */
public class LocationSelectedView extends InputView {
	private final LabelView mSearchView;
	private WeatherHSLQWidgetView mWeatherView;

	public LocationSelectedView(WidgetInfo info) {
		enableTouch();
		setSize(info.width, WeatherWidgetConfig.sTabHeight);
		mSearchView = new LabelView(UIAndroidHelper.getContext().getString(R.string.search),
				WeatherWidgetConfig.sLocationFontSize);
		// Half the bar's width and height, read after setSize above, so the label's point is the
		// bar's centre.
		mSearchView.setPosition(getWidth() / 2, getHeight() / 2);
		addChild(mSearchView);
	}

	public void setWeatherView(WeatherHSLQWidgetView weatherView) {
		mWeatherView = weatherView;
	}

	public InputView getSearchView() {
		return mSearchView;
	}
}
