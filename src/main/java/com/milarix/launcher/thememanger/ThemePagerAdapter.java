/*
 * Serves a fixed, ordered list of fragments to a view pager. Each page's tab title comes from the
 * fragment itself.
 */
package com.milarix.launcher.thememanger;

import android.support.v4.app.Fragment;
import android.view.View;

import com.common.android.commonui.view.TabTitleAdapter;

import java.util.ArrayList;

public class ThemePagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements TabTitleAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public ThemePagerAdapter(android.support.v4.app.FragmentManager fm) {
		super(fm);
	}

	/**
	 * Pages appear in the order they are added; fragments should be added before the adapter is
	 * attached.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
	
	public ArrayList<Fragment> getFragments() {
		return fragments;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public String getPageTitle(int position) {
		// Every added fragment must implement TitleProvider, or this cast throws
		// ClassCastException.
		TitleProvider provider = (TitleProvider) fragments.get(position);
		return provider.getTitle();
	}
	
	@Override
	public void finishUpdate(View container) {
		super.finishUpdate(container);
	}

}
