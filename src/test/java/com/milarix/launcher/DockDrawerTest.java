package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milarix.launcherframework.scene.LauncherScene;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dock from the default layout, and the app drawer opened by a tap on the dock's drawer button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class DockDrawerTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void dockButtonOpensTheDrawerWithTheInstalledApps() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        // The drawer button, and of the dock's common apps the one installed (Mail answers the email intent).
        assertEquals(Arrays.asList("Apps", "Email"), LauncherStart.dock(scene));

        float[] button = LauncherStart.center(scene.getWorkspaceView().getHotseat().findShortcutItem());
        LauncherStart.tap(button[0], button[1]);
        LauncherStart.frames(1500);
        assertEquals(5, ((LiveMainScene) scene).getSceneState());
        assertTrue(scene.getHotseatView().isVisible());
        assertEquals(Arrays.asList("Camera", "Mail", "Maps", "Notes"), LauncherStart.drawerApps(scene));
    }
}
