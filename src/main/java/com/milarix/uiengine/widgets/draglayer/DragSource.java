package com.milarix.uiengine.widgets.draglayer;

/**
 * Origin of a drag; told how the drop ended.
 */
public interface DragSource {
    /** Whether a fling may drop the item on the drag layer's fling target. */
    boolean supportsFlingDrop();

    /** Called after a fling drop once the drag view has been removed. */
    void onFlingDropCompleted();

    /**
     * Called when the drag ends; target is null when the drop hit no target.
     */
    void onDropCompleted(DropTarget target, DragSession session, boolean isFling, boolean success);
}
