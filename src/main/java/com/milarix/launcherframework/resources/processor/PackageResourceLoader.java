/*
 * Reads a theme package's two parallel string arrays through Resources.getIdentifier, turns the
 * component names into keys in the caller's map, and decodes drawables by name. Subclasses change
 * only the array names. init must run first, because hasResources reuses the package name init
 * stored.
 */
package com.milarix.launcherframework.resources.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

/**
 * Loads theme art from a package's drawables. The package maps components to icons with two
 * string arrays of equal length: component names (package or package/class) and drawable names.
 */
public class PackageResourceLoader {

	private String packageName;

	protected String componentArray() {
		return "icon_packageandclass_names";
	}

	protected String imageArray() {
		return "icon_imgnames";
	}

	/**
	 * Fills the map from component keys to drawable names. A key is the component's class or
	 * package, lower case, with '.', '/' and '$' as '_'.
	 */
	public void init(Resources resources, String packageName, Map<String, String> resourceMap) {
		this.packageName = packageName;
		String[] components = getArray(resources, packageName, componentArray());
		String[] images = getArray(resources, packageName, imageArray());
		if (components == null || images == null) {
			return;
		}
		// Arrays of unequal length are paired only up to the shorter one; if either array is
		// missing, the map is left untouched.
		int count = Math.min(components.length, images.length);
		for (int i = 0; i < count; i++) {
			String component = components[i];
			int slash = component.indexOf('/');
			// The key keeps the part after the slash. A relative class such as "com.a/.Main"
			// becomes "com.a.Main", which is then stored as com_a_main.
			String key = slash >= 0 ? component.substring(slash + 1) : component;
			if (key.startsWith(".") && slash > 0) {
				key = component.substring(0, slash) + key;
			}
			// A later pair with the same key overwrites an earlier one.
			resourceMap.put(key.toLowerCase().replace(".", "_").replace("$", "_"), images[i]);
		}
	}

	/** True when the package that init read maps any component. */
	public boolean hasResources(Resources resources) {
		String[] components = packageName == null ? null : getArray(resources, packageName, componentArray());
		return components != null && components.length > 0;
	}

	/** The package's drawable of that name, or null when it has none. */
	public Bitmap loadBitmap(Resources resources, String packageName, String name) {
		int id = resources.getIdentifier(name, "drawable", packageName);
		// An id of 0 means the package has no drawable of that name.
		return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
	}

	private static String[] getArray(Resources resources, String packageName, String name) {
		int id = resources.getIdentifier(name, "array", packageName);
		return id == 0 ? null : resources.getStringArray(id);
	}
}
