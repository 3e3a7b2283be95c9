/*
 * Animates the item view itself and chains two ScaleTo actions with Timer tasks: the spring-back
 * starts at 0.08 seconds and the cleanup runs at 0.16 seconds.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.nodes.Node;

/**
 * Presses the item view in to 85% and lets it spring back, 0.08 seconds each way, then runs
 * the callback.
 */
public class ThirdClickEffect extends ClickEffect {

    private static final float STEP = 0.08f;

    @Override
    public void play(final Node clickEffectNodeContainer, final Node hsItemView, final Runnable callback) {
        super.play(clickEffectNodeContainer, hsItemView, callback);
        // Without a view there is nothing to scale, so the method returns at once.
        if (hsItemView == null) {
            return;
        }
        hsItemView.runAction(ScaleTo.scaleTo(STEP, 0.85f));
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                hsItemView.runAction(ScaleTo.scaleTo(STEP, 1.0f));
            }
        }, STEP);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Sets the scale to exactly 1 in case the spring-back action has not fully reached
                // it when this task fires, and only then runs the callback.
                hsItemView.setScale(1.0f);
                if (callback != null) {
                    callback.run();
                }
            }
        }, STEP * 2);
    }
}
