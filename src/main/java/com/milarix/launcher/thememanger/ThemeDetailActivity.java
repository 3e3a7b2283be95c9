/*
 * Shows one theme received in the launching intent, with its description as the title and a
 * gallery of preview images. PreviewLoadTask decodes each preview file path off the main thread
 * and stores the bitmap in the shared ThemeBitmapCache. It then publishes the path, so the adapter
 * adds it on the UI thread. The delete button opens a confirm dialog whose OK deletes the theme by
 * label and closes the screen. onDestroy clears the adapter and cancels the task, and each step of
 * the delete flow sends a report action with its own code.
 */
package com.milarix.launcher.thememanger;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.melrelix.livesdk.LauncherSDK;
import com.melrelix.livesdk.utils.ResourceUtils;

import java.util.List;

import lf.launcher.R;

public class ThemeDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private NoScrollGallery previewGallery;
	private Button applyButton;
	private ImageView deleteButton;

	private ThemeBitmapCache themeManager;
	private ThemeImageAdapter previewAdapter = null;
	private PreviewLoadTask previewTask;

	private ThemeInfo theme;

	private TextView titleView;
	private LinearLayout backButton;
	private Dialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lq_theme_detail);

		themeManager = ThemeBitmapCache.getInstance();

		backButton = (LinearLayout) findViewById(R.id.theme_back_button);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.theme_detail_title_text);
		previewGallery = (NoScrollGallery) findViewById(R.id.theme_detail_pager);
		applyButton = (Button) findViewById(R.id.theme_detail_apply_theme);
		applyButton.setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
				LauncherSdk.reportAction(ThemeDetailActivity.this, 0,
						"1604", "", 0, "");
			}
		});

		previewAdapter = new ThemeImageAdapter(this);
		previewGallery.setAdapter(previewAdapter);
		// Precondition: the intent carries a ThemeInfo under ThemeAdapter.themeExtraKey, because
		// theme is dereferenced on the next line.
		theme = (ThemeInfo) getIntent().getSerializableExtra(
				ThemeAdapter.themeExtraKey);
		if (theme.description != null) {
			titleView.setText(theme.description);
		} else {
			titleView.setText(R.string.lq_theme_detail_default_theme);
		}
		// Runs only after the adapter is attached and theme is set, because the task reads
		// theme.names and feeds paths into previewAdapter.
		startPreviewLoading();
	}

	private void showDeleteDialog() {

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.lq_theme_delete_dialog, null);
		dialogView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LauncherSdk.reportAction(ThemeDetailActivity.this, 0,
								"1607", "", 0, "");
						deleteDialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes by theme.label; the dialog is dismissed before finish() so it is
						// not left showing over a finishing activity.
						LauncherSDK.getInstance(ThemeDetailActivity.this).deleteTheme(theme.label);
						LauncherSdk.reportAction(ThemeDetailActivity.this, 0,
								"1606", "", 0, "");
						deleteDialog.dismiss();
						finish();
					}
				});
		// The dialog style is looked up by name at runtime through ResourceUtils rather than
		// through this app's R class.
		deleteDialog = new Dialog(this, ResourceUtils.getResourceId(this, "style",
				"Translucent_NoTitle"));
		deleteDialog.setContentView(dialogView);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();

		LauncherSdk.reportAction(this, 0, "1605", "", 0, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_back_button:
			finish();
			break;
		case R.id.theme_detail_apply_theme:
			ResourceManager.getInstance().unloadTheme(theme);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewAdapter != null) {
			previewAdapter.clear();
		}
		// cancel(true) may interrupt a decode in progress, and onProgressUpdate is not delivered
		// after cancellation, so the cleared adapter gets no more paths.
		if (previewTask != null) {
			previewTask.cancel(true);
			previewTask = null;
		}
	}

	class PreviewLoadTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// A null names list yields no previews, and null entries are skipped. Each path is
			// decoded once to test that it gives a usable bitmap and decoded again for the cache,
			// so only paths that decode are published.
			List<String> names = theme.names;
			if (names == null) {
				return null;
			}
			for (String name : names) {
				if (name != null) {
					Bitmap preimg = BitmapFactory.decodeFile(name);
					if (preimg != null && !preimg.isRecycled()) {
						themeManager.put(name,
								BitmapFactory.decodeFile(name), true);
						publishProgress(name);
					}
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread, so the adapter is only ever changed from the UI thread.
		 */
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (values[0] != null) {
				previewAdapter.add(values[0]);
			}
		}

	}

	private void startPreviewLoading() {
		// An AsyncTask can run only once; a second execute() on the same instance throws
		// IllegalStateException, so this method supports one call per task.
		if (previewTask == null) {
			previewTask = new PreviewLoadTask();
		}
		previewTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adds 50 pixels of top padding to the decor view when WindowHelper asks for it, and
		// re-applies it on every resume.
		if (WindowHelper.needsTopPadding()) {
			getWindow().getDecorView().setPadding(0, 50, 0, 0);
		}
	}

}
