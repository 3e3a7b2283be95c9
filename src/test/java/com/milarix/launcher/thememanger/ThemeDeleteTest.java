/*
 * Starts the launcher, then fakes two downloaded store themes by writing a zip at each Theme's
 * path, inserting its row into ThemeLocalTable and registering it with the test server. It opens
 * the theme manager, previews Ocean, builds the detail activity from the intent that started, and
 * confirms the delete dialog. It then checks that the zip and the table row are gone, and that
 * both the resumed manager and a newly opened one list Coral but not Ocean. The launcher is
 * stopped in finally whatever the outcome.
 */
package com.milarix.launcher.thememanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.milarix.launcher.LauncherStart;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.theme.table.ThemeLocalTable;
import com.nq.interfaces.launcher.TThemeResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lf.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A downloaded store theme, deleted from its detail screen, is gone from the theme manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class ThemeDeleteTest {

    @Test
    public void deletedThemeLeavesCardStoreAndList() throws Exception {
        LauncherStart.startLauncher();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // two store themes, downloaded as the store leaves them: the zip on the card and the SDK's row
            Theme ocean = download(app, "t1", "Ocean");
            download(app, "t2", "Coral");

            ActivityController<ThemeManagerActivity> manager = openThemeManager();
            // Waits until Coral, the second theme, is listed, so both rows are present before
            // Ocean is found by title among the grid's children.
            GridView grid = list(manager, titles -> titles.contains("Coral"));
            grid.getChildAt(titles(grid).indexOf("Ocean")).findViewById(R.id.theme_privew).performClick();
            Intent detail = shadowOf(app).getNextStartedActivity();
            // The manager is paused and stopped as it would be under the detail screen, so the
            // later restart and resume replay its return.
            manager.pause().stop();
            ThemeDetailActivity screen = Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup().get();
            screen.findViewById(R.id.btn_delete).performClick();
            // The ok button confirms the deletion, and the idle runs what the confirmation posted
            // to the main looper.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(new File(ocean.getThemePath()).exists());
            try (Cursor rows = app.getContentResolver().query(ThemeLocalTable.CONTENT_URI, null, "themeId=?",
                    new String[] {"t1"}, null)) {
                assertEquals(0, rows.getCount());
            }
            // the manager under the closed detail screen, resumed, and the manager opened anew
            manager.restart().resume();
            // The wait also requires Ocean to be gone, so the list must have been refreshed on
            // resume.
            grid = list(manager, titles -> titles.contains("Coral") && !titles.contains("Ocean"));
            // Titles other than the two store themes are dropped before the comparison.
            assertEquals(Arrays.asList("Coral"), storeThemes(titles(grid)));
            grid = list(openThemeManager(), titles -> titles.contains("Coral"));
            assertEquals(Arrays.asList("Coral"), storeThemes(titles(grid)));
        } finally {
            LauncherStart.stopLauncher();
        }
    }

    private static Theme download(Application app, String id, String name) throws Exception {
        TThemeResource res = new TThemeResource();
        res.resourceId = id;
        res.name = name;
        res.downloadUrl = "https://127.0.0.1/themes/" + id + ".zip";
        res.picture = Arrays.asList("https://127.0.0.1/themes/" + id + "_preview.jpg");
        LauncherStart.server().addTheme(res);
        Theme theme = new Theme(res, app);
        // The zip goes to the path the Theme computes, so the manager and the delete refer to the
        // same file.
        File zip = new File(theme.getThemePath());
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One live_workspace.xml entry with an empty element is the whole theme.
            out.putNextEntry(new ZipEntry("live_workspace.xml"));
            out.write("<workspace/>".getBytes("UTF-8"));
        }
        ContentValues row = new ContentValues();
        row.put("themeId", id);
        row.put("name", name);
        row.put("themePath", theme.getThemePath());
        // The row ties the theme id to that path; the deletion must remove it.
        app.getContentResolver().insert(ThemeLocalTable.CONTENT_URI, row);
        return theme;
    }

    /** Opens the theme manager as its shortcut does. */
    private static ActivityController<ThemeManagerActivity> openThemeManager() {
        return Robolectric.buildActivity(ThemeManagerActivity.class,
                new Intent("com.lqlauncher.theme.manager.shortcut")).setup();
    }

    /** The manager's list, once its titles pass the check. */
    private static GridView list(ActivityController<ThemeManagerActivity> manager, Predicate<List<String>> check)
            throws Exception {
        GridView grid = (GridView) manager.get().findViewById(R.id.localThemeGridView);
        long end = System.currentTimeMillis() + 20_000;
        // Polls in 50-frame steps for up to 20 seconds. The grid is measured and laid out at
        // 480x800 each round, because the child views that titles reads exist only after layout.
        while (!check.test(titles(grid)) && System.currentTimeMillis() < end) {
            LauncherStart.frames(50);
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
        }
        return grid;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Reads only the child views, so a title counts as listed once its row has been laid
            // out.
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.theme_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> storeThemes(List<String> titles) {
        // retainAll changes the given list in place and keeps its order, so the result is the
        // store themes in grid order.
        titles.retainAll(Arrays.asList("Ocean", "Coral"));
        return titles;
    }
}
