/*
 * Dispatches scene2d events to per-type touch methods for subclasses. Only TouchEvents whose
 * listener actor is an InputView pass through. Their position is first converted into that view's
 * local coordinates and stored on the event, so getStageX and getStageY inside the handlers are
 * local. Touch up and drag always report handled, touch down reports whatever touchDown returns,
 * and enter and exit never report handled.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.milarix.uiengine.nodes.InputView;

public class InputEventRouter implements EventListener {
    /**
     * Shared by all instances and overwritten by each conversion, so its value must be read before
     * the next call.
     */
    protected static final Vector2 sTmpCoords = new Vector2();

    /**
     * 处理接受到的事件。
     *
     * @param event 接受到的事件.
     * @return true 如果该事件已经处理，否则为False。
     */
    @Override
    public boolean handle(Event event) {
        if (!(event instanceof TouchEvent)) {
            return false;
        }

        TouchEvent touchEvent = (TouchEvent) event;
        Actor listener = touchEvent.getListenerActor();

        if (!(listener instanceof InputView)) {
            return false;
        }

        InputView listenerNode = (InputView) listener;
        // InputEvent.toCoordinates maps the event's stage point into the listener's coordinates.
        touchEvent.toCoordinates(listenerNode, sTmpCoords);
        touchEvent.setStagePosition(sTmpCoords.x, sTmpCoords.y);
        boolean handled = false;
        switch (touchEvent.getType()) {
            /** A screen is touched.*/
            case touchDown:
                // Recorded before touchDown runs, so getDownX and getDownY already work inside it.
                touchEvent.recordDown();
                handled = touchDown(listenerNode, touchEvent);
                // As libGDX's InputListener: a handled down holds its pointer, so the stage routes
                // its drags and up here.
                if (handled && touchEvent.getTouchFocus()) {
                    touchEvent.getStage().addTouchFocus(this, listenerNode, touchEvent.getTarget(),
                            touchEvent.getPointer(), touchEvent.getButton());
                }
                break;
            /** A screen is not touched anymore. */
            case touchUp:
                // A touch up sent because touch focus was cancelled goes to touchCancelled instead
                // of touchUp.
                if (touchEvent.isTouchFocusCancel()) {
                    touchCancelled(listenerNode, touchEvent);
                } else {
                    touchUp(listenerNode, touchEvent);
                }
                handled = true;
                break;
            case touchDragged:
                touchDragged(listenerNode, touchEvent);
                handled = true;
                break;
            case enter:
                enter(listenerNode, touchEvent);
                break;
            case exit:
                exit(listenerNode, touchEvent);
                break;
            default:
                break;
        }
        return handled;
    }

    public boolean touchDown(InputView listener, TouchEvent touchEvent) {
        // By default the touch is refused, so no touch focus is taken and the pointer's later
        // drags and release are not routed here through focus.
        return false;
    }

    public void touchDragged(InputView listener, TouchEvent touchEvent) {
    }

    public void touchUp(InputView listener, TouchEvent touchEvent) {
    }

    public void touchCancelled(InputView listener, TouchEvent touchEvent) {
    }

    public void enter(InputView listener, TouchEvent touchEvent) {
    }

    public void exit(InputView listener, TouchEvent touchEvent) {
    }
}
