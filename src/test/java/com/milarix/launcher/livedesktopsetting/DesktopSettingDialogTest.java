/*
 * Opens the desktop setting activity, clicks the restore-defaults row and checks that Robolectric
 * recorded a dialog that is showing, without pressing any of its buttons.
 */
package com.milarix.launcher.livedesktopsetting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import lf.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The desktop settings' "restore defaults" row asks before it restores: its dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class DesktopSettingDialogTest {

    @Test
    public void restoreDefaultsRowShowsItsDialog() {
        LiveDesktopSettingActivity activity = Robolectric.setupActivity(LiveDesktopSettingActivity.class);
        activity.findViewById(R.id.live_settings_restore_defaults_layout).performClick();
        // getLatestDialog returns null if the click showed no dialog, which the null check
        // catches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
