/*
 * Shows the locally available themes in a grid. It gathers theme archives from storage and from
 * the launcher SDK, builds a ThemeInfo for each one, caches its preview bitmap in the shared
 * ThemeBitmapCache keyed by the archive path, and hands each theme to a ThemeAdapter. Loading runs
 * in LoadThemesTask: it first copies bundled asset themes into the theme directory on the main
 * thread, then scans three directories in the background and publishes each theme to the main
 * thread as soon as it is built. Only .zip and .zt1 files become themes. The fragment also listens
 * for SDK events: it reloads the whole list when a theme is updated and appends online themes as
 * they arrive.
 */
package com.milarix.launcher.thememanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.processor.ZipBitmapLoader;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeManager;
import com.milarix.launcherframework.resources.theme.ThemeZipUtils;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.StoragePaths;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.theme.ThemeListCallback;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipFile;

import lf.launcher.R;

public class LocalThemeFragment extends Fragment implements ThemeChangeListener, TitleProvider, LiveThemeListener {
	private GridView themeGrid;
	private ThemeAdapter themeAdapter;
	private Context appContext;
	/**
	 * Holds the running or finished loader. A non-null value stops onCreateView and onVisible from
	 * starting a second load; onThemeUpdated replaces it unconditionally.
	 */
	private LoadThemesTask loadTask;
	/**
	 * Shared with ThemeAdapter and ThemeImageAdapter. The loaders put previews under theme.path,
	 * and the adapters read them back under the same key.
	 */
	private ThemeBitmapCache bitmapCache;
	/**
	 * Created in onCreateView before any load starts, because loadGoTheme needs it to extract .zt1
	 * previews.
	 */
	private ZipBitmapLoader previewProcessor;
	
	/**
	 * The no-argument constructor takes the shared bitmap cache, and appContext is filled in
	 * when the fragment is attached.
	 */
	public LocalThemeFragment(Context context) {
		appContext = context;
		bitmapCache = ThemeBitmapCache.getInstance();
	}
	
	public LocalThemeFragment() {
		bitmapCache = ThemeBitmapCache.getInstance();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context passed to the constructor is kept. Otherwise the host activity is used, so
		// getTitle and the default-theme label can resolve strings.
		if (appContext == null) {
			appContext = activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lq_theme_local, null);
		themeGrid = (GridView) view.findViewById(R.id.localThemeGridView);
		themeAdapter = new ThemeAdapter(getActivity());
		themeGrid.setAdapter(themeAdapter);
		previewProcessor = new ZipBitmapLoader(getActivity());
		// The load runs only once per fragment instance, so recreating the view reuses the themes
		// that are already in the adapter.
		if (loadTask == null) {
			loadTask = new LoadThemesTask();
			loadTask.execute();
		}
		
		return view;
	}
	
	@Override
	public void onVisible() {
		// Ignored while the fragment is detached, because the task needs getActivity() for assets,
		// paths and the package name.
		if (isAdded()) {
			if (loadTask == null) {
				loadTask = new LoadThemesTask();
				loadTask.execute();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with the unregister in onDestroy; from here on the LiveThemeListener callbacks
		// below can fire.
		LauncherSdk.registerSdkListener(getActivity(), this);
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		if (themeAdapter != null) {
			themeAdapter.clear();
			themeAdapter = null;
		}
		// cancel(true) may interrupt doInBackground mid-scan. Progress that is already queued is
		// dropped in onProgressUpdate, because themeAdapter is now null.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = null;
		LauncherSdk.unregisterSdkListener(getActivity(), this);
	}
	
	
	@Override
	public void onThemeAdded(Theme theme) {
	}
	
	@Override
	public void onThemeRemoved(Theme theme) {
	}
	
	@Override
	public void onWallpaperUpdated(Wallpaper wallpaper) {
	}
	
	@Override
	public void onThemeUpdated(Theme theme) {
		// Empties the grid and starts a fresh scan, so every theme is rebuilt and its
		// current-theme flag is recomputed.
		themeAdapter.clear();
		loadTask = new LoadThemesTask();
		loadTask.execute();
	}
	
	@Override
	public void addOnlineTheme(Theme theme) {
		// Themes without a file path cannot be loaded and are ignored.
		String themeFilePath = theme.getThemePath();
		if (themeFilePath == null || themeFilePath.equals("")) 
			return;
		File file = new File(themeFilePath);
		if (file.isFile()) {
			ThemeInfo lfTheme = loadThemeFile(file);
			if (lfTheme != null) {
				if (theme.getName() != null) {
					lfTheme.description = theme.getName();
				}
				// The preview paths are kept on the theme; ThemeAdapter opens the detail screen
				// only when this list is non-empty.
				lfTheme.names = theme.getPreviewPaths();
				if (themeAdapter != null) {
					themeAdapter.add(lfTheme);
				}
			}
		}
	}
	
	@Override
	public void onWallpaperRemoved(Wallpaper wallpaper) {
	}
	
	@Override
	public void onWallpaperAdded(Wallpaper wallpaper) {
	}
	
	
	@Override
	public String getTitle() {
		// Returns null until a context is known, that is, before attach when the no-argument
		// constructor was used.
		return appContext != null ? appContext.getResources().getString(R.string.lq_theme_name) : null;
	}

	private ThemeInfo loadThemeFile(File file) {
		ThemeInfo theme = null;
		String filePath = file.getAbsolutePath();
		if (filePath == null || filePath.equals("")) 
			return null;
		
		// The extension alone picks the loader, so any other file yields null.
		if (filePath.endsWith(".zip")) {
			theme = loadZipTheme(file);
		} else if (filePath.endsWith(".zt1")) {
			theme = loadGoTheme(file);
		}
		return theme;
	}

	private ThemeInfo loadZipTheme(File file) {
		ThemeInfo theme = null;
		try {
			// The outer try turns a failure here, or a failure closing the zip, into a null
			// result, so the file is skipped.
			theme = ThemeManager.createTheme(getActivity().getPackageName());
			theme.source = "local";
			theme.type = 3;
			ZipFile zf = null;
			try {
				zf = new ZipFile(file);
				String resolution = ResourceManager.getInstance().getResolutionDir();
				theme.path = file.getAbsolutePath();
				// Uses the resolution-specific icon folder when the archive has one; otherwise
				// iconResolution is empty and the lookup below falls to the root.
				if(ThemeZipUtils.hasEntry(theme.path, "icon/"+resolution)) {
					theme.iconResolution = resolution;
				} else {
					theme.iconResolution = "";
				}
				byte[] stream = ThemeZipUtils.readEntry(zf, theme.iconResolution + "themepreview.jpg");
				// fall back to the preview at the archive root if none exists for this resolution
				if(stream == null) {
					stream = ThemeZipUtils.readEntry(zf, "themepreview.jpg");
				}
				if (stream != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(stream, 0, stream.length);
					bitmapCache.put(theme.path, bitmap, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (zf != null)
					zf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			theme = null;
		}
		return theme;
	}
	
	private ThemeInfo loadGoTheme(File file) {
		ThemeInfo theme = null;

		// Missing files or directories are rejected before any ThemeInfo is created.
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		try {
			theme = ThemeManager.createTheme(getActivity().getPackageName());
			theme.source = "local_go_theme";
			theme.type = 6;
			theme.path = file.getAbsolutePath();
			
			// The preview comes from previewProcessor, which must already exist; an exception here
			// still returns the theme, because theme was assigned above.
			Bitmap bitmap = previewProcessor.loadIconJpgFirst(theme, "themepreview");
			bitmapCache.put(theme.path, bitmap, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theme;
	}
	
	/**
	 * Copies each file under the lqtheme asset folder into the theme storage directory, but only
	 * when no file of that name exists yet, so existing copies are never overwritten.
	 */
	private void copyAssetThemes() {
		AssetManager assetManager = getActivity().getAssets();
		try {
			String[] files = assetManager.list("lqtheme");
			for(String fileName : files) {
				File file = new File(StoragePaths.getThemePath(getActivity().getApplicationContext()) + File.separator + fileName);
				if(!file.exists()) {
					InputStream is = assetManager.open("lqtheme" + "/" + fileName);
					FileUtils.copyStreamToFile(is, file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	class LoadThemesTask extends AsyncTask<Void, ThemeInfo, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the copied archives are present
			// when the theme directory is scanned.
			copyAssetThemes();
		}
		
		@Override
		protected Void doInBackground(Void... param) {
			Context context = getActivity().getApplicationContext();
			File file = new File(StoragePaths.getThemePath(context));
			File[] dir1 = null, dir2 = null, dir3 = null;
			File systemConfigDir = new File(StoragePaths.getSystemConfigPath(context));
			// listFiles returns null when a directory cannot be read; the null checks below then
			// skip that source.
			if (systemConfigDir.exists() && systemConfigDir.isDirectory()) {
				dir1 = systemConfigDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".zip") || name.endsWith(".zt1")) {
							return true;
						}
						return false;
					}
				});
			}
			File configDir = new File(StoragePaths.getConfigPath(context));
			if (configDir.exists() && configDir.isDirectory()) {
				dir2 = configDir.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".zip") || name.endsWith(".zt1")) {
							return true;
						}
						return false;
					}
				});
			}
			if (file.exists() && file.isDirectory()) {
				dir3 = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".zip") || name.endsWith(".zt1")) {
							return true;
						}
						return false;
					}
				});
			}
			
			// Records whether some archive named default.zip was found, so that at most one
			// default entry appears: the system copy first, then the config copy, then a built-in
			// placeholder.
			boolean hasDefaultTheme = false;
			if(dir1 != null) {
				for (File file2 : dir1) {
					if(file2.getName().equals("default.zip")) {
						hasDefaultTheme = true;
					}
					ThemeInfo theme = loadThemeFile(file2);
					if (theme != null)
						publishProgress(theme);
				}
			}		
			if (dir2 != null) {
				for (File file2 : dir2) {
					// a default theme already found in the system config directory takes precedence
					if (!hasDefaultTheme || !file2.getName().equals("default.zip")) {
						// Reached only when no default is known yet; the first config default.zip
						// claims the slot.
						if (file2.getName().equals("default.zip"))
							hasDefaultTheme = true;
						ThemeInfo theme = loadThemeFile(file2);
						if (theme != null)
							publishProgress(theme);
					}
				}
			}

			// With no default.zip in either config directory, a path-less theme stands for the
			// built-in default and is labelled with the default-theme string.
			if (!hasDefaultTheme) {
				ThemeInfo defaultTheme = ThemeManager.createTheme(getActivity().getPackageName());
				defaultTheme.imported = true;
				if (appContext != null) {
					defaultTheme.description = appContext.getResources().getString(
							R.string.lq_theme_detail_default_theme);
				}
				publishProgress(defaultTheme);
			}

			// Files in the theme directory, including the copied asset themes, come after the
			// default entry.
			if (dir3 != null) {
				for (File file2 : dir3) {
					ThemeInfo theme = loadThemeFile(file2);
					if (theme != null)
						publishProgress(theme);
				}
			}

			// SDK-provided themes are loaded when the callback fires; each one gets the SDK id as
			// its label and the SDK name as its description when present.
			LauncherSdk.addThemeListener(getActivity(), new ThemeListCallback() {
				@Override
				public void onThemeListLoaded(List<Theme> themes) {
					if (themes != null) {
						for (Theme theme : themes) {
							String themeFilePath = theme.getThemePath();
							if (themeFilePath == null || themeFilePath.equals(""))
								continue;
							File file = new File(themeFilePath);
							if (file.isFile()) {
								// Here loadThemeFile can return null for unrecognised extensions,
								// and such files are skipped.
								ThemeInfo lfTheme = loadThemeFile(file);
								if (lfTheme == null)
									continue;
								lfTheme.label = theme.getId();
								if (theme.getName() != null) {
									lfTheme.description = theme.getName();
								}
								lfTheme.names = theme.getPreviewPaths();
								publishProgress(lfTheme);
							}
						}
					}
				}

				@Override
				public void onErr() {
				}
			});
			return null;
		};
		
		@Override
		protected void onProgressUpdate(ThemeInfo... values) {
			super.onProgressUpdate(values);
			ThemeInfo theme = values[0];
			// The flag is reset first so that only the theme matching the primary theme shows as
			// current; for example, of three themes only the one where isSameAs returns true gets
			// the tick.
			theme.imported = false;
			if (ResourceManager.getInstance().getPrimaryTheme()
					.isSameAs(theme)) {
				theme.imported = true;
			}
			// Runs on the main thread, but themeAdapter becomes null after teardown, so a late
			// update is dropped.
			if (themeAdapter != null) {
				themeAdapter.add(theme);
			}
		};

		
	}

	@Override
	public void onAppLaunched(AppInfo appInfo, Intent intent) {
	}

	@Override
	public void onAppInfoAdded(AppInfo appInfo, LiveAppInfo liveAppInfo) {
	}

	@Override
	public void onLockerUpdated(LiveLocker locker) {
	}

	@Override
	public void onLockerAdded(LiveLocker locker) {
	}

	@Override
	public void onAppInfoUpdated(AppInfo appInfo, LiveAppInfo liveAppInfo) {
	}

	@Override
	public void onAppFolderAdded(LiveAppFolder folder) {
	}

	@Override
	public void onAppFolderUpdated(LiveAppFolder folder) {
	}
	
}
