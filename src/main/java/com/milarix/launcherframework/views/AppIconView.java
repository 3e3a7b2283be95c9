/*
 * Shows a launcher app or shortcut as a touchable icon sprite, with a hidden badge sprite above
 * it, and keeps that sprite in step with icon-update notifications. setItemInfo builds a key from
 * the item's component (or its intent string when it has no component) plus its title, and
 * registers the view on NotificationBus under that key. dispose unregisters the view again.
 * onReceive reloads the icon region from ResourceAtlases using the same component-plus-title key.
 * markAsNewlyInstalled shows the badge and onClicked hides it; they set or remove a new-install
 * flag in LauncherConfigPrefs keyed by the flattened component.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.update.notification.NotificationBus;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.NotificationReceiver;

public class AppIconView extends LauncherItemView implements NotificationReceiver {

	/**
	 * Stays null when the view is built with a null region, until setIcon creates it. onReceive
	 * and setIcon check for that null.
	 */
	protected Sprite backgroundNode;//背景图
	
	/**
	 * Made only alongside the icon in the constructors, so a view built without a region never
	 * gets one; hideBadge and showBadge check for null.
	 */
	private Sprite badgeNode;//应用的角标
	
	/**
	 * Bare view with no sprites; copyWithZone is its only caller and fills it through the
	 * superclass copy and setItemInfo.
	 */
	private AppIconView() {
	}
	
	/**
	 * With a null region the view gets no sprites, no size and no touch, only a log line.
	 * Otherwise the view takes the sprite's size and centres the sprite, then places a hidden
	 * badge at 0.8 scale near the icon's top-right corner.
	 */
	public AppIconView(TextureRegion textureRegion, boolean needShadow) {
		super(needShadow);

		if (textureRegion == null) {

			LogcatLogger.d("abcdef", "DrawerWidgetView.DrawerWidgetView()== textureRegion = null");

		} else {

			backgroundNode = new Sprite(textureRegion);

			setSize(backgroundNode.getWidth(), backgroundNode.getHeight());

			backgroundNode.setPosition(getWidth() / 2, getHeight() / 2);

			addChild(backgroundNode);

			TextureRegion region = TextureAtlasCache.getRegion(
					"gamefolder.atlas", "point");
			badgeNode = new Sprite(region);
			badgeNode.setScale(0.8f);
			// Badge x is the icon width minus the badge width, and y is the icon height minus a
			// quarter of the badge height; for a 100x100 icon and a 20x20 badge that gives (80,
			// 95).
			badgeNode.setPosition(backgroundNode.getWidth() - badgeNode.getWidth(),
					backgroundNode.getHeight() - badgeNode.getHeight()/4);
			badgeNode.setVisible(false);
			// z-order 100 keeps the badge above the icon and above the effect node at 10.
			addChild(badgeNode, 100);
			
			enableTouch();
		}

	}
	
	/**
	 * Same as the two-argument constructor, with the shadow always requested.
	 */
	public AppIconView(TextureRegion textureRegion) {
		super(true);

		if (textureRegion == null) {

			LogcatLogger.d("abcdef", "DrawerWidgetView.DrawerWidgetView()== textureRegion = null");

		} else {

			backgroundNode = new Sprite(textureRegion);

			setSize(backgroundNode.getWidth(), backgroundNode.getHeight());

			backgroundNode.setPosition(getWidth() / 2, getHeight() / 2);

			addChild(backgroundNode);

			TextureRegion region = TextureAtlasCache.getRegion(
					"gamefolder.atlas", "point");
			badgeNode = new Sprite(region);
			badgeNode.setScale(0.8f);
			badgeNode.setPosition(backgroundNode.getWidth() - badgeNode.getWidth(),
					backgroundNode.getHeight() - badgeNode.getHeight()/4);
			badgeNode.setVisible(false);
			addChild(badgeNode, 100);
			
			enableTouch();
		}

	}

	/**
	 * Needs the icon sprite to exist, so either a region was given at construction or setIcon ran
	 * first; otherwise this throws NullPointerException.
	 */
	public void setBackgroundTexture(Texture texture) {
		backgroundNode.setTexture(texture);
	}
	
	@Override
	public void setItemInfo(PendingItemInfo pendingInfo) {
		super.setItemInfo(pendingInfo);

		//Normal app icon
		if (pendingInfo instanceof AppInfo && !(pendingInfo instanceof DashboxNode)) {
			
			AppInfo appInfo = (AppInfo) pendingInfo;

			//form app notification observer id
			Intent intent = appInfo.intent;
			// The key starts as the intent's string form and is replaced by the component's
			// toString when there is one. The title is then appended, so onReceive can rebuild the
			// same key; the title must be non-null here.
			String id=LauncherUtils.intentToString(intent);
			ComponentName component=appInfo.getComponentName();
			if(component!=null){
				id=component.toString();
			}
			id=LauncherUtils.appendSuffix(id, appInfo.title.toString());
			NotificationBus.register(this, this, id);
		} else if (pendingInfo instanceof ShortcutInfo && !(pendingInfo instanceof DashboxNode)) {

			ShortcutInfo shortcutInfo = (ShortcutInfo) pendingInfo;

			Intent intent = shortcutInfo.intent;
			String id=LauncherUtils.intentToString(intent);
			ComponentName component=shortcutInfo.getComponentName();
			if(component!=null){
				id=component.toString();
			}
			id=LauncherUtils.appendSuffix(id, shortcutInfo.title.toString());
			NotificationBus.register(this, this, id);
		}
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		// After this the bus no longer delivers to onReceive.
		NotificationBus.unregister(this);
	}
	
	public Sprite getBackgroundNode() {
		return backgroundNode;
	}

	@Override
	public boolean supportsShadow() {
		return true;
	}

	/**
	 * Reuses the AppIconView held in zone, or makes a bare one wrapped in a new zone. The
	 * superclass then copies its state into it, and setItemInfo gives it the same item, which also
	 * registers the copy on the bus.
	 */
	@Override
	public Object copyWithZone(ObjectWrapper zone) {
		AppIconView pItemView;
		if (zone != null && zone.value != null) {
			pItemView = (AppIconView)zone.value;
		} else {
			pItemView = new AppIconView();
			zone = new ObjectWrapper(pItemView);
		}
		super.copyWithZone(zone);
		pItemView.setItemInfo(itemInfo);
		return pItemView;
	}

	@Override
	protected Node createEffectNode() {
		// z-order 10 puts effects below the badge at 100.
		effectNode = new Node();
		addChild(effectNode, 10);
		return effectNode;
	}

	/**
	 * userObject is ignored; the icon is reloaded for whatever item is currently set. A shortcut
	 * is refreshed only with an intent, a component, no icon resource, no custom icon and a MAIN
	 * action. An app needs only an intent, a component and a MAIN action.
	 */
	@Override
	public void onReceive(Object userObject) {
		//update application icon by receive notification
		PendingItemInfo pendingInfo = getItemInfo();
		if (pendingInfo instanceof ShortcutInfo) {
			ShortcutInfo shortcutInfo = (ShortcutInfo) pendingInfo;

			Intent intent = shortcutInfo.intent;
			ComponentName component = shortcutInfo.getComponentName();
			if (intent != null && component != null) {

				// The component string is the same base the registration key uses when a component
				// exists.
				String packageName = component.toString();
				String id = LauncherUtils.appendSuffix(packageName, shortcutInfo.title.toString());
				if (shortcutInfo.iconResource == null && !shortcutInfo.customIcon && Intent.ACTION_MAIN.equals(intent.getAction())
						&& component != null && backgroundNode != null) {
					backgroundNode.setTextureRegion(ResourceAtlases.loadRegion(id));
				}
			}

		} else if (pendingInfo instanceof AppInfo) {
			//update normal application icon
			AppInfo appInfo = (AppInfo) pendingInfo;

			Intent intent = appInfo.intent;
			ComponentName component = appInfo.getComponentName();
			if (intent != null && component != null) {

				String packageName = component.toString();
				String id = LauncherUtils.appendSuffix(packageName, appInfo.title.toString());
				if (Intent.ACTION_MAIN.equals(intent.getAction()) && backgroundNode != null) {
					//Updated sprite texture icon
					backgroundNode.setTextureRegion(ResourceAtlases.loadRegion(id));
				}
			}
		}
		
	}
	
	/** The icon's sprite (icon and title as packed). */
	public Sprite getIcon() {
		return backgroundNode;
	}

	/** Shows the given packed region as the icon; a view made without a region gets its sprite here. */
	public void setIcon(TextureRegion region) {
		// On a view without a sprite, the first call builds, sizes and centres one and enables
		// touch, but adds no badge. In every case the region is then set on the sprite.
		if (backgroundNode == null) {
			backgroundNode = new Sprite(region);
			setSize(backgroundNode.getWidth(), backgroundNode.getHeight());
			backgroundNode.setPosition(getWidth() / 2, getHeight() / 2);
			addChild(backgroundNode);
			enableTouch();
		}
		backgroundNode.setTextureRegion(region);
	}

	public void hideBadge() {
		if (badgeNode != null) {
			badgeNode.setVisible(false);
		}
	}

	public void showBadge() {
		if (badgeNode != null) {
			badgeNode.setVisible(true);
		}
	}

	/** A started app is no longer new: its new-install flag and badge go. */
	public void onClicked() {
		PendingItemInfo info = getItemInfo();
		// With no item info or no component, no flag is removed, but the badge is still hidden.
		ComponentName cn = info != null ? info.getComponentName() : null;
		if (cn != null) {
			LauncherConfigPrefs.removeNewInstalled(UIAndroidHelper.getContext(), cn.flattenToString());
		}
		hideBadge();
	}

	/**
	 * Flags a just installed app's icon as new (keyed by its flattened component), so its badge
	 * shows until the flag is removed.
	 */
	public void markAsNewlyInstalled() {
		PendingItemInfo info = getItemInfo();
		// With no item info or no component, nothing is stored, yet the badge is still shown on
		// this view.
		ComponentName cn = info != null ? info.getComponentName() : null;
		if (cn != null) {
			LauncherConfigPrefs.setNewInstalled(UIAndroidHelper.getContext(), cn.flattenToString(), true);
		}
		showBadge();
	}
}
