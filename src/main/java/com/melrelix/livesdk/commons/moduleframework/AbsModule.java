/*
 * A base type whose subclasses supply start; no code here calls it.
 */
package com.melrelix.livesdk.commons.moduleframework;

/**
 * A module that the SDK starts when it starts.
 */
public abstract class AbsModule {

	public abstract void start();
}
