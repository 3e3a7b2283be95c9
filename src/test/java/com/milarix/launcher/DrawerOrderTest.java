/*
 * Calls the drawer's LiveAppListView methods directly instead of touching the screen. It runs a
 * sort by install time, a sort by name, the search filter, and the hiding of one app through the
 * same start, select and confirm calls the hide panel makes. After each call the shown app names
 * are read back. A final reload checks that the hidden app is still left out when the drawer
 * rebuilds its list.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.milarix.launcher.drawer.LiveAppListView;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The drawer's job after the start: its default (free) order, the sort menu's orders, the search filter and hiding an app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class DrawerOrderTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void sortOrdersAndHiddenApp() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        LiveAppListView drawer = (LiveAppListView) scene.getHotseatView().getAppDrawer();
        // With no saved order yet, the free order starts by name.
        assertEquals(Arrays.asList("Camera", "Mail", "Maps", "Notes"), LauncherStart.drawerApps(scene));

        // Installed at times 1 (Mail), 4 (Maps), 2 (Notes), 3 (Camera): newest first.
        long[] installed = {1, 4, 2, 3};
        for (int i = 0; i < LauncherStart.APPS.length; i++) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(LauncherStart.APPS[i][0]).firstInstallTime = installed[i] * 1000;
        }
        // With the times set just above, newest first gives Maps (4000), Camera (3000), Notes
        // (2000), Mail (1000).
        drawer.onSortByInstallTime();
        assertEquals(Arrays.asList("Maps", "Camera", "Notes", "Mail"), LauncherStart.drawerApps(scene));

        // The menu's name sort (ascending, the stored direction).
        drawer.onSortByName(icon(drawer, 0));
        assertEquals(Arrays.asList("Camera", "Mail", "Maps", "Notes"), LauncherStart.drawerApps(scene));

        // The search filter keeps the apps whose name holds the typed text, in any case; an empty text ends it.
        drawer.search("MA");
        assertEquals(Arrays.asList("Mail", "Maps"), LauncherStart.drawerApps(scene));
        // An empty search ends the filter and brings back the name order that was set before it.
        drawer.search("");
        assertEquals(Arrays.asList("Camera", "Mail", "Maps", "Notes"), LauncherStart.drawerApps(scene));

        // Hide Maps as the hide panel does (pick its icon, confirm): it leaves the drawer, and stays out on reload.
        drawer.onHideAppsStart();
        // In name order, index 2 is Maps.
        EditableAppView maps = icon(drawer, 2);
        maps.updateMode(false);
        // The selection is made between onHideAppsStart and onHideAppsConfirm, and confirm acts on
        // the selected icon.
        drawer.toggleSelection(maps);
        drawer.onHideAppsConfirm();
        assertEquals(Arrays.asList("Camera", "Mail", "Notes"), LauncherStart.drawerApps(scene));
        // reload rebuilds the drawer's list, so Maps staying absent afterwards shows the hidden
        // state was kept, not just the shown icon removed.
        drawer.reload();
        assertEquals(Arrays.asList("Camera", "Mail", "Notes"), LauncherStart.drawerApps(scene));
    }

    private static EditableAppView icon(LiveAppListView drawer, int index) {
        CellLayout2 cells = ((CellLayout3) drawer.getPage(0)).getChildrenContainer();
        return (EditableAppView) cells.getChildAt(index);
    }
}
