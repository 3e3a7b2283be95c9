/*
 * Starts the launcher, checks the dock's labels, then opens the app drawer with a tap on the
 * dock's drawer button. It follows the drawer through back, the menu key and the home key,
 * checking after each which of the hotseat view and the workspace view is visible. It ends with a
 * restart of the activity and a query of the favorites store, so the dock must come back the same
 * and its rows must not be written again on the second start.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcherframework.scene.LauncherScene;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dock from the default layout, and the app drawer opened by a tap on the dock's drawer button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class DockDrawerTest {

    @After
    public void tearDown() {
        // Each test starts its own launcher, so stopping it here keeps the next test from finding
        // this test's scene.
        LauncherStart.stopLauncher();
    }

    @Test
    public void dockButtonOpensTheDrawerWithTheInstalledApps() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        // The drawer button, and of the dock's common apps the one installed (Mail answers the email intent).
        List<String> dock = Arrays.asList("Apps", "Email");
        assertEquals(dock, LauncherStart.dock(scene));

        float[] button = LauncherStart.center(scene.getWorkspaceView().getHotseat().findShortcutItem());
        LauncherStart.tap(button[0], button[1]);
        // The frames call lets the opening transition run before visibility is read, otherwise the
        // views could still show their earlier state.
        LauncherStart.frames(1000);
        assertTrue(scene.getHotseatView().isVisible());
        assertFalse(scene.getWorkspaceView().isVisible());
        assertEquals(Arrays.asList("Camera", "Mail", "Maps", "Notes"), LauncherStart.drawerApps(scene));

        // Back closes it, the menu key opens it again.
        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1000);
        assertTrue(scene.getWorkspaceView().isVisible());
        assertFalse(scene.getHotseatView().isVisible());
        LauncherStart.key(KeyEvent.KEYCODE_MENU);
        LauncherStart.frames(1000);
        assertTrue(scene.getHotseatView().isVisible());
        // The home key closes it too, back on the home page.
        LauncherStart.home();
        LauncherStart.frames(1000);
        // This is the same scene state the drawer tests read once the drawer has closed.
        assertEquals(2, ((LiveMainScene) scene).getSceneState());
        assertTrue(scene.getWorkspaceView().isVisible());
        assertFalse(scene.getHotseatView().isVisible());

        // After a restart of the activity (from home) the dock is the same, and its five default rows are stored once.
        assertEquals(dock, LauncherStart.dock(LauncherStart.restartLauncher()));
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "container=?", new String[] {"-101"}, null)) {
            // Five rows with container -101 are stored while the dock shows only two labels, so
            // the stored count is what gets checked. If the restart stored the defaults again, the
            // count would no longer be five.
            assertEquals(5, rows.getCount());
        }
    }
}
