/*
 * Looks up one named string in a theme's strings.xml for the current language; zh, vi and de have
 * their own folders and every other language uses en. The file is read as an absolute path for APK
 * themes and as an internal asset otherwise. A missing or empty entry yields the unknown resource
 * string, while a failure to read or parse usually returns the name itself, or the unknown string
 * when name is empty.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.ResourceManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 按当前语言从指定目录下的strings.xml加载字符串
 */
public class LocalStringLoader {

	/*
	 * 加载主题相关参数
	 */
	public static String loadLocalizedString(Context context, String path,
			String name, boolean isApkTheme) {
		String ret = null;
		// A null language value throws inside the try, and the last catch turns it into the name
		// fallback.
		String localLanguage = ResourceManager.getInstance().getStringByName("language");
		XmlReader reader = new XmlReader();
		try {
			String pathLanguage = null;
			if (localLanguage.equals("zh")) {
				pathLanguage = "zh";
			} else if (localLanguage.equals("vi")) {
				pathLanguage = "vi";
			} else if (localLanguage.equals("de")) {
				pathLanguage = "de";
			} else {
				pathLanguage = "en";
			}

			FileHandle handle = null;
			if (isApkTheme) {
				handle = Gdx.files.getFileHandle(path + "/strings/"
								+ pathLanguage + "/strings.xml",
						Files.FileType.Absolute);
			} else {
				handle = Gdx.files.internal(path
						+ "/strings/"
						+ pathLanguage + "/strings.xml");
			}
			XmlReader.Element root = reader.parse(new InputStreamReader(handle.read(),
					"UTF-8"));
			// Element.get returns the attribute or the child element text called name, or null
			// when neither exists.
			ret = root.get(name, null);
			if (TextUtils.isEmpty(ret))
				ret = context.getString(R.string.unknown);
		} catch (com.badlogic.gdx.utils.SerializationException e) {
			if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(name))
				ret = name;
			else
				ret = context.getString(R.string.unknown);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(name))
				ret = name;
			else
				ret = context.getString(R.string.unknown);
			e.printStackTrace();
		} catch (IOException e) {
			if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(name))
				ret = name;
			else
				ret = context.getString(R.string.unknown);
			e.printStackTrace();
		} catch (Exception e) {
			if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(name))
				ret = name;
			else
				ret = context.getString(R.string.unknown);
			e.printStackTrace();
		}
		return ret;
	}
}
