/*
 * Takes typed text, asks LauncherSdk.searchCity for matching cities and lists them as tappable
 * rows under the text field. Every text change runs a new search, and the callback hands the list
 * to the render thread, where showCities swaps out the previous rows. A tapped row closes the
 * keyboard and passes the city to the weather view given by setWeatherView. That view must be set
 * before any row is tapped, since selectCity dereferences it.
 */
package com.milarix.lqwidget.view;

import com.badlogic.gdx.Gdx;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.lqwidget.view.CurrentWeatherView.LabelView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.textlabels.TextField;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

import lf.launcher.R;

/**
 * City search of the full weather view: a text field on top and the cities the SDK finds for
 * its text below; a tapped city becomes the widget's location.
 */
public class SearchListView extends InputView implements TextField.TextFieldListener {
	/** Gap between the location selector and the list's top. */
	public static final float TOP_MARGIN = 20 * Gdx.graphics.getDensity();

	private final TextField mSearchField;
	private final InputView mFieldView;
	private final ArrayList<LabelView> mRows = new ArrayList<LabelView>();
	private WeatherHSLQWidgetView mWeatherView;

	public SearchListView(WidgetInfo info) {
		enableTouch();
		// Half the screen high; the text field takes the top row of that height.
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() / 2);
		float rowHeight = WeatherWidgetConfig.sTabHeight;

		mFieldView = new InputView();
		mFieldView.enableTouch();
		mFieldView.setSize(getWidth(), rowHeight);
		mFieldView.setPosition(0, getHeight() - rowHeight);
		mSearchField = new TextField(UIAndroidHelper.getContext().getString(R.string.search), "Helvetica",
				WeatherWidgetConfig.sLocationFontSize);
		mSearchField.setListener(this);
		mSearchField.setPosition(getWidth() / 2, rowHeight / 2);
		mFieldView.addChild(mSearchField);
		// Tapping anywhere on the field's row opens the keyboard for the text field.
		mFieldView.setOnClickListener(new ClickDetector() {
			@Override
			public void onClick(InputView view, TouchEvent event) {
				mSearchField.attachToIME();
			}
		});
		addChild(mFieldView);
	}

	public void setWeatherView(WeatherHSLQWidgetView weatherView) {
		mWeatherView = weatherView;
	}

	private void search(String text) {
		LauncherSdk.searchCity(UIAndroidHelper.getContext(), text, new CityListCallback() {
			@Override
			public void getCitySucc(final List<CityInfo> list) {
				// postRunnable defers showCities to the libGDX rendering thread, so the rows are
				// changed there whichever thread delivers the SDK result.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showCities(list);
					}
				});
			}

			@Override
			public void onErr() {
			}
		});
	}

	/** One row a city, below the field, as many as the list's height holds. */
	private void showCities(List<CityInfo> cities) {
		// Rows from the previous search are removed first, so only the latest result is shown.
		for (LabelView row : mRows) {
			row.removeFromParent();
		}
		mRows.clear();
		float rowHeight = WeatherWidgetConfig.sTabHeight;
		// One row is kept for the field. Example: height 800 and row height 100 give 8 rows, so at
		// most 7 cities; a null list shows none.
		int max = (int) (getHeight() / rowHeight) - 1;
		for (int i = 0; cities != null && i < cities.size() && i < max; i++) {
			final CityInfo city = cities.get(i);
			LabelView row = new LabelView(city.getName(), WeatherWidgetConfig.sLocationFontSize);
			// Row i's centre lies i + 1 rows below the top, less half a row. With the numbers
			// above, row 0 is centred at 650, just under the field's row (700 to 800).
			row.setPosition(getWidth() / 2, getHeight() - rowHeight * (i + 1) - rowHeight / 2);
			row.setOnClickListener(new ClickDetector() {
				@Override
				public void onClick(InputView view, TouchEvent event) {
					selectCity(city);
				}
			});
			mRows.add(row);
			addChild(row);
		}
	}

	private void selectCity(CityInfo city) {
		mSearchField.detachFromIME();
		mWeatherView.saveCurrentLocation(city.getId());
		mWeatherView.refershWeather(city);
		mWeatherView.getWeatherFullView().animationToShowWeatherFullView();
	}

	@Override
	public boolean onTextFieldAttachToIME(TextField sender) {
		return false;
	}

	@Override
	public boolean onTextFieldDetachFromIME(TextField sender) {
		return false;
	}

	@Override
	public boolean onTextFieldInsertText(TextField sender, String text) {
		return false;
	}

	@Override
	public boolean onTextFieldDeleteBackward(TextField sender, String deleteBackward) {
		return false;
	}

	/**
	 * Searches with the field's whole current text each time it changes.
	 */
	@Override
	public void onTextFieldTextChanged(TextField sender) {
		search(sender.getString());
	}

	@Override
	public boolean onInterceptDraw(TextField sender) {
		return false;
	}
}
