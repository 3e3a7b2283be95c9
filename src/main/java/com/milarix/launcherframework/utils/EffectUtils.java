/*
 * Parses an effect array into a new EffectModel list on every request, with no caching. The id
 * comes from the number after the comma, and the title is the ResourceManager string named by the
 * normalised name, falling back to the raw name. The position lookups reload the whole list on
 * each call.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.ResourceManager;

import java.util.ArrayList;

/**
 * Page-switch effects, read from a string array of "Name,id" entries. The name, lower case and
 * without spaces, names the title string and the icon (drawable or atlas region).
 * An effect type of 0 is the workspace list, 1 the drawer list; any other value is the array's
 * resource id.
 */
public class EffectUtils {

	public static class EffectModel {
		private int id;
		private String title;
		private String iconName;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getIconName() {
			return iconName;
		}
	}

	private static int arrayOf(int effectType) {
		switch (effectType) {
			case 0:
				return R.array.live_workspace_effects_preference;
			case 1:
				return R.array.live_drawer_effects_preference;
			default:
				// Any other value passes through as an array resource id, so a caller can supply
				// its own array.
				return effectType;
		}
	}

	public static ArrayList<EffectModel> loadEffects(Context context, int effectType) {
		ArrayList<EffectModel> effects = new ArrayList<EffectModel>();
		String[] entries = context.getResources().getStringArray(arrayOf(effectType));
		ResourceManager res = ResourceManager.getInstance(context);
		for (String entry : entries) {
			// For example, "Cube Out, 3" gives the name cubeout and the id 3, and without a
			// cubeout string the title is "Cube Out".
			String[] parts = entry.split(",");
			// A missing comma throws ArrayIndexOutOfBoundsException and a non-numeric id throws
			// NumberFormatException; both are RuntimeExceptions, so the entry is dropped.
			try {
				EffectModel model = new EffectModel();
				String name = parts[0].toLowerCase().replace(" ", "");
				model.id = Integer.parseInt(parts[1].trim());
				String title = res.getStringByName(name);
				model.title = title != null ? title : parts[0];
				model.iconName = name;
				effects.add(model);
			} catch (RuntimeException e) {
				// a malformed entry is skipped
				e.printStackTrace();
			}
		}
		return effects;
	}

	public static ArrayList<EffectModel> getEffects(int effectType, Context context) {
		return loadEffects(context, effectType);
	}

	/** Id of the effect at the list position, or -1 when the position is out of range. */
	public static int getEffectId(Context context, int effectType, int position) {
		ArrayList<EffectModel> effects = loadEffects(context, effectType);
		// Positions count only well-formed entries, since skipped entries leave no gap in the
		// list.
		return position >= 0 && position < effects.size() ? effects.get(position).getId() : -1;
	}

	public static String getEffectTitle(Context context, int effectType, int position) {
		ArrayList<EffectModel> effects = loadEffects(context, effectType);
		// A position out of range gives an empty title, never null.
		return position >= 0 && position < effects.size() ? effects.get(position).getTitle() : "";
	}
}
