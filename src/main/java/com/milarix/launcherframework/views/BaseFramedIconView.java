/*
 * Hotseat variant of the app icon view that stores an origin and item size. On each icon-update
 * notification it rebuilds its region through HotseatIconUtils.createIconRegion from those values,
 * rather than loading it from ResourceAtlases. It also moves the shadow to the hotseat's bottom
 * offset after the superclass adds it.
 */
package com.milarix.launcherframework.views;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils;

/**
 * HotseatIcon框架视图
 *
 */
public class BaseFramedIconView extends AppIconView {

	private float originX;
	private float originY;

	private float itemWidth;
	private float itemHeight;

	/**
	 * Origin and size are kept only for createIconRegion. The view's own size still comes from the
	 * region, as in AppIconView.
	 */
	public BaseFramedIconView(TextureRegion textureRegion, float originX, float originY, float itemWidth, float itemHeight, boolean needShadow) {

		super(textureRegion, needShadow);

		this.originX = originX;
		this.originY = originY;

		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	@Override
	protected void addShadow() {

		super.addShadow();
		// The offset is applied only when the superclass actually produced a shadow node.
		if (shadowNode != null) {
			shadowNode.setY(IconRenderer.getHotseatIconShadowOffsetBottom());
		}
	}

	/**
	 * Uses the same conditions as AppIconView.onReceive for shortcuts and apps, but builds no key;
	 * each time, the region is created fresh from the item and the stored geometry.
	 */
	@Override
	public void onReceive(Object userObject) {
		// update application icon by receive notification
		PendingItemInfo pendingInfo = getItemInfo();
		if (pendingInfo instanceof ShortcutInfo) {
			ShortcutInfo shortcutInfo = (ShortcutInfo) pendingInfo;

			Intent intent = shortcutInfo.intent;
			ComponentName component = shortcutInfo.getComponentName();
			if (intent != null && component != null
					&& shortcutInfo.iconResource == null && !shortcutInfo.customIcon
					&& Intent.ACTION_MAIN.equals(intent.getAction()) && component != null && backgroundNode != null) {

				backgroundNode.setTextureRegion(HotseatIconUtils.createIconRegion(shortcutInfo, originX, originY, itemWidth, itemHeight));
			}

		} else if (pendingInfo instanceof AppInfo) {
			// update normal application icon
			AppInfo appInfo = (AppInfo) pendingInfo;

			Intent intent = appInfo.intent;
			ComponentName component = appInfo.getComponentName();
			if (intent != null && component != null && Intent.ACTION_MAIN.equals(intent.getAction()) && backgroundNode != null) {
				// Updated sprite texture icon
				backgroundNode.setTextureRegion(HotseatIconUtils.createIconRegion(appInfo, originX, originY, itemWidth, itemHeight));
			}
		}

	}

}
