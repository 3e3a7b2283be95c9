/*
 * Mutable record of one drag with public fields and no methods, so any code holding a session can
 * read and change any of them.
 */
package com.milarix.uiengine.widgets.draglayer;

import com.milarix.uiengine.nodes.Node;

/**
 * State of one drag, created by DragLayer.startDrag and handed to the drop targets and the source.
 */
public class DragSession {
    /** The node the drag started from; hidden during a move drag. */
    public Node originalNode;
    /** The node that follows the finger inside the drag layer. */
    public Node dragView;
    /**
     * Where the drag began; onDropCompleted on this source reports how the drag ended.
     */
    public DragSource dragSource;
    /** Application data given to startDrag. */
    public Object dragInfo;
    /** Set once the drop (or cancel) has happened. */
    public boolean dragComplete;
    public boolean cancelled;
    /** When set by a target, the drag view stays until its running actions end. */
    public boolean deferDragViewCleanup;
}
