/*
 * An app icon view for game folder items. When DashIconResources has a front texture, the view
 * overlays it as a sprite placed from the scene's icon bounds. dispose and
 * pauseSchedulerAndActions only log the item info and then defer to AppIconView.
 */
package com.milarix.launcherframework.views.folder.game;

import android.util.Log;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.dashbox.DashIconResources;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.uiengine.nodes.Sprite;

public class GameFolderItemView extends AppIconView
{
	private Sprite mFrontSprite;
	
	public GameFolderItemView(LauncherScene scene,TextureRegion itemRegion)
	{
		super(itemRegion);
		Texture frontTexture = DashIconResources.getInstance().getFrontTexture();
		if (frontTexture != null)
		{
	        mFrontSprite = new Sprite(frontTexture);
			IconRect bounds = scene.getIconBounds();
			// The sprite is centred horizontally. Its y is the view height minus half the bounds
			// width minus the bounds height; for example, height 200 with bounds 120 wide and 20
			// high gives y = 200 - 60 - 20 = 120.
			mFrontSprite.setPosition(getWidth() / 2, getHeight() -bounds.getWidth() / 2 - bounds.getHeight());
	    	addChild(mFrontSprite);
		}
	}

	@Override
	public void dispose()
	{
		Log.d("GameFolderLog","--------"+getItemInfo()+"dispose");
		super.dispose();
	}
	
	@Override
	public void pauseSchedulerAndActions()
	{
		Log.d("GameFolderLog","--------"+getItemInfo().toString()+"pauseSchedulerAndActions");
		super.pauseSchedulerAndActions();
	}
}
