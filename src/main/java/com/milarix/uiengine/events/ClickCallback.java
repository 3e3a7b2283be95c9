/*
 * A single method, given the clicked view and its touch event.
 */
package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.InputView;

/**
 * Told by a ClickDetector when a view is clicked.
 */
public interface ClickCallback {
    void onClick(InputView view, TouchEvent event);
}
