package com.milarix.configcenter;

import com.badlogic.gdx.utils.ai;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class DrawerTab extends TabBar {
    /**
     * Inset by 10 density-scaled pixels on each side, so setSize shrinks the bar by 20 of those.
     */
    private static final float leftInset = com.badlogic.gdx.e.b.getDensity() * 10.0F;
    private static final float rightInset = com.badlogic.gdx.e.b.getDensity() * 10.0F;
    private com.badlogic.gdx.graphics.g2d.i tabBackground;

    public DrawerTab(TabFrame tabFrame, TabFrame.TabLocation tabLocation) {
        super(tabFrame, tabLocation);

    }

    @Override
    protected Node createBackground() {
        // Null until applyResources loads the region, so no background is made before that.
        return tabBackground == null ? null : new Sprite(tabBackground);
    }

    @Override
    protected void layoutBackground() {
        if (background != null) {
            background.setSize(getWidth(), background.getHeight());
            background.ignoreAnchorPointForPosition(true);
            background.setPosition(0, 0);
            addChild(background, 0);
        }
    }

    @Override
    public void setSize(float width, float height) {
        // The stored width is always the requested width less both insets.
        super.setSize(width - leftInset - rightInset, height);
    }

    @Override
    public void applyResources(ai.a root) {
        String atlas = root.a("atlas");
        String tabbackground = root.a("tabbackground");
        tabBackground = TextureAtlasCache.getRegion(atlas, tabbackground);
        // Views are built only after the background region is loaded, since createBackground needs
        // it.
        initViews();
    }

}
