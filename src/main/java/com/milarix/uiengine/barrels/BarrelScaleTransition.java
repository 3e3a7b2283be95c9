/*
 * Swaps pages like a squeezed box: the outgoing page scales to zero width while the incoming page
 * grows from zero, and their scaleX values always sum to 1, so together they fill one page width.
 * On the first update it saves each node's anchor settings and pins each node to a vertical edge
 * by setting its anchor to (0,0) or (1,0), so that scaling collapses toward that edge; the sign of
 * that first time chooses the edges. finish restores the saved anchor flags, anchors, positions
 * and full scale.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;

public class BarrelScaleTransition extends BarrelAction {
    /**
     * Set once the anchors are pinned on the first update; finish clears it so the next run pins
     * them again.
     */
    private boolean started = false;
    private float outWidth = 0.0F;

    /**
     * The origins hold the positions used after the anchor change, and the anchor vectors keep the
     * original anchors for finish.
     */
    private Vector2 inOrigin = new Vector2();
    private Vector2 outOrigin = new Vector2();
    private Vector2 inAnchorPoint = new Vector2();
    private Vector2 outAnchorPoint = new Vector2();

    private boolean inIgnoreAnchor = false;
    private boolean outIgnoreAnchor = false;

    @Override
    public void start(Node outTarget, Node inTarget) {
        this.outWidth = outTarget.getWidth();

        super.start(outTarget, inTarget);
    }

    @Override
    public void finish() {
        // The anchor flag and anchor point are restored before the position, so the saved position
        // is applied under the original anchor settings.
        if (this.inNode != null) {
            this.inNode.ignoreAnchorPointForPosition(this.inIgnoreAnchor);
            this.inNode.setAnchorPoint(this.inAnchorPoint);
            this.inNode.setPosition(this.inPosition);

            this.inNode.setScale(1.0F);
        }

        this.outNode.ignoreAnchorPointForPosition(this.outIgnoreAnchor);
        this.outNode.setAnchorPoint(this.outAnchorPoint);
        this.outNode.setPosition(this.outPosition);

        this.outNode.setScale(1.0F);

        this.started = false;

        super.finish();
    }

    @Override
    public void update(float time) {
        if (!this.started) {
            if (this.inNode != null) {
                this.inIgnoreAnchor = this.inNode.isIgnoreAnchorPointForPosition();

                // For positive time the incoming page starts at the outgoing page's x with anchor
                // (0,0) and grows rightwards; for negative time it starts one width further right
                // with anchor (1,0) and grows leftwards.
                if (time > 0.0F) {
                    this.inNode.setX(this.outPosition.x);

                    // The anchor-free position is the raw position when the anchor is ignored,
                    // otherwise the position minus the origin.
                    if (inIgnoreAnchor) {
                        this.inOrigin.set(
                                this.inNode.getX(),
                                this.inNode.getY()
                        );
                    } else {
                        this.inOrigin.set(
                                this.inNode.getX() - this.inNode.getOriginX(),
                                this.inNode.getY() - this.inNode.getOriginY()
                        );
                    }

                    this.inNode.getAnchorPoint(this.inAnchorPoint);

                    this.inNode.setAnchorPoint(0.0F, 0.0F);
                    this.inNode.setPosition(this.inOrigin);
                } else {
                    this.inNode.setX(this.outPosition.x + this.outWidth);

                    if (inIgnoreAnchor) {
                        this.inOrigin.set(
                                this.inNode.getX(),
                                this.inNode.getY()
                        );
                    } else {
                        this.inOrigin.set(
                                this.inNode.getX() - this.inNode.getOriginX(),
                                this.inNode.getY() - this.inNode.getOriginY()
                        );
                    }

                    this.inNode.getAnchorPoint(this.inAnchorPoint);

                    this.inNode.setAnchorPoint(1.0F, 0.0F);
                    this.inNode.setPosition(this.inOrigin.x, this.inOrigin.y);
                }

                // Anchors must count for positioning from here on, or the edge pinning set above
                // would have no effect.
                this.inNode.ignoreAnchorPointForPosition(false);

                this.inNode.setScaleX(0.0F);
            }

            this.outIgnoreAnchor = this.outNode.isIgnoreAnchorPointForPosition();

            if (this.outIgnoreAnchor) {
                this.outOrigin.set(
                        this.outNode.getX(),
                        this.outNode.getY()
                );
            } else {
                this.outOrigin.set(
                        this.outNode.getX() - this.outNode.getOriginX(),
                        this.outNode.getY() - this.outNode.getOriginY()
                );
            }

            this.outNode.getAnchorPoint(this.outAnchorPoint);
            this.outNode.ignoreAnchorPointForPosition(false);

            // For positive time the outgoing page's right edge is pinned one width from its
            // origin, so it shrinks away from the incoming page; negative time pins its left edge
            // instead.
            if (time > 0.0F) {
                this.outNode.setAnchorPoint(1.0F, 0.0F);
                this.outNode.setPosition(this.outOrigin.x + this.outWidth, this.outOrigin.y);
            } else {
                this.outNode.setAnchorPoint(0.0F, 0.0F);
                this.outNode.setPosition(this.outOrigin.x, this.outOrigin.y);
            }

            this.started = true;
        }

        // Example: at |time| 0.25 the outgoing page is 0.75 of its width and the incoming page
        // 0.25.
        this.outNode.setScaleX(1.0F - Math.abs(time));
        if (this.inNode != null) {
            this.inNode.setScaleX(Math.abs(time));
        }

        super.update(time);
    }
}
