/*
 * Plugin entry that builds a DynamicClear widget sized to the launcher's current scene and enables
 * touch on it. onCreate must run first: it stores the WidgetInfo from the first argument, which
 * getPluginID and getPluginName then read, so calling them earlier dereferences a null field.
 */
package com.milarix.plugin;

import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.lqwidget.clear.DynamicClear;
import com.milarix.uiengine.extensions.plugin.Plugin;
import com.milarix.uiengine.nodes.UIStage;

public class ClearPluginMain implements Plugin {
    
    private WidgetInfo info;

    public int getPluginID() {
        return info.id;
    }

    public String getPluginName() {
        return info.name;
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    } 

    @Override
    public Object onCreate(Object ... objs) {
        info = (WidgetInfo)objs[0];
        // The cast requires the current scene to be a LauncherScene; any other scene throws
        // ClassCastException here.
        LauncherScene scene = (LauncherScene)UIStage.getInstance().getCurrentScene();
        DynamicClear clear = new DynamicClear(info, scene.getScreenWidth(), scene.getScreenHeight(), scene.getIconBounds(), scene.getTextBounds());
        clear.enableTouch();
        return clear;
    }

    public void onDestroy() {

    }
}
