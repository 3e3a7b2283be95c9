/*
 * Feature 101 ties the prefetch switch to the module registered as Prefetch. Its state comes from
 * PrefetchPreference, and enabling or disabling goes through that module's setEnabled.
 */
package com.melrelix.livesdk.commons.prefetch.features;

import com.melrelix.livesdk.commons.moduleframework.AbstractFeature;
import com.melrelix.livesdk.commons.moduleframework.AbstractModule;
import com.melrelix.livesdk.commons.moduleframework.ModuleContainer;
import com.melrelix.livesdk.commons.prefetch.PrefetchPreference;

/**
 * The prefetch switch of the "Prefetch" module.
 */
public class PrefetchFeature extends AbstractFeature {

	@Override
	public int getFeatureId() {
		return 101;
	}

	@Override
	protected AbstractModule getModule() {
		// The module is looked up on each call. If no module named Prefetch is registered, this
		// answers null and enableFeature or disableFeature throws NullPointerException.
		return ModuleContainer.getInstance().getModuleByName("Prefetch");
	}

	@Override
	public boolean isEnabled() {
		return PrefetchPreference.getInstance().isPrefetchEnabled();
	}

	@Override
	public void enableFeature() {
		getModule().setEnabled(true);
	}

	@Override
	public void disableFeature() {
		getModule().setEnabled(false);
	}
}
