/*
 * Finds plugin widgets and builds their views. initWidgets clears the per-workspace cache in
 * WidgetManager and, when the prefs allow, starts one background thread. That thread reads widget
 * descriptions first from the packaged assets and then from the external widget folder,
 * registering each as a WidgetInfo keyed by id. Because a later info with an id already registered
 * replaces the earlier one, an sdcard widget overrides an asset widget with the same id.
 * createWidgetView later takes one such WidgetInfo, loads its plugin class from the dex file at
 * pluginDir + pluginSrc, and wraps the Plugin's view in a WidgetNode.
 */
package com.milarix.launcher.lqwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.io.StorageUtils;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeZipUtils;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.LocalStringLoader;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.views.plugins.widget.WidgetNode;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.extensions.plugin.Plugin;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WidgetLoader {

	/**
	 * Keeps the asset and sdcard passes of concurrent loading threads from running at the same
	 * time; it is released between the two passes.
	 */
	private static Object loadLock = new Object();

	/**
	 * The cache is cleared even when lqwidget loading is off. The registered widget infos are not
	 * cleared, so a restart in the same process keeps earlier entries until a new load replaces
	 * them.
	 */
	public static void initWidgets(final Context context) {
		WidgetManager.getInstance().clearCachedWidgetInfos();
		if (LauncherConfigPrefs.isLoadLqWidget(context)) {
			loadWidgetsInBackground(context);
		 }
	}

	@SuppressLint("NewApi")
	public static WidgetNode createWidgetView(WidgetInfo info) {
		WidgetNode widget = new WidgetNode();
		try {
			ClassLoader parent;
			int currentVersion = 0;
			currentVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			// pluginDir ends with a separator in both loaders, so appending pluginSrc gives the
			// plugin file's full path.
			String pluginPath = info.pluginDir + info.pluginSrc;
			// Optimized dex output goes to the app-private "dex" directory, which getDir creates
			// if it is absent.
			File cacheDir = UIAndroidHelper.getContext().getDir("dex", Context.MODE_PRIVATE);
			parent = UIAndroidHelper.getContext().getClassLoader();
			String libPath = null;
			Class<?> classzz = null;
            // From ICE_CREAM_SANDWICH on, BaseDexClassLoader takes the output directory as a File;
            // below that, DexClassLoader takes it as a String. Both ask the app class loader first
            // and are given no native library path.
            if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               
            	BaseDexClassLoader bc = new BaseDexClassLoader(pluginPath, cacheDir, libPath, parent);
                classzz = bc.loadClass(info.pluginMainClass);
            } else {
            	DexClassLoader dc=new DexClassLoader(pluginPath,cacheDir.getAbsolutePath(), libPath, parent);
            	classzz = dc.loadClass(info.pluginMainClass);
            }
			try {
				Plugin plugin = (Plugin) classzz.newInstance();
				// The plugin receives the whole WidgetInfo and must return a PluginView. The
				// view's 0.5 anchor is placed at half its own width and height, which centres it
				// in the node.
				PluginView view = (PluginView)plugin.onCreate(info);
				widget.ignoreAnchorPointForPosition(false);
				widget.addChild(view);
				view.ignoreAnchorPointForPosition(false);
				view.setAnchorPoint(0.5f, 0.5f);
				view.setPosition(view.getWidth()/2.0F, view.getHeight()/2.0F);
				widget.enableTouch();

				// The node keeps the id, name and cell span of the description it was built from.
				LqWidget lQWidgetInfo = new LqWidget(info.id, info.name);
				// set the cell span
				lQWidgetInfo.spanX = info.spanX;
				lQWidgetInfo.spanY = info.spanY;
				widget.setItemInfo(lQWidgetInfo);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		return widget;
	}
	
	/**
	 * Runs on a new thread, so initWidgets returns before any widget is registered. The sdcard
	 * pass is skipped if external storage is unavailable at that moment.
	 */
	private static void loadWidgetsInBackground(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (loadLock) {
					loadAssetWidgets(context);
				}
				if (StorageUtils.isExternalStorageAvailable()) {
					synchronized(loadLock) {
						loadSdcardWidgets(context);
					}
				}
			}
		}).start();
	}
		
	/**
	 * One assets file, lqwidget/widget.xml, lists every packaged widget as a widget element whose
	 * "widget" attribute names its folder under lqwidget/. If the file is missing, nothing is
	 * registered. A parse error or a missing attribute ends the pass with a printed stack trace,
	 * and widgets already registered stay.
	 */
	private static void loadAssetWidgets(final Context context) {

		try {
			XmlReader xmlReader = new XmlReader();
			String widgetDir = "lqwidget" + File.separator;
			FileHandle widgetXmlFh = Gdx.files.internal(widgetDir + "widget.xml");
			if (widgetXmlFh.exists()) {

				Array<XmlReader.Element> root = xmlReader.parse(widgetXmlFh).getChildrenByName("widget");
				for (int i = 0; i < root.size; i++ ) {
					int id = root.get(i).getIntAttribute("id");
					String dir = root.get(i).getAttribute("widget");
					String name = resolveWidgetName(context, dir, root.get(i).getAttribute("name"), false);
					WidgetInfo info = new WidgetInfo(id, name);
					info.widgetName = dir;
					info.pluginSrc = root.get(i).getAttribute("plugin_src");
					info.resourceDir = widgetDir + info.widgetName + File.separator;
					info.atlasName = root.get(i).getAttribute("atlas");
					// Asset paths stay relative, as Gdx internal handles expect; pluginDir below
					// is instead an absolute path.
					info.atlasPath = widgetDir + info.widgetName + File.separator
							+ ResourceManager.getInstance().getResolutionDirOrDefault()
							+ info.atlasName;
					// like its config, the atlas falls back to the default 480x800 folder
					if (!Gdx.files.internal(info.atlasPath).exists()) {
						info.atlasPath = info.resourceDir + "480x800/" + info.atlasName;
					}
					info.configFileName = dir;
					root.get(i).getAttribute("icon");
					// createWidgetView reads the plugin file from here, under the app's private
					// files directory, not from the assets.
					info.pluginDir = context.getFilesDir().getAbsolutePath()
							+ File.separator + "lqwidget" + File.separator + info.widgetName + File.separator;
					info.isSdcard = false;
					info.spanX = Integer.parseInt(root.get(i).getAttribute("span_x"));
					info.spanY = Integer.parseInt(root.get(i).getAttribute("span_y"));
					// GridUtils derives spanWidth and spanHeight from the cell counts given in
					// span_x and span_y.
					info.spanWidth = GridUtils.getSpanWidth(info.spanX);
					info.spanHeight = GridUtils.getSpanHeight(info.spanY);
					info.preview = root.get(i).getAttribute("preview");
					info.pluginMainClass = root.get(i).getAttribute("plugin_mainclass");
					WidgetManager.getInstance().addWidgetInfo(info);
				}
			}

		} catch (com.badlogic.gdx.utils.SerializationException e) {
			e.printStackTrace();
		} catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
			e.printStackTrace();
		}
	}

	private static String resolveWidgetName(final Context context, String dir,
			String key, boolean isSdcard) {
		// Looks up the display name under key in the widget's lqwidget folder, passing isSdcard
		// through unchanged.
		return LocalStringLoader.loadLocalizedString(context, "lqwidget" + File.separator + dir, key, isSdcard);
	}
	
	/**
	 * Scans the external widget root, where every entry is one widget. If the widget.xml is
	 * missing, that entry is skipped. An IOException stops the whole scan, and widgets already
	 * registered stay.
	 */
	private static void loadSdcardWidgets(final Context context) {
		try {
			XmlReader xmlReader = new XmlReader();
			File widgetDir = new File(StoragePaths.getWidgetRootPath(context));
			if (widgetDir.exists() && widgetDir.isDirectory()) {
				for (File child : widgetDir.listFiles()) {
					String dir = null;
					if (child.isFile()) {
						// A plain file is handed to ThemeZipUtils.unzip and then deleted. Its
						// folder is taken to be the path up to the first dot in the absolute path,
						// for example .../clock.zip gives .../clock/.
						ThemeZipUtils.unzip(child.getAbsolutePath());
						child.delete();
						dir = child.getAbsolutePath().substring(0, child.getAbsolutePath().indexOf("."))
								+ File.separator;
					} else {
						dir = child.getAbsolutePath() + File.separator;
					}

					// Unlike the asset list, each sdcard widget has its own widget.xml, and the
					// root element itself holds the attributes.
					FileHandle fh = Gdx.files.getFileHandle(dir + "widget.xml", Files.FileType.Absolute);
					if (null != fh && fh.file().exists()) {
						XmlReader.Element root = xmlReader.parse(fh);
						int id = root.getIntAttribute("id");
						String widgetName = root.getAttribute("widget");
						String name = resolveWidgetName(context, widgetName, root.getAttribute("name"), true);
						WidgetInfo info = new WidgetInfo(id, name);
						info.widgetName = widgetName;
						info.configFileName = widgetName;
						info.pluginSrc = root.getAttribute("plugin_src");
						info.resourceDir = dir;
						info.atlasName = root.getAttribute("atlas");
						// The atlas path always uses the current resolution directory.
						info.atlasPath = dir
								+ ResourceManager.getInstance().getResolutionDirOrDefault()
								+ info.atlasName;
						// Here the icon is decoded into a Bitmap. resourceDir and pluginDir are
						// both the widget's own folder.
						String iconName = root.getAttribute("icon");
						FileHandle iconFh = Gdx.files.getFileHandle(dir + iconName, Files.FileType.Absolute);
						info.icon = BitmapFactory.decodeStream(iconFh.read());
						info.pluginDir = dir;
						info.isSdcard = true;
						info.spanX = Integer.parseInt(root.getAttribute("span_x"));
						info.spanY = Integer.parseInt(root.getAttribute("span_y"));
						info.spanWidth = GridUtils.getSpanWidth(info.spanX);
						info.spanHeight = GridUtils.getSpanHeight(info.spanY);
						info.preview = root.getAttribute("preview");
						info.pluginMainClass = root.getAttribute("plugin_mainclass");
						WidgetManager.getInstance().addWidgetInfo(info);
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
