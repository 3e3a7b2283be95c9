/*
 * Toggles CategoryFolder feature 121 by delegating to the preference object fetched once in the
 * constructor. isEnabled reads its switch 121 flag, and enableFeature or disableFeature write true
 * or false to it, so the state lives in that preference, not in this object.
 */
package com.melrelix.livesdk.modules.categoryfolder.features;

import com.melrelix.livesdk.commons.moduleframework.AbstractFeature;
import com.melrelix.livesdk.commons.moduleframework.AbstractModule;
import com.melrelix.livesdk.commons.moduleframework.ModuleContainer;
import com.melrelix.livesdk.modules.categoryfolder.CategoryFolderPreference;

public class CategoryFolderSwitch121 extends AbstractFeature {
	private CategoryFolderPreference folderManager;

	public CategoryFolderSwitch121(){
		folderManager = CategoryFolderPreference.getInstance();
	}
	
	@Override
	public int getFeatureId() {
		return 121;
	}

	@Override
	protected AbstractModule getModule() {
		// Resolved by name on every call rather than cached.
		return ModuleContainer.getInstance().getModuleByName("CategoryFolder");
	}

    @Override
    public boolean isEnabled() {
        return folderManager.isSwitch121Enabled();
    }

    @Override
    public void enableFeature() {
        folderManager.setSwitch121Enabled(true);
    }

    @Override
    public void disableFeature() {
        folderManager.setSwitch121Enabled(false);
    }

}
