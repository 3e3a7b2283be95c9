/*
 * Plays a ghost animation: a clone of the item is added to the container and then scaled and faded
 * by two actions that run together. A libGDX Timer task scheduled for the same duration then
 * removes and disposes of the clone, may detach the container, and calls back.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.nodes.Node;

/**
 * A copy of the item view grows to 150% and fades out over 0.25 seconds in the effect container;
 * then the copy is removed, and so is the container unless it is the item's own effect node,
 * and the callback runs.
 */
public class FourthClickEffect extends ClickEffect {

    private static final float DURATION = 0.25f;

    @Override
    public void play(final Node clickEffectNodeContainer, final Node hsItemView, final Runnable callback) {
        super.play(clickEffectNodeContainer, hsItemView, callback);
        // With nothing to animate, the callback still runs at once, so callers always receive
        // their continuation.
        if (clickEffectNodeContainer == null || hsItemView == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        final Node ghost = hsItemView.clone();
        // Places the clone at the container's midpoint, half its width and half its height.
        ghost.setPosition(clickEffectNodeContainer.getWidth() / 2, clickEffectNodeContainer.getHeight() / 2);
        clickEffectNodeContainer.addChild(ghost);
        ghost.runAction(ScaleTo.scaleTo(DURATION, 1.5f));
        ghost.runAction(FadeOut.create(DURATION));
        // The task is due when the 0.25-second actions end. It disposes of the clone, which this
        // method created and which nothing else holds.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                clickEffectNodeContainer.removeChild(ghost);
                ghost.dispose();
                Node parent = clickEffectNodeContainer.getParentNode();
                if (parent != null && parent != hsItemView) {
                    clickEffectNodeContainer.removeFromParent();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        }, DURATION);
    }
}
