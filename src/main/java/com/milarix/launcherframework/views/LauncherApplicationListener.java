package com.milarix.launcherframework.views;

import android.app.Activity;

import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherModel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.milarix.launcher.lqwidget.WidgetLoader;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.FileResolver;

import java.util.ArrayList;

/****************************************
 * Skeleton of the application listener that initializes the scene.
 */
public abstract class LauncherApplicationListener implements com.badlogic.gdx.ApplicationListener {

	/** Main scene instance. */
	private LauncherScene scene;
	
	/**
	 * Gates rendering: set only after the stage has started running the scene, cleared once it is
	 * destroyed, so frames never touch a missing stage.
	 */
	private boolean stageSurvive = false;

	private LFLauncher launcher;

	public LauncherApplicationListener(LFLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void create() {
		create(launcher);
	}

	public void create(final Activity activity) {
		Gdx.app.log("LFApplicationListener", "Create");
		Gdx.app.log("LFApplicationListener", "Graphics width=" + Gdx.graphics.getWidth() + " height=" + Gdx.graphics.getHeight() + " trueWidth=" + Gdx.graphics.getBackBufferWidth() + " trueHeight=" + Gdx.graphics.getBackBufferHeight());

		// Make sure Performance statistics disable all the time.
		Preferences preference = Gdx.app.getPreferences("ui.engine");
		preference.putBoolean("engine.display_stats", false);
		preference.flush();

		// Make sure rendering is not continuous.
		Gdx.graphics.setContinuousRendering(false);

		// Make sure this application will handle MENU key & BACK key.
		Gdx.input.setCatchMenuKey(true);
		Gdx.input.setCatchBackKey(true);
		
		Gdx.app.setLogLevel(2);
		
		// Any failure during setup restarts the launcher instead of leaving a half-built scene.
		try{
		// Initialize FIRST SEARCH PATH of UI Engine global shared resources
		FileResolver fileUtils = FileResolver.getInstance();
		ArrayList<String> searchPaths = new ArrayList<String>(1);
		searchPaths.add("venus");
		fileUtils.setSearchPaths(searchPaths);
		
		// Initialize RESOLUTION ORDER of launcher resources
		searchPaths.clear();
		// The list is reused after clear(), so the subclass receives an empty list to fill with
		// resolution orders.
		addSearchPaths(searchPaths);
		fileUtils.setResolutionOrders(searchPaths);

		//初始化主题信息
		IconRenderer.applyThemeConfig(activity.getApplicationContext());

		// Initialize / Create the scene
		LauncherScene mainScene = createScene(activity);
		// Stored before the UI-thread runnable and resize callbacks can run, since resize only
		// checks it for null.
		scene = mainScene;
		// The activity must be a Launcher, otherwise this cast throws and the catch restarts the
		// launcher.
		Launcher application = (Launcher)activity;
		application.setScene(mainScene);

		// Add the default screens and set up the model on the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Launcher launcher = (Launcher)activity;
				LauncherApplication app = (LauncherApplication) activity.getApplication();
				// Screens are added before the model is attached so that items loaded by the model
				// have pages to land on.
				int screenNum = LauncherConfigPrefs.getDefaultScreenCount(launcher);
				for (int i = 0; i < screenNum; i++) {
					launcher.getWorkspace().addScreen();
				}

				LauncherModel model = app.setLauncher(launcher);
				launcher.setModel(model);
			}
		});

		// Start UI Stage with the scene
		UIStage.getInstance().runWithScene(mainScene);
		// Set only after runWithScene, so the render method starts drawing once a scene is
		// running.
		setStageSurvive(true);

		WidgetLoader.initWidgets(activity.getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
			LauncherUtils.restartLauncher();
		}
	}

	@Override
	public void dispose() {
		Gdx.app.log("LFApplicationListener", "Dispose");
		try{
		// Destroy stage
		UIStage.destroyInstance();
		// Cleared after destruction; a render between the two calls would still touch the stage.
		setStageSurvive(false);

		}catch(Exception e){
			e.printStackTrace();
		}
}

	@Override
	public void pause() {
		Gdx.app.log("LFApplicationListener", "Pause");
		UIStage.getInstance().pause();
	}

	@Override
	public void render() {
		// Skips frames before create finishes and after dispose.
		if (stageSurvive) {
		UIStage stage = UIStage.getInstance();
		stage.act(Gdx.graphics.getRawDeltaTime());
		stage.draw();
		}
	}

	@Override
	public void resize(final int width, final int height) {
		Gdx.app.log("LFApplicationListener", "Resize width=" + width + ",height=" + height);
			// When resizing is not supported, size changes are logged and otherwise ignored.
			if (ScreenUtils.isResizeSupported()) {
			// Runs on the engine thread so the scene is resized between frames, not during one.
			UIAndroidHelper.runOnGdxUiThread(new Runnable() {
					@Override
					public void run() {
						// The scene may not have been created yet.
						if (scene != null) {
							scene.onResize(width, height);
						}
					}
				});
			}
	}

	@Override
	public void resume() {
		Gdx.app.log("LFApplicationListener", "Resume");
		UIStage.getInstance().resume();
	}
	
	 private void setStageSurvive(boolean survive) {
		 stageSurvive = survive;
	 }

	/**
	 * Sub-class should call this method to add proper search paths.
	 */
	protected abstract void addSearchPaths(ArrayList<String> searchPaths);
	
	/**
	 * Utility method to create a new scene
	 */
	public abstract LauncherScene createScene(Activity activity);
}
