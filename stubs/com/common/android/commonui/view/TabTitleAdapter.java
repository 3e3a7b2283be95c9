/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.commonui.view;

/**
 * A pager adapter that names its pages for a TabPageIndicator.
 */
public interface TabTitleAdapter {

	String getPageTitle(int position);
}
