/*
 * Drives the launcher through LauncherStart and its test server. Each test adds or offers
 * something, restarts the launcher or taps a home shortcut by title, then runs launcher frames
 * until a dash folder shows or an activity starts. The helpers find a shortcut on the current page
 * and poll the DashFolderManager singleton for an open folder. They also read a pixel from the
 * texture atlas that shows a folder entry's icon, so a test can tell which single-colour PNG was
 * loaded. offerInstalledGame installs Go and offers it among the server's games, and the start
 * turns that into a game folder.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.KeyEvent;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.milarix.dashiconfolder.DashFolderManager;
import com.milarix.dashiconfolder.DashFolderPanel;
import com.milarix.dashiconfolder.DashFolderView;
import com.milarix.launcher.shortcut.ClearActivity;
import com.milarix.launcher.shortcut.DashFolderActivity;
import com.milarix.launcherframework.dashbox.DashInstallProgressView;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.game.DownloadButton;
import com.milarix.launcherframework.views.folder.game.GameFolderItemView;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.melrelix.livesdk.modules.appstub.model.AppStub;
import com.milarix.lqwidget.LqWidgetJobsTest;
import com.nq.interfaces.launcher.TAppResource;
import com.nq.interfaces.launcher.TAppTypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lf.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The shortcuts that the launcher answers itself, added through the add dialog and tapped on the home screen: the
 * dash-folder shortcut opens the store's recommended apps in a dash folder, the clean-up shortcut kills the
 * background apps and tells what it freed; the game folder that the start makes of the server's games shows a game's
 * detail page, and a category folder that it makes of the server's apps of an installed app's type shows their icons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class ShortcutsTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void dashFolderShortcutOpensTheRecommendedApps() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        // The icon is an 8x8 PNG of one colour in the cache dir. Its file URI replaces the offered
        // app's icon, so the colour shown later proves that this file was loaded.
        File icon = new File(scene.getActivity().getCacheDir(), "chess.png");
        StoreTest.offerApp().icon = StoreTest.png(icon, 0xff8e44ad).toURI().toString();
        AddDialogTest.addShortcut(scene, DashFolderActivity.class);

        tapShortcut(scene, LauncherStart.launcher().getString(R.string.lq_dash_folder));
        waitForDashFolder();
        List<String> shown = new ArrayList<>();
        // Walks each DashFolderPanel child of the scene to its DashFolderView and collects the
        // names of the app stubs its folder holds. Only Chess was offered.
        for (int i = 0; i < scene.getChildrenCount(); i++) {
            if (scene.getChildAt(i) instanceof DashFolderPanel) {
                Node panel = scene.getChildAt(i);
                for (int j = 0; j < panel.getChildrenCount(); j++) {
                    if (panel.getChildAt(j) instanceof DashFolderView) {
                        for (AppStub stub : ((DashFolderView) panel.getChildAt(j)).getFolder().getAppFolder().getAppStubs()) {
                            shown.add(stub.getApp().getName());
                        }
                    }
                }
            }
        }
        assertEquals(Collections.singletonList("Chess"), shown);

        // The PNG was written as ARGB 0xff8e44ad, and libGDX's Pixmap.getPixel returns RGBA8888,
        // so the same colour reads as 0x8e44adff.
        assertEquals("the loaded icon", 0x8e44adff, shownEntryColour(scene));
    }

    @Test
    public void gameFolderShowsAGamesDetailPageWhoseButtonOpensIt() throws Exception {
        LauncherStart.startLauncher();
        offerInstalledGame();
        // Go must be offered before this restart, because the folder is built from the server's
        // answer at start.
        LauncherScene scene = LauncherStart.restartLauncher(); // the start asks the server for its games
        LauncherStart.frames(1000);

        tapShortcut(scene, LauncherStart.launcher().getString(R.string.game_folder_name));
        LauncherStart.frames(1000);
        // This is the game's item in the opened folder; tapping it should show the detail page.
        float[] xy = LauncherStart.center(HomeTouchTest.find(scene, GameFolderItemView.class));
        // A throw inside a posted runnable is printed to System.err rather than reaching the test.
        // The tap therefore runs with err captured and restored in finally, and the test fails if
        // the output mentions an exception.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true)); // libGDX prints what a posted runnable throws
        try {
            LauncherStart.tap(xy[0], xy[1]);
            LauncherStart.frames(1000);
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
        // The detail page's download button must start Go, which is checked by the package of the
        // launcher's next started activity.
        xy = LauncherStart.center(HomeTouchTest.find(scene, DownloadButton.class));
        LauncherStart.tap(xy[0], xy[1]);
        assertEquals("org.example.go",
                shadowOf(LauncherStart.launcher()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void categoryFolderShowsTheIconsOfItsApps() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        TAppResource atlas = new TAppResource();
        atlas.resourceId = "a2";
        atlas.name = "Atlas";
        atlas.packageName = "org.example.atlas";
        atlas.classification1 = "Travel";
        atlas.linkUrl = "https://store.example.org/atlas";
        atlas.icon = StoreTest.png(new File(scene.getActivity().getCacheDir(), "atlas.png"), 0xffe67e22).toURI().toString();
        // Atlas goes to addApp with the same 0 that offerApp uses. It has a Travel classification
        // and a file icon written as ARGB 0xffe67e22.
        LauncherStart.server().addApp(0, atlas);
        offerInstalledGame();
        // Atlas and the installed Maps get the same type code and the Travel classification, so
        // the start finds an installed app of the type that Atlas has.
        for (String pkg : new String[] {"org.example.atlas", "org.example.maps"}) {
            TAppTypeInfo type = new TAppTypeInfo();
            type.packageName = pkg;
            type.code = 17;
            type.classification1 = "Travel";
            LauncherStart.server().putAppType(type);
        }
        scene = LauncherStart.restartLauncher(); // the start asks the server for the types of the installed apps
        LauncherStart.frames(2000);

        tapShortcut(scene, LauncherStart.launcher().getString(R.string.game_folder_name)); // its games' icons are packed
        // Back closes the game folder before the next shortcut is searched for on the home page.
        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1000);
        tapShortcut(scene, "Travel");
        waitForDashFolder();
        // 0xffe67e22 written as ARGB reads back in RGBA as 0xe67e22ff.
        assertEquals("Atlas's icon", 0xe67e22ff, shownEntryColour(scene));
    }

    @Test
    public void cleanUpShortcutKillsBackgroundAppsAndTellsWhatItFreed() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        LiveLauncher launcher = LauncherStart.launcher();
        ActivityManager.RunningAppProcessInfo maps = new ActivityManager.RunningAppProcessInfo();
        maps.processName = "org.example.maps";
        maps.pkgList = new String[] {"org.example.maps"};
        ActivityManager manager = (ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager shadow reports Maps as the only running process, so the
        // clean-up has exactly one app to kill.
        shadowOf(manager).setProcesses(Collections.singletonList(maps));
        AddDialogTest.addShortcut(scene, ClearActivity.class);

        tapShortcut(scene, launcher.getString(R.string.lq_theme_clear));
        LauncherStart.frames(500);
        // The shadow records the package passed to killBackgroundProcesses.
        assertEquals("org.example.maps", shadowOf(manager).getBackgroundPackage());
        // The toast joins three resource strings around the killed count, 1, and the freed amount,
        // 1M.
        assertEquals(launcher.getString(R.string.live_task_killer_clean_up_1) + 1
                + launcher.getString(R.string.live_task_killer_clean_up_2) + "1M"
                + launcher.getString(R.string.live_task_killer_clean_up_3), ShadowToast.getTextOfLatestToast());
    }

    /** The server offers the installed Go as a game, so the start puts it in the game folder. */
    private static void offerInstalledGame() {
        // Go is installed with a launcher activity and an icon colour, then given to addApp with 3
        // rather than the 0 used for recommended apps.
        LauncherStart.installApp(new String[] {"org.example.go", "org.example.go.Main", "Go"}, 0xff27ae60);
        TAppResource game = new TAppResource();
        game.resourceId = "g1";
        game.name = "Go";
        game.packageName = "org.example.go";
        LauncherStart.server().addApp(3, game);
    }

    private static void waitForDashFolder() throws InterruptedException {
        // Polls in 50-frame steps until the manager singleton reports a folder showing or 10
        // seconds pass. It then asserts that the folder shows, so a timeout fails here rather than
        // at a later step.
        for (long end = System.currentTimeMillis() + 10_000;
                !DashFolderManager.getInstance().isShowing() && System.currentTimeMillis() < end; ) {
            LauncherStart.frames(50);
        }
        assertTrue(DashFolderManager.getInstance().isShowing());
    }

    /** The colour that the open dash folder's first entry shows above its title, once the SDK has loaded its icon. */
    private static int shownEntryColour(LauncherScene scene) throws Exception {
        // The frames give the SDK time to load the icon into the atlas.
        LauncherStart.frames(1000);
        Node entry = HomeTouchTest.find(HomeTouchTest.find(scene, DashFolderView.class), DashInstallProgressView.class);
        TextureAtlas.AtlasRegion region =
                LqWidgetJobsTest.shown(entry, "dynamic_textureatlas").values().iterator().next();
        Pixmap page = region.getTexture().getTextureData().consumePixmap();
        // Region x and y are offsets into the whole atlas page, so the sample point (mid-width, a
        // quarter down) is added to them. For example, a 32x32 region at (64, 0) reads page pixel
        // (80, 8).
        return page.getPixel(region.getRegionX() + region.getRegionWidth() / 2,
                region.getRegionY() + region.getRegionHeight() / 4);
    }

    /** Taps the shortcut of that title on the current home page. */
    static void tapShortcut(LauncherScene scene, String title) throws Exception {
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        // Only the workspace's current page is searched; its page node is cast to CellLayout3 to
        // reach the cell container that holds the items.
        CellLayout2 cells = ((CellLayout3) workspace.getPage(workspace.getCurrentPage())).getChildrenContainer();
        for (int i = 0; i < cells.getChildrenCount(); i++) {
            Node item = cells.getChildAt(i);
            // String.valueOf lets a null or non-String title compare as text. The first match
            // wins, and the frames after the tap let the tap take effect before the method
            // returns.
            if (item instanceof LauncherItemView && title.equals(String.valueOf(((LauncherItemView) item).getItemInfo().title))) {
                float[] xy = LauncherStart.center(item);
                LauncherStart.tap(xy[0], xy[1]);
                LauncherStart.frames(1000);
                return;
            }
        }
        throw new AssertionError(title + " is not on the current page");
    }
}
