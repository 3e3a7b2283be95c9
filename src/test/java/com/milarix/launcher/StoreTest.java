/*
 * Starts the launcher, registers an app, a theme and a wallpaper with the test server, and follows
 * each from its entry point into StoreMainActivity. open checks that an intent resolves to that
 * activity, builds it and waits for its list. tapItem clicks a listed name, and next drains the
 * application's started activities down to the last one. The waits poll the main looper with short
 * sleeps for up to 10 seconds, since results arrive from other threads. The theme is a one-entry
 * zip and the wallpaper an 8x8 single-colour PNG, both in the temporary folder.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.android.launcher.sdk10.LauncherSettings;
import com.melrelix.livesdk.commons.ui.StoreMainActivity;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.thememanger.ThemeManagerActivity;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeManager;
import com.nq.interfaces.launcher.TAppResource;
import com.nq.interfaces.launcher.TThemeResource;
import com.nq.interfaces.launcher.TWallpaperResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lf.launcher.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store lists what the server offers: the store shortcut opens its apps (a tap opens the app's page), the theme
 * manager's More its themes (a tap downloads one, which the theme manager then lists and applies), the wallpaper
 * page's more its wallpapers (a tap applies one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class StoreTest {

    /**
     * Holds the theme zip and the wallpaper PNG; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void storePagesListTheServersItemsAndATapGetsThem() throws Exception {
        LauncherStart.startLauncher();
        LiveLauncher launcher = LauncherStart.launcher();
        TAppResource app = offerApp();
        TThemeResource theme = new TThemeResource();
        theme.resourceId = "t1";
        theme.name = "Autumn";
        theme.downloadUrl = themeZip().toURI().toString();
        LauncherStart.server().addTheme(theme);
        TWallpaperResource wallpaper = new TWallpaperResource();
        wallpaper.resourceId = "w1";
        wallpaper.name = "Dunes";
        wallpaper.picture = png(folder.newFile("dunes.png"), 0xffd4a017).toURI().toString();
        LauncherStart.server().addWallpaper(wallpaper);

        // Drains the starts queued so far, so that later calls to next() see only what the
        // following steps start.
        next(); // what the start opened
        // the store shortcut on the home screen: its intent opens the apps page
        Intent shortcut = null;
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"intent"}, "title=?", new String[] {"\u5e94\u7528\u5546\u5e97"}, null)) {
            assertTrue(c.moveToFirst());
            shortcut = Intent.parseUri(c.getString(0), 0);
        }
        StoreMainActivity apps = open(shortcut);
        tapItem(apps, "Chess");
        // A tap on an app starts an activity whose data is the app's linkUrl.
        assertEquals(app.linkUrl, next().getDataString());

        // the theme manager's More: the themes page; a tap downloads the theme
        ThemeManagerActivity manager = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        manager.findViewById(R.id.more).performClick();
        StoreMainActivity themes = open(next());
        tapItem(themes, "Autumn");
        // A fresh manager is built so it reads the theme list after the download. The loop then
        // polls its grid for up to 10 seconds for the row whose description is Autumn.
        manager = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        GridView grid = manager.findViewById(R.id.localThemeGridView);
        int index = -1;
        for (long end = System.currentTimeMillis() + 10_000; index < 0 && System.currentTimeMillis() < end; ) {
            idle();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if ("Autumn".equals(((ThemeInfo) grid.getAdapter().getItem(i)).description)) {
                    index = i;
                }
            }
        }
        assertTrue("the theme manager lists the downloaded theme", index >= 0);
        // The apply button belongs to a row view, so one is made with getView for that index and
        // clicked.
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.theme_apply).performClick();
        // applied: stored as the theme the launcher restarts with
        assertEquals(((ThemeInfo) grid.getAdapter().getItem(index)).path,
                new ThemeManager(launcher).getCurrentTheme().path);

        // the wallpaper page's more: the wallpapers page; a tap applies the wallpaper
        next(); // the restart that applies the theme
        LauncherSdk.showFragment(launcher, 2);
        // The activity that the shown fragment starts is opened as a store page.
        StoreMainActivity wallpapers = open(next());
        tapItem(wallpapers, "Dunes");
        WallpaperManager system = WallpaperManager.getInstance(launcher);
        // Polls until the system wallpaper's top-left pixel is the Dunes colour. Android's
        // Bitmap.getPixel returns ARGB, so 0xffd4a017 compares directly.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && shadowOf(system).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0) != 0xffd4a017; ) {
            idle();
        }
        assertEquals(0xffd4a017, shadowOf(system).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
    }

    /** An app (Chess) that the server offers among its recommended apps; returns it. */
    static TAppResource offerApp() {
        TAppResource app = new TAppResource();
        app.resourceId = "a1";
        app.name = "Chess";
        app.packageName = "org.example.chess";
        app.linkUrl = "https://store.example.org/chess";
        // Passed to addApp with 0. The app is returned so a caller can set its icon or read its
        // linkUrl.
        LauncherStart.server().addApp(0, app);
        return app;
    }

    /** The store activity that Android resolves the intent to, started by it, once its list has loaded. */
    private static StoreMainActivity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // Fails unless the package manager resolves the intent to StoreMainActivity, then builds
        // that activity with the same intent.
        assertEquals(StoreMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        StoreMainActivity store = Robolectric.buildActivity(StoreMainActivity.class, intent).setup().get();
        ListView list = store.findViewById(R.id.store_list);
        // Returns after 10 seconds even with an empty list, leaving tapItem to fail with the names
        // it saw.
        for (long end = System.currentTimeMillis() + 10_000; list.getCount() == 0 && System.currentTimeMillis() < end; ) {
            idle();
        }
        return store;
    }

    private static void tapItem(StoreMainActivity store, String name) {
        ListView list = store.findViewById(R.id.store_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by their toString, so an entry must print as its name.
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        int i = names.indexOf(name);
        assertTrue(name + " is listed in " + names, i >= 0);
        // performItemClick needs a view, and the position serves as both the position and the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The activity started last (the starts are all seen by the application). */
    private static Intent next() {
        Intent last = null;
        // Robolectric queues every start on the application, so reading until null empties the
        // queue and keeps the last start. The result is null if nothing started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the main looper's queued work, then sleeps 20 ms to give background threads time to
        // post more.
        Thread.sleep(20);
    }

    private File themeZip() throws Exception {
        File zip = folder.newFile("autumn.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.xml"));
            // The zip holds a single config.xml entry with an empty config element.
            out.write("<config/>".getBytes("UTF-8"));
            out.closeEntry();
        }
        return zip;
    }

    static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file decodes to exactly the given colour; the quality of 100
            // makes no difference for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
