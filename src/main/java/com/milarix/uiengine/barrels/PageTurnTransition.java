/*
 * Animates a page turn between two nodes by rotating them about the Y axis. start records the
 * outgoing width. The first update saves each node's anchor settings and re-anchors both at a
 * bottom corner chosen by the sign of percentTime. Later updates only set rotation and opacity.
 * finish restores the saved anchors, positions, scale and opacity.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;

public class PageTurnTransition extends BarrelAction {

    /**
     * Guards the one-time re-anchoring in update; finish clears it.
     */
    private boolean started = false;
    /**
     * Outgoing node width, used to shift a position whenever a node is anchored at x = 1.
     */
    private float width = 0;
    /**
     * Position recomputed for the new anchor: the origin is subtracted unless the node ignores its
     * anchor.
     */
    private Vector2 inPosition4 = new Vector2();
    private Vector2 outPosition4 = new Vector2();

    private Vector2 inAnchor = new Vector2();
    private Vector2 outAnchor = new Vector2();

    /**
     * The nodes' own ignore-anchor flags, saved in update and restored in finish.
     */
    private boolean inIgnoreAnchor = false;
    private boolean outIgnoreAnchor = false;

    @Override
    public void start(Node out, Node in) {
        width = out.getWidth();
        super.start(out, in);
    }

    @Override
    public void finish() {

        // Anchor mode and anchor are put back before the saved position is set, undoing the
        // re-anchoring done in update.
        if (inNode != null) {
            inNode.ignoreAnchorPointForPosition(inIgnoreAnchor);
            inNode.setAnchorPoint(inAnchor);
            inNode.setPosition(inPosition);
            inNode.setScale(1);
            inNode.disableTransformVisual3D();
            inNode.setOpacity(1);
        }

        outNode.ignoreAnchorPointForPosition(outIgnoreAnchor);
        outNode.setAnchorPoint(outAnchor);
        outNode.setPosition(outPosition);
        outNode.setScale(1);
        outNode.disableTransformVisual3D();
        outNode.setOpacity(1);

        started = false;

        super.finish();
    }

    @Override
    public void update(float percentTime) {
        if (!started) {
            if (inNode != null) {
                inIgnoreAnchor = inNode.isIgnoreAnchorPointForPosition();
                // Forward turn: the incoming node starts at the outgoing x with anchor (0,0).
                // Backward turn: it starts one width to the right with anchor (1,0).
                if (percentTime > 0) {
                    inNode.setX(outPosition.x);
                    if (inIgnoreAnchor) {
                        inPosition4.set(inNode.getX(), inNode.getY());
                    } else {
                        inPosition4.set(inNode.getX() - inNode.getOriginX(),
                            inNode.getY() - inNode.getOriginY());
                    }
                    inNode.getAnchorPoint(inAnchor);
                    inNode.setAnchorPoint(0, 0);
                    inNode.setPosition(inPosition4);
                } else {
                    inNode.setX(outPosition.x + width);
                    if (inIgnoreAnchor) {
                        inPosition4.set(inNode.getX(), inNode.getY());
                    } else {
                        inPosition4.set(inNode.getX() - inNode.getOriginX(),
                            inNode.getY() - inNode.getOriginY());
                    }
                    inNode.getAnchorPoint(inAnchor);
                    inNode.setAnchorPoint(1, 0);
                    inNode.setPosition(inPosition4.x, inPosition4.y);
                }
                // Both nodes end up with ignore-anchor cleared; finish restores the saved flags.
                inNode.ignoreAnchorPointForPosition(false);
            }

            outIgnoreAnchor = outNode.isIgnoreAnchorPointForPosition();
            if (outIgnoreAnchor) {
                outPosition4.set(outNode.getX(), outNode.getY());
            } else {
                outPosition4.set(outNode.getX() - outNode.getOriginX(),
                    outNode.getY() - outNode.getOriginY());
            }
            outNode.getAnchorPoint(outAnchor);

            outNode.ignoreAnchorPointForPosition(false);
            // The outgoing node takes the opposite corner to the incoming one: anchor (1,0)
            // shifted by width when turning forward, anchor (0,0) when turning back.
            if (percentTime > 0) {
                outNode.setAnchorPoint(1, 0);
                outNode.setPosition(outPosition4.x + width, outPosition4.y);
            } else {
                outNode.setAnchorPoint(0, 0);
                outNode.setPosition(outPosition4.x, outPosition4.y);
            }
            started = true;
        }

        // Forward: out turns from 0 to -180 degrees and fades, while in turns from -105 to 0; t =
        // 0.5 gives -90 and -52.5. Out always fades; in fades only when alpha is set.
        if (percentTime > 0) {
            outNode.setToRotationYVisual3D(-180 * percentTime);
            outNode.setOpacity(1.0f - percentTime);
            if (inNode != null) {
                inNode.setToRotationYVisual3D(-105 * (1.0f - percentTime));
                if (alpha) {
                    inNode.setOpacity(percentTime);
                }
            }
        } else {
            // Backward mirrors this: at t = 0 the incoming node is at -180, and at t = -1 out is
            // at -105 and fully transparent while in is flat.
            outNode.setToRotationYVisual3D(105 * percentTime);
            outNode.setOpacity(1.0f + percentTime);
            if (inNode != null) {
                inNode.setToRotationYVisual3D(-180 * (1.0f + percentTime));
                if (alpha) {
                    inNode.setOpacity(-percentTime);
                }
            }
        }
        super.update(percentTime);
    }
}
