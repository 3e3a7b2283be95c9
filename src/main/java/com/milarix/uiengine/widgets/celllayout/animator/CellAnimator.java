/*
 * Interface for building the Action objects a cell layout runs: moving a cell item from one point
 * to another, a pulse given two cell positions and a span, and fading the drag outline node in or
 * out.
 */
package com.milarix.uiengine.widgets.celllayout.animator;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellItem;

/**
 * Makes the actions that animate cell items and the drag outline of a cell layout.
 */
public interface CellAnimator {
    Action createMoveAction(CellItem view, float oldX, float oldY, float newX, float newY);

    Action createPulseAction(CellItem view, int cellX0, int cellY0, int cellX1, int cellY1, int spanX, int spanY);

    Action createFadeInAction(Node dragOutlineNode);

    Action createFadeOutAction(Node dragOutlineNode);
}
