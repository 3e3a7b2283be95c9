package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;

import com.android.launcher.sdk10.LauncherSettings;
import com.melrelix.livesdk.commons.ui.StoreMainActivity;
import com.milarix.configcenter.HighlightedDrawerTab;
import com.milarix.launcher.drawer.LiveAppListView;
import com.milarix.launcher.shortcut.ThemeActivity;
import com.milarix.launcher.views.menu.dialogadd.LiveDialogAddCenter;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import lf.launcher.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The add dialog's shortcut choice puts a picked shortcut (the launcher's own Themes, which opens the store's theme
 * page) on the page the user is on, and stores it; its widget choice binds a picked app widget on that page; its
 * application choice opens the half drawer, where a tapped app goes on that page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class AddDialogTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void shortcutAndWidgetChoicesAddToTheCurrentPage() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        LiveLauncher launcher = LauncherStart.launcher();
        ShadowActivity home = shadowOf(launcher);
        int page = scene.getWorkspaceView().getWorkspace().getCurrentPage();
        assertTrue("the launcher opens on a page past the first", page > 0);

        // the shortcut choice: the user picks ThemeActivity, which makes its shortcut
        addShortcut(scene, ThemeActivity.class);
        String themes = launcher.getString(R.string.lq_theme_title);
        assertTrue(LauncherStart.homePages(scene).get(page).contains(themes));
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                "title=? AND screen=?", new String[] {themes, String.valueOf(page)}, null)) {
            assertEquals(1, c.getCount());
        }
        // a tap on it opens the store's theme page
        ShortcutsTest.tapShortcut(scene, themes);
        Intent store = home.getNextStartedActivity();
        assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra("fragment_index_to_show", -1));

        // the widget choice: the system's widget picker binds the widget id it was handed to a provider
        ComponentName provider = new ComponentName("org.example.clock", "org.example.clock.ClockWidget");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.minWidth = 100;
        info.minHeight = 100;
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).addInstalledProvider(info);
        Intent widgetPicker = choose(scene, R.id.lf_menu_add_dialog_widget_layout);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, widgetPicker.getAction());
        int id = widgetPicker.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(widgets).bindAppWidgetId(id, provider);
        home.receiveResult(widgetPicker, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        LauncherStart.frames(500);
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                "appWidgetId=? AND screen=?", new String[] {String.valueOf(id), String.valueOf(page)}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void applicationChoiceAddsATappedAppToTheCurrentPage() throws Exception {
        LiveMainScene scene = (LiveMainScene) LauncherStart.startLauncher();
        int page = scene.getWorkspaceView().getWorkspace().getCurrentPage();
        // from the config center (a pull up), on another tab than its half drawer
        LauncherStart.drag(240, 500, 240, 100, 0, 300);
        LauncherStart.frames(1500);
        float[] tab = LauncherStart.center(HomeTouchTest.child(scene.getConfigCenter(), HighlightedDrawerTab.class, 3));
        LauncherStart.tap(tab[0], tab[1]);
        LauncherStart.frames(1000);
        choose(scene, R.id.lf_menu_add_dialog_application_layout);
        LauncherStart.frames(1500);
        assertTrue("the config center, over the home page", scene.getConfigCenter().isVisible());
        assertTrue(((LiveAppListView) scene.getHotseatView().getAppDrawer()).isHalfDrawer());
        assertEquals(Arrays.asList("Camera", "Mail", "Maps", "Notes"), LauncherStart.drawerApps(scene));

        CellLayout2 apps = ((CellLayout3) scene.getHotseatView().getAppDrawer().getPage(0)).getChildrenContainer();
        float[] maps = LauncherStart.center(apps.getChildAt(2));
        LauncherStart.tap(maps[0], maps[1]);
        LauncherStart.frames(1000);
        assertTrue(LauncherStart.homePages(scene).get(page).contains("Maps"));
        try (Cursor c = LauncherStart.launcher().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "title=? AND container=-100 AND screen=?", new String[] {"Maps", String.valueOf(page)}, null)) {
            assertEquals(1, c.getCount());
        }
        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1000);
        assertEquals(2, scene.getSceneState());
    }

    /** Adds the shortcut that the creator activity makes, through the add dialog's shortcut choice and the system's picker. */
    static void addShortcut(LauncherScene scene, Class<? extends Activity> creatorClass) throws Exception {
        ShadowActivity home = shadowOf(LauncherStart.launcher());
        Intent picker = choose(scene, R.id.lf_menu_add_dialog_shoutcut_layout);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.getAction());
        home.receiveResult(picker, Activity.RESULT_OK,
                new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(LauncherStart.launcher(), creatorClass));
        Intent create = home.getNextStartedActivity();
        Activity creator = Robolectric.buildActivity(creatorClass, create).create().get();
        home.receiveResult(create, Activity.RESULT_OK, shadowOf(creator).getResultIntent());
        LauncherStart.frames(500);
    }

    /** Opens the add dialog as the menu's add item does, taps a choice, hands the launcher its answer; returns the picker it starts. */
    private static Intent choose(LauncherScene scene, int choice) throws Exception {
        ((LiveMainScene) scene).openLauncherSettings();
        LauncherStart.frames(0);
        ShadowActivity home = shadowOf(LauncherStart.launcher());
        Intent dialogIntent = home.getNextStartedActivity();
        ActivityController<LiveDialogAddCenter> controller =
                Robolectric.buildActivity(LiveDialogAddCenter.class, dialogIntent).setup();
        LiveDialogAddCenter dialog = controller.get();
        dialog.findViewById(choice).performClick();
        home.receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // the finished dialog is destroyed, and nothing keeps it
        controller.destroy();
        assertEquals(0, NotificationCenter.getInstance().removeObserversFor(dialog));
        LauncherStart.frames(0);
        return home.getNextStartedActivity();
    }
}
