/*
 * On the first call, builds the list of nature effects from a string-array resource and caches it
 * in a static field for every later call. Each entry is split on its comma into a display name and
 * a numeric id. The folded name is looked up through ResourceManager to get a localised title and
 * a drawable. The position and id lookups below all read that cached list.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.ResourceManager;

import java.util.ArrayList;

/**
 * Nature (weather) effects of the desktop, read once from the "Name,id" entries of
 * lf_nature_effect_preference; the name, lower case and without spaces, names the title string
 * and the icon drawable.
 */
public class NatureEffects {

	public static class NatureEffect {
		private int id;
		private String title;
		private int iconResId;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * An icon id of 0 counts as no icon.
		 */
		public boolean hasIcon() {
			return iconResId != 0;
		}

		public int getIconResId() {
			return iconResId;
		}
	}

	private static ArrayList<NatureEffect> effects;

	public static ArrayList<NatureEffect> getEffects(Context context) {
		// The list is built once, and later calls return it whatever context they pass.
		if (effects == null) {
			ArrayList<NatureEffect> list = new ArrayList<NatureEffect>();
			ResourceManager res = ResourceManager.getInstance(context);
			for (String entry : context.getResources().getStringArray(R.array.lf_nature_effect_preference)) {
				String[] parts = entry.split(",");
				// An entry without a comma throws ArrayIndexOutOfBoundsException, and a bad id
				// throws NumberFormatException; both are caught below, and only that entry is
				// dropped.
				try {
					NatureEffect effect = new NatureEffect();
					// For example, the entry "Light Rain,3" gives the name "lightrain" and the id
					// 3.
					String name = parts[0].toLowerCase().replace(" ", "");
					effect.id = Integer.parseInt(parts[1].trim());
					String title = res.getStringByName(name);
					// Falls back to the raw name from the entry when the title lookup returns
					// null.
					effect.title = title != null ? title : parts[0];
					effect.iconResId = res.getDrawableId(name);
					list.add(effect);
				} catch (RuntimeException e) {
					// a malformed entry is skipped
					e.printStackTrace();
				}
			}
			effects = list;
		}
		return effects;
	}

	public static int getEffectId(Context context, int position) {
		// Positions index the cached list, so skipped entries shift them; an out-of-range position
		// throws IndexOutOfBoundsException.
		return getEffects(context).get(position).getId();
	}

	public static String getTitle(Context context, int position) {
		return getEffects(context).get(position).getTitle();
	}

	/** Title of the effect with that id, or null when none has it. */
	public static String getTitleById(Context context, int id) {
		for (NatureEffect effect : getEffects(context)) {
			if (effect.getId() == id) {
				return effect.getTitle();
			}
		}
		return null;
	}
}
