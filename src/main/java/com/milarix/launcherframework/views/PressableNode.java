/*
 * A Button that keeps its normal node centred and installs mTouchAdapter as its gesture listener.
 * setPressedNode passes the pressed node to the inherited setBackground together with
 * mBackgroundNormal.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.nodes.Node;

/**
 * 带普通与按下两种状态的节点
 */
public class PressableNode extends Button {

    protected Node normalNode;

    protected Node pressedNode;

    public PressableNode() {
        enableTouch();
        setOnGestureListener(mTouchAdapter);
    }

    public void setNormalNode(Node srcNormal) {
        normalNode = srcNormal;
        if (normalNode != null) {
            // Added at z 0 with its anchor applied, so the centred position places its middle.
            addChild(normalNode, 0);
            normalNode.ignoreAnchorPointForPosition(false);
        }

    }

    public void setPressedNode(Node pressed) {
        super.setBackground(mBackgroundNormal, pressed);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        layoutNodes();
    }

    private void layoutNodes() {
        if (normalNode != null) {
            normalNode.setPosition(getWidth() / 2f, getHeight() / 2f);
        }
        if (pressedNode != null) {
            pressedNode.setPosition(getWidth() / 2f, getHeight() / 2f);
        }
    }
}
