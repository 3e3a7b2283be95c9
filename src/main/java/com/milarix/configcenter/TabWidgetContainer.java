/*
 * A tab bar for the config panel that is inset by a density-scaled margin on each side. It draws
 * an optional skin background from XML and gives the first tab one and a half times the average
 * width, with the rest sharing what is left. Each item's laid-out position is stored so that
 * restoreTabPositions can put items back after they have been moved elsewhere.
 */
package com.milarix.configcenter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.launcherframework.views.TabFrame.TabLocation;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class TabWidgetContainer extends TabBar
{
	/**
	 * Ten density-independent units per side, read once when the class is loaded.
	 */
	private static final float paddingLeft = Gdx.graphics.getDensity()*10;
	private static final float paddingRight = Gdx.graphics.getDensity()*10;
	private TextureRegion backgroundRegion;
	public TabWidgetContainer(TabFrame tabFrame, TabLocation tabLocation) {
		super(tabFrame, tabLocation);
	}
	
	@Override
	public void setSize(float w1, float h)
	{
		// Every width passed in is narrowed by both paddings. For example, at density 2 a width of
		// 1080 becomes 1040.
		super.setSize(w1 - paddingLeft - paddingRight, h);
	}
	

	@Override
	public void setPosition(float x, float y)
	{
		super.setPosition(x, y);
	}
	
	@Override
	protected Node createBackground()
	{
	    return backgroundRegion == null ? null :new Sprite(backgroundRegion);
	}

	@Override
	protected void layoutBackground()
	{
		if (background != null)
		{
			// Stretched to the bar's width while keeping the sprite's own height, and added at z 0
			// below the items at z 2.
			background.setSize(getWidth(), background.getHeight());
			background.ignoreAnchorPointForPosition(true);
			background.setPosition(0, 0);
			addChild(background, 0);
		}
	}

    @Override
    public void applyRoot(XmlReader.Element root)
    {
        // The region is loaded before initViews, because createBackground returns null while
        // backgroundRegion is unset.
        String atlas = root.getAttribute("atlas");
        String tabbackground = root.getAttribute("tabbackground");
        backgroundRegion = TextureAtlasCache.getRegion(atlas, tabbackground);
        initViews();
    }
    @Override
    public void layoutTabItems()
    {
    	final int itemCount = tabItems.size();
		// With a width of 1040 and four items, the first item is 390 wide. The remaining 650 is
		// divided by a fixed 3, giving about 216.7 each.
		float itemWidth = getWidth() / itemCount*1.5f;
		final float itemWidthOther = (getWidth()-itemWidth)/(3f);
		float itemHeight = getHeight();
		for (int i = 0; i < itemCount; i++)
		{
			TabItem tabItem = tabItems.get(i);
			tabItem.ignoreAnchorPointForPosition(false);
			tabItem.setAnchorPoint(0.5f,0.5f);
			if(i == 0){
				tabItem.setSize(itemWidth, itemHeight);
				if(tabItem instanceof ConfigCenterTab){
					ConfigCenterTab tab = (ConfigCenterTab)tabItem;
					tab.setTrueWidth(itemWidth);
				}
			}else{
				tabItem.setSize(itemWidthOther, itemHeight);
			}
			tabItem.layout();
			if(i == 0){
				tabItem.setPosition(itemWidth/2f,itemHeight/2f);
			}else{
				// Centers follow the first item: 195, 498.3, 715 and 931.7, so with four items the
				// last one ends exactly at 1040.
				tabItem.setPosition(i*itemWidthOther + itemWidth -itemWidthOther/2f, itemHeight / 2f);
			}
			tabItem.offsetX = itemWidth/2f + i*itemWidth;
			tabItem.offsetY = itemHeight/2f;
			// Records the laid-out center so that restoreTabPositions can return items to this
			// spot.
			tabItem.originalX = tabItem.getX();
			tabItem.originalY = tabItem.getY();
			tabItem.setOnClickCaptureListener(new TabItemClickListener());
			addChild(tabItem, 2);
			
		}
    }
    
    /**
     * 还原各Tab的位置
     */
    public void restoreTabPositions(){
		final int itemCount = tabItems.size();
		for (int i = 0; i < itemCount; i++)
		{
			TabItem tabItem = tabItems.get(i);
			float endx = tabItem.originalX;
			float endy = tabItem.originalY;
			tabItem.setPosition(endx, endy);
		}
    }
}
