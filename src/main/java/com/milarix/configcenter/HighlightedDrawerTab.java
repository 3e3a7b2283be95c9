/*
 * Lays out one tab item by stacking its animation, normal, selected and pressed backgrounds
 * full-width at the origin, then centring the title over them. The selection indicator, if
 * present, is hung on the selected background at an edge chosen by the tab location. select and
 * deselect run the parent behaviour first and then recolour the title's first child, to the hex
 * colour 09c2ff while selected and to white otherwise, so the title must hold at least one child
 * before either is called.
 */
package com.milarix.configcenter;

import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

/**
 * Drawer tab item whose title is tinted while it is selected.
 */
public class HighlightedDrawerTab extends TabBar.TabItem {

    public HighlightedDrawerTab(TabFrame.TabLocation location, Node selectedBackground, Node normalBackground,
            Node pressedBackground, InputView title) {
        super(location, selectedBackground, normalBackground, pressedBackground, title);
    }

    @Override
    protected void layoutChildren() {
        // Each background is stretched to the item's width but keeps its own height; with the
        // anchor ignored, (0,0) places it at the item's origin.
        if (widgetAnimationBackground != null) {
            widgetAnimationBackground.setSize(getWidth(), widgetAnimationBackground.getHeight());
            widgetAnimationBackground.ignoreAnchorPointForPosition(true);
            widgetAnimationBackground.setPosition(0, 0);
            // Only the animation and normal backgrounds are forced visible here; the selected and
            // pressed ones keep whatever visibility they already had.
            widgetAnimationBackground.setVisible(true);
            addChild(widgetAnimationBackground);
        }
        if (normalBackground != null) {
            normalBackground.setSize(getWidth(), normalBackground.getHeight());
            normalBackground.ignoreAnchorPointForPosition(true);
            normalBackground.setPosition(0, 0);
            normalBackground.setVisible(true);
            addChild(normalBackground);
        }

        if (selectedBackground != null) {
            selectedBackground.setSize(getWidth(), selectedBackground.getHeight());
            selectedBackground.ignoreAnchorPointForPosition(true);
            selectedBackground.setPosition(0, 0);
            if (indicator != null) {
                // A null location is treated as Bottom: the indicator is centred horizontally on
                // the item's top edge. For Top it sits half its own height below the item's
                // bottom; any other location leaves its position unchanged.
                if (location == null || location.equals(TabFrame.TabLocation.Bottom)) {
                    indicator.setPosition(getWidth() / 2, getHeight());
                } else if (location.equals(TabFrame.TabLocation.Top)) {
                    indicator.setPosition(getWidth() / 2, -indicator.getHeight() / 2);
                }
                // The indicator is made a child of the selected background rather than of the
                // item, so it moves with that background.
                selectedBackground.addChild(indicator);
            }
            addChild(selectedBackground);
        }

        if (pressedBackground != null) {
            pressedBackground.setSize(getWidth(), pressedBackground.getHeight());
            pressedBackground.ignoreAnchorPointForPosition(true);
            pressedBackground.setPosition(0, 0);
            addChild(pressedBackground);
        }

        if (title != null) {
            title.ignoreAnchorPointForPosition(false);
            // A centre anchor plus a position at half the width and height centres the title; a
            // 200x80 item, for example, puts it at (100, 40).
            title.setAnchorPoint(0.5f, 0.5f);
            title.setPosition(getWidth() / 2, getHeight() / 2);
            addChild(title);
        }
    }

    @Override
    public void select() {
        super.select();
        // Only the title's first child is recoloured, not the title node itself.
        title.getChildAt(0).setColor(com.badlogic.gdx.graphics.Color.valueOf("09c2ff"));
    }

    @Override
    public void deselect() {
        super.deselect();
        // Restores the unselected text colour after the parent deselect has run.
        title.getChildAt(0).setColor(com.badlogic.gdx.graphics.Color.WHITE);
    }
}
