/*
 * Shows a full-screen loading overlay: a background stretched to the screen, with a ring and an
 * icon placed at its centre. The sprites come from a theme XML config and its atlas. The
 * constructor must load the textures before the layout step, because the layout positions those
 * sprites. Making the view visible starts an endless spin on the ring. dismiss stops that spin by
 * name, detaches the view and frees the sprites and the cached atlas.
 */
package com.milarix.launcherframework.views.welcome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.uiengine.actions.interval.RepeatForever;
import com.milarix.uiengine.actions.interval.RotateBy;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class DrawerLoadingView extends InputView {
	
	private Sprite background;
	private Sprite loadingIcon;
	private Sprite loadingRing;
	private String atlasPath;

	/**
	 * 全屏布局，在中间绘图
	 * */
	public DrawerLoadingView() {
		super();
		// Touch is enabled on the overlay view itself.
		enableTouch();
		loadTextures();
		layoutSprites();
	}

	protected void loadTextures() {

		String configFile= "live_drawer_loading.xml";
		XmlReader.Element root= ThemeResourceLoader.loadIconConfig(configFile);
		
		//1. load atlas
		String atlasFile= root.getAttribute("atlas");
		// Kept so dispose can release the cached atlas that all three regions were loaded from.
		atlasPath = atlasFile;
		
		//2. load background
		String drawer_loading_bg= root.getAttribute("drawer_loading_bg");
		TextureRegion drawer_loading_bg_region= ThemeResourceLoader.loadTexture(atlasFile, drawer_loading_bg);
		background= new Sprite(drawer_loading_bg_region);
		
		//3. load loading image
		String drawer_loading_img= root.getAttribute("drawer_loading_img");
		TextureRegion drawer_loading_img_region= ThemeResourceLoader.loadTexture(atlasFile, drawer_loading_img);
		// Linear filtering samples the texture smoothly when it is drawn at a size or angle other
		// than its pixel grid.
		drawer_loading_img_region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		loadingIcon= new Sprite(drawer_loading_img_region);
		
		//4.ring
		String drawer_loading_img_out_cfg= root.getAttribute("drawer_loading_img_out");
		TextureRegion drawer_loading_img_out_region= ThemeResourceLoader.loadTexture(atlasFile, drawer_loading_img_out_cfg);
		// The ring needs smooth filtering most, because setVisible rotates it continuously.
		drawer_loading_img_out_region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		loadingRing= new Sprite(drawer_loading_img_out_region);
	}

	protected void layoutSprites() {
		
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		// An inner node fills the screen and holds background, ring and icon, so all three share
		// its centre.
		Node loadingView = new Node();
		loadingView.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		background.setPosition(loadingView.getWidth() / 2, loadingView.getHeight() / 2);
		background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		loadingView.addChild(background);

		addChild(loadingView);
		
		loadingRing.setPosition(loadingView.getWidth()/2, loadingView.getHeight()/2);
		loadingView.addChild(loadingRing);

		loadingIcon.setPosition(loadingView.getWidth()/2, loadingView.getHeight()/2);
		loadingView.addChild(loadingIcon);
	}

	@Override
	public void dispose() {
		super.dispose();
		background.dispose();
		loadingIcon.dispose();
		loadingRing.dispose();
		
		// Guarded because the atlas path may be null.
		if (atlasPath != null) {
			TextureAtlasCache.disposeAtlas(atlasPath);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Turns the ring 360 degrees in 1 second, repeated forever. Each call with true starts
			// a further action under the same name.
			RotateBy rotate = RotateBy.rotateBy(1.0f, 360);
			RepeatForever rotateForever = RepeatForever.repeatForever(rotate);
			rotateForever.setName("drawer_loading_img_out_Sprit");
			loadingRing.runAction(rotateForever);
		}
	}
	 
	public void dismiss() {
		
		// The ring's action is stopped by name before dispose frees the sprites.
		loadingRing.stopActionByName("drawer_loading_img_out_Sprit");
		setVisible(false);
		removeFromParent();
		dispose();
	}
}
