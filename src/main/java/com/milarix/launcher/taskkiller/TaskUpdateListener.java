/*
 * Carries no data: a listener learns only that the list has changed.
 */
package com.milarix.launcher.taskkiller;

/**
 * Told when the task cleaner's list of running apps has changed.
 */
public interface TaskUpdateListener {

	void onTaskUpdate();
}
