/*
 * Answers size and class questions about the screen for layout code. Most figures come from the
 * libGDX surface size through Gdx.graphics. The true height, status bar height, cell margins and
 * tablet test read Android resources through the engine's context, so they need that context to be
 * set.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * Screen sizes and classes. The screen is the GL surface; the true screen is the whole display.
 */
public class ScreenUtils {

	/** Screens shorter than this, in pixels, are small. */
	private static final int SMALL_SCREEN_HEIGHT = 854;

	public static int getScreenWidth() {
		return Gdx.graphics.getWidth();
	}

	public static int getScreenHeight() {
		return Gdx.graphics.getHeight();
	}

	/** Height of the whole display, system bars included. */
	public static int getTrueScreenHeight() {
		Context context = UIAndroidHelper.getContext();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getRealMetrics counts the system bars, unlike getMetrics; the max keeps the answer no
		// smaller than the GL surface.
		wm.getDefaultDisplay().getRealMetrics(dm);
		return Math.max(dm.heightPixels, getScreenHeight());
	}

	/** Screen height less the status bar. */
	public static int getContentHeight() {
		Context context = UIAndroidHelper.getContext();
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform lacks that dimension, and then nothing is
		// subtracted.
		int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
		return getScreenHeight() - statusBar;
	}

	/** Height left to the workspace cells between the top and bottom margins. */
	public static int getCellAreaHeight() {
		Context context = UIAndroidHelper.getContext();
		return getScreenHeight() - LauncherConfigPrefs.getCelllayoutMarginTop(context)
				- LauncherConfigPrefs.getCelllayoutMarginBottom(context);
	}

	public static boolean isSmallScreen() {
		return getScreenHeight() < SMALL_SCREEN_HEIGHT;
	}

	/** Small screens take a fixed cell height, since the computed one leaves no room for labels. */
	public static boolean needsFixedCellHeight() {
		return isSmallScreen();
	}

	/** Wide screens for their height (ratio above 3:5) lay the hotseat out compactly. */
	public static boolean isCompactLayout() {
		// Cross-multiplied to avoid division: a 1080 by 1620 surface gives 5400 > 4860, so it is
		// compact, while 1080 by 1920 gives 5400 against 5760, so it is not.
		return getScreenWidth() * 5 > getScreenHeight() * 3;
	}

	public static boolean isTabletScreen() {
		Configuration config = UIAndroidHelper.getContext().getResources().getConfiguration();
		// A smallest width of 600dp is the common Android tablet threshold.
		return config.smallestScreenWidthDp >= 600;
	}

	/** Size changes after start come only with multi-window, from Android 7. */
	public static boolean isResizeSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
