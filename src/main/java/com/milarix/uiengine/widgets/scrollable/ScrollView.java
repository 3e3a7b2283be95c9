/*
 * A clipped viewport that scrolls a single content node holding the added children, along
 * whichever axes are enabled. Drags move the content directly. Releases past an edge and flings
 * are handed to an OverScroller, and a per-frame scheduled task copies its animated position back
 * onto the content. The content bounds, computed from the children plus padding, define the scroll
 * range used both by the clamping in updateScrollBars and by the limits passed to the scroller.
 * Optional scrollbars follow the scroll ratio, appear on touch and fade out after a delay. A
 * listener hears of fling start, ongoing scrolling and scroll end.
 */
package com.milarix.uiengine.widgets.scrollable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.events.GestureCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.scheduler.ScheduleCallback;

import java.util.ArrayList;

public class ScrollView extends InputView implements GestureCallback {

    /**
     * Receives fling-start, scrolling and scroll-end callbacks; when null, every notify method
     * does nothing.
     */
    private ScrollListener listener;

    private InputView contentNode;

    /**
     * Width of the content bounds including padding; negative when the content node has an empty
     * child list.
     */
    private float contentWidth;

    private float contentHeight;

    // content bounds
    private float contentMinX;
    /**
     * Content bounds in content-node coordinates. They give the content node's x range [getWidth()
     * - contentMaxX, -contentMinX]: at the upper end the left content edge sits at the view's left
     * edge, at the lower end the right content edge sits at the view's right edge.
     */
    private float contentMaxX;
    private float contentMinY;
    private float contentMaxY;

    private float paddingLeft;
    
    private float paddingRight;
    
    private float paddingTop;
    
    private float paddingBottom;

    /**
     * Extra distance past the scroll range that the content may be dragged or flung on each side.
     */
    private float overScrollX;

    private float overScrollY;

    /** Vertical bar child */
    private Node verticalBar;
    /** Horizontal bar child */
    private Node horizontalBar;

    /**
     * Per-frame task that runs updateScrollPosition; created on touch down and dropped when a
     * fling ends, when a touch interrupts a fling, or when a release needs no spring back.
     */
    private ScheduleCallback scrollTask;

    private OverScroller scroller;

    private boolean vertical;

    private boolean horizontal;

    /**
     * True from onFling until the scroller finishes or a touch down aborts it; while set, further
     * flings are ignored and onTouchUp skips the spring back.
     */
    private boolean isFlinging;

    /**
     * Delay in seconds before the bars fade out; zero or less turns fading off.
     */
    private float fadeOutDelay;

    /**
     * Set once the fade-out has been started so later frames don't restart its delay; cleared on
     * each touch down.
     */
    private boolean fadeScheduled;

    private boolean isTouching;

    private boolean isDragging;

    /**
     * Stage position of the previous touch event, used for per-event drag deltas; downX and downY
     * keep the press point for the slop test.
     */
    private float touchX;

    private float touchY;

    private float downX;
    private float downY;

    public ScrollView() {
        this(null);
    }

    public ScrollView(OverScroller scroller) {
        this.scroller = (scroller == null) ? new OverScroller() : scroller;

        contentNode = new ContentNode();
        addChild(contentNode);

        // Content outside the view's bounds is clipped.
        setClippingToBounds(true);

        this.enableTouch();
        // The view is its own gesture listener, so the touch and gesture callbacks below receive
        // its input.
        this.setOnGestureListener(this);
    }

    /**
     * @param flag true can scroll on the vertical
     */
    public void setVerticalEnabled(boolean flag) {
        this.vertical = flag;
    }

    /**
     * @param flag true can scroll on the horizontal
     */
    public void setHorizontalEnabled(boolean flag) {
        this.horizontal = flag;
    }

    public void setOverScrollY(float y) {
        this.overScrollY = y;
    }

    /**
     * Sets the vertical scrollbar node. The scrollbar follows the scroll position,
     * fades in on touch and fades out after the fade-out delay.
     *
     * @param bar The scrollbar node, or null to remove it.
     */
    public void setVerticalBar(Node bar) {
        // The old bar is removed first, so at most one vertical bar is ever a child.
        if (verticalBar != null) {
            removeChild(verticalBar, true);
            verticalBar = null;
        }

        if (bar == null) {
            return;
        }

        verticalBar = bar;
        // Top-right anchor lets updateScrollBars place the bar's top-right corner directly.
        bar.setAnchorPoint(1.0f, 1.0f);

        // With fading on, the bar starts hidden and fades in on the next touch down.
        if (fadeOutDelay > 0.0f) {
            bar.setOpacity(0.0f);
        }

        addChild(bar);
        updateBarSizes();
        updateScrollBars();
    }

    /** Friction of the content's fling. */
    public void setFriction(float friction) {
        scroller.setFriction(friction);
    }

    public void setFadeOutDelay(float time) {
        fadeOutDelay = time;
    }

    public float getScrollX() {
        // Distance the content has moved left from its resting x of -contentMinX. Example:
        // contentMinX 0 and content x -50 give 50.
        return -contentMinX - contentNode.getX();
    }

    public float getScrollY() {
        // Distance the content has moved up from its top-aligned y of getHeight() - contentMaxY.
        // Example: height 200 and contentMaxY 800 give a resting y of -600, so y -400 means 200.
        return contentNode.getY() - (getHeight() - contentMaxY);
    }

    public Node findContentChild(String name) {
        return contentNode.getChildByName(name);
    }

    private float getScrollRatioX() {
        return getScrollX() / contentWidth;
    }

    private float getScrollRatioY() {
        return getScrollY() / contentHeight;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Both the scroll range and the bar lengths depend on the view size.
        computeContentBounds();
        updateBarSizes();
        updateScrollBars();
    }

    @Override
    public void onTouchDown(TouchEvent event, float x, float y, int pointer, int button){
        // A touch during a fling stops it: the scroller is aborted, the task removed and the
        // listener told the scroll ended.
        if (isFlinging) {
            if (!scroller.isFinished()) {
                // stop scroller
                scroller.abortAnimation();
            }

            if (scrollTask != null) {
                unschedule(scrollTask);
                scrollTask = null;
            }

            isFlinging = false;

            notifyScrollEnd();
        }


        touchX = event.getStageX();
        touchY = event.getStageY();

        // save down coord
        downX = touchX;
        downY = touchY;

        isTouching = true;
        isDragging = false;
        fadeScheduled = false;

        // A bar is shown only when the content exceeds the view on its axis; a hidden bar fades in
        // over 0.3 s, while a bar partway through a fade has that fade stopped and becomes opaque
        // at once.
        if (horizontalBar != null && contentWidth > getWidth()) {
            horizontalBar.stopAllActions();

            if (horizontalBar.getOpacity() == 0.0f) {
                horizontalBar.runAction(FadeIn.create(0.3f));
            } else {
                horizontalBar.setOpacity(1.0f);
            }
        }

        if (verticalBar != null && contentHeight > getHeight()) {
            verticalBar.stopAllActions();

            if (verticalBar.getOpacity() == 0.0f) {
                verticalBar.runAction(FadeIn.create(0.3f));
            } else {
                verticalBar.setOpacity(1.0f);
            }
        }

        // Any earlier task is replaced, so only one update task runs at a time.
        if (scrollTask != null) {
            unschedule(scrollTask);
        }
        scrollTask = new ScheduleCallback() {
            @Override
            public void onTick(Object target, float elapsed) {
                updateScrollPosition();
            }
        };

        schedule(scrollTask);
    }

    @Override
    public void onTouchDragged(TouchEvent event, float x, float y, int pointer, int button) {
        if (isTouching) {
            float sx = event.getStageX();
            float sy = event.getStageY();
            // Content follows the finger by the delta since the previous event; disabled axes
            // ignore their delta, and updateScrollBars then clamps the result.
            float dx = sx - touchX;
            float dy = sy - touchY;

            touchX = sx;
            touchY = sy;

            float posX = contentNode.getX();
            float posY = contentNode.getY();

            if (vertical) {
                posY += dy;
            }

            if (horizontal) {
                posX += dx;
            }

            contentNode.setPosition(posX, posY);
            updateScrollBars();

            // start dragging once the touch slop is exceeded
            if (!isDragging) {
                // Slop is measured from the press point and only on enabled axes; at density 2 it
                // is 20 units.
                final float slop = 10 * Gdx.graphics.getDensity();
                final float deltaX = Math.abs(sx - downX);
                final float deltaY = Math.abs(sy - downY);
                if ((horizontal && deltaX >= slop) || (vertical && deltaY >= slop)) {
                    isDragging = true;
                }

                if (isDragging) {
                    // cancel child touch focus and get touch ourself
                    cancelOtherTouchFocus(mGestureListener);
                }
            }
        }
    }

    @Override
    public void onTouchUp(TouchEvent event, float x, float y, int pointer, int button) {
        isTouching = false;

        // Outside a fling, the scroller springs back from the current position into the same range
        // used by fling. If both axes are already in range, nothing animates, so the task is
        // removed and the bar fade-out scheduled; otherwise the still-running task drives the
        // spring back.
        if (!isFlinging) {
            if (!scroller.springBack((int)contentNode.getX(), (int)contentNode.getY(),
                    (int)(getWidth() - contentMaxX), (int)-contentMinX,
                    (int)(getHeight() - contentMaxY), (int)-contentMinY)) {
                if (scrollTask != null) {
                    unschedule(scrollTask);
                    scrollTask = null;
                }

                scheduleFadeOut();
            }
        }
    }

    @Override
    public void onTouchCancelled(TouchEvent event, int pointer, int button) {
        // onTouchUp ignores its coordinates, so the -1 values have no effect.
        onTouchUp(event, -1.0f, -1.0f, pointer, button);
    }

    @Override
    public void onTap(TouchEvent event, float x, float y, int count, int button) {

    }

    @Override
    public boolean onLongPress(TouchEvent event, float x, float y) {
        return false;
    }

    @Override
    public void onFling(TouchEvent event, float velocityX, float velocityY, int button) {
        if (!isFlinging) {
            isFlinging = true;

            final float x = contentNode.getX();
            // An axis loses its velocity when the content already sits at or beyond either
            // overscroll limit. Example: width 100, contentMinX 0, contentMaxX 300, overScrollX 20
            // give limits -220 and 20, so x = 20 flings with horizontal velocity 0.
            final float posVX = (x <= getWidth() - contentMaxX - overScrollX || x >= -contentMinX + overScrollX) ? 0.0f : velocityX;
            final float y = contentNode.getY();
            final float posVY = (y <= getHeight() - contentMaxY - overScrollY || y >= -contentMinY + overScrollY) ? 0.0f : velocityY;

            // Disabled axes get zero velocity; the overscroll distances become the scroller's
            // overfling range.
            scroller.fling((int)contentNode.getX(), (int)contentNode.getY(),
                    (int)(horizontal ? posVX : 0.0f), (int)(vertical ? posVY : 0.0f),
                    (int)(getWidth() - contentMaxX), (int)-contentMinX,
                    (int)(getHeight() - contentMaxY), (int)-contentMinY, (int)overScrollX, (int)overScrollY);

            notifyFlingStart();
        }
    }

    @Override
    public void onPan(TouchEvent event, float x, float y, float deltaX, float deltaY) {

    }

    @Override
    public void onZoom(TouchEvent event, float initialDistance, float distance) {

    }

    @Override
    public void onPinch(TouchEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
            Vector2 pointer2) {

    }

    public void addContentChild(Node child) {
        addNamedContentChild(child, child.getZOrder(), child.getName());
    }

    public void addNamedContentChild(Node child, int zOrder, String name) {
        contentNode.addChild(child, zOrder, name);

        // The bounds must include the new child before the content is positioned and the bars
        // resized.
        computeContentBounds();

        // position the content only while not running
        if (!mRunning) {
            // This top-left aligns the content: x = -contentMinX puts the leftmost content edge at
            // 0, and y puts the top content edge at the view's top.
            contentNode.setPosition(-contentMinX, getHeight() - contentMaxY);
        }

        updateBarSizes();
        updateScrollBars();
    }

    public void refreshLayout() {
        computeContentBounds();
        updateBarSizes();
        updateScrollBars();
    }

    /** scroll to position and make scrollbar hide and show. */
    protected void updateScrollPosition() {
        // While the scroller animates, its position is copied; a disabled horizontal axis pins x
        // to 0 and a disabled vertical axis keeps the content top-aligned.
        if (scroller.computeScrollOffset()) {
            float posX = horizontal ? scroller.getCurrX() : 0;
            float posY = vertical ? scroller.getCurrY() : getHeight() - contentMaxY;

            contentNode.setPosition(posX, posY);
            updateScrollBars();
        } else if (isFlinging) {
            isFlinging = false;
            notifyScrollEnd();

            // clean scroll update timer.
            unschedule(scrollTask);
            scrollTask = null;
        }

        // Runs every frame, so the early return in scheduleFadeOut is what keeps the fade from
        // restarting.
        scheduleFadeOut();
    }

    protected void scheduleFadeOut() {
        // schedule to fade out scroll bar.
        if (fadeScheduled || isFlinging || isTouching) {
            return;
        }

        // Each bar that is not fully transparent has its actions replaced by the delay followed by
        // a 0.6 s fade-out. The flag is set whenever the delay is positive, even with no bars.
        if (fadeOutDelay > 0.0f) {
            if (horizontalBar != null || verticalBar != null) {
                if (horizontalBar != null && horizontalBar.getOpacity() != 0.0f) {
                    DelayTime delayTimeAction = DelayTime.create(fadeOutDelay);
                    FadeOut fadeOutTime = FadeOut.create(0.6f);
                    Sequence2 sequenceAction = Sequence2.sequence(delayTimeAction, fadeOutTime);
                    horizontalBar.stopAllActions();
                    horizontalBar.runAction(sequenceAction);
                }

                if (verticalBar != null && verticalBar.getOpacity() != 0.0f) {
                    DelayTime delayTimeAction = DelayTime.create(fadeOutDelay);
                    FadeOut fadeOutTime = FadeOut.create(0.6f);
                    Sequence2 sequenceAction = Sequence2.sequence(delayTimeAction, fadeOutTime);
                    verticalBar.stopAllActions();
                    verticalBar.runAction(sequenceAction);
                }
            }

            fadeScheduled = true;
        }
    }

    private void computeContentBounds() {
        if (contentNode == null) {
            return;
        }

        // compute content bounds
        contentMinX = Float.MAX_VALUE;
        contentMaxX = -Float.MAX_VALUE;
        contentMaxY = -Float.MAX_VALUE;
        contentMinY = Float.MAX_VALUE;

        ArrayList<Node> children = contentNode.getChildren();
        if (children == null) {
            return;
        }

        for (Node child :children) {
            float w = child.getWidth();
            float h = child.getHeight();
            float x;
            float y;
            boolean isIgnore = child.isIgnoreAnchorPointForPosition();

            // Unless the anchor is ignored, a child's position is its anchor point, so the origin
            // is subtracted to reach its lower-left corner.
            if (isIgnore) {
                x = child.getX();
            } else {
                x = child.getX() - child.getOriginX();
            }

            if (isIgnore) {
                y = child.getY();
            } else {
                y = child.getY() - child.getOriginY();
            }

            // adjust content bounds
            // FIXME not consider rotate/scale
            contentMinX = Math.min(contentMinX, x);
            contentMinY = Math.min(contentMinY, y);

            contentMaxX = Math.max(contentMaxX, x + w);
            contentMaxY = Math.max(contentMaxY, y +  h);
        }

        contentMinX -= paddingLeft;
        contentMaxX += paddingRight;
        contentMaxY += paddingTop;
        contentMinY -= paddingBottom;

        contentWidth = contentMaxX - contentMinX;
        contentHeight = contentMaxY - contentMinY;
    }

    private void updateScrollBars() {
        // update contentNode position
        if (contentNode != null) {
            float posX = contentNode.getX();
            float posY = contentNode.getY();

            // clamp the position to the scroll range plus overscroll
            posX = Math.min(Math.max(posX, getWidth() - contentMaxX - overScrollX), -contentMinX + overScrollX);

            // Content that fits vertically is always held top-aligned.
            if (contentHeight <= getHeight()) {
                posY = getHeight() - contentMaxY;
            } else {
                posY = Math.min(Math.max(posY, getHeight() - contentMaxY - overScrollY), -contentMinY + overScrollY);
            }
            contentNode.setPosition(posX, posY);
        }

        if (horizontalBar != null) {
            horizontalBar.setPosition(getScrollRatioX() * getWidth(), 0.0f);
        }

        if (verticalBar != null) {
            // The bar's top drops by the scroll ratio of the height. Example: height 200,
            // contentHeight 800 and scrollY 200 give ratio 0.25, so the top sits at 150.
            verticalBar.setPosition(getWidth(), getHeight() - getScrollRatioY() * getHeight());
        }

        // Listener notified only during a touch or fling, so layout refreshes do not report
        // scrolling.
        if (isTouching || isFlinging) {
            notifyScrolling();
        }
    }

    /**
     * Sets the bars' length (the vertical bar's height, the horizontal bar's width); updateBarSizes
     * only lengthens a bar beyond it, to the visible fraction of the content.
     */
    public void setScrollBarLength(float length) {
        if (verticalBar != null) {
            verticalBar.setHeight(length);
        }
        if (horizontalBar != null) {
            horizontalBar.setWidth(length);
        }
        updateBarSizes();
        updateScrollBars();
    }

    private void updateBarSizes() {
        // Only NinePatchSprite bars are resized. The length is the visible fraction of the view,
        // and a bar is never shortened. Example: view 200 and content 800 give 50, so a bar
        // already 80 long stays 80.
        if (horizontalBar != null && (horizontalBar instanceof NinePatchSprite)) {
            float f = contentWidth <= 0.0f ? getWidth() : Math.min(1.0f, getWidth() / contentWidth) * getWidth();
            float size = Math.max(horizontalBar.getWidth(), f);
            horizontalBar.setWidth(size);
        }

        if (verticalBar != null && (verticalBar instanceof NinePatchSprite)) {
            float f = contentHeight <= 0.0f ? getHeight() : Math.min(1.0f, getHeight() / contentHeight) * getHeight();
            float size = Math.max(verticalBar.getHeight(), f);
            verticalBar.setHeight(size);
        }
    }

    private void notifyFlingStart() {
        if (listener != null) {
            listener.onFlingStart(this);
        }
    }

    private void notifyScrollEnd() {
        if (listener != null) {
            listener.onScrollEnd(this);
        }
    }

    private void notifyScrolling() {
        if (listener != null) {
            listener.onScrolling(this);
        }
    }

    /** Default node for embedded scroll-view content. */
    static class ContentNode extends InputView {
        public ContentNode() {
            enableTouch();
            // The node has zero size; its children lie outside its own bounds.
            setSize(0.0f, 0.0f);
        }
        
        /**
         * A child is drawn only when its box, shifted by the content node's position into the
         * scroll view's coordinates, overlaps the area from 0 to the scroll view's width and
         * height. Example: in a 200-high view, a 50-high child at content y 100 with content y
         * -300 sits at -200 and is skipped.
         */
        @Override
        public boolean isChildVisitable(Node child) {
        	final float pw = mParent.getWidth();
            final float ph = mParent.getHeight();
            final float w = child.getWidth();
            final float h = child.getHeight();
            
            float x;
            if (child.isIgnoreAnchorPointForPosition()) {
            	x = child.getX();
            } else {
            	x = child.getX() - child.getOriginX();
            }
            
            float y;
            if (child.isIgnoreAnchorPointForPosition()) {
            	y = child.getY();
    		} else {
    			y = child.getY() - child.getOriginY();
    		}
            
            x += getX();
            y += getY();

            return ((x + w > 0.0f) && (pw > x) &&
                    (y + h > 0.0f) && (ph > y));
        }
        
        @Override
        protected InputView hitSelf(float x, float y, boolean touchable) {
        	// Returns itself for every point, whatever its zero size or the touchable flag.
        	return this;
        }
    }
}
