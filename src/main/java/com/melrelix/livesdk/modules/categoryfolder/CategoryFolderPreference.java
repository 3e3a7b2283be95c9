/*
 * Exposes four boolean switches as getters and setters over BasePreference. Each pair reads and
 * writes its own key, switch_121 through switch_124.
 */
package com.melrelix.livesdk.modules.categoryfolder;

import com.melrelix.livesdk.commons.preference.BasePreference;

/**
 * 分类文件夹设置: the switches of features 121 to 124 and the sizes the server last gave.
 */
public class CategoryFolderPreference extends BasePreference {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static CategoryFolderPreference instance = new CategoryFolderPreference();

	private CategoryFolderPreference() {
	}

	public static CategoryFolderPreference getInstance() {
		return instance;
	}

	public boolean isSwitch121Enabled() {
		// For a key never set, returns whatever BasePreference.getBoolean gives; this class
		// supplies no default of its own.
		return getBoolean("switch_121");
	}

	public void setSwitch121Enabled(boolean enabled) {
		setBoolean("switch_121", enabled);
	}

	public boolean isSwitch122Enabled() {
		return getBoolean("switch_122");
	}

	public void setSwitch122Enabled(boolean enabled) {
		setBoolean("switch_122", enabled);
	}

	public boolean isSwitch123Enabled() {
		return getBoolean("switch_123");
	}

	public void setSwitch123Enabled(boolean enabled) {
		setBoolean("switch_123", enabled);
	}

	public boolean isSwitch124Enabled() {
		return getBoolean("switch_124");
	}

	public void setSwitch124Enabled(boolean enabled) {
		setBoolean("switch_124", enabled);
	}
}
