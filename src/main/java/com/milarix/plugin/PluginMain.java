/*
 * Plugin entry that reads sizing values from the widget's XML config into the WeatherWidgetConfig
 * statics, then builds a touch-enabled weather view sized from them. onCreate must precede
 * getPluginID and getPluginName, which read the WidgetInfo it stores. The view is also kept in a
 * static field, so getWeatherHSLQWidgetView returns the most recently created one, or null before
 * any onCreate. Clicks on the view are routed to this class's onClick, which does nothing.
 */
package com.milarix.plugin;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.lqwidget.common.WeatherHelper;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.lqwidget.view.WeatherHSLQWidgetView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.extensions.plugin.Plugin;
import com.milarix.uiengine.nodes.InputView;

/**
 * is the plugin contact with Launcher
 */
public class PluginMain implements ClickCallback, Plugin {
	private com.milarix.launcher.lqwidget.WidgetInfo info;
    private static WeatherHSLQWidgetView mWeatherHSLQWidgetView;
	@Override
	public int getPluginID() {
		return info.id;
	}

	@Override
	public String getPluginName() {
		return info.name;
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public Object onCreate(Object ... objs) {
		info = (com.milarix.launcher.lqwidget.WidgetInfo) objs[0];
		loadXML();
		// These lines depend on loadXML having run just before; a config without model_height or
		// model_width gives 320 for each, so the widget becomes 320 by 320.
		info.height = (int) WeatherWidgetConfig.sModelHeight;//model height
		info.width = (int) WeatherWidgetConfig.sModelWidth;//model width
		mWeatherHSLQWidgetView = new WeatherHSLQWidgetView(info);
		LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "2701", null, 0, null);
		mWeatherHSLQWidgetView.enableTouch();
		mWeatherHSLQWidgetView.setOnClickListener( this);
		mWeatherHSLQWidgetView.setSize(info.width, info.height);
		return mWeatherHSLQWidgetView;
	}

	@Override
	public void onDestroy() {
	}
	public static WeatherHSLQWidgetView getWeatherHSLQWidgetView(){
	    return mWeatherHSLQWidgetView;
	}

	/**
	 * Reads the config named by info.configFileName; only the model height and width have
	 * fallbacks (320), while the other getFloat calls throw when their value is absent.
	 */
	private void loadXML() {
		String xmlFile = info.configFileName;
		XmlReader reader = new XmlReader();
		try {
			XmlReader.Element root = reader.parse(WeatherHelper.getConfigFileByFileName(xmlFile));
			WeatherWidgetConfig.sModelHeight = root.getFloat("model_height", 320.0F);
			WeatherWidgetConfig.sModelWidth = root.getFloat("model_width", 320.0F);
			WeatherWidgetConfig.sBackFontSize = root.getFloat("back_font_size");
			WeatherWidgetConfig.sFrontFontSize = root
					.getFloat("current_font_size");
			WeatherWidgetConfig.sNumberFontSize = root.getFloat("number_font_size");
			WeatherWidgetConfig.sClockNumSize = root.getFloat("clock_number_size");
			WeatherWidgetConfig.sCurrentViewGap = root
					.getFloat("current_view_gap");
			WeatherWidgetConfig.sFullViewContentGap = root
					.getFloat("full_view_content_gap");
			WeatherWidgetConfig.sLocationFontSize = root
					.getFloat("location_font_size");
			WeatherWidgetConfig.sTabHeight = root.getFloat("tab_height");
		} catch (Exception e) {
			// An exception skips all later assignments, so those statics keep whatever values they
			// held before, possibly from an earlier widget.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(InputView source, TouchEvent event) {
		
	}

	
	
}
