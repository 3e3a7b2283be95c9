/*
 * Identity is the package name alone, so entries with different labels but the same package are
 * equal, and a set keeps one per package. equals and hashCode need a non-null packageName.
 */
package com.milarix.launcher.taskkiller;

/**
 * A running app as the task cleaner lists it: one per package.
 */
public class AppInfo {

	public final String packageName;
	public final String label;

	public AppInfo(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AppInfo && packageName.equals(((AppInfo) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
