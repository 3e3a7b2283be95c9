/*
 * Page indicator drawn as one nine-patch bar whose width is the screen width divided by the page
 * count, so the bar covers the selected page's slot. rebuildDots recreates the bar and fades it
 * out, onOffsetChanged makes it opaque and slides it with the scroll, and hideIndicator fades it
 * again. initIndicator reads the dot images and the y offset from the theme XML.
 */
package com.milarix.launcher;

import android.content.res.Resources;
import android.util.TypedValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

public class PageIndicator extends com.milarix.launcherframework.views.PageIndicator {
	/**
	 * Assigned only in rebuildDots, which must run before the first onOffsetChanged.
	 */
	private NinePatchSprite indicatorNode;

	public PageIndicator(LauncherScene scene) {
		super(scene);
	}

	@Override
	protected void initIndicator() {
		String fileName = "kk_line_page_indicator.xml";
		Resources r = Resources.getSystem();
		XmlReader.Element root = ThemeResourceLoader.loadConfig(fileName);
		String atlasName = root.getAttribute("atlas");
		String dotImage = root.getAttribute("indicator_normal");
		String dotSelectedImage = root.getAttribute("indicator_selected");
		// The y offset is in dip and is converted with the system display metrics.
		int indicatorY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("y"), r.getDisplayMetrics());
		
		com.badlogic.gdx.graphics.g2d.TextureRegion normal = ThemeResourceLoader.loadTexture(atlasName, dotImage);
		com.badlogic.gdx.graphics.g2d.TextureRegion selected = ThemeResourceLoader.loadTexture(atlasName, dotSelectedImage);
		setDotImages(normal, selected);
		setPosition(0, indicatorY);
		ignoreAnchorPointForPosition(true);
		
	}
	
	@Override
	public void onOffsetChanged(PageControl pageControl, float offset) {
		// The bar maps scroll offset into indicator space by dividing by pageCount (one page of scroll is one bar width); no pages skips
		// the update to avoid dividing by zero.
		if (pageCount != 0) {
			indicatorNode.setOpacity(1);
			indicatorNode.setPosition(-offset / pageCount, 0);
		}
	}
	
	@Override
	protected void rebuildDots() {
		// The old bar is detached and disposed before a new one is created.
		removeAllChildren();
		if(indicatorNode != null) {
			indicatorNode.dispose();
		}
		
		int width = Gdx.graphics.getWidth();
		indicatorNode = new NinePatchSprite(dotImage, 8, 8, 6, 6);
		// With no pages the new bar is never added or faded, so it stays off screen until the
		// next rebuild.
		if(pageCount != 0) {			
			// Example: width 1080 and 4 pages give a 270-wide bar; selected index 2 places it at x
			// 540, with multiplication done before the integer division.
			indicatorNode.setWidth(width/pageCount);
			indicatorNode.ignoreAnchorPointForPosition(true);
			indicatorNode.setPosition(selectedIndex*width/pageCount, 0);
			addChild(indicatorNode);

			fadeOutIndicator();
		}					
	}
	
	private void fadeOutIndicator() {
		// Opacity is reset to 1 so every fade starts fully visible; after the 1 s fade the
		// listener forces opacity 0.
		if (indicatorNode != null) {
			indicatorNode.setOpacity(1);
			FadeOut fadeAction = FadeOut.create(1);
			fadeAction.addListener(new Action.NoOpActionListener() {
				
				@Override
				public void onActionStop(Action action) {
					indicatorNode.setOpacity(0);
				}
			});
			indicatorNode.runAction(fadeAction);
		}
	}
	
	public void hideIndicator() {
		fadeOutIndicator();
	}
}
