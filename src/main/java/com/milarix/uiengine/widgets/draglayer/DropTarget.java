/*
 * A target can refuse drops through isDropEnabled or pass them on to a delegate. Enter, over and
 * exit follow the drag, acceptDrop decides on a drop, and onDrop or onFlingDrop, with its
 * velocity, takes it.
 */
package com.milarix.uiengine.widgets.draglayer;

import com.badlogic.gdx.math.Vector2;

/**
 * A node that can receive drops from the DragLayer; implementers are Nodes.
 */
public interface DropTarget {
    boolean isDropEnabled();

    /** Returns another target that should take this drag, or null. */
    DropTarget getDropTargetDelegate(DragSession session);

    void onDragEnter(DragSession session);

    void onDragOver(DragSession session);

    void onDragExit(DragSession session);

    boolean acceptDrop(DragSession session);

    void onDrop(DragSession session);

    void onFlingDrop(DragSession session, Vector2 velocity);
}
