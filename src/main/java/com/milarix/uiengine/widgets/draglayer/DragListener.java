/*
 * Pair of callbacks around each drag: onDragStart with its source, view, data and action, then
 * onDragEnd.
 */
package com.milarix.uiengine.widgets.draglayer;

import com.milarix.uiengine.nodes.Node;

/**
 * Told by the DragLayer when a drag starts and ends.
 */
public interface DragListener {
    void onDragStart(DragSource source, Node view, Object dragInfo, int dragAction);

    void onDragEnd();
}
