/*
 * A base type for module managers; each subclass decides what its init registers.
 */
package com.melrelix.livesdk.commons.moduleframework;

/**
 * A module's manager; init() registers it where it listens.
 */
public abstract class AbsManager {

	public abstract void init();
}
