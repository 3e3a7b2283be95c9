package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.ActionManager;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.grid.BaseGrid;
import com.milarix.uiengine.math.AffineTransform;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.scheduler.Scheduler;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Node is the main element. Anything that gets drawn or contains things that get drawn is a Node.
 * 
 * The Node contains (orders) objects that are called "child nodes". A Node can contain 'child nodes' of any kind of Node.
 * 
 * There are 4 internal values that are used throughout all nodes:
 * - tag
 * - zOrder
 * - vertexZ
 * - OrderOfArrival
 * 
 * *tag* is an integer that is used to identify the Node easily. The tag is INVALID_TAG (-1) by default.
 * 
 * *zOrder* is the Z order that is used to sort all of the Nodes. The nodes with a higher Z will be drawn in front of the nodes with a lower Z. If two or more nodes have the same Z, then they will be drawn following the OrderOfArrival.
 * 
 * *vertexZ* is the Z translation applied to the node's transform. Do not make decisions about *zOrder* values based on the *vertexZ* values. They are two separate things.
 * 
 * *OrderOfArrival* is taken from a global counter every time a child is added or its zOrder is changed. This number helps to order the Nodes that have the same Z value.
 * 
 * 
 * When rendering the child nodes of one Node, they are rendered in the following order:
 * - All the child nodes with a Z value < 0, using the Z + OrderOfArrival order (from lower to higher values).
 * - Self
 * - All the child nodes with a Z value >= 0, using the Z + OrderOfArrival order (from lower to higher values).
 * 
 * As you can see it follows an In-Order-Traversal.
 * 
 * Nodes can be transformed (scaled, skewed, rotated and translated).
 * 
 */
public class Node extends Actor implements Disposable, Cloneable {
    protected static final float[] sAffineTransformMatrix = new float[16];

    public static final int INVALID_TAG = -1;

    private static final int CHILDREN_INITIAL_SIZE = 4;

    private static final int EXTRA_INITIAL_SIZE = 4;

    private static final String LOG_TAG = Node.class.getSimpleName();

    private static int sGlobalOrderOfArrival = 1;

    protected boolean mCascadeColorEnabled = true;

    protected boolean mCascadeOpacityEnabled = true;

    protected boolean mTransformDirty = true;

    protected boolean mInverseDirty = true;

    protected boolean mAdditionalTransformDirty;

    protected boolean mVisual3DTransformDirty;

    protected boolean mReorderChildDirty;

    protected boolean mIgnoreAnchorPointForPosition;

    protected boolean mClippingToBounds;

    protected boolean mRunning;

    protected boolean mTransitionFinished;

    protected boolean mDisposed;

    protected final AffineTransform mTransform = AffineTransform.identity();

    protected final AffineTransform mInverse = AffineTransform.identity();

    protected final AffineTransform mNode2WorldTransform = AffineTransform.identity();

    protected final AffineTransform mWorld2NodeTransform = AffineTransform.identity();

    protected final Matrix4 mVisual3DTransformMatrix = new Matrix4();

    protected final Color mRealColor = new Color().set(Color.WHITE);

    protected final Color mDisplayedColor =
            new Color().set(Color.WHITE);

    protected final Color mTempColor = new Color();

    protected final Rectangle mClippingRect = new Rectangle();

    // When set, visit() only renders the active grid.
    private boolean mIsOnlyGridRender = false;

    protected int mZOrder;

    protected int mUserTag = INVALID_TAG;

    protected float mVertexZ;

    protected float mDepth;

    protected float mAnchorPointX;

    protected float mAnchorPointY;

    protected float mAnchorPointZ;

    protected float mSkewX;

    protected float mSkewY;

    protected float mOriginZ;

    protected int mOrderOfArrival;

    protected Scheduler mScheduler;

    protected ActionManager mActionManager;

    protected BaseGrid mGrid;

    protected Node mParent;

    protected ArrayList<Node> mChildren;

    protected ShaderProgram mShaderProgram;

    protected HashMap<String, Object> mUserExtraContainer;

    protected Object mUserData;

    protected Object mUserObject;

    protected AffineTransform mAdditionalTransform;

    public Node() {
        UIStage stage = UIStage.getInstance();
        mScheduler = stage.getScheduler();
        mActionManager = stage.getActionManager();
    }

    /**
     * Is the node disposed?
     * 
     * @return Whether the node is disposed.
     */
    public boolean isDisposed() {
        return mDisposed;
    }

    /**
     * Determines if the node is running.
     * 
     * @return Whether the node is running.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Determines if the given child is visited.
     * 
     * @return Whether the child is visited.
     */
    public boolean isChildVisitable(Node child) {
        return true; 
    }

    /**
     * Sets whether the anchor point is ignored for position. When it is ignored, the position refers to the node's
     * bottom-left corner.
     * 
     * @param ignoreAnchorPointForPosition Whether to ignore the anchor point for position.
     */
    public void ignoreAnchorPointForPosition(boolean ignoreAnchorPointForPosition) {
        if (ignoreAnchorPointForPosition != mIgnoreAnchorPointForPosition) {
            mIgnoreAnchorPointForPosition = ignoreAnchorPointForPosition;
            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * Determines if the anchor point will be ignored when setting or getting position.
     * 
     * @return Whether the anchor point will be ignored when setting or getting position.
     */
    public boolean isIgnoreAnchorPointForPosition() {
        return mIgnoreAnchorPointForPosition;
    }

    /**
     * Sets whether this node is visible.
     * @param visible Whether this node is visible.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Determines if the node is visible.
     * 
     * @return Whether the node is visible.
     */
    @Override
    public boolean isVisible() {
        return super.isVisible();
    }
    
    /**
     * @return  onlyGridRender.
     */
    public boolean isOnlyGridRender(){
    	return mIsOnlyGridRender;
    }
    
    /**
     * @param onlyGridRender  need to set onlyGridRender.
     */
    public void setOnlyGridRender(boolean onlyGridRender){
    	this.mIsOnlyGridRender =onlyGridRender;
    }

    /**
     * Determined whether the node and all his ancestors are visible.
     * 
     * @return Determined whether the node and all his ancestors are visible.
     */
    public boolean isVisibleFromRoot() {
        // A node without a parent counts as not visible from the root, even when it is visible
        // itself.
        if (!isVisible() || mParent == null) {
            return false;
        }

        Node node = mParent;
        while (node != null) {
            if (!node.isVisible()) {
                return false;
            }

            node = node.mParent;
        }

        return true;
    }

    /**
     * Sets whether this node is clipped to its bounds. Defaults to false. Resets the clipping rect.
     * @param clippingToBounds Whether this node is clipped.
     */
    public void setClippingToBounds(boolean clippingToBounds) {
        mClippingToBounds = clippingToBounds;
        // -1 marks the clipping rect as unset, which makes visit clip to the node's own bounds.
        mClippingRect.set(-1, -1, -1, -1);
    }

    /**
     * Determines if the node is clipped to bound.
     * 
     * @return Whether the node is clipped to bound.
     */
    public boolean isClippingToBounds() {
        return mClippingToBounds;
    }

    /**
     * Sets clipping query rect to node, for clip its parent actual bounds. In case of node's parent actual bound less
     * to its content, use it.
     * @param x X coordinate
     * @param y Y coordinate
     * @param width Width
     * @param height Height
     */
    public void setClippingRect(float x, float y, float width, float height) {
        mClippingRect.set(x, y, width, height);
    }

    /**
     * Getter of clipping rect.
     * 
     * @return Clip bounds.
     */
    public Rectangle getClippingRect() {
        return mClippingRect;
    }

    /**
     * Sets the Z order without reordering the parent's children.
     * @param zOrder Z order.
     */
    protected void setZOrderInternal(int zOrder) {
        mZOrder = zOrder;
    }

    /**
     * The local Z order of this node within its parent's children nodes. If the node has a parent, the parent
     * reorders its children. Children with a lower Z order are rendered first.
     * @param zOrder Z order.
     */
    public void setZOrder(int zOrder) {
        setZOrderInternal(zOrder);
        if (mParent != null) {
            mParent.reorderChild(this, zOrder);
        }
    }

    /**
     * Getter of node Z order.
     * 
     * @return Z order.
     */
    public int getZOrder() {
        return mZOrder;
    }
    
    /**
     * Sets the OrderOfArrival of the node.
     * @param orderOfArrival order Of Arrival.
     */
    protected void setOrderOfArrival(int orderOfArrival) {
        mOrderOfArrival = orderOfArrival;
    }

    /**
     * Getter of OrderOfArrival.
     * 
     * @return orderOfArrival.
     */
    protected int getOrderOfArrival() {
        return mOrderOfArrival;
    }

    /**
     * Sets the x axis position of the node.
     * @param x Position on x-axis.
     */
    @Override
    public void setX(float x) {
        super.setX(x);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter property of x axis position.
     * 
     * @return X position of the node
     */
    @Override
    public float getX() {
        return super.getX();
    }

    /**
     * Sets the y axis position of the node.
     * @param y Position on y-axis.
     */
    @Override
    public void setY(float y) {
        super.setY(y);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter property of y axis position.
     * 
     * @return Y position of the node.
     */
    @Override
    public float getY() {
        return super.getY();
    }

    /**
     * Sets the z axis position (vertexZ) of the node.
     * @param z Position on z-axis.
     */
    public void setZ(float z) {
        mVertexZ = z;
    }

    /**
     * Getter of z axis position.
     * 
     * @return Z vertex value.
     */
    public float getZ() {
        return mVertexZ;
    }

    /**
     * Sets the (x,y) position in points of the node, relative to its anchor point. This is a convenience wrapper of
     * node.x=x and node.y=y.
     * 
     * @param x The x coordinate value.
     * @param y The y coordinate value.
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Sets the (x,y) position in points of the node, relative to its anchor point. This is a convenience wrapper of
     * node.x=x and node.y=y. z value is in vertexZ.
     * 
     * @param x The x coordinate value.
     * @param y The y coordinate value.
     * @param z The z coordinate value.
     */
    public void setPosition(float x, float y, float z) {
        super.setPosition(x, y);

        mVertexZ = z;

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Sets the position (x,y) of the node.
     * 
     * @param pos The position (x, y) of the node
     */
    public void setPosition(Vector2 pos) {
        setPosition(pos.x, pos.y);
    }

    /**
     * Sets the position (x,y,z) of the node.
     * 
     * @param pos The position (x, y, z) of the node
     */
    public void setPosition(Vector3 pos) {
        setPosition(pos.x, pos.y, pos.z);
    }

    /**
     * Gets the position (x,y) of the node.
     * 
     * @param pos The position (x, y) of the node
     */
    public void getPosition(Vector2 pos) {
        pos.set(getX(), getY());
    }

    /**
     * Gets the position (x,y,z) of the node.
     * 
     * @param pos The position (x, y, z) of the node
     */
    public void getPosition(Vector3 pos) {
        pos.set(getX(), getY(), getZ());
    }

    /**
     * Get X-Y position. Position z is vertexZ.
     * 
     * @return Node position, x and y.
     */
    public Vector3 getPosition() {
        Vector3 pos = new Vector3();
        pos.set(getX(), getY(), mVertexZ);
        return pos;
    }

    /**
     * Moves the node x,y position from its current position.
     * 
     * @param x Value to move in x
     * @param y Value to move in y
     */
    public void translate(float x, float y) {
        super.moveBy(x, y);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Moves the node x,y,z position from its current position.
     * 
     * @param x Value to move in x
     * @param y Value to move in y
     * @param z Value to move in z
     */
    public void translate(float x, float y, float z) {
        super.moveBy(x, y);

        mVertexZ += z;

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Moves the node x,y position from its current position.
     * 
     * @param trans Translate value.
     */
    public void translate(Vector2 trans) {
        translate(trans.x, trans.y);
    }

    /**
     * Moves the node x,y,z position from its current position.
     * 
     * @param trans Translate value.
     */
    public void translate(Vector3 trans) {
        translate(trans.x, trans.y, trans.z);
    }

    /**
     * Sets the untransformed width of the node.
     * 
     * @param width Width
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    /**
     * Getter of width.
     * 
     * @return Width.
     */
    @Override
    public float getWidth() {
        return super.getWidth();
    }

    /**
     * The height in pixels.
     * 
     * @param height Height.
     */
    @Override
    public void setHeight(float height) {
        super.setHeight(height);
    }

    /**
     * The height in pixels.
     * 
     * @return Height.
     */
    @Override
    public float getHeight() {
        return super.getHeight();
    }

    /**
     * The depth in pixels.
     * 
     * @param depth Depth
     */
    public void setDepth(float depth) {
        if (depth != mDepth) {
            mDepth = depth;
            sizeChanged();
        }
    }

    /**
     * The depth in pixels.
     * 
     * @return Depth.
     */
    public float getDepth() {
        return mDepth;
    }

    /**
     * 2D size in points, depth in depth.
     * 
     * @param width The width
     * @param height The height
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }

    /**
     * 3D size in points.
     * 
     * @param width The width
     * @param height The height
     * @param depth The depth
     */
    public void setSize(float width, float height, float depth) {
        // Depth is set before super.setSize so that the resulting sizeChanged recomputes originZ
        // from the new depth.
        mDepth = depth;
        super.setSize(width, height);
    }

    /**
     * Untransformed 2D Node's content size in points.
     * 
     * @param dimensions The size
     */
    public void setSize(Vector2 dimensions) {
        setSize(dimensions.x, dimensions.y);
    }

    /**
     * Untransformed 3D Node's content size in points.
     * 
     * @param dimensions The size
     */
    public void setSize(Vector3 dimensions) {
        setSize(dimensions.x, dimensions.y, dimensions.z);
    }

    /**
     * Untransformed 2D Node's content size in points.
     * 
     * @param dimensions The size of node with width and height.
     */
    public void getSize(Vector2 dimensions) {
        dimensions.set(getWidth(), getHeight());
    }

    /**
     * Untransformed 3D Node's content size in points.
     * 
     * @param dimensions The size of node with width, height and depth
     */
    public void getSize(Vector3 dimensions) {
        dimensions.set(getWidth(), getHeight(), mDepth);
    }

    /**
     * The 3D size in points.
     * 
     * @return The size of node with width, height and depth.
     */
    public Vector3 getSize() {
        Vector3 dimensions = new Vector3();
        dimensions.set(getWidth(), getHeight(), mDepth);
        return dimensions;
    }

    /**
     * Adds size to the width and height of this node.
     * 
     * @param size The value to add to the width and height of this node.
     */
    public void size(float size) {
        super.sizeBy(size);
    }

    /**
     * Adds size X and size Y to the width and height of this node.
     * 
     * @param sizeX Size in x
     * @param sizeY Size in y
     */
    public void size(float sizeX, float sizeY) {
        super.sizeBy(sizeX, sizeY);
    }

    /**
     * Adds size X, size Y and size Z to the width, height and depth of this node.
     * 
     * @param sizeX Size in x
     * @param sizeY Size in y
     * @param sizeZ Size in z
     */
    public void size(float sizeX, float sizeY, float sizeZ) {
        mDepth += sizeZ;

        super.sizeBy(sizeX, sizeY);
    }

    /**
     * Y + height.
     * 
     * @return Y + height.
     */
    @Override
    public float getTop() {
        return super.getTop();
    }

    /**
     * X + width.
     * 
     * @return X + width.
     */
    @Override
    public float getRight() {
        return super.getRight();
    }

    /**
     * The bounding box of node.
     * 
     * @return The bounding box of node.
     */
    public Rectangle getBoundingBox() {
        Rectangle boundingBox = new Rectangle();
        getBoundingBox(boundingBox);
        return boundingBox;
    }

    /**
     * The bounding box of node.
     * 
     * @param rect The bounding box of node.
     */
    public void getBoundingBox(Rectangle rect) {
        rect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * The bounding box of node to its parent.
     * 
     * @return The bounding box of node to its parent.
     */
    public Rectangle getBoundingBoxRelativeToParent() {
        Rectangle boundingBox = getBoundingBox();
        nodeToParentTransform().transformRect(boundingBox);

        return boundingBox;
    }

    /**
     * The bounding box of node to its parent. The result stores in 'rect'.
     * 
     * @param rect The rect of bounding box to store.
     */
    public void getBoundingBoxRelativeToParent(Rectangle rect) {
        getBoundingBox(rect);
        nodeToParentTransform().transformRect(rect);
    }

    /**
     * The bounding box of node in world space.
     * 
     * @return The bounding box of node in world space.
     */
    public Rectangle getBoundingBoxRelativeToWorld() {
        Rectangle boundingBox = getBoundingBox();
        nodeToWorldTransform().transformRect(boundingBox);

        return boundingBox;
    }

    /**
     * The bounding box of node in world space. The result stores in 'rect'.
     * 
     * @param rect The rect of bounding box to store.
     */
    public void getBoundingBoxRelativeToWorld(Rectangle rect) {
        getBoundingBox(rect);
        nodeToWorldTransform().transformRect(rect);
    }

    /**
     * The x coordinate of the origin in points. The anchor point in x is updated from it.
     * 
     * @param originX The x coordinate of the origin.
     */
    @Override
    public void setOriginX(float originX) {
        if (originX != getOriginX()) {
            super.setOriginX(originX);
            // The anchor is kept as a fraction of the size; with a width of 0 the division gives
            // Infinity or NaN.
            mAnchorPointX = (float)((double)originX / getWidth());
            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * Getter of the origin in x, in points.
     * 
     * @return The x coordinate of the origin.
     */
    @Override
    public float getOriginX() {
        return super.getOriginX();
    }

    /**
     * The y coordinate of the origin in points. The anchor point in y is updated from it.
     * 
     * @param originY The y coordinate of the origin.
     */
    @Override
    public void setOriginY(float originY) {
        if (originY != getOriginY()) {
            super.setOriginY(originY);
            mAnchorPointY = (float)((double)originY / getHeight());
            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * Getter of the origin in y, in points.
     * 
     * @return The y coordinate of the origin.
     */
    @Override
    public float getOriginY() {
        return super.getOriginY();
    }

    /**
     * The z coordinate of the origin in points. The anchor point in z is updated from it.
     * 
     * @param originZ The z coordinate of the origin.
     */
    public void setOriginZ(float originZ) {
        if (originZ != mOriginZ) {
            mOriginZ = originZ;
            // Depth 0 forces an anchor z of 0 instead of dividing by zero.
            if (mDepth != 0) {
                mAnchorPointZ = (float)((double)originZ / mDepth);
            } else {
                mAnchorPointZ = 0;
            }
        }
    }

    /**
     * Getter of the origin in z, in points.
     * 
     * @return The z coordinate of the origin.
     */
    public float getOriginZ() {
        return mOriginZ;
    }

    /**
     * The 2D origin in points.
     * 
     * @param originX The x coordinate
     * @param originY The y coordinate
     */
    @Override
    public void setOrigin(float originX, float originY) {
        if (originX != getOriginX() || originY != getOriginY()) {
            super.setOrigin(originX, originY);
            mAnchorPointX = (float)((double)originX / getWidth());
            mAnchorPointY = (float)((double)originY / getHeight());
            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * The 3D origin in points.
     * 
     * @param originX The x coordinate
     * @param originY The y coordinate
     * @param originZ The z coordinate
     */
    public void setOrigin(float originX, float originY, float originZ) {
        setOrigin(originX, originY);
        setOriginZ(originZ);
    }

    /**
     * The 2D origin in points.
     * 
     * @param origin The origin instance
     */
    public void setOrigin(Vector2 origin) {
        setOrigin(origin.x, origin.y);
    }

    /**
     * The 3D origin in points.
     * 
     * @param origin The origin instance
     */
    public void setOrigin(Vector3 origin) {
        setOrigin(origin.x, origin.y, origin.z);
    }

    /**
     * The 2D origin in points.
     * 
     * @param origin The origin instance
     */
    public void getOrigin(Vector2 origin) {
        origin.set(getOriginX(), getOriginY());
    }

    /**
     * The 3D origin in points.
     * 
     * @param origin The origin instance
     */
    public void getOrigin(Vector3 origin) {
        origin.set(getOriginX(), getOriginY(), mOriginZ);
    }

    /**
     * The 3D origin in points.
     * 
     * @return The 3D origin.
     */
    public Vector3 getOrigin() {
        Vector3 origin = new Vector3();
        origin.set(getOriginX(), getOriginY(), mOriginZ);
        return origin;
    }

    /**
     * The x coordinate of anchor point.
     * 
     * @param anchorPointX The x coordinate of anchor point, percentage.
     */
    public void setAnchorPointX(float anchorPointX) {
        if (anchorPointX != mAnchorPointX) {
            mAnchorPointX = anchorPointX;
            // This calls super directly so the anchor just set is not recomputed from the origin
            // and overwritten.
            super.setOriginX(getWidth() * mAnchorPointX);
            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * The x coordinate of anchor point, percentage.
     * 
     * @return Anchor point in x.
     */
    public float getAnchorPointX() {
        return mAnchorPointX;
    }

    /**
     * The y coordinate of anchor point.
     * 
     * @param anchorPointY The y coordinate of anchor point, percentage.
     */
    public void setAnchorPointY(float anchorPointY) {
        if (anchorPointY != mAnchorPointY) {
            mAnchorPointY = anchorPointY;
            super.setOriginY(getHeight() * mAnchorPointY);
            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * The y coordinate of anchor point, percentage.
     * 
     * @return Anchor point in y.
     */
    public float getAnchorPointY() {
        return mAnchorPointY;
    }

    /**
     * The z coordinate of anchor point.
     * 
     * @param anchorPointZ The z coordinate of anchor point, percentage.
     */
    public void setAnchorPointZ(float anchorPointZ) {
        if (anchorPointZ != mAnchorPointZ) {
            mAnchorPointZ = anchorPointZ;
            setOriginZ(mDepth * mAnchorPointZ);
        }
    }

    /**
     * The z coordinate of anchor point, percentage.
     * 
     * @return Anchor point in z.
     */
    public float getAnchorPointZ() {
        return mAnchorPointZ;
    }

    /**
     * The 2D anchor point, percentage.
     * 
     * @param anchorPointX The x coordinate of anchor point
     * @param anchorPointY The y coordinate of anchor point
     */
    public void setAnchorPoint(float anchorPointX, float anchorPointY) {
        if (anchorPointX != mAnchorPointX || anchorPointY != mAnchorPointY) {
            mAnchorPointX = anchorPointX;
            mAnchorPointY = anchorPointY;

            super.setOrigin(getWidth() * mAnchorPointX, getHeight() * mAnchorPointY);

            mInverseDirty = mTransformDirty = true;
        }
    }

    /**
     * The 3D anchor point, percentage.
     * 
     * @param anchorPointX The x coordinate of anchor point
     * @param anchorPointY The y coordinate of anchor point
     * @param anchorPointZ The z coordinate of anchor point
     */
    public void setAnchorPoint(float anchorPointX, float anchorPointY, float anchorPointZ) {
        setAnchorPoint(anchorPointX, anchorPointY);
        setAnchorPointZ(anchorPointZ);
    }

    /**
     * The 2D anchor point, percentage.
     * 
     * @param pos The anchor point instance
     */
    public void setAnchorPoint(Vector2 pos) {
        setAnchorPoint(pos.x, pos.y);
    }

    /**
     * The 3D anchor point, percentage.
     * 
     * @param pos The anchor point instance
     */
    public void setAnchorPoint(Vector3 pos) {
        setAnchorPoint(pos.x, pos.y, pos.z);
    }

    /**
     * The 2D anchor point, percentage.
     * 
     * @param pos The anchor point instance
     */
    public void getAnchorPoint(Vector2 pos) {
        pos.set(mAnchorPointX, mAnchorPointY);
    }

    /**
     * The 3D anchor point, percentage.
     * 
     * @param pos The anchor point instance
     */
    public void getAnchorPoint(Vector3 pos) {
        pos.set(mAnchorPointX, mAnchorPointY, mAnchorPointZ);
    }

    /**
     * The 3D anchor point, percentage.
     * 
     * @return The 3D anchor point.
     */
    public Vector3 getAnchorPoint() {
        Vector3 anchorPoint = new Vector3();
        anchorPoint.set(mAnchorPointX, mAnchorPointY, mAnchorPointZ);
        return anchorPoint;
    }

    /**
     * The scale factor of the node alone x axis. 1.0 is the default scale factor. It modifies the X scale factor
     * independently.
     * 
     * @param scaleX scaleX.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter of the scale X.
     * 
     * @return ScaleX.
     */
    @Override
    public float getScaleX() {
        return super.getScaleX();
    }

    /**
     * The scale factor of the node alone y axis. 1.0 is the default scale factor. It modifies the Y scale factor
     * independently.
     * 
     * @param scaleY scaleY.
     */
    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter of the scale Y.
     * 
     * @return scaleY.
     */
    @Override
    public float getScaleY() {
        return super.getScaleY();
    }

    /**
     * Scale the node proportionally at x and y axis.
     * 
     * @param scale Scale value.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Scale the node alone x axis and y axis.
     * 
     * @param scaleX Scale value in x.
     * @param scaleY Scale value in y.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);

        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter of Scale value. Scale X must equal Scale Y.
     * 
     * @return Scale value.
     */
    public float getScale() {
        // Throws when the two scales differ, so callers with non-uniform scale must use getScaleX
        // or getScaleY.
        if (getScaleX() != getScaleY()) {
            throw new UIException("getScale: ScaleX != ScaleY. Don't know which one to return");
        }

        return super.getScaleX();
    }

    /**
     * Scale the node proportionally at x and y axis. Scale value add by scale.
     * 
     * @param scale Scale value.
     */
    public void scale(float scale) {
        super.scaleBy(scale);
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Scale the node alone x axis and y axis. Scale value add by Scale XY.
     * 
     * @param scaleX Scale value in x.
     * @param scaleY Scale value in y.
     */
    public void scale(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * The rotation (angle) of the node in degrees. 0 is the default rotation angle.
     * 
     * @param rotation Rotation value.
     */
    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter of rotation.
     * 
     * @return The rotation degree value.
     */
    @Override
    public float getRotation() {
        return super.getRotation();
    }

    /**
     * Adds rotation (angle in degrees) to the node's rotation.
     * 
     * @param rotation Rotation value.
     */
    public void rotate(float rotation) {
        super.rotateBy(rotation);
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Skew angle on x-axis of node in degrees.
     * 
     * @param skewX Skew angle in x.
     */
    public void setSkewX(float skewX) {
        mSkewX = skewX;
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter of skew angle in x.
     * 
     * @return SkewX angle.
     */
    public float getSkewX() {
        return mSkewX;
    }

    /**
     * Skew angle on y-axis of node in degrees.
     * 
     * @param skewY Skew angle in y.
     */
    public void setSkewY(float skewY) {
        mSkewY = skewY;
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Getter of skew angle in y.
     * 
     * @return SkewY angle.
     */
    public float getSkewY() {
        return mSkewY;
    }

    /**
     * Set skew angle in degrees.
     * 
     * @param skew Skew angle.
     */
    public void setSkew(float skew) {
        mSkewX = skew;
        mSkewY = skew;
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Set skew angle in x and y axis.
     * 
     * @param skewX Skew angle in x.
     * @param skewY Skew angle in y.
     */
    public void setSkew(float skewX, float skewY) {
        mSkewX = skewX;
        mSkewY = skewY;
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Add skew angle to node's skew value.
     * 
     * @param skew Skew angle.
     */
    public void skew(float skew) {
        setSkew(mSkewX + skew, mSkewY + skew);
    }

    /**
     * Add skew angle to node's skew value.
     * 
     * @param skewX Skew angle in x.
     * @param skewY Skew angle in y.
     */
    public void skew(float skewX, float skewY) {
        setSkew(mSkewX + skewX, mSkewY + skewY);
    }

    /**
     * Sets a tag that is used to identify the node easily.
     * 
     * @param tag Integer value to identify the node easily.
     */
    public void setTag(int tag) {
        mUserTag = tag;
    }

    /**
     * Getter of tag. tag is INVALID_TAG by default.
     * 
     * @return Tag value.
     */
    public int getTag() {
        return mUserTag;
    }

    /**
     * Sets a name that is used to identify the node easily.
     * 
     * @param name Node name
     */
    @Override
    public void setName(String name) {
        super.setName(name);
    };

    /**
     * Getter of name of current node.
     * 
     * @return Node name.
     */
    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * Sets a parent node of current node.
     * 
     * @param parent Parent node instance.
     */
    protected void setParentNode(Node parent) {
        mParent = parent;
    }

    /**
     * Getter of parent node of current node. NULL if parent doesn't exist.
     * 
     * @return Parent node instance.
     */
    public Node getParentNode() {
        return mParent;
    }

    /**
     * Getter of the first child of node. If no children, return null.
     * 
     * @return The first child of current node, or null if no children.
     */
    public Node getFirstChild() {
        // Returns the first child in the current list order, which is sorted only after a visit.
        return (mChildren != null && mChildren.size() > 0) ? mChildren.get(0) : null;
    }

    /**
     * Getter of all children nodes in current node.
     * 
     * @return All children nodes.
     */
    public ArrayList<Node> getChildren() {
        // Returns the live list itself, or null before the first child is added.
        return mChildren;
    }

    /**
     * Getter of children count of current node.
     * 
     * @return Children count.
     */
    public int getChildrenCount() {
        return mChildren != null ? mChildren.size() : 0;
    }

    /**
     * Setter of node's cascadeColorEnabled value. If it is true, node's color value applies to its children.
     * 
     * @param cascadeColorEnabled Whether node's color value applies to its children.
     */
    public void setCascadeColorEnabled(boolean cascadeColorEnabled) {
        mCascadeColorEnabled = cascadeColorEnabled;
    }

    /**
     * Determines if current node's color affects the children.
     * 
     * @return Determines whether current node's color affects the children.
     */
    public boolean isCascadeColorEnabled() {
        return mCascadeColorEnabled;
    }

    /**
     * Setter of node's cascadeOpacityEnabled value. If it is true, node's opacity value applies to its children.
     * 
     * @param cascadeOpacityEnabled Whether node's opacity value applies to its children.
     */
    public void setCascadeOpacityEnabled(boolean cascadeOpacityEnabled) {
        mCascadeOpacityEnabled = cascadeOpacityEnabled;
    }

    /**
     * Determines if node's opacity value affects the child.
     * 
     * @return Determined whether node's opacity value affects the child.
     */
    public boolean isCascadeOpacityEnabled() {
        return mCascadeOpacityEnabled;
    }

    /**
     * Changes the color of node. The displayed color depends on isCascadeColorEnabled and
     * isCascadeOpacityEnabled.
     * @param color Color value. Its components are copied.
     */
    @Override
    public void setColor(Color color) {
        setColor(color.r, color.g, color.b, color.a);
    }

    /**
     * Set color to node. Set color affects the children.
     * 
     * @param r R
     * @param g G
     * @param b B
     * @param a A
     */
    @Override
    public void setColor(float r, float g, float b, float a) {
        // The real colour is stored as given. The displayed colour is then recomputed from the
        // parent's displayed values only while cascading is on both here and in the parent;
        // otherwise white or an opacity of 1 is used as the parent value.
        mRealColor.set(r, g, b, a);
        mDisplayedColor.set(r, g, b, a);

        if (mCascadeColorEnabled) {
            Color parentColor = mTempColor.set(Color.WHITE);
            if (mParent != null && mParent.isCascadeColorEnabled()) {
                parentColor = mParent.getDisplayedColor();
            }
            updateDisplayedColor(parentColor);
        }

        if (mCascadeOpacityEnabled) {
            float parentOpacity = 1;
            if (mParent != null && mParent.isCascadeOpacityEnabled()) {
                parentOpacity = mParent.getDisplayedColor().a;
            }
            updateDisplayedOpacity(parentOpacity);
        }
    }

    /**
     * Getter of the node's real color.
     * 
     * @return Current color.
     */
    @Override
    public Color getColor() {
        return mRealColor;
    }

    /**
     * The displayed color after color calculation with its ancestors. If all ancestors' cascadeColor is true then
     * return color concat with all ancestors' color.
     * 
     * @return the displayed color.
     */
    public Color getDisplayedColor() {
        return mDisplayedColor;
    }

    /**
     * Set the opacity of node.
     * 
     * @param opacity The opacity value. 0 is transparency. 1 is opaque.
     */
    public void setOpacity(float opacity) {
        setColor(mRealColor.r, mRealColor.g, mRealColor.b, opacity);
    }

    /**
     * Getter of node's real opacity value. If cascadeOpacity is true then the displayed opacity is multiplied by its
     * parent's displayed opacity.
     * 
     * @return Opacity value. 0 is transparency. 1 is opaque.
     */
    public float getOpacity() {
        return mRealColor.a;
    }

    /**
     * Getter of the node displayed opacity. 0 is transparency. 1 is opaque.
     * 
     * @return The opacity value.
     */
    public float getDisplayedOpacity() {
        return mDisplayedColor.a;
    }

    /**
     * Setter of additional transform of current node. It is applied in nodeToParentTransform.
     * 
     * @param additionalTransform Node's transform instance.
     */
    public void setAdditionalTransform(AffineTransform additionalTransform) {
        if (mAdditionalTransform == null) {
            mAdditionalTransform = AffineTransform.identity();
        }

        // The argument's values are copied into a lazily created transform that this node owns.
        mAdditionalTransform.set(additionalTransform);

        mAdditionalTransformDirty = true;
        mInverseDirty = mTransformDirty = true;
    }

    /**
     * Setter of current node shader program to program.
     * 
     * @param shaderProgram Node's ShaderProgram object.
     */
    public void setShaderProgram(ShaderProgram shaderProgram) {
        mShaderProgram = shaderProgram;
    }

    /**
     * Getter of current node's shader program.
     * 
     * @return Node's shader program instance. NULL if program doesn't exist.
     */
    public ShaderProgram getShaderProgram() {
        return mShaderProgram;
    }

    /** Setter of grid property for current node. */
    public void setGrid(BaseGrid grid) {
        // The new grid gets its reference first and the old one is released afterwards, so setting
        // the same grid again does not free it in between.
        if (grid != null) {
            grid.addRef();
        }

        if (mGrid != null) {
            mGrid.release();
        }

        mGrid = grid;
    }

    /**
     * Getter of grid instance for current node. NULL if doesn't set grid.
     * 
     * @return Grid instance.
     */
    public BaseGrid getGrid() {
        return mGrid;
    }

    /**
     * Setter of user data. The user data is to storage another extra data object for current node.
     * 
     * @param userData User data object instance.
     */
    public void setUserData(Object userData) {
        mUserData = userData;
    }

    /**
     * Getter of current node's user data object.
     * 
     * @return User data object instance.
     */
    public Object getUserData() {
        return mUserData;
    }

    /** Setter of user's customizable object. Defaults to null. */
    public void setUserObject(Object userObject) {
        mUserObject = userObject;
    }

    /** Getter of user's customizable object. */
    public Object getUserObject() {
        return mUserObject;
    }

    /**
     * Add a extra user data to current node. By later, you can fetch the data with the hashKey immediately. With this
     * method, you can add more extra data to the node. If additional data already exists, the new data would cover the
     * old one.
     * 
     * @param hashKey Extra data hash key.
     * @param extra User data object instance.
     */
    public void addUserExtraData(String hashKey, Object extra) {
        // Lazy initialization
        if (mUserExtraContainer == null) {
            mUserExtraContainer = new HashMap<>(EXTRA_INITIAL_SIZE);
        }

        mUserExtraContainer.put(hashKey, extra);
    }

    /**
     * Fetch the user data object with the special hashKey. You may fetch a data object which added by
     * addUserExtraData() method.
     * 
     * @param hashKey Extra data hash key.
     * @return User data object.
     */

    public Object getUserExtraData(String hashKey) {
        return mUserExtraContainer != null ? mUserExtraContainer.get(hashKey) : null;
    }

    /**
     * Removes the extra data from user extra container.
     * 
     * @param hashKey Extra data hash key.
     */
    public void removeUserExtraData(String hashKey) {
        if (mUserExtraContainer != null) {
            mUserExtraContainer.remove(hashKey);
        }
    }

    /**
     * Removes all extra data from the container.
     */
    public void removeAllUserExtraDatas() {
        // The container is dropped entirely, so the next add creates a new map.
        if (mUserExtraContainer != null) {
            mUserExtraContainer.clear();
            mUserExtraContainer = null;
        }
    }

    /**
     * Determines where a child exists in its parent child list.
     * 
     * @param child The child.
     * @return The index of the child. -1 if don't find the child.
     */
    public int indexOfChild(Node child) {
        return mChildren == null ? -1 : mChildren.indexOf(child);
    }

    /**
     * Getter of child with its index in array.
     * 
     * @param idx The index of the child.
     * @return The child.
     */
    public Node getChildAt(int idx) {
        // Throws IndexOutOfBoundsException for a bad index when there are children; returns null
        // when there are none.
        return mChildren != null ? mChildren.get(idx) : null;
    }

    /**
     * Find a child node with a given tag.
     * 
     * @param tag The tag of the child.
     * @return If the node is found, then return the node. If not found, it will return null.
     */
    public Node getChildByTag(int tag) {
        if (mChildren != null) {
            for (Node node : mChildren) {
                if (node.mUserTag == tag) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Find a child node with given special name.
     * 
     * @param name The special name of child with.
     * @return The child node. NULL if has no child node matched the name.
     */
    public Node getChildByName(String name) {
        if (mChildren != null) {
            for (Node child : mChildren) {
                if (child.getName() != null && child.getName().equals(name)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Determines if the node is a descendant of the given actor.
     * 
     * @param ancestor The ancestor of current node.
     * @return True if current node is a descendant of the ancestor.
     */
    @Override
    public boolean isDescendantOf(Actor ancestor) {
        // Passing an Actor that is not a Node throws ClassCastException before the null check is
        // reached.
        Node node = (Node)ancestor;
        if (node == null) throw new UIException("Node cannot be null.");

        Node parent = this;
        while (parent != null) {
            if (parent == node) {
                return true;
            }

            parent = parent.getParentNode();
        }

        return false;
    }

    /**
     * Determines if the node is a ascendant of the given actor.
     * 
     * @param descendant A possible descendant of current node.
     * @return True if current node is a ascendant of the descendant.
     */
    @Override
    public boolean isAscendantOf(Actor descendant) {
        Node node = (Node)descendant;
        if (node == null) throw new UIException("Node cannot be null.");

        while (node != null) {
            if (node == this) {
                return true;
            }

            node = node.getParentNode();
        }

        return false;
    }

    /**
     * ActionManager used by the node.
     * @param actionManager The action manager instance.
     */
    public void setActionManager(ActionManager actionManager) {
        if (mActionManager != actionManager) {
            // Actions on the old manager are stopped before the switch, so none stay behind in a
            // manager this node no longer uses.
            stopAllActions();
            mActionManager = actionManager;
        }
    }

    /**
     * Getter of ActionManager used by the current node.
     * 
     * @return Action manager instance.
     */
    public ActionManager getActionManager() {
        return mActionManager;
    }

    /**
     * Getter of action with its name.
     * 
     * @param name The name declared in action.
     * @return The found action. NULL if no action with given name.
     */
    public Action getActionByName(String name) {
        return mActionManager.getActionByName2(this, name);
    }

    /**
     * Getter of action with its tag.
     * 
     * @param tag The tag declared in action.
     * @return The found action. NULL if no action with given tag.
     */
    public Action getActionByTag(int tag) {
        return mActionManager.getActionByTag2(this, tag);
    }

    /**
     * Getter of running action count of current node.
     * 
     * @return Running action count.
     */
    public int getNumberOfRunningActions() {
        return mActionManager.getActionCount(this);
    }

    /**
     * Sets scheduler for node's scheduled tasks.
     * 
     * @param scheduler Scheduler object for scheduling tasks.
     */
    public void setScheduler(Scheduler scheduler) {
        if (mScheduler != scheduler) {
            // Tasks are unscheduled on the old scheduler before the switch, for the same reason.
            unscheduleAllTasks();
            mScheduler = scheduler;
        }
    }

    /**
     * Getter of scheduler used by node.
     * 
     * @return Scheduler instance.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * Checks whether a selector task is scheduled.
     * 
     * @param task The task.
     * @return True if the task is scheduled.
     */
    public boolean isScheduled(ScheduleCallback task) {
        return mScheduler.isScheduled(this, task);
    }

    /**
     * Getter of node's transform Visual3D status.
     * 
     * @return True if current node's transform is visual 3D.
     */
    public boolean isTransformVisual3DDirty() {
        return mVisual3DTransformDirty;
    }

    /**
     * Setter of Transform Visual 3D matrix value.
     */
    public void setTransformVisual3D(com.badlogic.gdx.math.Matrix3 m) {
        mVisual3DTransformMatrix.set(m);
        mVisual3DTransformDirty = true;
    }

    /**
     * Setter of Transform Visual 3D static matrix value.
     */
    public void setTransformVisual3D(Matrix4 m) {
        mVisual3DTransformMatrix.set(m);
        mVisual3DTransformDirty = true;
    }

    public Matrix4 getTransformVisual3D() {
        return mVisual3DTransformMatrix;
    }

    /**
     * Set Transform Visual 3D to be translate.
     */
    public void setToTranslationVisual3D(float x, float y, float z) {
        mVisual3DTransformMatrix.setToTranslation(x, y, z);
        mVisual3DTransformDirty = true;
    }

    public void setToTranslationVisual3D(Vector3 trans) {
        mVisual3DTransformMatrix.setToTranslation(trans);
        mVisual3DTransformDirty = true;
    }

    /**
     * Set Transform Visual 3D to be scale.
     */
    public void setToScalingVisual3D(float x, float y, float z) {
        mVisual3DTransformMatrix.setToScaling(x, y, z);
        mVisual3DTransformDirty = true;
    }

    public void setToScalingVisual3D(Vector3 scaling) {
        mVisual3DTransformMatrix.setToScaling(scaling);
        mVisual3DTransformDirty = true;
    }

    /**
     * Set Transform Visual 3D to be translate and scale.
     */
    public void setToTranslationAndScalingVisual3D(float translationX, float translationY, float translationZ,
            float scalingX, float scalingY, float scalingZ) {
        mVisual3DTransformMatrix.setToTranslationAndScaling(translationX, translationY, translationZ, scalingX, scalingY, scalingZ);
        mVisual3DTransformDirty = true;
    }

    public void
            setToTranslationAndScalingVisual3D(Vector3 translation, Vector3 scaling) {
        mVisual3DTransformMatrix.setToTranslationAndScaling(translation, scaling);
        mVisual3DTransformDirty = true;
    }

    /**
     * Set Transform Visual 3D to be rotate.
     */
    public void setToRotationXVisual3D(float x) {
        setToRotationVisual3D(1, 0, 0, x);
    }

    public void setToRotationYVisual3D(float y) {
        setToRotationVisual3D(0, 1, 0, y);
    }

    public void setToRotationZVisual3D(float z) {
        setToRotationVisual3D(0, 0, 1, z);
    }

    public void setToRotationVisual3D(float x, float y, float z, float angle) {
        mVisual3DTransformMatrix.setToRotation(x, y, z, angle);
        mVisual3DTransformDirty = true;
    }

    public void setToRotationVisual3D(Vector3 axis, float angle) {
        mVisual3DTransformMatrix.setToRotation(axis, angle);
        mVisual3DTransformDirty = true;
    }

    /**
     * Translate Visual 3D by x, y, z.
     */
    public void translateVisual3D(float x, float y, float z) {
        mVisual3DTransformMatrix.translate(x, y, z);
        mVisual3DTransformDirty = true;
    }

    public void translateVisual3D(Vector3 trans) {
        mVisual3DTransformMatrix.translate(trans);
        mVisual3DTransformDirty = true;
    }

    /**
     * Scale Visual 3D independently in the X, Y, and Z axis.
     */
    public void scaleVisual3D(float scaleX, float scaleY, float scaleZ) {
        mVisual3DTransformMatrix.scale(scaleX, scaleY, scaleZ);
        mVisual3DTransformDirty = true;
    }

    public void scaleVisual3D(Vector3 scale) {
        scaleVisual3D(scale.x, scale.y, scale.z);
    }

    /**
     * Rotate Visual 3D around the X, Y, & Z axis.
     */
    public void rotateXVisual3D(float angleX) {
        mVisual3DTransformMatrix.rotate(1, 0, 0, angleX);
        mVisual3DTransformDirty = true;
    }

    public void rotateYVisual3D(float angleY) {
        mVisual3DTransformMatrix.rotate(0, 1, 0, angleY);
        mVisual3DTransformDirty = true;
    }

    public void rotateZVisual3D(float angleZ) {
        mVisual3DTransformMatrix.rotate(0, 0, 1, angleZ);
        mVisual3DTransformDirty = true;
    }

    public void
            rotateVisual3D(Quaternion rotation) {
        mVisual3DTransformMatrix.rotate(rotation);
        mVisual3DTransformDirty = true;
    }

    /**
     * Rotate Visual 3D around the specify axis.
     */
    public void rotateVisual3D(Vector3 axis, float angle) {
        mVisual3DTransformMatrix.rotate(axis, angle);
        mVisual3DTransformDirty = true;
    }

    public void rotateVisual3D(float x, float y, float z, float angle) {
        mVisual3DTransformMatrix.rotate(x, y, z, angle);
        mVisual3DTransformDirty = true;
    }

    /**
     * Getter of node name. @see setName.
     * 
     * @return Node name.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Operation of node on enter. Triggers all of its children onEnter. Starts scheduler and all actions of this node.
     */
    public void onEnter() {
        mTransitionFinished = false;

        // Children enter before this node resumes its scheduler and actions, and mRunning is set
        // last.
        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                child.onEnter();
            }
        }

        resumeSchedulerAndActions();
        mRunning = true;
    }

    /**
     * Operation of node on exit. Triggers all of its children onExit. Pauses scheduler and all actions of this node.
     */
    public void onExit() {
        // Exit order is the reverse of enter: this node pauses first, then its children exit.
        pauseSchedulerAndActions();
        mRunning = false;

        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                child.onExit();
            }
        }
    }

    /**
     * Operation of node when resume. Triggers all of its children onResume.
     */
    public void onResume() {
        mTransitionFinished = true;

        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                child.onResume();
            }
        }
    }

    /**
     * Operation of node when pause. Triggers all of its children onPause.
     */
    public void onPause() {
        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                child.onPause();
            }
        }
    }

    /**
     * Implements the actual render with spriteBatch. If you implement your custom rendering, you should override this
     * method.
     * 
     * @param batch The spriteBatch object for render.
     */
    public void onRender(SpriteBatch batch) {
    }

    /** A convenient interface to copy node infos into another node. */
    public Object copyWithZone(ObjectWrapper zone) {
        Node node = null;

        // An existing node in the zone is filled in place; otherwise a fresh Node is made.
        // Children are deep-copied and attached through addChild.
        if (zone != null && zone.value != null) {
            node = (Node)zone.value;
        } else {
            node = new Node();
        }

        node.setVisible(isVisible());

        node.mIgnoreAnchorPointForPosition = mIgnoreAnchorPointForPosition;
        node.mClippingToBounds = mClippingToBounds;

        node.mCascadeColorEnabled = mCascadeColorEnabled;
        node.mCascadeOpacityEnabled = mCascadeOpacityEnabled;

        node.mReorderChildDirty = mReorderChildDirty;

        node.mTransformDirty = mTransformDirty;
        node.mInverseDirty = mInverseDirty;
        node.mAdditionalTransformDirty = mAdditionalTransformDirty;
        node.mVisual3DTransformDirty = mVisual3DTransformDirty;

        node.mZOrder = mZOrder;
        node.mOrderOfArrival = mOrderOfArrival;
        node.setTag(getTag());
        node.setName(getName());
        // Setters mark transforms dirty, but the dirty flags copied above are then overwritten
        // again by these setters and by the cached transforms that follow.
        node.setPosition(getX(), getY(), mVertexZ);
        node.setOrigin(getOriginX(), getOriginY(), mOriginZ);
        node.mAnchorPointX = mAnchorPointX;
        node.mAnchorPointY = mAnchorPointY;
        node.mAnchorPointZ = mAnchorPointZ;
        node.setSize(getWidth(), getHeight(), mDepth);
        node.mSkewX = mSkewX;
        node.mSkewY = mSkewY;
        node.setScale(getScaleX(), getScaleY());
        node.setRotation(getRotation());

        node.mTransform.set(mTransform);
        node.mInverse.set(mInverse);

        if (mAdditionalTransform != null) {
            if (node.mAdditionalTransform == null) {
                node.mAdditionalTransform = AffineTransform.identity();
            }
            node.mAdditionalTransform.set(mAdditionalTransform);
        }

        node.mVisual3DTransformMatrix.set(mVisual3DTransformMatrix);

        node.mRealColor.set(mRealColor);
        node.mDisplayedColor.set(mDisplayedColor);
        node.mClippingRect.set(mClippingRect);

        node.mShaderProgram = mShaderProgram;
        node.mScheduler = mScheduler;
        node.mActionManager = mActionManager;
        node.mUserData = mUserData;
        node.mUserObject = mUserObject;

        // The extra-data map is a new map with the same values, so adding or removing keys in one
        // node does not affect the other.
        if (mUserExtraContainer != null) {
            node.mUserExtraContainer = new HashMap<>(EXTRA_INITIAL_SIZE);
            node.mUserExtraContainer.putAll(mUserExtraContainer);
        }

        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                Node newChild = (Node)child.copyWithZone(null);
                node.addChild(newChild);
            }
        }

        return node;
    }

    /** Copies current node all attributes to a new node object. */
    @Override
    public Node clone() {
        return (Node)copyWithZone(null);
    }

    /** Frees all managed resources associated to this node. Override dispose in subclass for disposing of custom resources. */
    @Override
    public void dispose() {
        // Dispose is idempotent because of mDisposed. Each child's parent is nulled before it is
        // disposed, and the list is cleared only after the loop, so the loop never changes the
        // list it walks.
        if (!mDisposed) {
            NotificationCenter notificationCenter = NotificationCenter.getInstance();
            notificationCenter.removeObserversFor(this);

            // actions
            stopAllActions();
            // After dispose the action manager and scheduler are null, so any later action or
            // schedule call on this node throws NullPointerException.
            mActionManager = null;

            // timers
            unscheduleAllTasks();
            mScheduler = null;

            if (mGrid != null) {
                mGrid.release();
                mGrid = null;
            }

            mShaderProgram = null;
            mUserData = null;
            mUserObject = null;

            removeAllUserExtraDatas();

            if (mChildren != null && mChildren.size() > 0) {
                for (Node child : mChildren) {
                    child.mParent = null;
                    child.dispose();
                }

                mChildren.clear();
                mChildren = null;
            }

            mAdditionalTransform = null;
            mVisual3DTransformMatrix.idt();

            mDisposed = true;
        }
    }

    public void disableTransformVisual3D() {
        mVisual3DTransformMatrix.idt();
        mVisual3DTransformDirty = false;
    }

    /**
     * Clips this node's content to its bounds.
     */
    @Override
    public boolean clipBegin() {
        return clipBegin(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean clipBegin(float x, float y, float width, float height) {
        Rectangle scissorBounds = Pools.obtain(Rectangle.class);
        scissorBounds.set(x, y, width, height);

        AffineTransform transform = nodeToWorldTransform();
        transform.transformRect(scissorBounds);

        // The pooled rectangle stays on the ScissorStack until clipEnd pops it and frees it; if
        // the push fails it is freed right away.
        if (ScissorStack.pushScissors(scissorBounds)) {
            return true;
        } else {
            Pools.free(scissorBounds);
            return false;
        }
    }

    /**
     * Ends the clipping started by {@link #clipBegin(float, float, float, float)} and restores the previous clipping
     * area.
     */
    @Override
    public void clipEnd() {
        Pools.free(ScissorStack.popScissors());
    }

    /**
     * Default 'visit' method of node.
     * 
     * @param spriteBatch The spriteBatch object for render self and children.
     */
    public void visit(SpriteBatch spriteBatch) {
        if (!isVisible()) {
            return;
        }

        // Every push has exactly one matching pop at the end, on both the grid-only path and the
        // normal path.
        MatrixStack.push();
        // Grid-only mode draws nothing but the grid's output; children and onRender are skipped.
        // The batch is ended around the grid render and begun again afterwards.
        if (mGrid != null && mGrid.isActive() && isOnlyGridRender()) {
            spriteBatch.flush();
            spriteBatch.end();
            mGrid.restoreTarget(this);
            mGrid.render();
            spriteBatch.begin();
        } else {
            if (mGrid != null && mGrid.isActive()) {
                // The batch is flushed before capture starts, so sprites that were already queued
                // go to the previous target.
                spriteBatch.flush();
                mGrid.beginCapture(this);
            }

            this.transform();

            boolean clippingToBounds = false;
            if (mClippingToBounds) {
                spriteBatch.flush();
                // A negative width or height in the clipping rect, as setClippingToBounds leaves
                // it with -1, means the node's own bounds are used instead of the custom rect.
                clippingToBounds = mClippingRect.width < 0 || mClippingRect.height < 0 ? clipBegin() : clipBegin(
                        mClippingRect.x, mClippingRect.y, mClippingRect.width, mClippingRect.height);
            }

            beforeRender();

            if (mChildren != null && mChildren.size() > 0) {
                // ordering children
                this.sortAllChildren();

                // draw children zOrder < 0
                int i = 0, count = mChildren.size();
                for (; i < count; ++i) {
                    Node child = mChildren.get(i);

                    if (child.mZOrder >= 0) {
                        break;
                    }

                    if (isChildVisitable(child)) {
                        child.visit(spriteBatch);
                    }
                }

                // draw self
                onRender(spriteBatch);

                // draw children zOrder >= 0
                for (; i < count; ++i) {
                    Node child = mChildren.get(i);

                    if (isChildVisitable(child)) {
                        child.visit(spriteBatch);
                    }
                }
            } else {
                // draw self
                onRender(spriteBatch);
            }

            // The order of arrival is reset after each visit, so among siblings with equal zOrder
            // a node visited earlier sorts first on the next reorder.
            mOrderOfArrival = 0;

            afterRender();

            // clipEnd runs only if clipBegin actually pushed a scissor; an empty scissor area
            // would pop nothing, and popping there would unbalance the stack.
            if (mClippingToBounds && clippingToBounds) {
                spriteBatch.flush();
                clipEnd();
            }

            if (mGrid != null && mGrid.isActive()) {
                spriteBatch.end();
                mGrid.endCapture(this);
                spriteBatch.begin();
            }
        }
        MatrixStack.pop();
    }

    /** Render logic before rendering self and children. */
    public void beforeRender() {

    }

    /** Render logic after rendering self and children. */
    public void afterRender() {

    }

    /**
     * Stops actions and tasks recursively, but does not detach or dispose anything.
     */
    public void cleanup() {
        // actions
        stopAllActions();

        // timers
        unscheduleAllTasks();

        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                child.cleanup();
            }
        }
    }

    /**
     * A running parent pauses the child and calls its exit before it is unlinked. The child stays
     * in the list until the end, so callbacks still see it attached.
     */
    protected void detachChild(Node child, boolean doCleanup) {
        if (mRunning) {
            child.onPause();
            child.onExit();
        }

        if (doCleanup) {
            child.cleanup();
        }

        child.setParentNode(null);

        mChildren.remove(child);
    }

    protected void insertChild(Node child, int zOrder) {
        mReorderChildDirty = true;

        // The child is appended at the end; its real position is fixed lazily by sortAllChildren
        // on the next visit.
        mChildren.add(child);
        child.setZOrderInternal(zOrder);
    }

    protected void reorderChild(Node child, int zOrder) {
        mReorderChildDirty = true;

        // Every reorder takes a fresh order of arrival, so the most recently reordered node sorts
        // last among siblings with the same zOrder.
        child.setOrderOfArrival(sGlobalOrderOfArrival++);
        child.setZOrderInternal(zOrder);
    }

    /**
     * Insertion sort on (zOrder, orderOfArrival). It is stable and cheap for lists that are nearly
     * sorted, and runs only when mReorderChildDirty is set.
     */
    protected void sortAllChildren() {
        if (mReorderChildDirty) {
            int i, j, length = mChildren.size();

            Node tempChild;

            // insertion sort
            for (i = 1; i < length; i++) {
                tempChild = mChildren.get(i);
                j = i - 1;

                while (j >= 0
                        && (tempChild.mZOrder < mChildren.get(j).mZOrder || (tempChild.mZOrder == mChildren.get(j).mZOrder && tempChild.mOrderOfArrival < mChildren
                                .get(j).mOrderOfArrival))) {
                    mChildren.set(j + 1, mChildren.get(j));
                    j--;
                }

                mChildren.set(j + 1, tempChild);
            }

            // don't need to check children recursively, that's done in visit of each child
            mReorderChildDirty = false;
        }
    }

    /**
     * Adds a child with its own zOrder and name to the container. If the child is added to a 'running' node, then
     * 'onEnter' and, if the transition has finished, 'onResume' will be called immediately.
     * 
     * @param child A child node.
     */
    public void addChild(Node child) {
        addChild(child, child.getZOrder(), child.getName());
    }

    /**
     * Adds a child with special zOrder to the container. If the child is added to a 'running' node, then 'onEnter' and,
     * if the transition has finished, 'onResume' will be called immediately.
     * 
     * @param child A child node.
     * @param zOrder Total zOrder value.
     */
    public void addChild(Node child, int zOrder) {
        addChild(child, zOrder, child.getName());
    }

    /**
     * Adds a child with special zOrder and name to the container. If the child is added to a 'running' node, then
     * 'onEnter' and, if the transition has finished, 'onResume' will be called immediately.
     * 
     * @param child A child node.
     * @param zOrder Total zOrder value.
     * @param name The name given to the child.
     */
    public void addChild(Node child, int zOrder, String name) {

        if (child == null) {
            throw new UIException("Argument must be non-nil");
        }

        // A node can have only one parent, so it must be removed from its parent before it can be
        // added again.
        if (child.getParentNode() != null) {
            throw new UIException("Child already added. It can't be added again");
        }

        if (mChildren == null) {
            lazyInitializeChildren();
        }

        insertChild(child, zOrder);
        child.setName(name);

        child.setParentNode(this);

        if (mCascadeColorEnabled) {
            child.updateDisplayedColor(mDisplayedColor);
        }

        if (mCascadeOpacityEnabled) {
            child.updateDisplayedOpacity(mDisplayedColor.a);
        }

        // The order of arrival is taken from a global counter that only increases; with very many
        // adds it would overflow int.
        child.setOrderOfArrival(sGlobalOrderOfArrival++);

        // Under a running parent the child enters right away, and it resumes too only if the
        // parent's transition has already finished.
        if (mRunning) {
            child.onEnter();

            // onResume
            if (mTransitionFinished) {
                child.onResume();
            }
        }
    }

    /**
     * Removes a child from the container with cleanup. If it is not a child, nothing happens.
     */
    public void removeChild(Node child) {
        removeChild(child, true);
    }

    /**
     * Removes a child from the container. It will also remove the child from its parent node.
     * 
     * @param child The child node which will be removed.
     * @param cleanup True if all actions and callbacks on this child should be removed, false otherwise.
     */
    public void removeChild(Node child, boolean cleanup) {
        // explicit nil handling
        if (mChildren == null) {
            return;
        }

        // Removing a node that is not a child does nothing.
        if (mChildren.contains(child)) {
            detachChild(child, cleanup);
        }
    }

    /**
     * @param name Search a child by it's name, then remove the child with cleanup.
     */
    public void removeChildByName(String name) {
        removeChildByName(name, true);
    }

    /**
     * Search for a child by it's name.
     * 
     * @param name Search for a child, then remove the child.
     * @param cleanup True if all actions and callbacks on this node should be removed, false otherwise.
     */
    public void removeChildByName(String name, boolean cleanup) {
        // explicit nil handling
        if (name == null) {
            throw new UIException("Invalid name.");
        }

        Node child = getChildByName(name);
        if (child != null) {
            removeChild(child, cleanup);
        } else {
            Gdx.app.debug(LOG_TAG, "RemoveChildByName: (name = " + name + ") child not found!");
        }
    }

    /**
     * Search for a child by tag, then remove it with cleanup.
     * 
     * @param tag Search for a child, then remove the child.
     */
    public void removeChildByTag(int tag) {
        removeChildByTag(tag, true);
    }

    /**
     * Search for a child by tag, then remove it.
     * 
     * @param tag Search for a child, then remove the child.
     * @param cleanup True if all actions and callbacks on this node should be removed, false otherwise.
     */
    public void removeChildByTag(int tag, boolean cleanup) {

        // INVALID_TAG is rejected because every untagged node carries it, so any child without a
        // tag would match.
        if (tag == INVALID_TAG) {
            throw new UIException("Invalid tag.");
        }

        Node child = getChildByTag(tag);

        if (child != null) {
            removeChild(child, cleanup);
        } else {
            Gdx.app.debug(LOG_TAG, "RemoveChildByTag: (tag = " + tag + ") child not found!");
        }
    }

    /**
     * Removes this node from its parent node with cleanup.
     */
    public void removeFromParent() {
        removeFromParentAndCleanup(true);
    }

    /**
     * Removes this node from its parent node.
     * 
     * @param cleanup True if all running actions and callbacks on this node should be removed, false otherwise.
     */
    public void removeFromParentAndCleanup(boolean cleanup) {
        if (mParent != null) {
            mParent.removeChild(this, cleanup);
        }
    }

    /**
     * Removes all children from the container with cleanup.
     */
    public void removeAllChildren() {
        removeAllChildrenWithCleanup(true);
    }

    /**
     * Removes all children from the container, and do a cleanup to all running actions depending on the cleanup
     * parameter.
     * 
     * @param cleanup True if all running actions on all children nodes should be cleanup, false otherwise.
     */
    public void removeAllChildrenWithCleanup(boolean cleanup) {
        // Unlinks each child directly and clears the list once, instead of calling removeChild, so
        // the list is never changed while it is iterated.
        if (mChildren != null && mChildren.size() > 0) {
            for (Node child : mChildren) {
                if (mRunning) {
                    child.onPause();
                    child.onExit();
                }

                if (cleanup) {
                    child.cleanup();
                }

                child.setParentNode(null);
            }

            mChildren.clear();
        }
    }

    public void transform() {
        // transform by parent
        AffineTransform transform = nodeToParentTransform();
        // Shares the static buffer sAffineTransformMatrix across all nodes, so this only works on
        // one thread and the buffer must be consumed before the next transform() call.
        transform.toMatrix4(sAffineTransformMatrix);
        // z translation of the 4x4 matrix
        sAffineTransformMatrix[14] = mVertexZ - mOriginZ;

        MatrixStack.multMatrix(sAffineTransformMatrix);

        // transform by Visual 3D Transform
        if (mVisual3DTransformDirty) {
            // The Visual3D matrix is skipped while a grid is actively capturing, and it is applied
            // around the origin by translating there first and back afterwards.
            if (mGrid == null || !mGrid.isActive()) {
                float originX = getOriginX();
                float originY = getOriginY();

                boolean needsTranslate = (originX != 0 || originY != 0 || mOriginZ != 0);

                if (needsTranslate) {
                    MatrixStack.translate(originX, originY, mOriginZ);
                }

                // This loads the Visual3D matrix into the stack as the shown call names it,
                // between the origin translations.
                MatrixStack.loadMatrix(mVisual3DTransformMatrix);

                if (needsTranslate) {
                    MatrixStack.translate(-originX, -originY, -mOriginZ);
                }
            }
        }
    }

    /**
     * Applies the ancestors' transforms from the root down to the parent onto the matrix stack,
     * without this node's own transform.
     */
    public void transformAncestors() {
        if (mParent != null) {
            mParent.transformAncestors();
            mParent.transform();
        }
    }

    protected void updateTransform() {
        if (mChildren != null) {
            for (Node child : mChildren) {
                child.updateTransform();
            }
        }
    }

    /**
     * Rebuilds the cached local transform only when mTransformDirty is set; every position, scale,
     * rotation, skew, origin or anchor setter marks it dirty, so a new setter that changes
     * geometry must set both dirty flags or the cache goes stale.
     */
    public AffineTransform nodeToParentTransform() {
        if (mTransformDirty) {
            float x = getX();
            float y = getY();

            float anchorPointInPointsX = getOriginX();
            float anchorPointInPointsY = getOriginY();

            if (mIgnoreAnchorPointForPosition) {
                x += anchorPointInPointsX;
                y += anchorPointInPointsY;
            }

            // Build Transform Matrix
            float rotation = getRotation();
            float cx = 1;
            float sx = 0;
            float cy = 1;
            float sy = 0;

            if (rotation != 0) {
                // degrees to radians, negated
                rotation *= -0.017453292F;

                cx = (float)Math.cos(rotation);
                sx = (float)Math.sin(rotation);
                cy = cx;
                sy = sx;
            }

            boolean needsSkewMatrix = (mSkewX != 0 || mSkewY != 0);
            float scaleX = getScaleX();
            float scaleY = getScaleY();

            float a = cy * scaleX;
            float b = sy * scaleX;
            float c = -sx * scaleY;
            float d = cx * scaleY;
            float tx = x;
            float ty = y;

            // Without skew the anchor offset is folded straight into tx/ty: the anchor point (ox,
            // oy) is rotated and scaled, then subtracted, so the origin lands at the node
            // position.
            if (!needsSkewMatrix && (anchorPointInPointsX != 0 || anchorPointInPointsY != 0)) {
                // Example: origin (10, 0), no rotation, scaleX 2 gives tx = x - 20.
                tx += -anchorPointInPointsX * cy * scaleX + -sx * -anchorPointInPointsY * scaleY;
                ty += -anchorPointInPointsX * sy * scaleX + -anchorPointInPointsY * cx * scaleY;
            }

            mTransform.set(a, b, c, d, tx, ty);

            // Build Skew matrix
            if (needsSkewMatrix) {
                // AffineTransform.DEFAULT is a shared instance that is overwritten here, so its
                // contents are only valid until the next call that uses it.
                AffineTransform skewTransform = AffineTransform.DEFAULT;
                skewTransform.set(1, (float)Math.tan(mSkewY * 0.017453292F),
                        (float)Math.tan(mSkewX * 0.017453292F), 1, 0, 0);

                // The skew is applied on top of the rotation and scale, and the anchor translation
                // comes after it, because the folded tx/ty shortcut above only holds without skew.
                skewTransform.concatenate(mTransform);
                mTransform.set(skewTransform);

                // adjust anchor point
                if (anchorPointInPointsX != 0 || anchorPointInPointsY != 0) {
                    mTransform.translate(-anchorPointInPointsX, -anchorPointInPointsY);
                }
            }

            // 更新附加变换
            if (mAdditionalTransformDirty) {
                // The additional transform is multiplied in only while its dirty flag is set. When
                // another property change later rebuilds mTransform, the flag is already false, so
                // the additional transform is not applied on that rebuild.
                mTransform.concatenate(mAdditionalTransform);
                mAdditionalTransformDirty = false;
            }

            mTransformDirty = false;
        }

        return mTransform;
    }

    public AffineTransform parentToNodeTransform() {
        if (mInverseDirty) {
            // The inverse is derived from the current local transform, so parentToNodeTransform
            // always brings nodeToParentTransform up to date first.
            mInverse.set(nodeToParentTransform());
            mInverse.invert();
            mInverseDirty = false;
        }

        return mInverse;
    }

    public AffineTransform nodeToWorldTransform() {
        AffineTransform transform = nodeToParentTransform();
        mNode2WorldTransform.set(transform);

        // Walks up from the parent to the root, multiplying each ancestor's local transform. The
        // result lives in a field that the next call overwrites.
        for (Node p = mParent; p != null; p = p.getParentNode()) {
            mNode2WorldTransform.concatenate(p.nodeToParentTransform());
        }

        return mNode2WorldTransform;
    }

    public AffineTransform worldToNodeTransform() {
        AffineTransform transform = nodeToWorldTransform();
        mWorld2NodeTransform.set(transform);
        // Inverts the world transform on every call; nothing is cached here.
        mWorld2NodeTransform.invert();

        return mWorld2NodeTransform;
    }

    /** Converts a point from the parent's coordinates to the node space coordinates. */
    public float[] convertParentToNodeSpace(float x, float y) {
        AffineTransform transform = parentToNodeTransform();
        return transform.transformPoint(x, y);
    }

    /**
     * Converts a point from the parent's coordinates to the node space coordinates. The result is stored in 'xy'.
     * 
     * @param xy The point
     */
    public void convertParentToNodeSpace(float[] xy) {
        AffineTransform transform = parentToNodeTransform();
        transform.transformInPlace(xy);
    }

    public void convertParentToNodeSpace(Vector2 xy) {
        AffineTransform transform = parentToNodeTransform();
        transform.transformVector(xy);
    }

    /**
     * Converts a point to the node space coordinates.
     * @param x
     * @param y
     * @return The converted coordinates
     */
    public float[] convertToNodeSpace(float x, float y) {
        AffineTransform transform = worldToNodeTransform();
        return transform.transformPoint(x, y);
    }

    /** Converts a point to the node space coordinates. The result is stored in 'xy'. */
    public void convertToNodeSpace(float[] xy) {
        AffineTransform transform = worldToNodeTransform();
        transform.transformInPlace(xy);
    }

    public void convertToNodeSpace(Vector2 xy) {
        AffineTransform transform = worldToNodeTransform();
        transform.transformVector(xy);
    }

    /**
     * Converts a point to the world space coordinates.
     * @param x
     * @param y
     * @return The converted coordinates
     */
    public float[] convertToWorldSpace(float x, float y) {
        AffineTransform transform = nodeToWorldTransform();
        return transform.transformPoint(x, y);
    }

    /** Converts a point to the world space coordinates. The result is stored in 'xy'. */
    public void convertToWorldSpace(float[] xy) {
        AffineTransform transform = nodeToWorldTransform();
        transform.transformInPlace(xy);
    }

    public void convertToWorldSpace(Vector2 xy) {
        AffineTransform transform = nodeToWorldTransform();
        transform.transformVector(xy);
    }

    /**
     * Converts a point to the Window coordinate system.
     * y axes directions are opposite, so the y coordinate is flipped.
     * @param x
     * @param y
     */
    public float[] convertToWindowSpace(float x, float y) {
        float[] xy = convertToWorldSpace(x, y);
        // World y goes up and window y goes down; e.g. world y 100 on a 800px screen gives window
        // y 700.
        xy[1] = Gdx.graphics.getHeight() - xy[1];
        return xy;
    }

    /** Converts a point to the Window coordinate system. The result is stored in 'xy'. */
    public void convertToWindowSpace(float[] xy) {
        convertToWorldSpace(xy);
        xy[1] = Gdx.graphics.getHeight() - xy[1];
    }

    public void convertToWindowSpace(Vector2 xy) {
        convertToWorldSpace(xy);
        xy.y = Gdx.graphics.getHeight() - xy.y;
    }

    @Override
    public Vector2 stageToLocalCoordinates(Vector2 stageCoords) {
        // Converts the argument in place and returns the same instance.
        convertToNodeSpace(stageCoords);
        return stageCoords;
    }

    /** Check out if the point in coordinate is in node 's bounding box. */
    public boolean isPointInside(float x, float y) {
        // Pooled objects are freed before returning, so no allocation is made per hit test.
        Vector2 point = Pools.obtain(Vector2.class).set(x, y);
        convertToNodeSpace(point);
        Rectangle rect = Pools.obtain(Rectangle.class);
        rect.set(0, 0, getWidth(), getHeight());

        boolean ret = rect.contains(point.x, point.y);
        Pools.free(point);
        Pools.free(rect);
        return ret;
    }

    /** Sets an Action to the node. */
    public Action runAction(Action action) {
        if (action == null) {
            throw new UIException("Argument must be non-nil.");
        }

        // Actions and tasks added while the node is not running start paused; onEnter resumes
        // them.
        mActionManager.addAction(action, this, !mRunning);
        return action;
    }

    /** Remove a action for current node. */
    public void stopAction(Action action) {
        mActionManager.removeAction(action);
    }

    /** Remove a action for current node with its name. */
    public void stopActionByName(String name) {
        mActionManager.removeActionByName(this, name);
    }

    /** Remove a action for current node with its tag. */
    public void stopActionByTag(int tag) {
        mActionManager.removeActionByTag(this, tag);
    }

    /** Removes all actions from the running action list. */
    public void stopAllActions() {
        mActionManager.removeAllActionsFromTarget(this);
    }

    /**
     * Schedules a task. The scheduled task will be ticked every frame.
     * 
     * @param task The task to be scheduled, it will be tick every frame.
     */
    public void schedule(ScheduleCallback task) {
        // 2147483646 is Integer.MAX_VALUE - 1, used as the repeat count for effectively endless
        // repetition.
        schedule(task, 0, 2147483646, 0);
    }

    /**
     * Schedules a task.
     * 
     * @param task The task to be scheduled.
     * @param interval Tick interval in seconds. 0 means tick every frame.
     */
    public void schedule(ScheduleCallback task, float interval) {
        schedule(task, interval, 2147483646, 0);
    }

    /**
     * schedules a custom selector.
     * 
     * @param task The task to be scheduled.
     * @param interval Tick interval in seconds. 0 means tick every frame.
     * @param repeat The repeat count of the task.
     * @param delay The amount of time that the first tick will wait before execution.
     */
    public void schedule(ScheduleCallback task, float interval, int repeat, float delay) {
        mScheduler.schedule(task, this, interval, repeat, delay, !mRunning);
    }

    /** Schedules task that will be invoked only once after delay. */
    public void scheduleOnce(ScheduleCallback task, float delay) {
        // A repeat count of 0 with a delay runs the task a single time.
        schedule(task, 0, 0, delay);
    }

    /** Unschedule a task. */
    public void unschedule(ScheduleCallback task) {
        if (task == null) {
            return;
        }

        mScheduler.unschedule(task, this);
    }

    /** Unschedule all tasks for node. */
    public void unscheduleAllTasks() {
        mScheduler.unscheduleAllForTarget(this);
    }

    public void resumeSchedulerAndActions() {
        mScheduler.resumeTarget(this);
        mActionManager.resumeTarget(this);
    }

    public void pauseSchedulerAndActions() {
        mScheduler.pauseTarget(this);
        mActionManager.pauseTarget(this);
    }

    /** Update displayed color for current node. When added to parent color also be updated. */
    protected void updateDisplayedColor(Color parentColor) {
        // Displayed colour = real colour times parent displayed colour, per channel; e.g. 0.5 *
        // 0.8 = 0.4. Alpha is handled separately in updateDisplayedOpacity.
        mDisplayedColor.r = mRealColor.r * parentColor.r;
        mDisplayedColor.g = mRealColor.g * parentColor.g;
        mDisplayedColor.b = mRealColor.b * parentColor.b;
        mDisplayedColor.clamp();

        if (mCascadeColorEnabled && mChildren != null) {
            for (Node child : mChildren) {
                child.updateDisplayedColor(mDisplayedColor);
            }
        }
    }

    /** Update displayed opacity for current node. When added to parent opacity also be updated. */
    protected void updateDisplayedOpacity(float parentOpacity) {
        // Example: real alpha 0.5 under a parent opacity of 0.6 gives a displayed alpha of 0.3,
        // which is then passed on to cascading children.
        mDisplayedColor.a = mRealColor.a * parentOpacity;
        mDisplayedColor.clamp();

        if (mCascadeOpacityEnabled && mChildren != null) {
            for (Node child : mChildren) {
                child.updateDisplayedOpacity(mDisplayedColor.a);
            }
        }
    }

    @Override
    protected void sizeChanged() {
        // On resize the origin follows the stored anchor fractions; e.g. anchor 0.5 with a new
        // width of 200 gives originX 100.
        super.setOriginX(mAnchorPointX * getWidth());
        super.setOriginY(mAnchorPointY * getHeight());
        mOriginZ = mAnchorPointZ * mDepth;

        mInverseDirty = mTransformDirty = true;
    }

    private void lazyInitializeChildren() {
        mChildren = new ArrayList<Node>(CHILDREN_INITIAL_SIZE);
    }

}
