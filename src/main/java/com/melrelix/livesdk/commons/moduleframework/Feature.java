/*
 * The contract of a module switch: reading its state and turning it on or off.
 */
package com.melrelix.livesdk.commons.moduleframework;

/**
 * A switch of a module, known by its id.
 */
public interface Feature {

	int getFeatureId();

	boolean isEnabled();

	void enableFeature();

	void disableFeature();
}
