/*
 * Routes InputEventRouter's four touch callbacks to the matching handle methods of a
 * TouchCallback. When no delegate is given, or a null one is passed, the object handles the events
 * itself, and its own handlers ignore every event.
 */
package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.InputView;

/**
 * An input event router that forwards touch events to a {@link TouchCallback},
 * which is this object itself unless another one is given.
 */
public class DelegatingTouchListener extends InputEventRouter implements TouchCallback {

	/**
	 * Never null after construction, because both constructors fall back to this; being protected,
	 * a subclass may reassign it.
	 */
	protected TouchCallback delegate;

	public DelegatingTouchListener() {
		this.delegate = this;
	}

	public DelegatingTouchListener(TouchCallback delegate) {
		this.delegate  = delegate != null ? delegate : this;
	}

	@Override
	public boolean touchDown(InputView inputObject, TouchEvent event) {
		return delegate.handleTouchDown(inputObject, event);
	}

	@Override
	public void touchDragged(InputView inputObject, TouchEvent event) {
		delegate.handleTouchDragged(inputObject, event);
	}

	@Override
	public void touchUp(InputView inputObject, TouchEvent event) {
		delegate.handleTouchUp(inputObject, event);
	}

	@Override
	public void touchCancelled(InputView inputObject, TouchEvent event) {
		delegate.handleTouchCancelled(inputObject, event);
	}

	@Override
	public boolean handleTouchDown (InputView view, TouchEvent event) {
		// Default used when no delegate is given: touchDown reports false unless a subclass
		// overrides this.
		return false;
	}
	@Override
	public void handleTouchDragged (InputView view, TouchEvent event) {}
	@Override
	public void handleTouchUp (InputView view, TouchEvent event) {}
	@Override
	public void handleTouchCancelled (InputView view, TouchEvent event) {}

}
