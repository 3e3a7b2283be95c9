/*
 * Supplies the actions a cell layout runs on items and drag outlines: a 0.15 second move to the
 * new point, 0.3 second fades in and out, and an endless pulse.
 */
package com.milarix.uiengine.widgets.celllayout.animator;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.RepeatForever;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellItem;

public class DefaultCellAnimator implements CellAnimator {
    @Override
    public Action createMoveAction(CellItem view, float oldX, float oldY, float newX, float newY) {
        return MoveTo.create4(0.15f, newX, newY);
    }

    @Override
    public Action createPulseAction(final CellItem view, int cellX0, int cellY0, int cellX1, int cellY1, int spanX, int spanY) {
        // Scales by 1 - 4/width over 0.3 seconds, then reverses; for an 80 wide view at scale 1
        // the factor is 0.95, shrinking it by 4 units. The stop listener resets the scale to 1,
        // since stopping mid-cycle would leave the view partly shrunk.
        final ScaleBy scale = ScaleBy.scaleBy(0.3f, 1.0f - 4.0f / view.getWidth());
        Sequence2 sequence = Sequence2.sequence(scale, scale.reverse2());
        RepeatForever scaleRep = RepeatForever.repeatForever(sequence);
        scaleRep.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                view.setScale(1.0f);
            }
        });
        return scaleRep;
    }

    @Override
    public Action createFadeInAction(Node dragOutlineNode) {
        FadeIn action = FadeIn.create(0.3f);
        return action;
    }

    @Override
    public Action createFadeOutAction(Node dragOutlineNode) {
        FadeOut action =  FadeOut.create(0.3f);
        return action;
    }

}
