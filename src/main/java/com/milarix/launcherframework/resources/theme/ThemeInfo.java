/*
 * A serializable record of one theme: its origin (type, source, path, packageName), its icon
 * folder, its flags and its labels.
 */
package com.milarix.launcherframework.resources.theme;

import java.io.Serializable;
import java.util.List;

public class ThemeInfo implements Serializable {

	public int type = 1;

	public String packageName = "";
	public String source = "";
	public String path = "";
	public String iconResolution = "";
	public boolean visible = true;
	public boolean localFile = false;
	public boolean imported;
	public String label;
	public String prefix = "";
	public String name = "";
	public String description = "";

	public List<String> names;

	/**
	 * Matches when type, prefix, path and source are equal. A null in any of those fields on
	 * either side gives false. packageName and the labels are not compared.
	 */
	public boolean isSameAs(ThemeInfo theme) {
		return
			theme.prefix != null && prefix != null
			&& theme.path != null && path != null
			&& theme.source != null && source != null
			&& theme.type == type
			&& theme.prefix.equals(prefix)
			&& theme.path.equals(path)
			&& theme.source.equals(source);
	}
}
