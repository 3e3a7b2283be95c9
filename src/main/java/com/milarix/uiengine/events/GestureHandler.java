/*
 * Feeds scene2d touch events into a libGDX GestureDetector and reports recognised gestures through
 * GestureCallback methods. Each touch method first stores the event and the listening view, which
 * the detector's callbacks read. It then passes the stage position to the detector and also
 * forwards the raw touch to the callback. The detector works in stage coordinates, and its
 * callbacks convert points back into the view's local space before calling the listener. Every
 * callback here is empty or returns false, so the behaviour comes from a subclass or a separate
 * listener.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.InputView;

public class GestureHandler extends InputEventRouter implements GestureCallback {

    /**
     * Detector defaults: a half tap square of 20 units, plus tap interval, long press duration and
     * fling delay in seconds.
     */
    protected static final float DEFAULT_HALF_TAP_SQUARE_SIZE = 20.0f;
    protected static final float DEFAULT_TAP_COUNT_INTERVAL = 0.4f;
    protected static final float DEFAULT_LONG_PRESS_DURATION = 0.5f;
    protected static final float DEFAULT_MAX_FLING_DELAY = 0.15f;

    /**
     * Created once in the constructor and fed by every touch routed to this handler.
     */
    protected final GestureDetector mDetector;
    /**
     * Event and view from the latest touch call. Gestures fired later, such as a timed long press,
     * report these.
     */
    protected TouchEvent mEvent;
    protected InputView mView;
    protected com.milarix.uiengine.nodes.Node mTouchDownTarget;
    protected GestureCallback mIGestureListener;

    public GestureHandler() {
        this(DEFAULT_HALF_TAP_SQUARE_SIZE, DEFAULT_TAP_COUNT_INTERVAL,
            DEFAULT_LONG_PRESS_DURATION, DEFAULT_MAX_FLING_DELAY);
    }

    public GestureHandler(GestureCallback listener) {
        this(DEFAULT_HALF_TAP_SQUARE_SIZE, DEFAULT_TAP_COUNT_INTERVAL,
            DEFAULT_LONG_PRESS_DURATION, DEFAULT_MAX_FLING_DELAY, listener);
    }

    public GestureHandler(float halfTapSquareSize, float tapCountInterval, float longPressDuration,
        float maxFlingDelay) {
        this(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, null);
    }

    public GestureHandler(float halfTapSquareSize, float tapCountInterval, float longPressDuration,
        float maxFlingDelay, GestureCallback listener) {
        super();

        // A null listener makes this object receive its own callbacks.
        mIGestureListener = (listener == null ? this : listener);
        mDetector = new GestureDetector(halfTapSquareSize, tapCountInterval,
            longPressDuration, maxFlingDelay, new GestureDetector.GestureAdapter() {

                // Reused for every pinch, so the listener gets the same vector objects each time
                // and must copy them to keep the values.
                private final Vector2 initialPointer1 = new Vector2();
                private final Vector2 initialPointer2 = new Vector2();
                private final Vector2 pointer1 = new Vector2();
                private final Vector2 pointer2 = new Vector2();

                @Override
                public boolean tap(float stageX, float stageY, int count, int button) {
                    // sTmpCoords is shared statically, so the converted point is read straight
                    // into the call.
                    mView.stageToLocalCoordinates(sTmpCoords.set(stageX, stageY));
                    mIGestureListener.onTap(mEvent, sTmpCoords.x, sTmpCoords.y, count, button);
                    return true;
                }

                @Override
                public boolean longPress(float stageX, float stageY) {
                    mView.stageToLocalCoordinates(sTmpCoords.set(stageX, stageY));
                    // The listener's result goes back to the detector. In libGDX a true result
                    // marks the long press as fired, so the following release does not also report
                    // a tap.
                    return mIGestureListener
                        .onLongPress(mEvent, sTmpCoords.x, sTmpCoords.y);
                }

                @Override
                public boolean fling(float velocityX, float velocityY, int button) {
                    // Velocities and zoom distances are passed in stage units, without conversion.
                    mIGestureListener.onFling(mEvent, velocityX, velocityY, button);
                    return true;
                }

                @Override
                public boolean pan(float stageX, float stageY, float deltaX, float deltaY) {
                    mView.stageToLocalCoordinates(sTmpCoords.set(stageX, stageY));
                    mIGestureListener
                        .onPan(mEvent, sTmpCoords.x, sTmpCoords.y, deltaX, deltaY);
                    return true;
                }

                @Override
                public boolean zoom(float initialDistance, float distance) {
                    mIGestureListener.onZoom(mEvent, initialDistance, distance);
                    return true;
                }

                @Override
                public boolean pinch(Vector2 stageInitialPointer1,
                    Vector2 stageInitialPointer2, Vector2 stagePointer1,
                    Vector2 stagePointer2) {
                    mView.stageToLocalCoordinates(initialPointer1.set(stageInitialPointer1));
                    mView.stageToLocalCoordinates(initialPointer2.set(stageInitialPointer2));
                    mView.stageToLocalCoordinates(pointer1.set(stagePointer1));
                    mView.stageToLocalCoordinates(pointer2.set(stagePointer2));
                    mIGestureListener.onPinch(mEvent, initialPointer1, initialPointer2,
                        pointer1, pointer2);
                    return true;
                }
            });
    }

    /**
     * 获得手势识别的事件侦听。
     * 默认返回的是当前自己。
     *
     * @return 默认返回自己
     */
    public GestureCallback getGestureListener() {
        return mIGestureListener;
    }

    /**
     * 获取手势轨迹检测器的所有检测器接口。
     *
     * @return 手势轨迹检测器的所有检测器接口。
     */
    public GestureDetector getGestureDetector() {
        return mDetector;
    }

    /**
     * 获取手势时按压的InputTarget目标
     *
     * @return 返回手势按压的目标
     */
    public com.milarix.uiengine.nodes.Node getTouchDownTarget() {
        return mTouchDownTarget;
    }

    /**
     * 获取手势所使用的UIWidget元素容器。
     *
     * @return 所使用的视图容器。
     */
    public InputView getView() {
        return mView;
    }

    @Override
    public boolean touchDown(InputView node, TouchEvent event) {
        mEvent = event;
        mView=node;
        // The target is cast to InputView, so a target of any other type throws
        // ClassCastException.
        mTouchDownTarget = (InputView) event.getTarget();
        // The detector gets stage coordinates while the callback gets the listener-local position
        // stored by InputEventRouter, so gesture thresholds are measured in stage units.
        mDetector.touchDown(
            event.getEventStageX(), event.getEventStageY(), event.getPointer(), event.getButton());
        mIGestureListener.onTouchDown(
            event, event.getStageX(), event.getStageY(),
            event.getPointer(), event.getButton());
        // Always claims the touch, so the router gives this handler touch focus and the pointer's
        // drags and release reach it.
        return true;
    }

    @Override
    public void touchDragged(InputView node, TouchEvent event) {
        mEvent = event;
        mView=node;
        mDetector.touchDragged(
            event.getEventStageX(), event.getEventStageY(), event.getPointer());
        mIGestureListener.onTouchDragged(
            event, event.getStageX(), event.getStageY(),
            event.getPointer(), event.getButton());
    }

    @Override
    public void touchUp(InputView node, TouchEvent event) {
        mEvent = event;
        mView=node;
        mDetector.touchUp(event.getEventStageX(), event.getEventStageY(), event.getPointer(),
            event.getButton());
        mIGestureListener.onTouchUp(
            event, event.getStageX(), event.getStageY(),
            event.getPointer(), event.getButton());
    }

    @Override
    public void touchCancelled(InputView node, TouchEvent event) {
        mEvent = event;
        mView=node;
        // Drops the detector's pending long press and gesture state, so the cancelled touch
        // produces no gesture.
        mDetector.cancel();
        mIGestureListener.onTouchCancelled(
            event, event.getPointer(), event.getButton());
    }

    @Override
    public void onTouchDown(TouchEvent event, float stageX, float stageY,
                            int pointer,
                            int button) {
    }

    @Override
    public void onTouchDragged(TouchEvent event, float stageX, float stageY,
                               int pointer, int button) {
    }

    @Override
    public void onTouchUp(TouchEvent event, float stageX, float stageY, int pointer,
                          int button) {
    }

    @Override
    public void onTouchCancelled(TouchEvent event, int pointer, int button) {
    }

    @Override
    public void onTap(TouchEvent event, float stageX, float stageY, int count, int button) {
    }

    /**
     * Returning false keeps the tap after a long press enabled.
     */
    @Override
    public boolean onLongPress(TouchEvent event, float stageX, float stageY) {
        return false;
    }

    @Override
    public void onFling(TouchEvent event, float velocityX, float velocityY, int button) {
    }

    @Override
    public void onPan(TouchEvent event, float stageX, float stageY, float deltaX, float deltaY) {
    }

    @Override
    public void onZoom(TouchEvent event, float initialDistance, float distance) {
    }

    @Override
    public void onPinch(TouchEvent event, Vector2 initialPointer1,
                        Vector2 initialPointer2,
                        Vector2 pointer1,
                        Vector2 pointer2) {
    }

}
