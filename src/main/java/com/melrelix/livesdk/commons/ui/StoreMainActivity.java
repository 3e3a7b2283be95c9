/*
 * Shows either one list page of the store or a feedback form, chosen once when the activity is
 * created. For a list page it registers with LauncherSDK and asks for themes, wallpapers or apps.
 * When a callback delivers them it fills the list on the UI thread, keeping the loaded objects
 * parallel to the shown names so that a tap maps back to its item. Download completions arrive
 * through the LiveThemeListener methods, which are registered only for list pages.
 */
package com.melrelix.livesdk.commons.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.melrelix.livesdk.LauncherSDK;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.feedback.FeedbackCallback;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderAppsCallback;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.theme.ThemeListCallback;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;
import com.melrelix.livesdk.modules.wallpaper.WallpaperListCallback;

import java.util.ArrayList;
import java.util.List;

import lf.launcher.R;

/**
 * The live SDK's store. fragment_index_to_show picks its page: 0 the server's apps, 1 its themes,
 * 2 its wallpapers, 3 (or the feedback shortcut's action) the feedback form. A tap on an app opens
 * its page (the SDK's app intent); on a theme downloads it, after which the theme manager lists it;
 * on a wallpaper downloads and applies it.
 */
public class StoreMainActivity extends Activity implements LiveThemeListener {

	/**
	 * An intent with this action opens the feedback form directly, whatever fragment_index_to_show
	 * says.
	 */
	private static final String ACTION_FEEDBACK = "com.melrelix.live.feedback";

	private LauncherSDK sdk;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in the same order as the adapter's names, so one list position indexes both.
	 */
	private final List<Object> items = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		sdk = LauncherSDK.getInstance(this);
		// The feedback action takes precedence over the extra. A missing extra gives 0, the apps
		// page, and any value other than 1, 2 or 3 also falls to apps.
		int index = ACTION_FEEDBACK.equals(getIntent().getAction()) ? 3
				: getIntent().getIntExtra("fragment_index_to_show", 0);
		if (index == 3) {
			showFeedback();
			// Returns before the adapter and listeners are set up, so the feedback page receives
			// no download callbacks.
			return;
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.store_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(items.get(position));
			}
		});
		// onDestroy removes this registration again.
		sdk.addListener(this);
		if (index == 1) {
			setTitle(R.string.store_themes);
			sdk.addThemeListener(new ThemeListCallback() {
				@Override
				public void onThemeListLoaded(List<Theme> themes) {
					show(themes);
				}

				// A failed load leaves the list empty and shows no message; the other pages behave
				// the same.
				@Override
				public void onErr() {
				}
			});
		} else if (index == 2) {
			setTitle(R.string.store_wallpapers);
			sdk.addWallpaperListener(new WallpaperListCallback() {
				@Override
				public void onWallpapersLoaded(List<Wallpaper> wallpapers) {
					show(wallpapers);
				}

				@Override
				public void onErr() {
				}
			});
		} else {
			setTitle(R.string.store_apps);
			sdk.requestGameFolderApps(0, new GameFolderAppsCallback() {
				@Override
				public void onAppsLoaded(List<AppInfo> apps) {
					show(apps);
				}

				@Override
				public void onErr() {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs for the feedback page, which never added this listener.
		sdk.removeListener(this);
	}

	/** Lists the server's items by name (called on the SDK's thread). */
	private void show(final List<?> loaded) {
		// Callbacks may arrive on another thread, so both lists are replaced on the UI thread,
		// where the adapter has to be touched.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// items and the adapter are cleared and refilled together so positions stay
				// aligned, and a later load replaces an earlier one.
				items.clear();
				items.addAll(loaded);
				adapter.clear();
				for (Object item : loaded) {
					// Anything that is neither an AppInfo nor a Theme is cast to Wallpaper, so
					// each page must deliver only these three types.
					adapter.add(item instanceof AppInfo ? ((AppInfo) item).getName()
							: item instanceof Theme ? ((Theme) item).getName() : ((Wallpaper) item).getName());
				}
			}
		});
	}

	private void open(Object item) {
		if (item instanceof AppInfo) {
			// A null intent from the SDK means there is nothing to open, and the tap does nothing.
			Intent intent = sdk.getAppIntent((AppInfo) item);
			if (intent != null) {
				startActivity(intent);
			}
			return;
		}
		// Themes and wallpapers both start a download, so one toast is shown before either branch
		// runs.
		Toast.makeText(this, R.string.store_downloading, Toast.LENGTH_SHORT).show();
		if (item instanceof Theme) {
			sdk.downloadTheme((Theme) item);
		} else {
			// Every item that is neither an app nor a theme is cast to Wallpaper here.
			sdk.addWallpaper((Wallpaper) item);
		}
	}

	@Override
	public void onThemeDownloaded(Theme theme) {
		// Goes through toast because SDK callbacks may not run on the UI thread.
		toast(R.string.store_theme_downloaded);
	}

	@Override
	public void onWallpaperDownloaded(Wallpaper wallpaper) {
		// The wallpaper is applied as soon as its download ends; when applyWallpaper answers
		// false, no message is shown.
		if (sdk.applyWallpaper(wallpaper)) {
			toast(R.string.store_wallpaper_applied);
		}
	}

	/** The feedback form: a non-empty text is sent to the server. */
	private void showFeedback() {
		setTitle(R.string.store_feedback);
		// The list and the form share one layout, so the list is hidden and the form's text field
		// and button are shown.
		findViewById(R.id.store_list).setVisibility(View.GONE);
		final EditText text = (EditText) findViewById(R.id.store_feedback_text);
		text.setVisibility(View.VISIBLE);
		View send = findViewById(R.id.store_feedback_send);
		send.setVisibility(View.VISIBLE);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of whitespace counts as empty and is never sent.
				String feedback = text.getText().toString().trim();
				if (feedback.isEmpty()) {
					toast(R.string.store_feedback_empty);
					return;
				}
				sdk.sendFeedback(feedback, new FeedbackCallback() {
					@Override
					public void onFeedbackDone() {
						// finish runs on the UI thread after the toast is queued, and the form
						// closes only on success.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast(R.string.store_feedback_done);
								finish();
							}
						});
					}

					@Override
					public void onErr() {
						// On failure the form stays open with its text kept, so the same feedback
						// can be sent again.
						toast(R.string.store_feedback_failed);
					}
				});
			}
		});
	}

	/**
	 * Posts every toast to the UI thread, so it can be called from any thread; text is a string
	 * resource id.
	 */
	private void toast(final int text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StoreMainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
