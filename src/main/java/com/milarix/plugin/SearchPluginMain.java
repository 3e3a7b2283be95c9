/*
 * Plugin entry that loads search widget settings from the widget's XML config into the
 * SearchWidgetConfig statics, then creates a SearchPluginView. The new view is also stored in a
 * static field, so getSearchPluginView returns the latest instance, and clear removes it from its
 * parent, disposes it and resets the field. onCreate must run before getPluginID and
 * getPluginName, which read the WidgetInfo it stores.
 */
package com.milarix.plugin;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.lqwidget.common.WeatherHelper;
import com.milarix.lqwidget.search.SearchPluginView;
import com.milarix.lqwidget.search.SearchWidgetConfig;
import com.milarix.uiengine.extensions.plugin.Plugin;

public class SearchPluginMain implements Plugin {
    private WidgetInfo info;
    private static SearchPluginView mSearchPluginView;

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public int getPluginID() {
        return info.id;
    }

    @Override
    public String getPluginName() {
        return info.name;
    }

    @Override
    public Object onCreate(Object... params) {
        info = (WidgetInfo) params[0];
        loadXML();
        // The local variable shadows the static field; the assignment through this is what updates
        // the static copy.
        SearchPluginView mSearchPluginView = new SearchPluginView(info);
        this.mSearchPluginView = mSearchPluginView;
        return mSearchPluginView;
    }

    private void loadXML() {
        String xmlFile = info.configFileName;
        XmlReader reader = new XmlReader();
        try {
            XmlReader.Element root = reader.parse(WeatherHelper.getConfigFileByFileName(xmlFile));
            // Keys are read exactly as "model_hetight" and "model_widh"; when they are absent,
            // height falls back to the workspace cell height and width to 480.
            SearchWidgetConfig.sModelHeight = root.getFloat("model_hetight", GridUtils.getWorkspaceCellHeight());
            SearchWidgetConfig.sModelWidth = root.getFloat("model_widh", 480.0F);
            SearchWidgetConfig.sFontSize = root.getFloat("font_size", 20.0F);
            // The colour is kept as a hex string, "ffffff" by default.
            SearchWidgetConfig.sFontColor = root.getAttribute("font_color", "ffffff");
            SearchWidgetConfig.sIconSize = root.getFloat("icon_size", 0.0F);
            SearchWidgetConfig.sIconLineGap = root.getFloat("icon_line_gap", 20.0F);
        } catch (Exception e) {
            // Any parse failure resets all six values, but the font size here is 26, whereas a
            // merely missing font_size key gives 20.
            e.printStackTrace();
            SearchWidgetConfig.sModelHeight = GridUtils.getWorkspaceCellHeight();
            SearchWidgetConfig.sModelWidth = 480;
            SearchWidgetConfig.sFontSize = 26;
            SearchWidgetConfig.sFontColor = "ffffff";
            SearchWidgetConfig.sIconSize = 0;
            SearchWidgetConfig.sIconLineGap = 20;
        }
    }

    @Override
    public void onDestroy() {
    }

    public static SearchPluginView getSearchPluginView() {
        return mSearchPluginView;
    }

    /**
     * Does nothing when no view exists, so repeated calls are harmless; afterwards
     * getSearchPluginView returns null until the next onCreate.
     */
    public static void clear() {
        if (mSearchPluginView != null) {
            mSearchPluginView.removeFromParent();
            mSearchPluginView.dispose();
            mSearchPluginView = null;
        }
    }

}
