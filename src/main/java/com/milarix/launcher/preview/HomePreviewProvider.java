/*
 * Builds the four tiles the workspace preview asks for: a normal and a focused preview tile, and a
 * normal and a focused home tile. Each tile is an itemWidth by itemHeight node holding a
 * nine-patch background stretched over it, plus the home icon near its bottom edge. The home tiles
 * also put a bar behind the icon along the bottom. Textures, sizes and largeGap come from
 * WorkspacePreview fields.
 */
package com.milarix.launcher.preview;

import com.android.launcher.sdk10.Launcher;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.preview.WorkspacePreview;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class HomePreviewProvider extends WorkspacePreview implements Launcher.PreviewProvider {

	public HomePreviewProvider(LauncherScene scene) {
		super(scene);
	}
	
	@Override
	public Node createPreviewNormal() {
		Node preViewNormal = new Node();
		preViewNormal.setSize(itemWidth, itemHeight);
		// An inset of half the region size minus one leaves about two pixels to stretch. For
		// example, a 40x30 region gives insets 19 and 14, and 40 - 19 - 19 = 2.
		int leftAndRight = addBgNormal.getRegionWidth() / 2 - 1;
		int topAndBottom = addBgNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenNormal,
				leftAndRight, leftAndRight, topAndBottom, topAndBottom);
		addBackground.setSize(itemWidth, itemHeight);
		// Placed at half the item size, like the other children of these tiles, so it is centred
		// in the tile.
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		preViewNormal.addChild(addBackground);

		Sprite home = new Sprite(homeIcon);
		// With a 48 px icon and a 16 px largeGap, y = (48 + 16) / 2 = 32, the same height the home
		// tiles give their bar.
		home.setPosition(itemWidth / 2.0F, (home.getHeight() + largeGap) / 2.0F);
		
		preViewNormal.addChild(home);
		
		return preViewNormal;
	}

	@Override
	public Node createPreviewFocus() {
		Node preViewFocus = new Node();
		preViewFocus.setSize(itemWidth, itemHeight);
		int leftAndRight = addBgNormal.getRegionWidth() / 2 - 1;
		int topAndBottom = addBgNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenFocus,
				leftAndRight, leftAndRight, topAndBottom, topAndBottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		preViewFocus.addChild(addBackground);
		
		Sprite home = new Sprite(homeIcon);
		home.setPosition(itemWidth / 2.0F, (home.getHeight() + largeGap) / 2.0F);
		
		preViewFocus.addChild(home);
		
		return preViewFocus;
	}


	@Override
	public Node createHomeNormal() {
		Node homeNormal = new Node();
		homeNormal.setSize(itemWidth, itemHeight);
		int screenNormalRegionLeftAndRight = screenNormal.getRegionWidth() / 2 - 1;
		int screenNormalRegionTopAndbottom = screenNormal.getRegionHeight() / 2 - 1;
		NinePatchSprite addBackground = new NinePatchSprite(screenNormal,
				screenNormalRegionLeftAndRight, screenNormalRegionLeftAndRight,
				screenNormalRegionTopAndbottom, screenNormalRegionTopAndbottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		homeNormal.addChild(addBackground);

		// The bar's top inset is 1 and its bottom inset takes the rest of the height less one more
		// pixel, so exactly one row stretches. For example, a 20 px tall region gives top 1 and
		// bottom 18.
		int homeBarRegionLeftAndRight = homeBarNormal.getRegionWidth() / 2 - 1;
		int homeBarRegionTop = 1;
		int homeBarRegionBottom = homeBarNormal.getRegionHeight() - homeBarRegionTop - 1;
		NinePatchSprite homeBottom = new NinePatchSprite(homeBarNormal,
				homeBarRegionLeftAndRight, homeBarRegionLeftAndRight,
				homeBarRegionTop, homeBarRegionBottom);

		Sprite home = new Sprite(homeIcon);
		// The bar is as tall as the icon plus largeGap and sits on the tile's bottom edge. The
		// icon takes the bar's position, so it is centred on the bar.
		homeBottom.setSize(itemWidth, home.getHeight() + largeGap);
		homeBottom.setPosition(itemWidth / 2.0F, homeBottom.getHeight() / 2.0F);
		home.setPosition(homeBottom.getPosition());
		// The bar is added before the icon, so the icon comes after it among the tile's children.
		homeNormal.addChild(homeBottom);
		homeNormal.addChild(home);
		return homeNormal;
	}

	@Override
	public Node createHomeFocus() {

		Node homeFocus = new Node();
		homeFocus.setSize(itemWidth, itemHeight);
		int screenFocusRegionLeftAndRight = screenFocus.getRegionWidth() / 2 - 1;
		int screenFocusRegionTopAndbottom = screenFocus.getRegionHeight() / 2 - 1;

		NinePatchSprite addBackground = new NinePatchSprite(screenFocus,
				screenFocusRegionLeftAndRight, screenFocusRegionLeftAndRight,
				screenFocusRegionTopAndbottom, screenFocusRegionTopAndbottom);
		addBackground.setSize(itemWidth, itemHeight);
		addBackground.setPosition(itemWidth / 2.0F, itemHeight / 2.0F);
		homeFocus.addChild(addBackground);

		int homeBarRegionLeftAndRight = homeBarFocus.getRegionWidth() / 2 - 1;
		int homeBarRegionTop = 1;
		int homeBarRegionBottom = homeBarFocus.getRegionHeight() - homeBarRegionTop - 1;
		NinePatchSprite homeBottom = new NinePatchSprite(homeBarFocus,
				homeBarRegionLeftAndRight, homeBarRegionLeftAndRight,
				homeBarRegionTop, homeBarRegionBottom);

		Sprite home = new Sprite(homeIcon);
		homeBottom.setSize(itemWidth, home.getHeight() + largeGap);
		homeBottom.setPosition(itemWidth / 2.0F, homeBottom.getHeight() / 2.0F);
		home.setPosition(homeBottom.getPosition());

		homeFocus.addChild(homeBottom);
		homeFocus.addChild(home);
		return homeFocus;
	}
}
