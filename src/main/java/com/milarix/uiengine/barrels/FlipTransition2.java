/*
 * Animates a node swap as two faces of a turning cube. start fixes the pivot and depth and enables
 * face culling. Each update rebuilds both nodes' 3D transforms from the signed progress, and
 * finish puts positions, alpha and GL state back. The sign of percentTime picks the turn direction
 * and vertical picks the axis. The first update after start also places the incoming node beside
 * the outgoing one.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.nodes.Node;

public class FlipTransition2 extends BarrelAction {

    /**
     * Largest push away from the viewer, reached at mid-turn; set in start to one sixth of the
     * screen height, e.g. 120 on a 720-pixel-high screen.
     */
    private float depth;
    /**
     * Negative half of the outgoing node's size along the turn direction; the rotation pivots
     * about a point this far behind the node plane.
     */
    private float pivoteOffset = 0;
    /**
     * Set once the incoming node has been placed; finish clears it so the next run places the node
     * again.
     */
    private boolean positioned = false;
    private float spacing = 0.0f;
    private boolean vertical = false;

    /**
     * Read when the object is constructed, so Gdx.graphics must already exist at that point.
     */
    private final GL20 gl = Gdx.graphics.getGL20();

    /**
     * 获取分页间距空间。
     */
    @Override
    public float getSpacing() {
        return spacing;
    }

    /**
     * 设置分页间距空间。
     * @param spacing 分页间距大小。
     */
    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void start(Node out, Node in) {
        // Swapping a node with itself animates only the outgoing side.
        if (out == in) {
            in = null;
        }

        if (vertical) {
            pivoteOffset = out.getHeight() / -2;
        } else {
            pivoteOffset = out.getWidth() / -2;
        }

        depth = (float) (Gdx.graphics.getHeight() / 6.0);
        // GL_CULL_FACE
        gl.glEnable(2884);
        super.start(out, in);
    }

    @Override
    public void finish() {
        positioned = false;
        // GL_CULL_FACE
        gl.glDisable(2884);
        // Clears the 3D transforms and alpha left by update and returns each node to its saved
        // position.
        if (inNode != null) {
            inNode.disableTransformVisual3D();
            inNode.setPosition(inPosition);
            Color in = inNode.getColor();
            in.a = 1.0f;
            inNode.setColor(in);
        }

        outNode.disableTransformVisual3D();
        outNode.setPosition(outPosition);
        Color out = outNode.getColor();
        out.a = 1.0f;
        outNode.setColor(out);
        super.finish();
    }

    @Override
    public void update(float percentTime) {
        // Fresh identity matrices each frame, so rotations do not pile up across updates.
        Matrix4 inMatrix = new Matrix4();
        Matrix4 outMatrix = new Matrix4();
        inMatrix.idt();
        outMatrix.idt();

        double percentTime1 = Math.PI * Math.abs(percentTime);
        // Depth follows sin(pi·|t|): 0 at the start and end, and the full depth at |t| = 0.5.
        float depthLevel = (float) Math.sin(percentTime1);
        float currentDepth = depth * depthLevel;

        if (outNode == null) {
            inNode = outNode = null;
        }

        if (inNode != outNode) {
            // Shift to the pivot, rotate, then shift back: the node turns about a point half its
            // size behind it and sinks by currentDepth on the way.
            outMatrix.translate(0, 0, pivoteOffset - currentDepth);
            if (vertical) {
                outMatrix.rotate(1, 0, 0, 90f * percentTime);
            } else {
                outMatrix.rotate(0, 1, 0, 90f * percentTime);
            }
            outMatrix.translate(0, 0, -pivoteOffset);

            outNode.setTransformVisual3D(outMatrix);

            if (alpha) {
                Color outColor = outNode.getColor();
                // Cross-fade: outgoing alpha is 1-|t| and incoming alpha is |t|, so at |t| = 0.25
                // they are 0.75 and 0.25.
                outColor.a = (1.0f - Math.abs(percentTime));
                outNode.setColor(outColor);
            }
        }

        if (inNode != null) {
            inMatrix.translate(0, 0, pivoteOffset - currentDepth);
            if (vertical) {
                // The incoming face lags 90 degrees behind the outgoing one. At t = 0.3 it is at
                // -63 degrees and at t = 1 it is flat; at t = -0.3 it is at +63.
                inMatrix.rotate(1, 0, 0, 90f * (percentTime - Math.signum(percentTime)));
            } else {
                inMatrix.rotate(0, 1, 0, 90f * (percentTime - Math.signum(percentTime)));
            }
            inMatrix.translate(0, 0, -pivoteOffset);
            inNode.setTransformVisual3D(inMatrix);
            if (alpha) {
                Color InColor = inNode.getColor();
                InColor.a = Math.abs(percentTime);
                inNode.setColor(InColor);
            }
        }

        // Runs only on the first update that has two different nodes. The offset sign follows the
        // turn, e.g. spacing 10 and t > 0 puts the node at outPosition.x + 10, while t = 0 adds
        // nothing.
        if ((inNode != outNode) && (inNode != null) && !positioned) {
            if (vertical) {
                inNode.setPosition(outNode.getX(), outPosition.y + (Math.signum(percentTime) * spacing));
            } else {
                inNode.setPosition(outPosition.x + (Math.signum(percentTime) * spacing), outNode.getY());
            }
            positioned = true;
        }

        super.update(percentTime);
    }
}
