/*
 * A template for a switchable module. Subclasses report their state through isEnabled and react in
 * onEnabledChanged, while setEnabled filters out switches that change nothing.
 */
package com.melrelix.livesdk.commons.moduleframework;

import android.content.Context;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.db.DbTable;

import java.util.List;

/**
 * A part of the SDK that can be switched on and off, with its features and tables.
 */
public abstract class AbstractModule {

	public abstract String getName();

	public abstract boolean isEnabled();

	/**
	 * Runs once, when the SDK starts, for an enabled module.
	 */
	public abstract void init();

	protected abstract void onEnabledChanged(boolean enabled);

	public abstract List<Feature> getFeatures();

	public abstract List<DbTable> getTables();

	public void setEnabled(boolean enabled) {
		// Only a real change reaches onEnabledChanged. setEnabled stores nothing itself, so the
		// subclass must update whatever isEnabled reads.
		if (enabled != isEnabled()) {
			onEnabledChanged(enabled);
		}
	}

	protected Context getContext() {
		return AppContext.getContext();
	}
}
