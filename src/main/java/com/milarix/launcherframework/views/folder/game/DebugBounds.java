/*
 * Debug helper that adds a 30%-opaque quad the size of the node as its lowest-ordered child, so it
 * sits behind the other children; it does nothing outside debug mode or for a null node.
 */
package com.milarix.launcherframework.views.folder.game;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;

/**
 * In the engine's debug mode, shows a node's bounds as a translucent quad behind its children.
 */
public class DebugBounds {

    public static void show(Node node) {
        show(node, Color.RED);
    }

    public static void show(Node node, Color color) {
        if (!UIStage.debugMode || node == null) {
            return;
        }
        // Sized once, when called: the quad doesn't follow later resizes, and each call adds
        // another one.
        ColorQuad quad = new ColorQuad(color, node.getWidth(), node.getHeight());
        quad.ignoreAnchorPointForPosition(true);
        quad.setOpacity(0.3f);
        node.addChild(quad, Integer.MIN_VALUE);
    }
}
