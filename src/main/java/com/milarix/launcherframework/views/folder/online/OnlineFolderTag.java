/*
 * Immutable holder: every field is final and set once in the constructor, so one tag describes one
 * bind. The intents list is stored and returned as the same object, so changes made through
 * getIntents show in the tag.
 */
package com.milarix.launcherframework.views.folder.online;

import android.content.Intent;

import java.util.ArrayList;

/**
 * What the model hands the scene to bind an online folder: its id, its icon (package and name),
 * its title resource, the intents of its apps and whether they replace the folder's contents.
 */
public class OnlineFolderTag {

	private final long folderId;
	private final String iconPackage;
	private final String iconName;
	private final int titleResId;
	private final ArrayList<Intent> intents;
	private final boolean clearAll;

	/**
	 * No argument is checked; null icon values or intents are stored as given.
	 */
	public OnlineFolderTag(long folderId, String iconPackage, String iconName, int titleResId,
			ArrayList<Intent> intents, boolean clearAll) {
		this.folderId = folderId;
		this.iconPackage = iconPackage;
		this.iconName = iconName;
		this.titleResId = titleResId;
		this.intents = intents;
		this.clearAll = clearAll;
	}

	public long getFolderId() {
		return folderId;
	}

	public String getIconPackage() {
		return iconPackage;
	}

	public String getIconName() {
		return iconName;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public ArrayList<Intent> getIntents() {
		return intents;
	}

	public boolean isClearAll() {
		return clearAll;
	}
}
