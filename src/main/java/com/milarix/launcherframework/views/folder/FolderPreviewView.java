/*
 * Shows a folder preview icon that grows to 1.5 times its size over 0.3 seconds on show() and
 * shrinks back to 1 on hide(), or snaps back at once through setActive(false). One constructor
 * borrows an existing scene node and restores its original visibility afterwards. The other builds
 * its own icon from a texture at the target rectangle and detaches it from the parent once hidden.
 * currentAction tracks the running grow or shrink, so a new show() can stop a shrink still in
 * progress.
 */
package com.milarix.launcherframework.views.folder;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.nodes.Node;

public class FolderPreviewView extends FolderAnimation {
    // 为 true 时图标节点由本类创建，结束后需要移除
    private boolean ownsIcon;
    /**
     * Set by show() and cleared by setActive(); while true, further show() calls do nothing.
     */
    private boolean isActive = false;
    /**
     * Cleared to null by each sequence's final callback, so a non-null, unfinished value means an
     * animation is running.
     */
    private Action currentAction = null;
    /**
     * Visibility restored after hiding; the texture constructor leaves it false, so an owned icon
     * ends hidden as well as detached.
     */
    private boolean initiallyVisible = false;

    /**
     * Borrowed-node form: targetRect is not used and the node keeps its current size and position.
     */
    public FolderPreviewView(LauncherScene scene, Node parentNode, Node targetNode,
            IconRect targetRect) {
        super(scene, parentNode, targetNode);
        ownsIcon = false;
        initiallyVisible = targetNode.isVisible();
    }

    /**
     * The anchor is ignored, so targetRect.x and targetRect.y place the icon's bottom-left corner.
     */
    public FolderPreviewView(LauncherScene scene, Node parentNode, TextureRegion fallbackTexture,
            IconRect targetRect) {
        super(scene, parentNode, fallbackTexture);

        childNode.ignoreAnchorPointForPosition(true);
        childNode.setSize(targetRect.width, targetRect.height);
        childNode.setPosition(targetRect.x, targetRect.y);

        ownsIcon = true;
    }

    /**
     * No configuration is read; the XML element is ignored.
     */
    @Override
    protected void parseConfig(XmlReader.Element node) {

    }

    @Override
    public void show() {
        if (!isActive) {
            isActive = true;

            childNode.setVisible(true);

            // A shrink still running from an earlier hide is stopped; an owned icon is then
            // removed, and added again below.
            if (currentAction != null && !currentAction.isDone()) {
                childNode.stopAction(currentAction);

                detachIcon();
            }

            // Re-attaches an owned icon on first show or after detachIcon(); a borrowed node
            // already has a parent and is left alone.
            if (childNode.getParentNode() == null) {
                parentNode.addChild(childNode, -1);
            }

            ScaleTo scale = ScaleTo.scaleTo(0.3f, 1.5f);
            CallFunc callAction = CallFunc.create(new Runnable() {
                @Override
                public void run() {
                    currentAction = null;
                }
            });
            currentAction = Sequence2.sequence(scale, callAction);
            if (childNode != null) {
                childNode.runAction(currentAction);
            }
        }
    }

    @Override
    public void setActive(boolean isUseAnimation) {
        isActive = false;

        if (currentAction != null && !currentAction.isDone()) {
            childNode.stopAction(currentAction);
        }

        if (!isUseAnimation) {
            childNode.setVisible(initiallyVisible);
            childNode.setScale(1.0f);

            detachIcon();
        } else {
            ScaleTo scale = ScaleTo.scaleTo(0.3f, 1f);
            CallFunc callAction = CallFunc.create(new Runnable() {
                @Override
                public void run() {
                    childNode.setVisible(initiallyVisible);
                    childNode.setScale(1.0f);

                    detachIcon();

                    currentAction = null;
                }
            });
            
            currentAction = Sequence2.sequence(scale, callAction);
            if (childNode != null && currentAction != null) {
                childNode.runAction(currentAction);
            }
        }
    }

    private void detachIcon() {
        if (ownsIcon) {
            // Only icons this class created are removed, and kept for the next show. A borrowed
            // node stays in the scene.
            parentNode.removeChild(childNode);
        }
    }

    @Override
    public void hide() {
        setActive(true);
    }
}
