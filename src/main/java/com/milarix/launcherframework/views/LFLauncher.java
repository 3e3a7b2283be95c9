package com.milarix.launcherframework.views;

import android.app.WallpaperInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher.sdk10.Launcher;
import com.badlogic.gdx.ApplicationListener;
import com.milarix.launcherframework.log.LauncherLog;
import com.milarix.launcherframework.log.Logger;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.wallpaper.WallpaperController;

public abstract class LFLauncher extends Launcher {

	/** Wallpapers class */
	protected WallpaperController wallpaperHelper;

	/** The launcher's root UINode */
	protected LauncherApplicationListener rootView;
	
	protected View glView;

	/** The time of the last launcher resume. */
	private long resumeTime = 0;
	
	private boolean lastDynamicWallpaper = true;

	/**
	 * Gets 2D application for the LFLauncher
	 * @return the LauncherApplicationListener which for the LFLauncher
	 */
	@Override
	public ApplicationListener getApplicationListener() {
		return getRootView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 保存当前设置的音量控制流
		int originVolumeStream = getVolumeControlStream();

		LauncherLog.setLogSink(createLogSink());

		IconRenderer.clearCache();

		wallpaperHelper = WallpaperController.getInstance();

		// Called before createRootView and setupViews, so subclass state is in place before the
		// root node and any extra views are built.
		initLauncherState();
		
		//create launcher root UINode
		rootView = createRootView();

		setupViews();

		//create the GLSurfaceView to handle graphics content
		glView = initializeGLSurfaceViewForLauncher(rootView);

		// The GL view is added full-size with bottom gravity, as built by createLayoutParams.
		addContentView(glView, createLayoutParams());

		// setSystemUiVisibility and setFitsSystemWindows are called only on API 14 and above.
		if(Build.VERSION.SDK_INT >= 14) {
			glView.setSystemUiVisibility(268435456);
			glView.setFitsSystemWindows(true);
		}

		LauncherLog.init(this);
		LauncherLog.onCreate(this);

		// 恢复音量控制流
		if (originVolumeStream != getVolumeControlStream()) {
			setVolumeControlStream(originVolumeStream);
		}
	}
	
	@Override
    protected FrameLayout.LayoutParams createLayoutParams() {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.BOTTOM;
		
		return layoutParams;
	}

	/**
	 * Can be overridden by subclasses to set up additional views.
	 */
	protected void setupViews() {
	}

	@Override
	protected void onResume() {
		super.onResume();

        // resumeTime stays 0 until the first resume, so onPause reports no duration before that.
        resumeTime = System.currentTimeMillis();
		LauncherLog.recordResumeTime(this, resumeTime);
		LauncherLog.onResume(this);

		final WallpaperInfo wallpaperInfo = wallpaperHelper.getWallpaperInfo();
		
		boolean isCurrentDynamicWallpaper = wallpaperInfo != null;
		
		// Reduces to isCurrentDynamicWallpaper || lastDynamicWallpaper, so one more update still
		// runs on the resume after a live wallpaper was removed. lastDynamicWallpaper starts true,
		// so the first resume always posts.
		if(isCurrentDynamicWallpaper 
				|| (!isCurrentDynamicWallpaper && lastDynamicWallpaper)) {
			
			postRunnable(new Runnable() {

				@Override
				public void run() {
					// 动态壁纸的生命周期
					if (dynamicWallpaper != null) {
						dynamicWallpaper.update();
					}
				}

			});
		}
		
		// Remembered for the next resume's comparison.
		lastDynamicWallpaper = isCurrentDynamicWallpaper;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// 上报自 resume 以来的使用时长
		if (resumeTime != 0) {
			LauncherLog.recordUsageDuration(this, System.currentTimeMillis() - resumeTime);
		}
		
		LauncherLog.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LauncherLog.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		LauncherLog.onStop(this);
	}

	/**
	 * Gets the launcher root view.
	 *
	 * @return  the launcher root view instance
	 */
	public LauncherApplicationListener getRootView() {
		return rootView;
	}
	
	public abstract void initLauncherState();

	/** Creates all the root views for the launcher
	 *
	 * @return LauncherApplicationListener instance
	 */
	public abstract LauncherApplicationListener createRootView();

	protected abstract Logger createLogSink();

}
