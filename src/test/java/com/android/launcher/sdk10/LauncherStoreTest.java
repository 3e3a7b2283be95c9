/*
 * The two Robolectric tests check the favorites table through the content resolver. One calls
 * LauncherModel's add-or-move and delete directly; the other seeds rows and then starts the
 * launcher. Each model call is followed by idleWorker before row reads the table. row flattens a
 * row to one space-separated string, so a single assertEquals compares title, container, screen
 * and cell at once.
 */
package com.android.launcher.sdk10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.milarix.launcher.LauncherStart;
import com.milarix.launcherframework.scene.LauncherScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The launcher core's store: the model writes items to the favorites table, and its loader reads them back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class LauncherStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void itemIsAddedMovedAndDeletedInFavorites() {
        ShortcutInfo item = new ShortcutInfo();
        item.title = "Mail";
        item.intent = launch(LauncherStart.APPS[0]);

        // An item without a row gets one; an item on the desktop is moved.
        LauncherModel.addOrMoveItemInDatabase(context, item, -100L, 1, 2, 3);
        // Without this idle the posted write may not have run yet, and row would still see the old
        // state.
        idleWorker();
        // row's order is title, container, screen, cellX, cellY, so the arguments -100, 1, 2, 3
        // read back as "Mail -100 1 2 3".
        assertEquals("Mail -100 1 2 3", row(item.id));
        // The first call filled in item.id, so this call updates that same row, which the read by
        // the same id below shows.
        LauncherModel.addOrMoveItemInDatabase(context, item, -101L, 0, 3, 0);
        idleWorker();
        assertEquals("Mail -101 0 3 0", row(item.id));
        LauncherModel.deleteItemFromDatabase(context, item);
        idleWorker();
        assertNull(row(item.id));
    }

    @Test
    public void loaderDropsAnItemOnATakenCellAndAnAppNotInstalled() throws Exception {
        // Mail and Maps both claim cell 1,1 on screen 0, while Gone names a package that is not
        // among LauncherStart.APPS.
        long mail = insert("Mail", LauncherStart.APPS[0], 1, 1);
        long maps = insert("Maps", LauncherStart.APPS[1], 1, 1);
        long gone = insert("Gone", new String[] {"org.example.gone", "org.example.gone.Main"}, 2, 2);

        LauncherScene scene = LauncherStart.startLauncher();
        // Mail, inserted first, keeps its row unchanged; Maps loses its stored row along with the
        // cell.
        assertEquals("Mail -100 0 1 1", row(mail));
        assertNull(row(maps));
        assertNull(row(gone));
        List<String> home = new ArrayList<>();
        // Titles from every home page are merged, so the check holds whichever page Mail ends up
        // on.
        for (List<String> page : LauncherStart.homePages(scene)) {
            home.addAll(page);
        }
        assertTrue(home + "", home.contains("Mail") && !home.contains("Gone"));
    }

    private static Intent launch(String[] app) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app[0], app[1]));
    }

    /** An app's row on the desktop's first screen, as the store holds it before the launcher starts. */
    private long insert(String title, String[] app, int cellX, int cellY) {
        // Columns are set by name; itemType 0, container -100 and screen 0 are what every seeded
        // row here uses, and each row spans one cell.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", launch(app).toUri(0));
        values.put("itemType", 0);
        values.put("container", -100);
        values.put("screen", 0);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", 1);
        values.put("spanY", 1);
        // The inserted URI ends in the new row id, so its last segment parses to the id; a null
        // URI would throw NullPointerException here.
        return Long.parseLong(context.getContentResolver()
                .insert(LauncherSettings.Favorites.CONTENT_URI, values).getLastPathSegment());
    }

    /** Title, container, screen and cell of a favorites row, or null when there is none. */
    private String row(long id) {
        try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
                new String[] {"title", "container", "screen", "cellX", "cellY"}, null, null, null)) {
            // Values come back in projection order: a row titled Mail at container -100, screen 0,
            // cell 1,1 yields "Mail -100 0 1 1", and an empty cursor yields null.
            return c.moveToFirst() ? c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2) + " "
                    + c.getInt(3) + " " + c.getInt(4) : null;
        }
    }

    /** Runs what the model posted to its loader thread, where it writes the store. */
    private static void idleWorker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the looper whose thread is named launcher-loader is idled. If that thread does
            // not exist yet, nothing runs and later reads see the old state.
            if ("launcher-loader".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }
}
