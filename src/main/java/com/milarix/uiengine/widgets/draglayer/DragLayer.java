/*
 * Runs drag and drop above other nodes. startDrag, called while the first pointer is down, clones
 * or adopts a drag view, adds it to this layer and disables stage input. The gesture listener then
 * moves the view, picks drop targets and edge-scrolls a DragScroller until touch up drops it,
 * normally or by fling, or until a cancel ends it. A DragSession carries the node, source, info
 * and flags to targets and source. Listeners hear onDragStart first, and onDragEnd once the drag
 * view is gone and input is enabled again.
 */
package com.milarix.uiengine.widgets.draglayer;

import android.content.Context;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;

public class DragLayer extends InputView {
    
    protected static final String TAG = DragLayer.class.getSimpleName();
    
    /**
     * startDrag hides the original view only for DRAG_ACTION_MOVE; any other action value leaves
     * it visible.
     */
    public static int DRAG_ACTION_MOVE = 0;
    public static int DRAG_ACTION_COPY = 1;
    
    protected DragSession session;

    /** Drop target the drag is currently over. Could be a delegate target, or null if none. */
    protected DropTarget currentDropTarget;

    /**
     * The only target a fling can drop on; when null, computeFlingVelocity never reports a fling
     * and every release goes through dropAt.
     */
    protected DropTarget flingTarget;

    /** Scrolls a layout when in edge */
    protected DragScroller scroller;
    
    // 0 = left, 1 = right, 2 = top edge, 3 = bottom edge
    protected int scrollDirection;
    protected EdgeScrollTask scrollTask;
    /**
     * Set by dropWithFling and cleared by dropAt; finishDrag reads it to tell the source that the
     * finished drop was a fling.
     */
    protected boolean flingAccepted;
    /**
     * True while the last checked drag point lies inside an edge band; checkEdgeScroll clears it
     * before each check and cancels scrolling only when it stays false.
     */
    protected boolean edgeActive;
    /**
     * Distance the drag point has moved since the last edge scroll, truncated to int on each add;
     * checkEdgeScroll compares it with touchSlop to pick the scroll delay.
     */
    protected int scrollDistance;
    
    protected boolean dragActive;
    protected boolean touchDown;
    /**
     * True when the caller supplied the drag view. Such a view is removed but not disposed when
     * the drag ends, while a clone is disposed.
     */
    protected boolean externalView;
    
    // Touch down position
    protected float touchStartX;
    protected float touchStartY;
    
    /**
     * Widths of the edge bands that trigger scrolling, in unscaled units; the constructor
     * multiplies them by density and truncates, so 30 at density 1.5 becomes 45.
     */
    protected int leftEdge = 30;
    protected int rightEdge = 30;
    protected int topEdge = 30;
    protected int bottomEdge = 30;

    protected ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    protected ArrayList<DragListener> dragListeners = new ArrayList<DragListener>();
    // 0 = idle, 1 = scrolling
    protected int scrollState = 0;
    /**
     * Delays in milliseconds before an edge scroll fires; the longer one applies when the point
     * has moved less than touchSlop since the last scroll.
     */
    protected int scrollDelayWhileMoving = 310;
    protected int scrollDelayWhileStill = 560;
    protected int vibrateDuration = 15;
    protected final Vector2 referenceVector = new Vector2().set(0.0f, 1.0f); // Straight up
    protected final Vector2 velocityVector = new Vector2();
    /**
     * Largest angle, in degrees, that the fling test in computeFlingVelocity still accepts; it is
     * converted to radians there.
     */
    protected float maxFlingAngle = 90;
    /**
     * Speed that at least one velocity component must exceed for a fling; scaled by density in the
     * constructor.
     */
    protected int minFlingVelocity = 400;
    /**
     * Last drag point in this layer's space, with index 0 for x and 1 for y; moveDrag derives its
     * deltas from it.
     */
    protected final float[] touchPosition = new float[2];
    protected long lastTouchTime = -1;
    
    protected DragGestureListener gestureListener;
    
    /**
     * Android window touch slop in pixels, used only to choose between the two scroll delays.
     */
    protected int touchSlop;
    protected final float density = Gdx.graphics.getDensity();

    /**
     * Scales the edge bands and minimum fling speed to the screen density, reads the touch slop,
     * and installs the gesture listener that drives every drag.
     */
    public DragLayer() {
        leftEdge *= density;
        rightEdge *= density;
        topEdge *= density;
        bottomEdge *= density;
        minFlingVelocity *= density;
        
        // The cast requires Gdx.app to be an Android Context, as it is on the Android backend.
        touchSlop = ViewConfiguration.get((Context) Gdx.app).getScaledWindowTouchSlop();
        
        // drag layer must be enable touch event always
        enableTouch();
        
        gestureListener = createGestureListener();
        setOnGestureCaptureListener(gestureListener);
    }
    
    public boolean isDragging() {
        return dragActive;
    }

    /** Where the drag is now, in this layer's space (the drag view is a child of the layer). */
    public float getDragX() {
        return touchPosition[0];
    }

    public float getDragY() {
        return touchPosition[1];
    }

    public void setScroller(DragScroller scroller) {
        this.scroller = scroller;
    }

    public void addDragListener(DragListener listener) {
        dragListeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        dragListeners.remove(listener);
    }
    
    /**
     * Add a view as a drop target.
     * @param target The target to add.
     */
    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    /**
     * Remove a view as a drop target.
     * @param target The target to remove.
     */
    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }
    
    /**
     * Set delegate view for fling action with a delegate droptarget.
     * 
     * @param target The target to set.
     */
    public void setFlingTarget(DropTarget target) {
        flingTarget = target;
    }
    /**
     * Pausing drops any pending edge scroll and cancels a running drag, so the source gets
     * onDropCompleted with no target. touchDown is cleared first so that no new drag can start
     * before the next touch down.
     */
    @Override
    public void onPause() {
        touchDown = false;
        if (scrollTask != null) {
            unschedule(scrollTask);
            scrollTask = null;
        }
        
        cancelDrag();
        
        super.onPause();
    }
    
    /**
     * Cancels a running drag before clearing targets and listeners, so they still receive their
     * exit and end callbacks.
     */
    @Override
    public void dispose() {
        if (!mDisposed) {
            if (dragActive) {
                cancelDrag();
            }
            dropTargets.clear();
            dragListeners.clear();
        }
        
        super.dispose();
    }
    
    /**
     * Copying a drag layer is not supported; any copy attempt throws.
     */
    @Override
    public Object copyWithZone(ObjectWrapper zone) {
        throw new UIException("");
    }
    
    protected DragGestureListener createGestureListener() {
        return new DragGestureListener();
    }
    
    /**
     * Starts a drag.
     * @param dragInfo A unique INFO for application usage giving more data about the dragged item or
     * null if none.
     */
    public void startDrag(Node view, Node dragView, DragSource source, Object dragInfo, int dragAction) {
        // Throws on a null view or source, and returns silently unless the first pointer is down;
        // onTouchDown sets touchDown, and touch up, cancel and pause clear it.
        if (view == null) {
            throw new UIException("DragNode should not be nil");
        }
        
        if (source == null) {
            throw new UIException("DragSource should not be nil");
        }
        
        if (!touchDown) {
            return;
        }
        
        // A second drag is refused unless the previous session is still waiting on its drag view's
        // running actions. In that case the old drag is finished at once and this one replaces it;
        // if the old view has no actions left, the call still throws.
        if (dragActive) {
            // the last drag-drop may only be replaced while its drag view is still animating
            if (session != null) {
                if (session.deferDragViewCleanup && (session.dragView != null)) {
                    if (session.dragView.getNumberOfRunningActions() <= 0) {
                        throw new UIException("Last drag-drop event is alreay running");
                    }
                    
                    // Removes every task scheduled on this layer, including a pending edge scroll,
                    // before finishing the old drag.
                    unscheduleAllTasks();
                    finishDrag();
                } else {
                    throw new UIException("Last drag-drop event is alreay running");
                }
            } else {
                throw new UIException("Last drag-drop event is alreay running");
            }
        }
        
        // Disable input stage and hide the keyboard
        Gdx.input.setOnscreenKeyboardVisible(false);
        // Stage input stays disabled for the whole drag; endDrag or finishDrag re-enables it.
        UIStage.getInstance().setInputDisabled(true);
        
        // Listeners run before dragActive and the new session are set.
        for (DragListener listener : dragListeners) {
            listener.onDragStart(source, view, dragInfo, dragAction);
        }

        dragActive = true;
        session = new DragSession();
        session.dragComplete = false;
        session.originalNode = view;
        session.dragSource = source;
        session.dragInfo = dragInfo;
        
        Gdx.input.vibrate(vibrateDuration);

        // With no drag view given, a clone of the dragged node is used and disposed later; a given
        // view is only removed.
        if (dragView == null) {
            session.dragView = view.clone();
            externalView = false;
        } else {
            session.dragView = dragView;
            externalView = true;
        }
        
        // Compute position of dragNode in drag layer.
        Vector2 dragPos = Pools.obtain(Vector2.class);
        
        // Computes where to put the drag view's center, in the parent's space. A node that ignores
        // its anchor point is positioned by its corner, so half its size is added. Otherwise the
        // position is shifted by the anchor's distance from 0.5 times the size, which is zero for
        // a centered anchor.
        if (view.isIgnoreAnchorPointForPosition()) {
            dragPos.set(view.getX() + view.getWidth() / 2, view.getY() + view.getHeight() / 2);
        } else {
            float ax = view.getAnchorPointX();
            float ay = view.getAnchorPointY();
            dragPos.set(view.getX() + (ax - 0.5f) * view.getWidth(), view.getY() + (ay - 0.5f) * view.getHeight());
        }
        
        // Moves the point from the parent's space through world space into this layer's space,
        // where the drag view lives.
        view.getParentNode().convertToWorldSpace(dragPos);
        convertToNodeSpace(dragPos);
        // Centering the drag view's anchor makes the computed point its center.
        session.dragView.ignoreAnchorPointForPosition(false);
        session.dragView.setAnchorPoint(0.5f, 0.5f);
        session.dragView.setPosition(dragPos.x, dragPos.y);
        Pools.free(dragPos);
        
        // Added above every other child of the layer.
        addChild(session.dragView, Integer.MAX_VALUE);

        cancelOtherTouchFocus(gestureListener);
        
        // Seeding touchPosition with the touch-down point makes this first moveDrag a zero move.
        // The view stays where it was placed, while the drop target and edge checks still run for
        // the starting point. Later moves translate the view by deltas, so the finger keeps its
        // offset from the view's center.
        touchPosition[0] = touchStartX;
        touchPosition[1] = touchStartY;
        moveDrag(touchPosition[0], touchPosition[1]);
        
        if (dragAction == DRAG_ACTION_MOVE) {
            view.setVisible(false);
        }
    }

    /**
     * Ends a drag without a drop: the current target gets onDragExit, and the source gets
     * onDropCompleted with a null target and not accepted. Deferred cleanup is switched off so
     * endDrag removes the drag view at once. When no drag is active, only endDrag runs, and it
     * then does nothing.
     */
    public void cancelDrag() {
        if (dragActive) {
            if (currentDropTarget != null) {
                currentDropTarget.onDragExit(session);
            }
            
            session.deferDragViewCleanup = false;
            session.cancelled = true;
            session.dragComplete = true;
            session.dragSource.onDropCompleted(null, session, false, false);
        }
        endDrag();
    }
    
    public void releaseTouchFocus() {
        
        cancelOtherTouchFocus(gestureListener);
    }
    
    /**
     * Moves the drag view.
     * @param x new x position
     * @param y new y position
     */
    protected void moveDrag(float x, float y) {
        float dx = x - touchPosition[0];
        float dy = y - touchPosition[1];
        
        session.dragView.translate(dx, dy);

        // Sums the straight-line length of each move; EdgeScrollTask resets it after each scroll.
        scrollDistance += Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

        touchPosition[0] = x;
        touchPosition[1] = y;

        // The target is looked up at the new point after the view has moved.
        DropTarget dropTarget = findDropTargetAt(x, y);
        updateDropTarget(dropTarget);
        checkEdgeScroll(x, y, dx, dy);
    }
    
    /**
     * Swaps a target for its delegate, if it has one, before comparing it with the current one. On
     * a change the old target gets onDragExit and the new one onDragEnter, and the chosen target
     * gets onDragOver on every call. With no target the old one gets onDragExit and the field
     * becomes null.
     */
    protected void updateDropTarget(DropTarget dropTarget) {
        if (dropTarget != null) {
            DropTarget delegate = dropTarget.getDropTargetDelegate(session);
            if (delegate != null) {
                dropTarget = delegate;
            }
            
            if (currentDropTarget != dropTarget) {
                if (currentDropTarget != null) {
                    currentDropTarget.onDragExit(session);
                }
                dropTarget.onDragEnter(session);
            }
            dropTarget.onDragOver(session);
        } else if (currentDropTarget != null) {
            currentDropTarget.onDragExit(session);
        }

        currentDropTarget = dropTarget;
    }

    /**
     * Decides whether the drag point starts an edge scroll. A task is scheduled only when an edge
     * check moves scrollState from 0 to 1 and the scroller accepts the area. While the point stays
     * in the band, scrollState stays 1, so later moves neither reschedule nor cancel the pending
     * task. Leaving every band cancels it and resets scrollState. When both axes scroll, the axis
     * with the larger signed delta is checked first; for dx 5, dy 2 the left and right bands come
     * first.
     */
    protected void checkEdgeScroll(float fromX, float fromY, float dx, float dy) {
        // If scroll is not enabled skip scroll check, or can not scroll out any
        // direction then no need to schedule the scroll task.
        if (scroller == null) {
            return;
        }
        
        boolean canScrollX = scroller.canScrollHorizontally();
        boolean canScrollY = scroller.canScrollVertically();
        
        if (!canScrollX && !canScrollY) {
            return;
        }

        // If the drag could not trigger a scroll then we need to remove the
        // scrolltask if there was one previously.
        boolean isInTrigger = false;
        // If scroll is enabled we need to check the position.
        edgeActive = false;
        
        // If current drag point is in scroll bounds then schedule the scroll
        // task.
        if (canScrollX && !canScrollY) {
            isInTrigger = checkHorizontalEdges(fromX, fromY);
        } else if (!canScrollX && canScrollY) {
            isInTrigger = checkVerticalEdges(fromX, fromY);
        } else if (dx > dy) {
            // Try the horizontal first
            isInTrigger = checkHorizontalEdges(fromX, fromY);
            if (!isInTrigger) {
                // Now try the vertical
                isInTrigger = checkVerticalEdges(fromX, fromY);
            }
        } else { // dy >= dx
            // Try the vertical first
            isInTrigger = checkVerticalEdges(fromX, fromY);
            if (!isInTrigger) {
                // Now try the horizontal
                isInTrigger = checkHorizontalEdges(fromX, fromY);
            }
        }

        if (isInTrigger) {
            float delay;
            // Example: after 4 units of movement with a touch slop of 8, the point counts as still
            // and the scroll waits 560 ms; after 20 units it waits 310 ms.
            if (scrollDistance < touchSlop) {
                delay = scrollDelayWhileStill;
            } else {
                delay = scrollDelayWhileMoving;
            }
            
            if (scrollTask != null) {
                unschedule(scrollTask);
            }
            
            scrollTask = new EdgeScrollTask();
            
            // scheduleOnce fires the task one time; EdgeScrollTask schedules the next scroll by
            // calling this method again.
            scheduleOnce(scrollTask, delay / 1000f);
        } else if (!edgeActive) {
            // If we are not entering an edge area then stop the scrolling and
            // cancel the pending task.
            cancelEdgeScroll();
        }
    }

    /**
     * Tests the left band, then the right band, against this layer's width. A band sets edgeActive
     * even when scrollState is already 1, but only a state of 0 asks the scroller. scrollState
     * becomes 1 even when the scroller declines, which blocks further requests until
     * cancelEdgeScroll runs.
     */
    protected boolean checkHorizontalEdges(float fromX, float fromY) {
        if (fromX < leftEdge) {
            edgeActive = true;
            if (scrollState == 0) {
                scrollState = 1;
                if (scroller.onEnterScrollArea(fromX, fromY, 0)) {
                    scrollDirection = 0;
                    return true;
                }
            }
        } else if (fromX > (getWidth() - rightEdge)) {
            edgeActive = true;
            if (scrollState == 0) {
                scrollState = 1;
                if (scroller.onEnterScrollArea(fromX, fromY, 1)) {
                    scrollDirection = 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like checkHorizontalEdges but on y: a small y is the bottom band with direction 3, and
     * a large y is the top band with direction 2, so y grows upward here.
     */
    protected boolean checkVerticalEdges(float fromX, float fromY) {
        if (fromY < bottomEdge) {
            edgeActive = true;
            if (scrollState == 0) {
                scrollState = 1;
                if (scroller.onEnterScrollArea(fromX, fromY, 3)) {
                    scrollDirection = 3;
                    return true;
                }
            }
        } else if (fromY > (getHeight() - topEdge)) {
            edgeActive = true;
            if (scrollState == 0) {
                scrollState = 1;
                if (scroller.onEnterScrollArea(fromX, fromY, 2)) {
                    scrollDirection = 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops a pending scroll task and, only when scrolling was active, resets scrollState and
     * tells the scroller that the area was left.
     */
    protected void cancelEdgeScroll() {
        if (scrollTask != null) {
            unschedule(scrollTask);
            scrollTask = null;
        }
        if (scrollState == 1) {
            scrollState = 0;
            scrollDirection = 1;
            if (scroller != null) {
                scroller.onExitScrollArea();
            }
        }
    }

    /**
     * Returns the shared velocityVector, not a copy, or null in four cases: there is no fling
     * target, the source refuses flings, neither component exceeds minFlingVelocity in size, or
     * the acos value computed against referenceVector exceeds maxFlingAngle in radians. Example:
     * with minFlingVelocity 400, a velocity of (0, 350) gives null.
     */
    protected Vector2 computeFlingVelocity(DragSource source, float velX, float velY) {
        Vector2 velocity = null;
        if ((flingTarget != null) && (source.supportsFlingDrop())) {
            if ((Math.abs(velY) > Math.abs(minFlingVelocity)) || (Math.abs(velX) > Math.abs(minFlingVelocity))) {
                velocityVector.set(velX, velY);
                float theta = (float) Math.acos(velocityVector.dot(referenceVector)
                        / (velocityVector.len() + referenceVector.len()));
                if (theta <= Math.toRadians(maxFlingAngle)) {
                    velocity = velocityVector;
                }
            }
        }
        
        return velocity;
    }

    /**
     * Drops on flingTarget whatever target lies under the point. The current target exits unless
     * it is the fling target, and the fling target gets enter and then exit. onFlingDrop runs only
     * if the fling target accepts. The source always hears onDropCompleted with the fling flag
     * set.
     */
    protected void dropWithFling(float dropX, float dropY, Vector2 dropVelocity) {
        if ((currentDropTarget != null) && (flingTarget != currentDropTarget)) {
            currentDropTarget.onDragExit(session);
        }
        flingTarget.onDragEnter(session);

        // Set before onDragExit, so the target sees a finished session in that call.
        session.dragComplete = true;
        flingTarget.onDragExit(session);
        boolean accepted = false;
        if (flingTarget.acceptDrop(session)) {
            flingTarget.onFlingDrop(session, dropVelocity);
            accepted = true;
        }
        
        session.dragSource.onDropCompleted(flingTarget, session, true, accepted);

        // Only our fling target can change the position of the item.
        flingAccepted = true;
    }

    /**
     * Drops on the target under the release point, found again here rather than taken from
     * currentDropTarget. The source is notified even when no target is found, with a null target
     * and accepted false.
     */
    protected void dropAt(float dropX, float dropY) {
        DropTarget dropTarget = findDropTargetAt(dropX, dropY);
        boolean accepted = false;

        if (dropTarget != null) {
            session.dragComplete = true;
            dropTarget.onDragExit(session);
            if (dropTarget.acceptDrop(session)) {
                dropTarget.onDrop(session);
                accepted = true;
            }
        }

        session.dragSource.onDropCompleted(dropTarget, session, false, accepted);
        flingAccepted = false;
    }

    /**
     * Hit-tests enabled, visible targets from the last registered to the first, so later targets
     * win where they overlap. The point goes from this layer's space to world space and then into
     * each target's space, where it must fall within 0..width by 0..height. Every target must be a
     * Node. A hit is swapped for its delegate when one exists, and the pooled rectangle and
     * vectors are freed on both the hit and the miss path.
     */
    protected DropTarget findDropTargetAt(float ptX, float ptY) {
        ArrayList<DropTarget> droptargets = dropTargets;
        int count = droptargets.size();
        
        if (count > 0) {
            Rectangle rect = Pools.obtain(Rectangle.class);
            Vector2 nodePos = Pools.obtain(Vector2.class);
            Vector2 worldPos = Pools.obtain(Vector2.class).set(ptX, ptY);
            
            convertToWorldSpace(worldPos);
            
            for (int i = count - 1; i >= 0; i--) {
                DropTarget target = droptargets.get(i);
                
                if (target.isDropEnabled()) {
                    Node node = (Node) target;
                    
                    if (!node.isVisible()) {
                        continue;
                    }
                    
                    nodePos.set(worldPos);
                    node.convertToNodeSpace(nodePos);
                    
                    rect.set(0, 0, node.getWidth(), node.getHeight());
                    
                    if (rect.contains(nodePos.x, nodePos.y)) {
                        DropTarget delegate = target.getDropTargetDelegate(session);
                        if (delegate != null) {
                            target = delegate;
                        }
                        
                        Pools.free(rect);
                        Pools.free(nodePos);
                        Pools.free(worldPos);
                        
                        return target;
                    }
                }
            }
            
            Pools.free(rect);
            Pools.free(nodePos);
            Pools.free(worldPos);
        }
        
        return null;
    }

    /**
     * Does nothing when no drag is active. Otherwise it stops edge scrolling and either removes
     * the drag view now, or, when the session defers cleanup, polls each tick until the view has
     * no running actions and lets finishDrag remove it. Listeners and stage input are handled here
     * only in the immediate case.
     */
    protected void endDrag() {
        if (dragActive) {
            dragActive = false;
            cancelEdgeScroll();
            
            boolean waitDragDelete = false;
            if (session.dragView != null) {
                waitDragDelete = session.deferDragViewCleanup;
                if (waitDragDelete) {
                    // the drag view is still animating; poll its number of
                    // running actions and clean up once they have all finished
                    schedule(new ScheduleCallback() {
                        @Override
                        public void onTick(Object args, float elapsedTime) {
                            if (session.dragView.getNumberOfRunningActions() == 0) {
                                unschedule(this);
                                finishDrag();
                            }
                        }
                    });
                } else {
                    removeChild(session.dragView);
                    if (!externalView) {
                        session.dragView.dispose();
                    }
                    
                    session.dragView = null;
                }
            }
            
            if (!waitDragDelete) {
                for (DragListener listener : dragListeners) {
                    listener.onDragEnd();
                }
            
                UIStage.getInstance().setInputDisabled(false);
            }
        }
    }
    
    // finish drag progress and remove the dragged view
    protected void finishDrag() {
        // Notify the source when the last drop was a fling.
        if (flingAccepted) {
            session.dragSource.onFlingDropCompleted();
        }
        
        // Removes the drag view and disposes it unless the caller supplied it, then sends
        // onDragEnd and re-enables stage input, matching what endDrag does for immediate cleanup.
        removeChild(session.dragView);
        if (!externalView) {
            session.dragView.dispose();
        }
        session.dragView = null;
        
        for (DragListener listener : dragListeners) {
            listener.onDragEnd();
        }
        
        UIStage.getInstance().setInputDisabled(false);
    }
    
    /**
     * Each run scrolls one step in scrollDirection, resets scrollState and scrollDistance, and
     * signals exit from the area. If the drag is still active, it reruns checkEdgeScroll at the
     * last point, so holding the point in a band keeps scrolling at one step per delay.
     */
    protected class EdgeScrollTask implements ScheduleCallback {
        @Override
        public void onTick(Object args, float elapsedTime) {
            if (scroller != null) {
                if (scrollDirection == 0) {
                    scroller.scrollLeft();
                } else if (scrollDirection == 1) {
                    scroller.scrollRight();
                } else if (scrollDirection == 2) {
                    scroller.scrollUp();
                } else if (scrollDirection == 3) {
                    scroller.scrollDown();
                } else {
                    throw new UIException("Unknown direction");
                }

                scrollState = 0;
                scrollDistance = 0;
                scroller.onExitScrollArea();

                if (dragActive) {
                    float dx = 0;
                    float dy = 0;
                    // With two scrollable axes, the synthetic delta makes checkEdgeScroll test the
                    // axis just scrolled first: dx 1 and dy 0 for left or right, dy 1 and dx 0 for
                    // up or down. With one scrollable axis both stay 0, and only that axis is
                    // checked.
                    if (scroller.canScrollHorizontally() && scroller.canScrollVertically()) {
                        // Has both directions so always trigger.
                        if (scrollDirection == 0 || scrollDirection == 1) {
                            dx = dy + 1;
                        } else {
                            dy = dx + 1;
                        }
                    }

                    checkEdgeScroll(touchPosition[0], touchPosition[1], dx, dy);
                }
            }
        }
    }
    
    /**
     * Handles drags from the first pointer only. Touch down records the start and the edge state,
     * drags move the drag view, a fling stores its velocity for the coming release, and touch up
     * drops with or without a fling.
     */
    public class DragGestureListener extends GestureHandler {
        protected float flingVelocityX;
        protected float flingVelocityY;

        @Override
        public void onFling(TouchEvent event, float velocityX, float velocityY, int button) {
            if (!dragActive || event.getPointer() != Input.Buttons.LEFT) {
                return;
            }

            flingVelocityX = velocityX;
            flingVelocityY = velocityY;
        }

        @Override
        public void onTouchDown(TouchEvent event, float x, float y, int pointer, int button) {
            // A touch down during a drag is ignored, so the running drag keeps its start point.
            if (dragActive || event.getPointer() != Input.Buttons.LEFT) {
                return;
            }
            
            // Fling velocity is reset so that a release without a fling in this touch becomes a
            // plain drop.
            touchDown = true;
            flingVelocityX = 0f;
            flingVelocityY = 0f;

            touchStartX = x;
            touchStartY = y;
            currentDropTarget = null;

            // Check if it is near the edges, we handle drags near the edge
            // differently
            if ((x < leftEdge) || (x > (getWidth() - rightEdge)) || (y < bottomEdge) || (y > (getHeight() - topEdge))) {
                // A touch that starts inside an edge band marks scrolling as already active, so no
                // edge scroll fires until the drag point has left every band and cancelEdgeScroll
                // has reset the state.
                scrollState = 1;
            } else {
                scrollState = 0;
            }
        }

        @Override
        public void onTouchDragged(TouchEvent event, float x, float y, int pointer, int button) {
            if (dragActive && event.getPointer() == Input.Buttons.LEFT) {
                moveDrag(x, y);
            }
        }

        @Override
        public void onTouchUp(TouchEvent event, float x, float y, int pointer, int button) {
            if (event.getPointer() != Input.Buttons.LEFT) {
                return;
            }
            
            touchDown = false;

            if (dragActive) {
                lastTouchTime = TimeUtils.millis();
                
                // The final point moves the view and updates targets before the drop; any edge
                // scroll task this schedules is dropped just below.
                moveDrag(x, y);

                if (scrollTask != null) {
                    unschedule(scrollTask);
                    scrollTask = null;
                }
                
                final Vector2 velocity = computeFlingVelocity(session.dragSource, flingVelocityX, flingVelocityY);
                if (velocity != null) {
                    dropWithFling(x, y, velocity);
                } else {
                    dropAt(x, y);
                }
                // endDrag runs after either drop path, so the source has been told before the view
                // is removed.
                endDrag();
            }
        }

        @Override
        public void onTouchCancelled(TouchEvent event, int pointer, int button) {
            if (event.getPointer() != Input.Buttons.LEFT) {
                return;
            }
            
            touchDown = false;
            // A cancelled touch during a drag ends it through cancelDrag, with no drop.
            if (dragActive) {
                if (scrollTask != null) {
                    unschedule(scrollTask);
                    scrollTask = null;
                }
                cancelDrag();
            }
        }
    }
}
