/*
 * The down, dragged, up and cancelled steps each get the view and its TouchEvent, so one callback
 * can serve several views.
 */
package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.InputView;

/**
 * Receives a view's touches through a DelegatingTouchListener. handleTouchDown returns whether the
 * touch is taken, so that its drags and release follow.
 */
public interface TouchCallback {
    boolean handleTouchDown(InputView view, TouchEvent event);

    void handleTouchDragged(InputView view, TouchEvent event);

    void handleTouchUp(InputView view, TouchEvent event);

    void handleTouchCancelled(InputView view, TouchEvent event);
}
