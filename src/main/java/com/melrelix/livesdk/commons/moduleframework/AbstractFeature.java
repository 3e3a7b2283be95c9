/*
 * Adds to Feature a way to reach the owning module, as PrefetchFeature does by looking the module
 * up by name.
 */
package com.melrelix.livesdk.commons.moduleframework;

/**
 * A feature of a module.
 */
public abstract class AbstractFeature implements Feature {

	protected abstract AbstractModule getModule();
}
