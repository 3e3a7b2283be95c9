/*
 * Lets a CallFunc action run code with its target node and its user object.
 */
package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.nodes.Node;

/**
 * Callback run by CallFunc with the action's target and user object.
 */
public interface TargetCallback {
	public void run(Node target, Object userObject);
}
