package com.milarix.launcher.lqwidget;

import com.milarix.uiengine.nodes.InputView;

/**
 * The view that a widget plug-in creates; WidgetLoader puts it in the widget's node on the
 * workspace.
 */
public class PluginView extends InputView {
}
