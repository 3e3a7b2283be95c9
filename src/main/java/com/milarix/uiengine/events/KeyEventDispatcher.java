/*
 * Delivers back-key and menu-key down and up events to registered EventTargets and skips
 * everything while the stage reports input disabled. Adds and removes requested during a dispatch
 * are queued and applied once the loop ends, removals first, so the listener array is not changed
 * while it is iterated. setStage must be called before dispatchKeyEvent, which reads the stage on
 * every call.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.nodes.UIStage;

public class KeyEventDispatcher implements Disposable {

	private UIStage stage;

	private Array<EventTarget> listeners;

	private Array<EventTarget> pendingAdds;
	private Array<EventTarget> pendingRemoves;
	/**
	 * True only inside dispatchKeyEvent's loop; it decides whether add and remove act at once or
	 * are queued.
	 */
	private boolean dispatching;
	private boolean hasPendingRemoves;
	private boolean hasPendingAdds;

	public KeyEventDispatcher(){
	}

	public void setStage(UIStage stage) {
		this.stage = stage;
	}
	
	@Override
	public void dispose() {
		stage = null;
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		if (pendingAdds != null) {
			pendingAdds.clear();
			pendingAdds = null;
		}
		if (pendingRemoves != null) {
			pendingRemoves.clear();
			pendingRemoves = null;
		}
	}

	public void addListener(EventTarget listener) {
		if (listener == null) {
			return;
		}

		if (!dispatching) {
			addListenerNow(listener);
		} else {
			if (pendingAdds == null) {
				pendingAdds = new Array<EventTarget>();
			}
			pendingAdds.add(listener);
			hasPendingAdds = true;
		}
	}

	public void removeListener(EventTarget listener) {
		if (listener == null) {
			return;
		}
		if (!dispatching) {
			removeListenerNow(listener);
		} else {
			if (pendingRemoves == null) {
				pendingRemoves = new Array<EventTarget>();
			}
			pendingRemoves.add(listener);
			hasPendingRemoves = true;
		}
	}

	/**
	 * Acts immediately even during a dispatch. contains uses identity (true), so equal but
	 * distinct listeners are each kept.
	 */
	public void addListenerNow(EventTarget listener) {
		if (listener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new Array<EventTarget>();
		}
		// only add the listener once
		if (!listeners.contains(listener, true)) {
			listeners.add(listener);
		}
	}

	public void removeListenerNow(EventTarget listener) {
		if (listener == null) {
			return;
		}
		if (listeners != null) {
			listeners.removeValue(listener, true);
		}
	}

	public void dispatchKeyEvent(int keycode, InputEvent.Type keyEvent)		
	{
		if(stage.isInputDisabled()){
			return;
		}

		dispatching = true;

		if (listeners != null && listeners.size > 0) {
			for (EventTarget listener : listeners) {			
				if (keycode == 4) { // back key
					if (keyEvent == InputEvent.Type.keyDown) {
						listener.onKeyBackDown();
					} else if (keyEvent == InputEvent.Type.keyUp) {
						listener.onKeyBackUp();
					}
				} else if (keycode == 82) { // menu key
					if (keyEvent == InputEvent.Type.keyDown) {
						listener.onKeyMenuDown();
					} else if (keyEvent == InputEvent.Type.keyUp) {
						listener.onKeyMenuUp();
					}
				}
			}
		}

		dispatching = false;

		// Because removals run first, a listener that is both removed and added during one
		// dispatch stays registered, whichever order the calls came in.
		if (hasPendingRemoves) {
			hasPendingRemoves = false;
			for (EventTarget toRemove : pendingRemoves) {
				removeListenerNow(toRemove);
			}
			pendingRemoves.clear();
		}

		if (hasPendingAdds) {
			hasPendingAdds = false;
			for (EventTarget toAdd : pendingAdds) {
				addListenerNow(toAdd);
			}
			pendingAdds.clear();
		}
	}
}
