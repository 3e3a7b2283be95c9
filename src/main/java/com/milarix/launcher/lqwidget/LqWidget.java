/*
 * A workspace item for a plug-in widget. It fixes the item type at 8 and, when saved, adds the
 * widget id under "appWidgetId" and the name under "title".
 */
package com.milarix.launcher.lqwidget;

import android.content.ContentValues;

import com.android.launcher.sdk10.PendingItemInfo;

/**
 * A plug-in widget placed on the workspace (item type 8); widgetId names its WidgetInfo.
 */
public class LqWidget extends PendingItemInfo {

	public int widgetId;
	public String name;

	public LqWidget(int widgetId, String name) {
		this.widgetId = widgetId;
		this.name = name;
		itemType = 8;
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		// The base item's columns are filled first, and then these two are added.
		super.onAddToDatabase(values);
		values.put("appWidgetId", widgetId);
		values.put("title", name);
	}
}
