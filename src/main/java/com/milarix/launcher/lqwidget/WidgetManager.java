/*
 * Holds the process-wide registry of widget descriptions keyed by id, which WidgetLoader fills. It
 * also keeps a second map of cached infos that callers add to and remove from, and that
 * initWidgets clears when a new workspace starts. Both maps replace the entry for a repeated id,
 * and lookups return null for an unknown id.
 */
package com.milarix.launcher.lqwidget;

import android.content.Context;

import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.utils.GridUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetManager {

	private static WidgetManager instance;
	
	private HashMap<Integer, WidgetInfo> widgetInfos;

	private HashMap<Integer, WidgetInfo> cachedWidgetInfos;

	
	private WidgetManager() {
		widgetInfos = new HashMap<Integer, WidgetInfo>();
		cachedWidgetInfos = new HashMap<Integer, WidgetInfo>();
	}
	
	/**
	 * Created on first use under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized WidgetManager getInstance() {
		if (null == instance) {
			instance = new WidgetManager();
		}
		return instance;
	}
	
	public void addWidgetInfo(WidgetInfo info) {
		widgetInfos.put(info.id, info);
	}
	
	public WidgetInfo getWidgetInfo(int id) {
		return widgetInfos.get(id);
	}
	
	public void addCachedWidgetInfo(WidgetInfo info) {
		cachedWidgetInfos.put(info.id, info);
	}
	
	public WidgetInfo getCachedWidgetInfo(int id) {
		return cachedWidgetInfos.get(id);
	}
	
	public void removeCachedWidgetInfo(int id) {
		cachedWidgetInfos.remove(id);
	}
	
	/** The workspace is new (the launcher starts again in the same process): no widget is on it yet. */
	public void clearCachedWidgetInfos() {
		cachedWidgetInfos.clear();
	}
	
	public ArrayList<WidgetInfo> getAllWidgetInfos() {
		// Returns a new list on each call, in HashMap order; the caller may change the list, but
		// the infos in it are the registry's own.
		ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>(widgetInfos.values());
		return list;
	}
	
	/**
	 * create the default widget
	 */
	public LqWidget createDefaultLqWidget(Context context) {
		int id = 10007;
		WidgetInfo info = getWidgetInfo(id);
		if (null == info) {
			return null;
		}
		LqWidget lqWidget = new LqWidget(id, info.name);
		lqWidget.screen = LauncherConfigPrefs.getDefaultScreen(context);
		lqWidget.cellX = 0;
		lqWidget.cellY = GridUtils.getCellCountY() - 1;
		lqWidget.spanX = info.spanX;
		lqWidget.spanY = info.spanY;
		// desktop container
		lqWidget.container = -100L;
		lqWidget.itemType = 8;
		// not stored yet: placing it on the workspace stores its row (as for the default shortcuts)
		lqWidget.addState = 1;
		return lqWidget;
	}
	
}
