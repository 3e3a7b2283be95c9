/*
 * Starts the launcher, gathers every title it shows in the drawer, on each home page and in the
 * dock into one list, and checks that each entry of LauncherStart.APPS appears there by its third
 * field, the title. The teardown stops the launcher after each test.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertTrue;

import com.milarix.launcherframework.scene.LauncherScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: LiveLauncher binds the installed apps, and each shows on the home screen or in the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class LiveLauncherStartTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void installedAppsShowAfterStart() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        List<String> shown = new ArrayList<>(LauncherStart.drawerApps(scene));
        for (List<String> page : LauncherStart.homePages(scene)) {
            shown.addAll(page);
        }
        shown.addAll(LauncherStart.dock(scene));
        for (String[] app : LauncherStart.APPS) {
            // An app counts as shown wherever it lands, so only presence is checked, not place or
            // order.
            assertTrue(app[2] + " shows in " + shown, shown.contains(app[2]));
        }
    }
}
