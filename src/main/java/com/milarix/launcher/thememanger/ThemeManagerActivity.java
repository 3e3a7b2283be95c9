/*
 * Hosts a ViewPager holding one LocalThemeFragment through ThemePagerAdapter, linked to a
 * TabPageIndicator. When a page is selected, its fragment is told it is visible and its title goes
 * into the header text view. The "more" button calls LauncherSdk.showFragment.
 */
package com.milarix.launcher.thememanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.commonui.view.TabPageIndicator;
import com.milarix.launcher.sdk.LauncherSdk;

import lf.launcher.R;

public class ThemeManagerActivity extends FragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lq_theme_manager);

		moduleNameView = (TextView) findViewById(R.id.moudle_name);

		final ThemePagerAdapter adapter = new ThemePagerAdapter(this.getSupportFragmentManager());
		pagerAdapter = new LocalThemeFragment(this);
		adapter.addFragment(pagerAdapter);

		moreButton = (LinearLayout) findViewById(R.id.more);
		moreButton.setOnClickListener(this);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// onPageSelected fires on a change of page, so the page shown at start does not receive
		// onVisible or set the title here.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every fragment added to the adapter must implement both ThemeChangeListener and
				// TitleProvider, or these casts throw ClassCastException.
				ThemeChangeListener fragment = (ThemeChangeListener) adapter
						.getFragments().get(position);
				fragment.onVisible();
				TitleProvider titleProvider = (TitleProvider) fragment;
				if (titleProvider.getTitle() != null) {
					moduleNameView.setText(titleProvider.getTitle());
				}

			}
		});
		indicator.setViewPager(pager);

		Intent intent = this.getIntent();
		String action = intent.getAction();
		// ThemeActivity's shortcut intent carries this action, and both indicator and pager are
		// moved to page 0 so they stay in step.
		if (null != action && action.equals("com.lqlauncher.LocalTheme")) {
			indicator.setCurrentItem(0);
			pager.setCurrentItem(0);
		}
	}

	private LocalThemeFragment pagerAdapter;
	private LinearLayout moreButton;
	private TextView moduleNameView;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.more:
			LauncherSdk.showFragment(this, 1);
			openMoreView();
			break;
		}
	}

	private void openMoreView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same 50-pixel decor padding as the detail screen, applied on every resume.
		if (WindowHelper.needsTopPadding()) {
			getWindow().getDecorView().setPadding(0, 50, 0, 0);
		}
	}
}
