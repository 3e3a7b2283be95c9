/*
 * Runs actions on UI nodes, with one pooled ActionElement per target node held in a concurrent
 * map. addAction retains an action, starts it and creates the element when needed. update steps
 * every action of each unpaused element and removes the ones that report done. An action can be
 * removed inside a step or a stop listener, so update tracks the element it is stepping in
 * currentElement, and pendingRemoval delays taking that element out of the map until update has
 * finished with it.
 */
package com.milarix.uiengine.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager implements Disposable {
	private static final String logTag = ActionManager.class.getSimpleName();

	/**
	 * Per-target bookkeeping that comes from and goes back to the libGDX pool. reset clears it, so
	 * a reused element carries nothing over from its last target.
	 */
	public static class ActionElement implements Pool.Poolable {
		boolean paused;
		Node target;
		/**
		 * Index of the action that update is stepping. removeActionAt lowers it when the current
		 * entry or an earlier one is removed, so the loop does not skip the next action.
		 */
		int actionIndex;
		Action currentAction;
		/**
		 * Set when the current action is removed during its own step. The remover takes an extra
		 * reference then, and update releases it once the step returns.
		 */
		boolean currentActionStopped;
		final ArrayList<Action> actions = new ArrayList<Action>(1 << 2);

		@Override
		public void reset() {
			paused = false;
			target = null;
			actionIndex = 0;
			currentAction = null;
			currentActionStopped = false;
			actions.clear();
		}
	}

	/**
	 * A concurrent map, so entries can be removed while update or removeAllActions iterates it
	 * without an exception being thrown.
	 */
	private final ConcurrentHashMap<Node, ActionElement> elements = new ConcurrentHashMap<Node, ActionElement>();

	private ActionElement currentElement;
	/**
	 * While update steps currentElement, emptying that element sets this flag instead of removing
	 * it, because the loop still reads the element.
	 */
	private boolean pendingRemoval;
	
	public int getActionCount(Node target) {
		ActionElement element = elements.get(target);
		return element != null ? element.actions.size() : 0;
	}

	/**
	 * Returns the first action with an equal name. Returns null when nothing matches or the target
	 * has no actions, and a null or empty name throws.
	 */
	public Action getActionByName2(Node target, String name) {
		if (name == null || name.length() <= 0) {
			throw new UIException("Action name must be non-nil.");
		}

		ActionElement element = elements.get(target);
		if (element != null) {
			for (Action action : element.actions) {
				if (action.getName() != null && name.equals(action.getName())) {
					return action;
				}
			}
			Gdx.app.debug(logTag, "getActionByName(name = " + name + "): Action not found");
		}
		return null;
	}

	public Action getActionByTag2(Node target, int tag) {
		// -1 is the tag that Action.reset assigns when no tag is set, so it cannot be searched
		// for.
		if (tag == -1) {
			throw new UIException("Action tag must be valid value.");
		}
		ActionElement element = elements.get(target);
		if (element != null) {
			for (Action action : element.actions) {
				if (action.getTag() == tag) {
					return action;
				}
			}
			Gdx.app.debug(logTag, "getActionByTag(tag = " + tag + "): Action not found");
		}
		return null;
	}

	@Override
	public void dispose() {
		// The flag makes repeated dispose calls do nothing.
		if (!disposed) {
			removeAllActions();
			disposed = true;
		}
	}

	private boolean disposed;

	public void pauseTarget(Node target) {
		ActionElement element = elements.get(target);
		if (element != null) {
			element.paused = true;
		}
	}

	public void resumeTarget(Node target) {
		ActionElement element = elements.get(target);
		if (element != null) {
			element.paused = false;
		}
	}

	public void addAction(Action action, Node target, boolean paused) {
		if (action == null) {
			throw new UIException("Action must be non-nil.");
		}
		if (target == null) {
			throw new UIException("Target must be non-nil.");
		}

		ActionElement element = elements.get(target);
		// The paused argument only applies when this call creates the element. An existing element
		// keeps its paused state.
		if (element == null) {
			element = Pools.obtain(ActionElement.class);
			element.paused = paused;
			element.target = target;
			elements.put(target, element);
		} else if (element.actions.contains(action)) {
			throw new UIException("Action already running");
		}

		// The action's removal paths release this reference when the action leaves the list.
		action.addRef(); // Retain
		element.actions.add(action);
		action.startWithTarget(target);
		UIStage.getInstance().requestRender();
	}

	public void removeAction(Action action) {
		if (action != null) {
			Node target = action.getTarget();
			ActionElement element = elements.get(target);
			if (element != null) {
				int index = element.actions.indexOf(action);
				if (index >= 0) {
					removeActionAt(index, element);
				}
			} else {
				Gdx.app.debug(logTag, "removeAction: Target not found");
			}
		}
	}

	public void removeActionByName(Node target, String name) {
		if (target == null) {
			throw new UIException("Target must be non-nil.");
		}
		if (name == null || name.length() <= 0) {
			throw new UIException("Action name must be non-nil.");
		}
		ActionElement element = elements.get(target);
		if (element != null) {
			final int count = element.actions.size();
			// A fixed count is fine here because the loop breaks right after the first removal.
			for (int i = 0; i < count; i++) {
				Action action = element.actions.get(i);
				if (action.getName() != null && action.getName().equals(name) && action.getTarget() == target) {
					removeActionAt(i, element);
					break;
				}
			}
		}
	}

	public void removeActionByTag(Node target, int tag) {
		if (target == null) {
			throw new UIException("Target must be non-nil.");
		}
		if (tag == -1) {
			throw new UIException("Action tag must be valid value.");
		}
		ActionElement element = elements.get(target);
		if (element != null) {
			final int count = element.actions.size();
			for (int i = 0; i < count; i++) {
				Action action = element.actions.get(i);
				if (action.getTag() == tag && action.getTarget() == target) {
					removeActionAt(i, element);
					break;
				}
			}
		}
	}

	public void removeAllActionsFromTarget(Node target) {
		if (target == null) {
			return;
		}

		ActionElement element = elements.get(target);
		if (element != null) {
			// True only while update is stepping one of this element's actions, since update
			// clears currentAction after each step and the list never holds null.
			if (element.actions.contains(element.currentAction) && !element.currentActionStopped) {
				element.currentAction.addRef(); // Retain
				element.currentActionStopped = true;
			}
			for (Action action : element.actions) {
				action.stop();
				action.release();
			}
			element.actions.clear();
			if (currentElement == element) {
				pendingRemoval = true;
			} else {
				removeElement(element);
			}
		}
	}

	public void removeAllActions() {
		Iterator<Map.Entry<Node, ActionElement>> iter = elements.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Node, ActionElement> entry = iter.next();
			ActionElement element = entry.getValue();
			removeAllActionsFromTarget(element.target);
		}
	}

	public void update(float dt) {
		boolean isRunning = false;

		Iterator<Map.Entry<Node, ActionElement>> iter = elements.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Node, ActionElement> entry = iter.next();
			currentElement = entry.getValue();
			// Reset for each element, so only removals during this element's own loop delay its
			// removal.
			pendingRemoval = false;
			if (!currentElement.paused) {
				isRunning = true;
				currentElement.actionIndex = 0;
				while (currentElement.actionIndex < currentElement.actions.size()) {
					currentElement.currentAction = currentElement.actions.get(currentElement.actionIndex);
					if (currentElement.currentAction != null) {
						currentElement.currentActionStopped = false;
						currentElement.currentAction.step(dt);
						// The 'stop' method will get called from 'removeAllActionsFromTarget'
						// if the target is removed, so avoid calling it twice in
						// this case.
						if (currentElement.currentActionStopped) {
							// Drops the extra reference that the remover took, now that step has
							// returned.
							currentElement.currentAction.release();
						} else if (currentElement.currentAction.isDone()) {
							Action currentAction = currentElement.currentAction;
							// Cleared first so that removeActionAt does not treat the action as
							// mid-step, and stops and releases it immediately.
							currentElement.currentAction = null;
							removeAction(currentAction);
						}
						currentElement.currentAction = null;
					}
					// Example: with actions A, B and C, B finishing at index 1 makes
					// removeActionAt lower actionIndex to 0, and this line raises it back to 1,
					// where C now sits.
					currentElement.actionIndex += 1;
				}
			}
			// Remove the target if no action was found.
			if (pendingRemoval && currentElement.actions.size() == 0) {
				removeElement(currentElement);
			}
		}
		currentElement = null;
		if (isRunning) {
			UIStage.getInstance().requestRender();
		}
	}

	private void removeActionAt(int index, ActionElement element) {
		Action action = element.actions.get(index);
		// When the action being removed is still inside its step, it is retained so it stays valid
		// until update releases it.
		if (action == element.currentAction && !element.currentActionStopped) {
			element.currentAction.addRef(); // Retain
			element.currentActionStopped = true;
		}
		// Out of the list before its stop: a stop listener that stops the target's actions would
		// otherwise stop and release it a second time.
		element.actions.remove(index);
		Node target = element.target;
		action.stop();
		action.release();
		// A stop listener may already have cleared the target and returned the element to the pool.
		if (elements.get(target) != element) {
			UIStage.getInstance().requestRender();
			return;
		}
		if (element.actionIndex >= index) {
			element.actionIndex -= 1;
		}

		// Remove the target if no action was found.
		if (element.actions.size() == 0) {
			if (currentElement == element) {
				pendingRemoval = true;
			} else {
				removeElement(element);
			}
		}
		UIStage.getInstance().requestRender();
	}

	/**
	 * Releases any actions still in the list, removes the map entry and returns the element to the
	 * pool.
	 */
	private void removeElement(ActionElement element) {
		if (element.actions.size() > 0) {
			for (Action action : element.actions) {
				action.release();
			}
			element.actions.clear();
		}
		elements.remove(element.target);
		Pools.free(element);
	}
}
