/*
 * The base for click effects: play creates the optional effect node the first time it is needed.
 * The subclasses shown call super.play first, then animate and run the callback themselves.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.milarix.uiengine.nodes.Node;

/**
 * An effect played when an item is clicked; the callback runs when the effect is done.
 * The effect's own node, if it has one, is made on the first play.
 */
public abstract class ClickEffect {

    protected Node effectNode;

    /** The node that the effect shows, or null for effects on the item itself. */
    public Node createNode() {
        // The default is no node, so effectNode stays null and createNode is called again on every
        // play.
        return null;
    }

    /**
     * Plays the effect on the item view; clickEffectNodeContainer holds the effect's node.
     */
    public void play(Node clickEffectNodeContainer, Node hsItemView, Runnable callback) {
        if (effectNode == null) {
            effectNode = createNode();
        }
    }
}
