package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;

/**
 * Base class for actions. Root actions should be either IntervalAction or
 * InstantAction.
 */
public class Action extends UIObject implements Pool.Poolable, Cloneable {
	/**
	 * Actions are reference counted: reset starts refCount at 1, and a finished action is returned
	 * to the pool it came from.
	 */
	private static final String logTag = Action.class.getSimpleName();

	/** Whether or not Actions are enabled. */
	protected static boolean enabled = true;

	public static interface ActionListener {
		/**
		 * Called when a action starts.
		 */
		public void onActionStart(Action action);

		/**
		 * Called each time the action updates.
		 */
		public void onActionUpdate(Action action, float time);

		/**
		 * Called when a action stops.
		 */
		public void onActionStop(Action action);
	}

	public static class NoOpActionListener implements ActionListener {
		@Override
		public void onActionStart(Action action) {
		}

		@Override
		public void onActionUpdate(Action action, float time) {
		}

		@Override
		public void onActionStop(Action action) {
		}
	}

	/** The target to run this action. */
	protected Node originalTarget;

	/** The target that is running this action. */
	protected Node currentTarget;

	/** The identifier for this action. */
	protected String name;

	/** The action tag. */
	protected int tag = -1;

	/** The action duration. */
	protected float duration;

	/**
	 * Set only by obtain; an action built with new is never pooled.
	 */
	private Pool pool;

	/** Listener(s) for action events. */
	protected final ArrayList<ActionListener> listeners = new ArrayList<ActionListener>(1 << 2);

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public Action() {
		reset();
	}

	/**
	 * Takes a pooled action and marks it autoreleased, so it is held only as long as someone such
	 * as ActionManager retains it.
	 */
	public static <T extends Action> T obtain(Class<T> type) {
		Pool<T> pool = Pools.get(type);
		T action = pool.obtain();
		action.setPool(pool);
		action.autorelease();
		return action;
	}

	public void setPool(Pool pool) {
		this.pool = pool;
	}

	public final Node getTarget() {
		return originalTarget;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setTag(int tag) {
		this.tag = tag;
	}

	public final int getTag() {
		return tag;
	}

	public final float getDuration() {
		return duration;
	}

	public void addListener(ActionListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public String toString() {
		return "<UIAction | Name = " + name + ", Tag = " + tag + ">";
	}

	/**
	 * Returns the instance to its pool, so references kept after the final release point at an
	 * object that may be reused.
	 */
	@Override
	public void dispose() {
		super.dispose();
		returnToPool();
	}

	@Override
	public void reset() {
		// Restores the fresh-object state; pooled instances are reused, so every field must be
		// cleared here.
		refCount = 1;
		retainCount = 0;
		currentTarget = originalTarget = null;
		tag = -1;
		name = null;
		duration = 0;
		listeners.clear();
		pool = null;
	}

	/** The duplication of the Action. */
	public Action copy() {
		throw new UIException("Override me!");
	}

	/**
	 * Clears pool so a second dispose cannot free the same instance twice.
	 */
	protected void returnToPool() {
		if (pool != null) {
			pool.free(this);
			pool = null;
		}
	}

	/** Called before the action start. */
	public void startWithTarget(Node target) {
		currentTarget = target;
		originalTarget = target;
		notifyStart();
	}

	/** Called after the action has finished. */
	public void stop() {
		currentTarget = null;
		notifyStop();
	}

	/** @return true if the action has finished. */
	public boolean isDone() {
		return true;
	}

	/**
	 * Called once per frame with the time elapsed since the last frame.
	 */
	public void step(float dt) {
		Gdx.app.error(logTag, "[UIAction step] Override me.");
	}

	/**
	 * Called once per frame. Timer is a value between 0 and 1 For example: 0
	 * means that the action just started 0.5 means that the action is in the
	 * middle 1 means that the action is over
	 */
	public void update(float time) {
		notifyUpdate(time);
	}

	/** @return A new action that implements the reverse action. */
	public Action reverse2() {
		throw new UIException("Implement reverse byself");
	}

	protected void notifyStart() {
		if (listeners.size() > 0) {
			for (final ActionListener listener : listeners) {
				listener.onActionStart(this);
			}
		}
	}

	protected void notifyStop() {
		if (listeners.size() > 0) {
			// a copy: a listener may stop or dispose this action, which changes the list
			for (final ActionListener listener : listeners.toArray(new ActionListener[0])) {
				listener.onActionStop(this);
			}
		}
	}

	protected void notifyUpdate(float t) {
		if (listeners.size() > 0) {
			for (final ActionListener listener : listeners) {
				listener.onActionUpdate(this, t);
			}
		}
	}
}
