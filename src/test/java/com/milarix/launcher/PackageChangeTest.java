/*
 * Seeds the launcher's favorites table through its content provider, starts the launcher, then
 * changes the Robolectric package manager and sends the matching package broadcast. After each
 * change it checks that the drawer, the first home page and the stored rows follow. Each broadcast
 * is followed by launcher frames so the launcher handles it before the assertions run. A second
 * test compares the home pages and the favorites rows before and after an activity restart, to
 * show that nothing moves or doubles.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcherframework.scene.LauncherScene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The model follows the device: apps installed, removed and changed after the start, and a restart of the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class PackageChangeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void drawerAndHomeFollowInstalledRemovedAndChangedApps() throws Exception {
        // the user had put Maps and Notes on the first home page
        storeOnHome(LauncherStart.APPS[1], 0);
        storeOnHome(LauncherStart.APPS[2], 1);
        // The rows must be in the table before the start, which loads them. cellX 0 and 1 put Maps
        // left of Notes, matching the expected order.
        LauncherScene scene = LauncherStart.startLauncher();
        assertEquals(List.of("Maps", "Notes"), LauncherStart.homePages(scene).get(0));

        // The app is installed in the package manager first, and the broadcast after it names that
        // package to the launcher.
        LauncherStart.installApp(new String[] {"org.example.clock", "org.example.clock.Alarms", "Clock"}, 0xff8e44ad);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.clock");
        assertTrue(LauncherStart.drawerApps(scene).contains("Clock"));

        // The package is removed before the broadcast, so it is already gone when the launcher
        // hears of it. EXTRA_DATA_REMOVED is set as for a full uninstall, and the Maps shortcut
        // must leave both the drawer and the home page.
        shadowOf(app.getPackageManager()).removePackage("org.example.maps");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED).putExtra(Intent.EXTRA_DATA_REMOVED, true),
                "org.example.maps");
        assertFalse(LauncherStart.drawerApps(scene).contains("Maps"));
        assertEquals(List.of("Notes"), LauncherStart.homePages(scene).get(0));

        // Notes' launcher activity is disabled while its package stays installed. The
        // changed-component list names that class.
        app.getPackageManager().setComponentEnabledSetting(
                new ComponentName("org.example.notes", "org.example.notes.NoteList"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        broadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED).putExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST,
                new String[] {"org.example.notes.NoteList"}), "org.example.notes");
        // Only Camera, Mail and the newly installed Clock remain in the drawer, with Clock last,
        // and the first home page is left empty.
        assertEquals(List.of("Camera", "Mail", "Clock"), LauncherStart.drawerApps(scene));
        assertEquals(List.of(), LauncherStart.homePages(scene).get(0));
        // Each row starts with its title, so this shows that neither removed app keeps a stored
        // row.
        assertTrue(favorites().stream().noneMatch(row -> row.startsWith("Maps") || row.startsWith("Notes")));
    }

    @Test
    public void restartKeepsEachStoredItemOnce() throws Exception {
        List<List<String>> pages = LauncherStart.homePages(LauncherStart.startLauncher());
        List<String> rows = favorites();
        assertFalse(rows.isEmpty());

        // Restarts the activity against the same favorites table. The frames let its reload finish
        // before the comparison.
        LauncherScene scene = LauncherStart.restartLauncher();
        LauncherStart.frames(500);
        assertEquals(pages, LauncherStart.homePages(scene));
        assertEquals(rows, favorites());
        // A set of the rows that is as large as the list means no row, title and position alike,
        // was stored twice.
        assertEquals(rows.size(), new HashSet<>(rows).size());
    }

    /** A shortcut of the app on the first home page, stored before the launcher starts. */
    private void storeOnHome(String[] appInfo, int cellX) {
        ContentValues values = new ContentValues();
        values.put("title", appInfo[2]);
        values.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(appInfo[0], appInfo[1])).toUri(0));
        // container, screen, cellX and cellY together place the row on the first page at (cellX,
        // 0), one cell wide and one cell high.
        values.put("container", -100);
        values.put("screen", 0);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("itemType", 0);
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    /** Sends a package broadcast as Android does (package: data, the app's uid), and lets the launcher take it in. */
    private void broadcast(Intent intent, String packageName) throws InterruptedException {
        // The package name travels only in the package: data URI, and the same fixed uid extra is
        // sent on every call.
        app.sendBroadcast(intent.setData(Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_UID, 10100));
        LauncherStart.frames(1000);
    }

    private void broadcast(String action, String packageName) throws InterruptedException {
        broadcast(new Intent(action), packageName);
    }

    /** The favorites table's rows: title, container, screen and cell. */
    private List<String> favorites() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"title", "container", "screen", "cellX", "cellY"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // Each row becomes a string such as "Notes -100/0/1,0" (title, then
                // container/screen/cellX,cellY). Ordering by _id makes two reads compare equal
                // when nothing changed.
                rows.add(c.getString(0) + " " + c.getLong(1) + "/" + c.getInt(2) + "/" + c.getInt(3) + "," + c.getInt(4));
            }
        }
        return rows;
    }
}
