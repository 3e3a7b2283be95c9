/*
 * Draws one dot per page, centered across the full screen width, with the current page shown by
 * the selected image. It can also show a control-center icon at the right edge; tapping near it
 * enters edit mode. initIndicator loads images and offsets from live_dot_page_indicator.xml, and
 * updateLayout sizes the strip and then calls rebuildDots to recreate every dot sprite. The
 * overridden removeAllChildren puts the control-center icon back, so rebuilding the dots keeps it.
 */
package com.milarix.launcher;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.TypedValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.PageIndicator;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.Sprite;

public class LiveDotPageIndicator extends PageIndicator{


	/**
	 * XML配置的Atlas
	 */
	protected String atlasName;

	/**
	 * XML配置的右通知栏指示图标
	 */
	protected String controlCenterIcon;
	
	/**
	 * XML配置的右通知栏指示图标右移动距离
	 */
	protected float controlCenterMarginRight;
	
	/**
	 * Created only when the XML names control_center_icon; every use null-checks it.
	 */
	private Sprite controlCenterNode;
	/**
	 * @param scene 桌面上下文
	 */
	public LiveDotPageIndicator(LauncherScene scene) {
		super(scene);
		
		enableTouch();
		setOnGestureListener(tapListener);
		ignoreAnchorPointForPosition(true);
		// Saves the y the node has right after construction, truncated to int, as the cell
		// layout's bottom margin.
		LauncherConfigPrefs.setCelllayoutMarginBottom(UIAndroidHelper.getContext(), (int) getY());
	}
	
	@Override
	protected void initIndicator() {
		LauncherUtils.logMemoryUsage("setupFromXml--begin");
		String iconConfig = "live_dot_page_indicator.xml";
		// The system display metrics are used for every dp conversion below.
		Resources r = Resources
				.getSystem();
		
		try {
			XmlReader.Element xmlRoot = ThemeResourceLoader.loadIconConfig(iconConfig);
			
			atlasName = xmlRoot.get("atlas");
			String normal = xmlRoot.get("indicator_normal");
			String selected = xmlRoot.get("indicator_selected");
			controlCenterIcon = xmlRoot.get("control_center_icon");
			if (controlCenterIcon != null && controlCenterIcon.length() > 0) {
				controlCenterNode = new Sprite(TextureAtlasCache.getRegion(atlasName, controlCenterIcon));
			}
			int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					xmlRoot.getFloat("y"), r.getDisplayMetrics());
			// -1 marks the key as missing, which leaves the margin at 0; a given value is
			// converted to pixels and truncated.
			float marginRight = xmlRoot.getFloat("control_center_margin_right", -1);
			if(marginRight != -1) {
				controlCenterMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						marginRight, r.getDisplayMetrics());
			}
			
			// Frames from PageIndicator take priority, and the XML regions only fill in slots that
			// are null.
			TextureRegion[] regions = PageIndicator.getPageIndicatorFrames();
			TextureRegion normalNode = regions[0]; 
			if(normalNode == null) {
				normalNode = TextureAtlasCache.getRegion(atlasName, normal);
			 }
			TextureRegion selectedNode = regions[1];
			if(selectedNode == null) {
				selectedNode = TextureAtlasCache.getRegion(atlasName, selected);
			}			
			
			setDotImages(normalNode, selectedNode);

			float dotWidth = Math.max(normalNode.getRegionWidth(), selectedNode.getRegionWidth());
			// Spacing is two-thirds of the wider dot, e.g. 24px dots get 16px gaps.
			setSpacing(2 * dotWidth / 3);

			setPosition(0, y);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	protected void updateLayout() {
		// With no pages the strip collapses to 0x0, but rebuildDots still runs and clears the old
		// dots.
		if (pageCount <= 0) {
			setSize(0, 0);
		} else {
			
			float dotHeight = Math.max(dotImage.getRegionHeight(), selectedDotImage.getRegionHeight());
			
			if(controlCenterNode != null) {
				dotHeight = Math.max(dotHeight, controlCenterNode.getHeight());
			}
			
			setSize(Gdx.graphics.getWidth(), dotHeight);
			if(controlCenterNode != null) {
				// For example, width 1080, margin 30 and a 40px icon give x = 1030, at half the
				// strip height.
				controlCenterNode.setPosition(getWidth() - controlCenterMarginRight - controlCenterNode.getWidth() / 2, getHeight() / 2);
			}
		}
		rebuildDots();
	}

	@Override
	protected void rebuildDots() {
		// Disposes and forgets the old dot sprites; the overridden removeAllChildren keeps the
		// control-center icon attached.
		removeAllChildren();
		for (Sprite ind: dots) {
			ind.dispose();
		}
		dots.clear();

		float dotWidth = Math.max(dotImage.getRegionWidth(), selectedDotImage.getRegionWidth());
		float dotHeight = Math.max(dotImage.getRegionHeight(), selectedDotImage.getRegionHeight());

		// For example, 3 pages, 24px dots and 16px spacing give 72 + 32 = 104, so beginX = (1080 -
		// 104) / 2 = 488 on a 1080px screen.
		float totalWidth = dotWidth * pageCount + spacing * (pageCount - 1);

		float beginX = (Gdx.graphics
				.getWidth() - totalWidth) / 2;     // 居中显示

		for (int i = 0; i < pageCount; i++) {
			Sprite indicator;
			if (selectedIndex == i) {
                indicator = new Sprite(selectedDotImage);
            } else {
            	indicator = new Sprite(dotImage);
			}

			// x is the dot's center; the y expression reduces to half the strip height.
			indicator.setPosition(beginX + dotWidth / 2, (getHeight() - dotHeight) / 2 + dotHeight / 2);
			// The tag holds the page index.
			indicator.setTag(i);
			addChild(indicator);
			dots.add(indicator);

			beginX += spacing + dotWidth;
		}
	}
	
	private final GestureHandler tapListener = new GestureHandler() {
    	
    	@Override
    	public void onTap(TouchEvent event, float tapX, float tapY, int tapCount, int pointer) {
    		// The hit box runs from the icon's x minus the margin to the strip's right edge, and
    		// from the icon's y to its y plus height. A tap inside it needs the scene to be a
    		// LiveMainScene.
    		if (controlCenterNode != null ) {
    			RectF bound = new RectF();
    			float x = controlCenterNode.getX()- controlCenterMarginRight;
    			float y = controlCenterNode.getY();
    			float w = getWidth();
    			float h = controlCenterNode.getY() + controlCenterNode.getHeight(); 
    			bound.set(x, y, w, h);
    			if (bound.contains(tapX, tapY))  {
    				LiveMainScene scene = (LiveMainScene) LiveDotPageIndicator.this.scene;
    				scene.enterEditMode();
    			}
    		}
    	}
    };
    
    @Override
	public void removeAllChildren() {
    	super.removeAllChildren();

    	if(controlCenterNode != null) {addChild(controlCenterNode);}
	}
	
}
