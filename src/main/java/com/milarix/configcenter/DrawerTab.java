/*
 * Provides a tab bar whose background is a texture-atlas region named in XML config and whose
 * width is narrowed by fixed side insets. applyRoot stores the region and then calls initViews;
 * createBackground makes a sprite from that region, and layoutBackground stretches it across the
 * bar's width at the origin.
 */
package com.milarix.configcenter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class DrawerTab extends TabBar {
    /**
     * Insets scale with screen density: at density 2.0 each is 20 units, so the bar loses 40 from
     * any requested width.
     */
    private static final float leftInset = Gdx.graphics.getDensity() * 10.0F;
    private static final float rightInset = Gdx.graphics.getDensity() * 10.0F;
    private TextureRegion tabBackground;

    public DrawerTab(TabFrame tabFrame, TabFrame.TabLocation tabLocation) {
        super(tabFrame, tabLocation);

    }

    @Override
    protected Node createBackground() {
        // Null until applyRoot loads the region, so no background is made before that.
        return tabBackground == null ? null : new Sprite(tabBackground);
    }

    @Override
    protected void layoutBackground() {
        if (background != null) {
            // Only the width is stretched; the sprite keeps its region's own height.
            background.setSize(getWidth(), background.getHeight());
            // Ignoring the anchor point makes (0,0) the sprite's corner rather than its centre, so
            // it covers the bar from its origin.
            background.ignoreAnchorPointForPosition(true);
            background.setPosition(0, 0);
            addChild(background, 0);
        }
    }

    @Override
    public void setSize(float width, float height) {
        // Worked number: setSize(400, 60) at density 1.5 gives 400 - 15 - 15 = 370 wide, and the
        // height passes through unchanged.
        super.setSize(width - leftInset - rightInset, height);
    }

    @Override
    public void applyRoot(XmlReader.Element root) {
        String atlas = root.getAttribute("atlas");
        String tabbackground = root.getAttribute("tabbackground");
        // The region must be resolved before initViews runs, because createBackground reads it.
        tabBackground = TextureAtlasCache.getRegion(atlas, tabbackground);
        initViews();
    }

}
