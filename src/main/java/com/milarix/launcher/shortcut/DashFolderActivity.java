package com.milarix.launcher.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import lf.launcher.R;

/**
 * Shortcut-picker activity. It returns a shortcut description to the launcher and finishes
 * immediately, without showing any UI.
 */
public class DashFolderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The result has to be set before finish(), or the caller gets RESULT_CANCELED.
    	createShortcut();
    	finish();
	}
	
    private void createShortcut() {
        Intent shortcut = new Intent();
        String name = getResources().getString(R.string.lq_dash_folder);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Parcelable iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_localtheme);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // The launcher answers a tap on a shortcut with this action (LiveMainScene.launchItem): it
        // opens the store's recommended apps in a dash folder.
        Intent shortcutIntent = new Intent("com.lqlauncher.dashFolder");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        setResult(RESULT_OK, shortcut);
    }
}
