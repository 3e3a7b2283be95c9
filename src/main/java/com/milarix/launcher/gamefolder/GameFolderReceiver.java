/*
 * Does only quick work on the broadcast thread, reading the extra and the launcher model. It then
 * posts the scene work to the engine's UI thread, where the scene showing at that moment is asked
 * to handle the event.
 */
package com.milarix.launcher.gamefolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.milarix.launcher.LauncherEventListener;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.UIStage;

/**
 * Receives the live SDK's "com.milarix.launcher.action.ADD_GAME_FOLDER" broadcast and hands it to
 * the scene: with a "package_name" extra a game was installed, else the game list is loaded.
 */
public class GameFolderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String packageName = intent.getStringExtra("package_name");
		// Requires the activity context to be the Launcher. The model is fetched on receipt and
		// captured for the posted task.
		final LauncherModel model = ((Launcher) UIAndroidHelper.getActivityContext()).getModel();
		UIAndroidHelper.runOnGdxUiThread(new Runnable() {
			@Override
			public void run() {
				// The scene is looked up when the task runs, not when the broadcast arrives, so it
				// is whichever scene is showing then.
				Object scene = UIStage.getInstance().getCurrentScene();
				// A scene that doesn't implement the listener ignores the event.
				if (!(scene instanceof LauncherEventListener)) {
					return;
				}
				// An empty package name counts the same as a missing one and loads the game list.
				if (packageName == null || packageName.length() == 0) {
					((LauncherEventListener) scene).onGameListLoaded(model);
				} else {
					((LauncherEventListener) scene).onGameInstalled(model, packageName);
				}
			}
		});
	}
}
