/*
 * Supplies a LiveMainScene as the launcher scene and picks one resource folder and base screen
 * size by screen width.
 */
package com.milarix.launcher;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.LFLauncher;
import com.milarix.launcherframework.views.LauncherApplicationListener;

import java.util.ArrayList;

public class LiveLauncherView extends LauncherApplicationListener {

    public LiveLauncherView (LFLauncher launcher) {
        super(launcher);
    }

    @Override
    public LauncherScene createScene(Activity activity) {
        LauncherScene scene = new LiveMainScene(activity);

        return scene;
    }
    
    @Override
    protected void addSearchPaths(ArrayList<String> searchPaths) {
    	/*
    	 * 屏幕基准
    	 */
		final int screenWidth = Gdx.graphics
				.getWidth();
		// Thresholds are checked from the largest down: an 800px-wide screen uses 720x1280, and
		// anything under 540 falls back to 480x800. Each branch sets the same pair as the screen
		// size.
		if (screenWidth >= 1080) {
			LauncherUtils.setScreenSize(1080, 1920);

			searchPaths.add("1080x1920");
		} else if (screenWidth >= 720) {
			LauncherUtils.setScreenSize(720, 1280);

			searchPaths.add("720x1280");
		} else if (screenWidth >= 540) {
			LauncherUtils.setScreenSize(540, 960);

			searchPaths.add("540x960");
		} else {
			LauncherUtils.setScreenSize(480, 800);

			searchPaths.add("480x800");
		}
    }
}
