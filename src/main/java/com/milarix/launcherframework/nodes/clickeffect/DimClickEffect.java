/*
 * Dims the clicked item view to 0.4 opacity after the superclass play runs. After 0.14 seconds on
 * the libGDX Timer it restores full opacity and then runs the callback.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.nodes.Node;

public class DimClickEffect extends ClickEffect {

    @Override
    public void play(final Node clickEffectNodeContainer, final Node hsItemView, final Runnable callback) {
        super.play(clickEffectNodeContainer, hsItemView, callback);

        // With a null item view nothing is dimmed or scheduled, and this method never runs the
        // callback.
        if (hsItemView != null) {
            hsItemView.setOpacity(0.4f);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    hsItemView.setOpacity(1.0f);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, 0.14f);
        }
    }

}
