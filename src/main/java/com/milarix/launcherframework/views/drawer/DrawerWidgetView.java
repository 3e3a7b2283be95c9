/*
 * Shows an app or shortcut icon in the drawer and refreshes it on notification. setItemInfo builds
 * a key from the item's intent or component name plus its title and registers the view with
 * NotificationBus under that key. onReceive builds the same key and loads a new texture region for
 * it from ResourceAtlases. dispose unregisters the view.
 */
package com.milarix.launcherframework.views.drawer;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.update.notification.NotificationBus;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.NotificationReceiver;

public class DrawerWidgetView extends EditableAppView implements NotificationReceiver {
	private Sprite iconNode;
	private String widgetName;
	/**
	 * Blank instance for copyWithZone, which fills it through the superclass copy.
	 */
	private DrawerWidgetView() {
	}
	
	public DrawerWidgetView(TextureRegion textureRegion) {
		super(true);
		// With no region, the view gets no icon, size or touch. iconNode stays null, so
		// getIconNode returns null and onReceive leaves the icon alone.
		if (textureRegion == null) {
			LogcatLogger.d("abcdef","DrawerWidgetView.DrawerWidgetView()== textureRegion = null");
		}
		else{
			iconNode = new Sprite(textureRegion);
	
			setSize(iconNode.getWidth(), iconNode.getHeight());
	
			iconNode.setPosition(getWidth() / 2, getHeight() / 2);
			addChild(iconNode);
	
			enableTouch();
		}
	}
	
	public DrawerWidgetView(String widgetName,LiveItemStyle stype,TextureRegion textureRegion) {
		this(textureRegion);
		this.widgetName = widgetName;
		initIcons(stype);
	}
	
	@Override
	public boolean supportsShadow() {
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		NotificationBus.unregister(this);
	}

	@Override
	public void setItemInfo(PendingItemInfo itemInfo) {
		super.setItemInfo(itemInfo);
		if (itemInfo instanceof ShortcutInfo) {
			ShortcutInfo shortcut = (ShortcutInfo)itemInfo;
			final Intent intent = shortcut.intent;

			// The key is the intent's string form, replaced by the component name when there is
			// one, then suffixed with the title. onReceive builds it the same way so that the keys
			// match.
			String appName = LauncherUtils.intentToString(intent);
			ComponentName cn = shortcut.getComponentName();
			if (cn != null) {
				appName = cn.toString();
			}
			appName = LauncherUtils.appendSuffix(appName, shortcut.title.toString());

			NotificationBus.register(this, this, appName);
		}
		else if(itemInfo instanceof AppInfo)
		{
			AppInfo app = (AppInfo)itemInfo;
			final Intent intent = app.intent;

			String appName = LauncherUtils.intentToString(intent);
			ComponentName cn = app.getComponentName();
			if (cn != null) {
				appName = cn.toString();
			}
			appName = LauncherUtils.appendSuffix(appName, app.title.toString());
			NotificationBus.register(this, this, appName);
		}
	}

	@Override
	public Object copyWithZone(ObjectWrapper zone) {
		DrawerWidgetView itemView = null;
		// Reuses the instance held by the zone if there is one; otherwise it makes one and wraps
		// it, so the superclass copies into the same object. The copy shares this icon node and
		// registers itself under the item's key through setItemInfo.
		if (zone != null && zone.value != null) {
			itemView = (DrawerWidgetView)zone.value;
		} else {
			itemView = new DrawerWidgetView();
			zone = new ObjectWrapper(itemView);
		}

		super.copyWithZone(zone);

		itemView.iconNode = iconNode;
		itemView.setItemInfo(itemInfo);

		return itemView;
	}

	public Node getIconNode() {
		return iconNode;
	}

	@Override
	public void onReceive(Object userObject) {
		PendingItemInfo info = getItemInfo();
		if(info instanceof ShortcutInfo){
			ShortcutInfo shortcut = (ShortcutInfo)info;
			final Intent intent = shortcut.intent;
	
			String appName = LauncherUtils.intentToString(intent);
			ComponentName cn = shortcut.getComponentName();
			if (cn != null) {
				appName = cn.toString();
			}
			appName = LauncherUtils.appendSuffix(appName, shortcut.title.toString());
	
			// A shortcut's icon is replaced only when it has no icon resource, a main-action
			// intent and a component; an app only needs a component.
			if (iconNode != null && shortcut.iconResource == null && Intent.ACTION_MAIN.equals(intent.getAction()) &&
					cn != null) {
	
				iconNode.setTextureRegion(ResourceAtlases.loadRegion(appName));
			}
		}
		else if(info instanceof AppInfo)
		{
			AppInfo app = (AppInfo)info;
			final Intent intent = app.intent;
			
			String appName = LauncherUtils.intentToString(intent);
			ComponentName cn = app.getComponentName();
			if (cn != null) {
				appName = cn.toString();
			}
			appName = LauncherUtils.appendSuffix(appName, app.title.toString());
	
			if (iconNode != null && cn != null) {
				iconNode.setTextureRegion(ResourceAtlases.loadRegion(appName));
			}
		}
	}
}
