/*
 * Splits the input into raw pointer events (down, dragged, up, cancelled) and recognised gestures:
 * a tap with its count, a long press, fling velocities, pan deltas, zoom distances and pinch
 * pointers. Each method also gets the TouchEvent. Only onLongPress returns a value.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.math.Vector2;

/**
 * Receives the touches and the gestures that a GestureHandler recognises in them. Points are in
 * the view's coordinates.
 */
public interface GestureCallback {
    void onTouchDown(TouchEvent event, float stageX, float stageY, int pointer, int button);

    void onTouchDragged(TouchEvent event, float stageX, float stageY, int pointer, int button);

    void onTouchUp(TouchEvent event, float stageX, float stageY, int pointer, int button);

    void onTouchCancelled(TouchEvent event, int pointer, int button);

    void onTap(TouchEvent event, float stageX, float stageY, int count, int button);

    boolean onLongPress(TouchEvent event, float stageX, float stageY);

    void onFling(TouchEvent event, float velocityX, float velocityY, int button);

    void onPan(TouchEvent event, float stageX, float stageY, float deltaX, float deltaY);

    void onZoom(TouchEvent event, float initialDistance, float distance);

    /**
     * Gets both pointers' start positions and their current ones, four vectors in all.
     */
    void onPinch(TouchEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
                 Vector2 pointer2);
}
