/*
 * Draws one widget cell in the drawer. getCustomBackground turns the widget provider's preview
 * bitmap into a sprite. applyLayout runs the base layout and then places the title, info node and
 * preview inside the cell. It ends with layoutTitle, which sizes the nine-patch background made by
 * createBackground.
 */
package com.milarix.launcherframework.views.drawer;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.PendingAddAppWidgetInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.DrawerWidgetNode;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;

public class DrawerWidgetItem extends DrawerWidgetNode {
	
	/**
	 * Gap in pixels below the title: 6.7 scaled by screen density, so 13.4 at density 2.
	 */
	private final float titleGap = 6.7f * com.badlogic.gdx.Gdx.graphics.getDensity();
	
	public DrawerWidgetItem(LauncherScene scene, String applicationName, TextureRegion widgetRegion, TextureRegion bgRegion) {
		super(scene, applicationName, widgetRegion, bgRegion);
		
		addBackground();
	} 
	
	@Override
	public Sprite getCustomBackground() {
		// Only pending app widgets get a preview, rendered at their spanX by spanY size; any other
		// item, or a missing bitmap, gives null. The bitmap goes through a Pixmap into texture
		// data that disposes the Pixmap once it has been used.
		if (itemInfo instanceof PendingAddAppWidgetInfo) {
			LauncherApplication app = (LauncherApplication)UIAndroidHelper.getContext();
			Bitmap icon = Launcher.getWidgetPreview(app, app.getIconCache(),
					((PendingAddAppWidgetInfo)itemInfo).providerInfo, 
					itemInfo.spanX, itemInfo.spanY);
			
			if (icon == null)
				return null;
			
			Pixmap pixmap = UIGraphics2D.bitmapToPixmap(icon, true);
			com.badlogic.gdx.graphics.glutils.PixmapTextureData textureData =
				new com.badlogic.gdx.graphics.glutils.PixmapTextureData(pixmap, null, false, true);
			Texture texture = new ManagedTexture(textureData);
			
			return new Sprite(texture);
		}
		
		return null;
	}
	
	@Override
	public void applyLayout(int cellWidth, int cellHeight, int widthGap, int heightGap, boolean invertHorizontally,
			int colCount) {
		super.applyLayout(cellWidth, cellHeight, widthGap, heightGap, invertHorizontally, colCount);

		// layout title
		Context ctx = scene.getActivity();
		if (layoutEnabled && widgetImage != null && titleLabel != null) {
			float titleMarginLeft = ctx.getResources().getDimension(
					R.dimen.lf_drawer_widget_title_margin_left);
			float titleMarginTop = ctx.getResources().getDimension(
					R.dimen.lf_drawer_widget_title_margin_top);

			// The title container spans the cell minus the left margin on each side: with a
			// 300-pixel cell and 12-pixel margins it is 276 wide, with its center at 150.
			titleContainer.setSize(cellWidth - 2 * titleMarginLeft, titleLabel.getHeight());
			titleContainer.setPosition(titleContainer.getWidth() / 2 + titleMarginLeft, -titleMarginTop);

			// For any title other than the all-widgets string, the label moves left by half the
			// info node's width and the info node then sits flush to its right. For example, a
			// 100-wide label and a 40-wide info node end up at -20 and 50, together centered on 0.
			if (!ctx.getString(R.string.drawer_all_widget).equals(title)) {
				titleLabel.setPosition(-infoNode.getWidth() / 2, 0 - titleGap);
			} else {
				titleLabel.setPosition(0, 0 - titleGap);
			}
			if (infoNode != null) {
				infoNode.setPosition(titleLabel.getX() + titleLabel.getWidth() / 2 + infoNode.getWidth() / 2,
						titleLabel.getY());
			}
			widgetContainer.setPosition(getWidth() / 2 - widgetContainer.getWidth() / 2,
					getHeight() / 2 - widgetContainer.getHeight() / 2);
			widgetImage.setPosition(widgetContainer.getWidth() / 2, widgetContainer.getHeight() /2 );

			// layout background
			layoutTitle();
		}
	}

	@Override
	protected NinePatchSprite createBackground() {
		// No new background is made when a child with this name already exists or no title
		// background region is set. Linear filtering keeps the stretched nine-patch smooth.
		if (getChildByName("HSDrawerWidgetView_bg") != null) {
			return null;
		}
		if (titleBgRegion == null) {
			return null;
		}

		NinePatchSprite bg = new NinePatchSprite(titleBgRegion, 10, 10, 10, 10);
		titleBgRegion.getTexture().setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		
		return bg;
	}

	protected void layoutTitle() {
		if (backgroundNode != null) {
			float titleMarginLeft = scene.getActivity().getResources().getDimension(R.dimen.lf_drawer_widget_title_margin_left);

			backgroundNode.ignoreAnchorPointForPosition(true);
			backgroundNode.setSize(getWidth() - 2 * titleMarginLeft, widgetContainer.getHeight()
					+ titleContainer.getHeight() * 2);
			backgroundNode.setPosition(titleMarginLeft, widgetContainer.getY() / 3);
		}
	}
}
