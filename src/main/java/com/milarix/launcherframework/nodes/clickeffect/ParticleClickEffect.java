/*
 * Shows a particle burst for a click. createNode builds a particle node from the internal
 * particles directory. play restarts its effect and attaches it to the container, and 0.2 seconds
 * later on the libGDX Timer it runs the callback and detaches the node.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.particle.ParticleEffectNode;

public class ParticleClickEffect extends ClickEffect {

    @Override
    public Node createNode() {
        return new ParticleEffectNode(Gdx.files.internal("particles/test.p"),
                Gdx.files.internal("particles"));
    }

    @Override
    public void play(final Node clickEffectNodeContainer, final Node hsItemView, final Runnable callback) {
        super.play(clickEffectNodeContainer, hsItemView, callback);
        // effectNode is inherited. If it or the container is null, nothing is shown or scheduled,
        // and the callback is not run here.
        if (clickEffectNodeContainer == null || effectNode == null) {
            return;
        }
        if (effectNode != null && effectNode instanceof ParticleEffectNode) {
            ((ParticleEffectNode) effectNode).getEffect().start();
        }
        // The node is detached before it is added, so the same node can be reused for a new click
        // while an earlier one is still attached.
        if (effectNode.getParentNode() != null) {
            effectNode.removeFromParent();
        }
        clickEffectNodeContainer.addChild(effectNode);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                callback.run();
                clickEffectNodeContainer.removeChild(effectNode);
            }
        }, 0.2f);
    }

}
