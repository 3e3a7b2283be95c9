/*
 * Draws one workspace page inside the preview as a cached snapshot texture, with a state frame
 * node and a delete button above it. applyState rebuilds the children on every call. It scales the
 * page icon to fit the item, builds or reuses the RenderTexture, and picks the frame node for the
 * current state from lazily created, factory-made nodes. The delete area is shown or hidden
 * depending on the state. Two touch callbacks swap images on press and release, one for the delete
 * button and one for the frame in state 3. cleanup disposes the snapshot.
 */
package com.milarix.launcherframework.views.preview;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.events.TouchCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;

/**
 * 预览界面子项对象（workspace）
 * <p>
 * 用于实现workspace子项渲染对象在不同状态下的缓存
 *
 */
public class PagePreviewItem extends PreviewItem
{
    /**
     * previousState starts out equal to state, and layer starts out equal to index. itemWidth and
     * itemHeight are set before applyState because both the scale fit and the node sizes read
     * them.
     */
    public PagePreviewItem(WorkspacePreview factory, Node icon, int index, int state, boolean reCreate, float iw, float ih)
    {
        this.factory = factory;
        this.previousState = state;
        this.state = state;
        this.index = index;
        this.layer = index;

        setUserObject(icon);

        this.itemWidth = iw;
        this.itemHeight = ih;

        applyState(icon, index, reCreate);

        enableTouch();
    }

    @Override
	public void cleanup()
    {
        super.cleanup();
        // The snapshot is disposed only if it has not been disposed already, and it is then nulled
        // so applyState can build a new one.
        if ((this.snapshot != null) && (!this.snapshot.isDisposed())) {
            this.snapshot.dispose();this.snapshot = null;
        }

        if (this.stateTouchListener != null)
            setOnTouchListener(null);
    }

    @Override
	protected void applyState(Node icon, int index, boolean reCreate)
    {
        setIndex(index);

        // Every call clears all children and then adds the snapshot, current node and delete area
        // again, so repeated calls do not stack duplicates.
        removeAllChildren();

        if (icon != null)
        {
            icon.setTag(index);
            float ow = icon.getWidth();
            float oh = icon.getHeight();

            // The icon is fitted into the item minus nodeSize of height. With density 2 (nodeSize
            // 106), an item of 300 by 400 and an icon of 600 by 500, the scale is min(0.5, 294/500
            // = 0.588) = 0.5.
            icon.setScale(Math.min(this.itemWidth / ow, (this.itemHeight - this.nodeSize) / oh));

            // reCreate forces a new snapshot and disposes the old one. Without it, an existing
            // snapshot is reused and one is built only when none exists.
            if (reCreate)
            {
                if (this.snapshot != null)
                {
                    this.snapshot.dispose();
                    this.snapshot = null;
                }
                this.snapshot = new RenderTexture(icon);
            }
            else if (this.snapshot == null)
            {
                this.snapshot = new RenderTexture(icon);
            }

            this.snapshot.getSprite().setBlendFunction(1, 771);

            this.snapshot.setAnchorPoint(0.5F, 0.5F);

            // Resets the icon's scale using the width and height saved before the fit.
            icon.setScale(ow / icon.getWidth(), oh / icon.getHeight());

            // The snapshot is centred horizontally and raised nodeSize/4 above the vertical
            // centre, which is 26.5 units with density 2.
            this.snapshot.setPosition(this.itemWidth / 2.0F, this.itemHeight / 2.0F + this.nodeSize / 4.0F);

            addChild(this.snapshot);
        }
        else if (this.snapshot != null)
        {
            addChild(this.snapshot);
        }

        // The node changes when the state differs from the last applied one or when reCreate is
        // set. Because the constructor sets previousState to state, a node is picked at
        // construction only when reCreate is true.
        boolean changeNode = this.previousState != this.state ? true : reCreate;

        switch (this.state)
        {
        // State 1 and any value not listed below use the preview-normal node.
        case 1:
        default:
            if (changeNode)
            {
                this.currentNode = getDefaultNode();
                this.previousState = this.state;
            }

            break;
        case 2:
            if (changeNode)
            {
                this.currentNode = getStateTwoNode();
                this.previousState = this.state;
            }

            break;
        case 3:
            if (changeNode)
            {
                this.currentNode = getStateThreeNode();
                this.previousState = this.state;
            }
            // The listener is attached only here, in state 3, and is not removed for other states.
            // Its handlers check getState() == 3, so they swap nothing in other states.
            setOnTouchListener(this.stateTouchListener);

            break;
        case 4:
            if (changeNode)
            {
                this.currentNode = getStateFourNode();
                this.previousState = this.state;
            }

            break;
        case 5:
            if (changeNode)
            {
                this.currentNode = getStateFiveNode();
                this.previousState = this.state;
            }

        }

        addChild(this.currentNode);

        this.deleteArea = createDeleteArea();
        addChild(this.deleteArea);

        // The user object is refreshed on every call, so it follows the current index.
        this.deleteArea.setUserObject(index);

        // The delete area is hidden in states 3, 4 and 5, and visible in 1, 2 and any other value.
        if ((this.state == 4) || (this.state == 5) || (this.state == 3))
            this.deleteArea.setVisible(false);
        else
            this.deleteArea.setVisible(true);
    }

    protected Node getStateThreeNode()
    {
        // Each state-node getter creates its node once from the factory and caches it. The node is
        // anchored at its centre, sized to the item and placed at half its size, so it covers the
        // item's bounds.
        if (this.stateThreeNode == null)
        {
            this.stateThreeNode = this.factory.createAddNormal();
            this.stateThreeNode.setAnchorPoint(0.5F, 0.5F);
            this.stateThreeNode.ignoreAnchorPointForPosition(false);
            this.stateThreeNode.setSize(this.itemWidth, this.itemHeight);
            this.stateThreeNode.setPosition(this.stateThreeNode.getWidth() / 2.0F, this.stateThreeNode.getHeight() / 2.0F);
        }
        return this.stateThreeNode;
    }

    protected Node getSelectedNode()
    {
        if (this.selectedNode == null)
        {
            // Only the state 3 touch listener shows this node, while the item is pressed.
            this.selectedNode = this.factory.createAddFocus();
            this.selectedNode.setAnchorPoint(0.5F, 0.5F);
            this.selectedNode.ignoreAnchorPointForPosition(false);
            this.selectedNode.setSize(this.itemWidth, this.itemHeight);
            this.selectedNode.setPosition(this.selectedNode.getWidth() / 2.0F, this.selectedNode.getHeight() / 2.0F);
        }
        return this.selectedNode;
    }

    protected Node getDefaultNode()
    {
        if (this.defaultNode == null)
        {
            this.defaultNode = this.factory.createPreviewNormal();
            this.defaultNode.setAnchorPoint(0.5F, 0.5F);
            this.defaultNode.ignoreAnchorPointForPosition(false);
            this.defaultNode.setSize(this.itemWidth, this.itemHeight);
            this.defaultNode.setPosition(this.defaultNode.getWidth() / 2.0F, this.defaultNode.getHeight() / 2.0F);
        }
        return this.defaultNode;
    }

    protected Node getStateTwoNode()
    {
        if (this.stateTwoNode == null)
        {
            this.stateTwoNode = this.factory.createPreviewFocus();
            this.stateTwoNode.setAnchorPoint(0.5F, 0.5F);
            this.stateTwoNode.ignoreAnchorPointForPosition(false);
            this.stateTwoNode.setSize(this.itemWidth, this.itemHeight);
            this.stateTwoNode.setPosition(this.stateTwoNode.getWidth() / 2.0F, this.stateTwoNode.getHeight() / 2.0F);
        }
        return this.stateTwoNode;
    }

    protected Node getStateFourNode()
    {
        if (this.stateFourNode == null)
        {
            this.stateFourNode = this.factory.createHomeNormal();
            this.stateFourNode.setAnchorPoint(0.5F, 0.5F);
            this.stateFourNode.ignoreAnchorPointForPosition(false);
            this.stateFourNode.setSize(this.itemWidth, this.itemHeight);
            this.stateFourNode.setPosition(this.stateFourNode.getWidth() / 2.0F, this.stateFourNode.getHeight() / 2.0F);
        }
        return this.stateFourNode;
    }

    protected Node getStateFiveNode()
    {
        if (this.stateFiveNode == null)
        {
            this.stateFiveNode = this.factory.createHomeFocus();
            this.stateFiveNode.setAnchorPoint(0.5F, 0.5F);
            this.stateFiveNode.ignoreAnchorPointForPosition(false);
            this.stateFiveNode.setSize(this.itemWidth, this.itemHeight);
            this.stateFiveNode.setPosition(this.stateFiveNode.getWidth() / 2.0F, this.stateFiveNode.getHeight() / 2.0F);
        }
        return this.stateFiveNode;
    }

    protected Sprite getDeleteSprite()
    {
        // Both delete sprites are created once and cached, and their blend function is set only at
        // creation.
        if (this.deleteSprite == null)
        {
            this.deleteSprite = this.factory.createDeleteNormal();
            this.deleteSprite.setBlendFunction(770, 1);
        }

        return this.deleteSprite;
    }

    protected Sprite getDeleteSpritePressed()
    {
        if (this.deleteSpritePressed == null)
        {
            this.deleteSpritePressed = this.factory.createDeleteFocus();
            this.deleteSpritePressed.setBlendFunction(770, 1);
        }

        return this.deleteSpritePressed;
    }

    /** 子项删除按钮*/
    protected InputView createDeleteArea()
    {
        // The area is built once, and later calls return the same view, so its size and position
        // come from the item size at the first call.
        if (this.deleteArea == null)
        {
            this.deleteArea = new InputView();

            Sprite spriteDelete = getDeleteSprite();

            this.deleteArea.setSize(spriteDelete.getWidth(), spriteDelete.getHeight());

            this.deleteArea.addChild(spriteDelete);

            // The button's centre sits in the top-right corner, inset by deleteMargin. With
            // itemWidth 300, a button 40 wide and a margin of 6, x = 300 - 20 - 6 = 274.
            this.deleteArea.setPosition(this.itemWidth - this.deleteArea.getWidth() / 2.0F - this.deleteMargin, this.itemHeight - this.deleteArea.getHeight() / 2.0F - this.deleteMargin);

            this.deleteArea.enableTouch();

            TouchCallback deleteAreaTouchListener = new TouchCallback()
            {
                @Override
				public boolean handleTouchDown(InputView view, TouchEvent event)
                {
                    // Touch down swaps in the pressed sprite, and touch up or cancel restore the
                    // normal one.
                    PagePreviewItem.this.deleteArea.removeAllChildren();
                    PagePreviewItem.this.deleteArea.addChild(PagePreviewItem.this.getDeleteSpritePressed());
                    return true;
                }

                @Override
				public void handleTouchDragged(InputView view, TouchEvent event)
                {
                }

                @Override
				public void handleTouchUp(InputView view, TouchEvent event)
                {
                    PagePreviewItem.this.deleteArea.removeAllChildren();
                    PagePreviewItem.this.deleteArea.addChild(PagePreviewItem.this.getDeleteSprite());
                }

                @Override
				public void handleTouchCancelled(InputView view, TouchEvent event)
                {
                    PagePreviewItem.this.deleteArea.removeAllChildren();
                    PagePreviewItem.this.deleteArea.addChild(PagePreviewItem.this.getDeleteSprite());
                }
            };
            this.deleteArea.setOnTouchListener(deleteAreaTouchListener);
        }

        return this.deleteArea;
    }

    /**
     * nodeSize is vertical room scaled by density. It is taken from the height in the icon fit and
     * sets the snapshot's upward offset.
     */
    public float nodeSize = 53.0F * Gdx.graphics.getDensity();

    public float deleteMargin = 3.0F * Gdx.graphics.getDensity();

    private TouchCallback stateTouchListener = new TouchCallback()
    {
        @Override
		public boolean handleTouchDown(InputView view, TouchEvent event)
        {
            // In state 3, a press replaces the state-three node with the selected node, and touch
            // up or cancel put the state-three node back. removeFromParent runs first, so only one
            // of them is a child at a time.
            if (PagePreviewItem.this.getState() == 3) {
                if (PagePreviewItem.this.currentNode != null) {
                    PagePreviewItem.this.currentNode.removeFromParent();
                }
                PagePreviewItem.this.currentNode = PagePreviewItem.this.getSelectedNode();
                PagePreviewItem.this.addChild(PagePreviewItem.this.currentNode);
            }
            return true;
        }

        @Override
		public void handleTouchDragged(InputView view, TouchEvent event)
        {
        }

        @Override
		public void handleTouchUp(InputView view, TouchEvent event)
        {
            if (PagePreviewItem.this.getState() == 3) {
                if (PagePreviewItem.this.currentNode != null) {
                    PagePreviewItem.this.currentNode.removeFromParent();
                }
                PagePreviewItem.this.currentNode = PagePreviewItem.this.getStateThreeNode();
                PagePreviewItem.this.addChild(PagePreviewItem.this.currentNode);
            }
        }

        @Override
		public void handleTouchCancelled(InputView view, TouchEvent event)
        {
            if (PagePreviewItem.this.getState() == 3) {
                if (PagePreviewItem.this.currentNode != null) {
                    PagePreviewItem.this.currentNode.removeFromParent();
                }
                PagePreviewItem.this.currentNode = PagePreviewItem.this.getStateThreeNode();
                PagePreviewItem.this.addChild(PagePreviewItem.this.currentNode);
            }
        }
    };

    /**
     * currentNode is the state node added in the last applyState or touch swap, and it is removed
     * before a swap.
     */
    private Node currentNode;
}
