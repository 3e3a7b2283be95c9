/*
 * Activity that shows an animated add menu over a dimmed background. onCreate inflates the layout,
 * and initViews starts the fade-in and scale-in animations and routes item clicks to onClick. The
 * widget, shortcut and application items return RESULT_OK with the extra lf_menu_add_type set to
 * 1, 2 or 3 and finish. Wallpaper opens the system wallpaper picker. Theme and market clicks are
 * left to subclasses. A back key or a background tap plays the exit animations, whose listeners
 * finish the activity.
 */
package com.milarix.launcherframework.views.menu.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.milarix.launcherframework.R;

public abstract class LFMenuAddDialog extends Activity implements View.OnClickListener {

	/**
	 * Set when the back key starts the exit animation so repeated back presses do not restart it;
	 * finish clears it.
	 */
	protected boolean closing = false;

	protected LinearLayout bgLayout;
	protected LinearLayout addDialogLayout;

	protected View marketLayout;
	protected boolean marketVisible = false;

	/**
	 * Attached to both exit animations, so finish is called when each of them ends.
	 */
	class FinishOnAnimationEndListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lf_menu_add_dialog);
		initViews();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !closing) {
			closing = true;
			playExitAnimation();
		}
		// Returns true for every key, so no key-up reaches the default Activity handling,
		// including the default back behaviour.
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		closing = false;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.lf_menu_add_dialog_bg_layout) {
			// A background tap plays the exit animation without checking or setting the closing
			// flag.
			playExitAnimation();
		} else if (viewId == R.id.lf_menu_add_dialog_widget_layout) {
			Intent intent = new Intent();
			intent.putExtra("lf_menu_add_type", 1);
			setResult(RESULT_OK, intent);
			finish();
		} else if (viewId == R.id.lf_menu_add_dialog_shoutcut_layout) {
			Intent intent = new Intent();
			intent.putExtra("lf_menu_add_type", 2);
			setResult(RESULT_OK, intent);
			finish();
		} else if (viewId == R.id.lf_menu_add_dialog_application_layout) {
			Intent intent = new Intent();
			intent.putExtra("lf_menu_add_type", 3);
			setResult(RESULT_OK, intent);
			finish();
		} else if (viewId == R.id.lf_menu_add_dialog_wallpaper_layout) {
			openWallpaperSettings();
		} else if (viewId == R.id.lf_menu_add_dialog_theme_layout) {
			onThemeClicked();
		} else if (viewId == R.id.lf_menu_add_dialog_market_layout) {
			onMarketClicked();
		}
	}

	protected void openWallpaperSettings() {
		Intent wallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
		startActivity(wallpaperIntent);
		// The activity finishes right after launching the picker, so the menu does not reappear
		// when the user returns.
		finish();
	}

	protected abstract void onThemeClicked();
	protected abstract void onMarketClicked();

	private void initViews() {
		bgLayout = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_bg_layout);
		Animation layoutAnim = AnimationUtils.loadAnimation(this, R.anim.lf_menu_add_dialog_fade_in);
		bgLayout.startAnimation(layoutAnim);
		bgLayout.setOnClickListener(this);

		Animation addDialoglayoutAnim = AnimationUtils.loadAnimation(this, R.anim.lf_menu_add_dialog_scale_fade_in);
		addDialogLayout = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_layout);
		addDialogLayout.startAnimation(addDialoglayoutAnim);
		
		// The title has a listener but no branch in onClick, so its clicks do nothing and do not
		// reach the background.
		LinearLayout dialogTitle = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_title_layout);
		dialogTitle.setOnClickListener(this);
		
		LinearLayout dialogWidget = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_widget_layout);
		dialogWidget.setOnClickListener(this);

		LinearLayout dialogShoutcut = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_shoutcut_layout);
		dialogShoutcut.setOnClickListener(this);

		LinearLayout dialogApplication = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_application_layout);
		dialogApplication.setOnClickListener(this);

		LinearLayout dialogWallpaper = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_wallpaper_layout);
		dialogWallpaper.setOnClickListener(this);

		LinearLayout themeLayout = (LinearLayout) findViewById(R.id.lf_menu_add_dialog_theme_layout);
		themeLayout.setOnClickListener(this);

		// The market entry is optional: it is kept as a plain View and each use checks it for
		// null, so layouts without it still work.
		marketLayout = findViewById(R.id.lf_menu_add_dialog_market_layout);
		if (marketLayout != null) {
			marketLayout.setOnClickListener(this);
		}
	}

	/**
	 * Subclasses set marketVisible and then call this method. GONE, unlike INVISIBLE, also removes
	 * the space the entry takes in the layout.
	 */
	protected void updateMarketVisibility() {
		if (marketLayout != null) {
			if (marketVisible) {
				marketLayout.setVisibility(View.VISIBLE);
			} else {
				marketLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both animations start together: the dialog scales and fades out while the background fades.
	 */
	private void playExitAnimation() {
		Animation addDialogLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.lf_menu_add_dialog_scale_fade_out);
		Animation layoutAnim = AnimationUtils.loadAnimation(this, R.anim.lf_menu_add_dialog_fade_out);

		addDialogLayoutAnim.setAnimationListener(new FinishOnAnimationEndListener());
		layoutAnim.setAnimationListener(new FinishOnAnimationEndListener());

		addDialogLayout.startAnimation(addDialogLayoutAnim);
		bgLayout.startAnimation(layoutAnim);
	}

}
