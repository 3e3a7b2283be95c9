/*
 * Builds the weather widget's front face from the WidgetInfo size: the top half holds ClockPart,
 * and the bottom half holds a touchable weather part with the temperature and sky text.
 * onRefreshWeather fills those labels and the city, then lays both halves out again, since every
 * LabelView resizes to its text and is centred on its position. ClockPart keeps the time current
 * on its own through a scheduled one-second tick.
 */
package com.milarix.lqwidget.view;

import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.widgets.textlabels.TextLabel;
import com.melrelix.livesdk.modules.weather.model.CurrentWeather;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Front face of the weather widget: the clock part (time, date, city) over the weather part
 * (temperature and sky).
 */
public class CurrentWeatherView extends InputView {
	private final ClockPart mClockPart;
	private final InputView mWeatherPart;
	private final LabelView mTemperature;
	private final LabelView mWeatherText;

	public CurrentWeatherView(WidgetInfo info) {
		// touch-enabled, so its parts' labels (location, date, clock) and the weather part get taps
		enableTouch();
		setSize(info.width, info.height);
		// The two halves split the height; for example, height 320 puts ClockPart at y 160 with
		// height 160, and the weather part gets 160 minus sCurrentViewGap, which is 150 by
		// default.
		float half = info.height / 2f;
		mClockPart = new ClockPart(info.width, half);
		mClockPart.ignoreAnchorPointForPosition(true);
		mClockPart.setPosition(0, half);
		addChild(mClockPart);

		mWeatherPart = new InputView();
		mWeatherPart.enableTouch();
		mWeatherPart.setSize(info.width, half - WeatherWidgetConfig.sCurrentViewGap);
		mWeatherPart.ignoreAnchorPointForPosition(true);
		mWeatherPart.setPosition(0, 0);
		mTemperature = new LabelView("-", WeatherWidgetConfig.sNumberFontSize);
		mWeatherText = new LabelView("?", WeatherWidgetConfig.sFrontFontSize);
		mWeatherPart.addChild(mTemperature);
		mWeatherPart.addChild(mWeatherText);
		layoutWeatherPart();
		addChild(mWeatherPart);
	}

	public ClockPart getClockPart() {
		return mClockPart;
	}

	public InputView getWeatherPart() {
		return mWeatherPart;
	}

	public void onRefreshWeather(WeatherInfo weather) {
		CurrentWeather current = weather.getCurrentWeather();
		// The unit follows the number with no space. Both labels are laid out again because their
		// widths have changed.
		mTemperature.setText(current.getTemperature() + current.getTemperatureUnit());
		mWeatherText.setText(current.getText());
		layoutWeatherPart();
		mClockPart.getLocationView().setText(weather.getCity().getName());
		mClockPart.layoutParts();
	}

	private void layoutWeatherPart() {
		float w = mWeatherPart.getWidth();
		float h = mWeatherPart.getHeight();
		// Positions are label centres: the temperature at two thirds of the height, the sky text
		// at a quarter, both at mid width.
		mTemperature.setPosition(w / 2, h * 2 / 3);
		mWeatherText.setPosition(w / 2, h / 4);
	}

	/**
	 * Time (HH:mm, kept current), date, and the city name.
	 */
	public static class ClockPart extends InputView {
		private final LabelView mClock;
		private final LabelView mDate;
		private final LabelView mLocation;
		/**
		 * Both formats use the default locale, so the weekday from EEE follows the device
		 * language.
		 */
		private final SimpleDateFormat mClockFormat = new SimpleDateFormat("HH:mm");
		private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd EEE");

		ClockPart(float width, float height) {
			enableTouch();
			setSize(width, height);
			Date now = new Date();
			mClock = new LabelView(mClockFormat.format(now), WeatherWidgetConfig.sClockNumSize);
			mDate = new LabelView(mDateFormat.format(now), WeatherWidgetConfig.sLocationFontSize);
			mLocation = new LabelView("?", WeatherWidgetConfig.sLocationFontSize);
			addChild(mClock);
			addChild(mDate);
			addChild(mLocation);
			layoutParts();
			// The tick runs every second, so the clock turns over within a second of the minute
			// change.
			schedule(mTick, 1f);
		}

		public LabelView getClock() {
			return mClock;
		}

		public LabelView getDate() {
			return mDate;
		}

		public LabelView getLocationView() {
			return mLocation;
		}

		void layoutParts() {
			float w = getWidth();
			float h = getHeight();
			mClock.setPosition(w / 2, h * 2 / 3);
			// The date and city share a row at a fifth of the height, at a quarter and three
			// quarters of the width.
			mDate.setPosition(w / 4, h / 5);
			mLocation.setPosition(w * 3 / 4, h / 5);
		}

		/** Ticks once a second; the texts change when the minute does. */
		private final ScheduleCallback mTick = new ScheduleCallback() {
			@Override
			public void onTick(Object target, float dt) {
				Date now = new Date();
				String time = mClockFormat.format(now);
				// Only a new minute text triggers work. For example, from 23:59 to 00:00 the
				// clock, date and layout all refresh, while ticks within the same minute do
				// nothing.
				if (!time.equals(mClock.getText())) {
					mClock.setText(time);
					mDate.setText(mDateFormat.format(now));
					layoutParts();
				}
			}
		};
	}

	/**
	 * A touchable text, centred on its position.
	 */
	public static class LabelView extends InputView {
		private final TextLabel mLabel;

		public LabelView(String text, float fontSize) {
			enableTouch();
			ignoreAnchorPointForPosition(false);
			setAnchorPoint(0.5f, 0.5f);
			mLabel = new TextLabel(text, fontSize);
			addChild(mLabel);
			fit();
		}

		public String getText() {
			return mLabel.getString();
		}

		public void setText(String text) {
			mLabel.setString(text);
			fit();
		}

		/**
		 * The view takes the label's size and the label is placed at half that size, redone after
		 * every text change so the centre anchor stays on the text.
		 */
		private void fit() {
			setSize(mLabel.getWidth(), mLabel.getHeight());
			mLabel.setPosition(mLabel.getWidth() / 2, mLabel.getHeight() / 2);
		}
	}
}
