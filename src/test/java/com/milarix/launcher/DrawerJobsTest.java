/*
 * Drives the app drawer only through touches and keys. Each test starts the launcher, opens the
 * drawer from the dock's button or the config center from a pull up on home, and then finds
 * targets in the node tree to tap. The helpers at the bottom locate nodes: appBarButtons orders
 * the app bar's pressable children by x, cells and icon reach the first drawer page's cell
 * container by child index, and findLabel searches the tree for a visible text label. Every action
 * is followed by LauncherStart.frames, so node positions and visibility are read only after
 * transitions finish.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcher.drawer.LiveAppListView;
import com.milarix.launcher.drawer.LiveDrawerScreen;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.PressableNode;
import com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app drawer's jobs, as a user does them: touches and keys to the launcher's GL view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class DrawerJobsTest {

    /**
     * The four installed apps in name order, which is the drawer's order when no other order has
     * been saved.
     */
    private static final List<String> ALL = Arrays.asList("Camera", "Mail", "Maps", "Notes");

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    /** The dock's drawer button opens the drawer (with the transition chosen in the desktop settings), which
     * stays; back and the menu key close it, twice over. */
    @Test
    public void opensStaysAndCloses() throws Exception {
        // Set before startLauncher so that the stored transition is already in place when the
        // launcher starts.
        LauncherConfigPrefs.setEnterDrawerTransitionAnimation(RuntimeEnvironment.getApplication(), 1);
        LauncherScene scene = LauncherStart.startLauncher();
        LiveMainScene main = (LiveMainScene) scene;
        // Back and menu alternate over four rounds, so each key closes a drawer that the button
        // has just opened again.
        for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            openDrawer(scene);
            // 5 is the scene state read while the drawer is shown, and 2 below is the one read
            // after it closes.
            assertEquals(5, main.getSceneState());
            assertTrue(scene.getHotseatView().isVisibleFromRoot());
            assertEquals(ALL, LauncherStart.drawerApps(scene));

            LauncherStart.key(code);
            LauncherStart.frames(1500);
            assertEquals(2, main.getSceneState());
            assertFalse(scene.getHotseatView().isVisibleFromRoot());
            assertTrue(scene.getWorkspaceView().isVisibleFromRoot());
        }
    }

    /** A swipe up in the drawer opens its config center: Manage, Hide apps, two apps picked and confirmed leave
     * the drawer; Show apps brings one back; back closes just the config center. */
    @Test
    public void hidesAndShowsApps() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        LiveMainScene main = (LiveMainScene) scene;
        Node configCenter = main.getDrawerConfigCenter();
        openDrawer(scene);
        // A vertical drag up from y 500 to 150 inside the open drawer, after which the config
        // center must be visible.
        LauncherStart.drag(240, 500, 240, 150, 0, 300);
        LauncherStart.frames(1500);
        assertTrue(configCenter.isVisibleFromRoot());

        tapLabel(configCenter, "Manage");
        tapLabel(configCenter, "Hide apps");
        // In name order, indices 2 and 3 are Maps and Notes, the two apps picked to hide.
        tapIcon(scene, 2);
        tapIcon(scene, 3);
        tapLabel(configCenter, "OK");
        assertEquals(Arrays.asList("Camera", "Mail"), LauncherStart.drawerApps(scene));

        // Show apps lists the hidden ones (Maps, Notes): Maps comes back.
        tapLabel(configCenter, "Show apps");
        assertEquals(Arrays.asList("Maps", "Notes"), LauncherStart.drawerApps(scene));
        // The hidden list holds Maps then Notes, so index 0 picks Maps to bring back.
        tapIcon(scene, 0);
        tapLabel(configCenter, "OK");
        assertEquals(Arrays.asList("Camera", "Mail", "Maps"), LauncherStart.drawerApps(scene));

        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1500);
        // Back leaves the scene in drawer state 5 with the hotseat view still visible, so only the
        // config center closed.
        assertEquals(5, main.getSceneState());
        assertFalse(configCenter.isVisibleFromRoot());
        assertTrue(scene.getHotseatView().isVisibleFromRoot());
    }

    /** The config center's sort items order the apps: by install time (newest first), by name, by name again
     * (the other way), which stays after a restart; then the app bar's search box narrows them as the keyboard
     * types: "ma", "max", and back to "". */
    @Test
    public void sortsStayAndSearchNarrows() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        // One value per app in LauncherStart.APPS order (Mail, Maps, Notes, Camera), times 1000.
        // Newest first, this gives Maps (4), Camera (3), Notes (2), Mail (1).
        long[] installed = {1, 4, 2, 3};
        // Written into the shadow package manager's package info before the sort is tapped, so the
        // install-time sort reads these values.
        for (int i = 0; i < LauncherStart.APPS.length; i++) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(LauncherStart.APPS[i][0]).firstInstallTime = installed[i] * 1000;
        }
        Node configCenter = ((LiveMainScene) scene).getDrawerConfigCenter();
        openDrawer(scene);
        LauncherStart.drag(240, 500, 240, 150, 0, 300);
        LauncherStart.frames(1500);
        tapLabel(configCenter, "By install time");
        assertEquals(Arrays.asList("Maps", "Camera", "Notes", "Mail"), LauncherStart.drawerApps(scene));
        // The first tap on By name gives ascending order, and the second tap below reverses it.
        tapLabel(configCenter, "By name");
        assertEquals(ALL, LauncherStart.drawerApps(scene));
        tapLabel(configCenter, "By name");
        List<String> descending = Arrays.asList("Notes", "Maps", "Mail", "Camera");
        assertEquals(descending, LauncherStart.drawerApps(scene));

        // after a restart, in the half drawer (a pull up on home): its app bar's search
        scene = LauncherStart.restartLauncher();
        // This pull up starts on the home screen rather than in the drawer, so it opens the half
        // drawer the same way startDrawerEditMode does.
        LauncherStart.drag(240, 500, 240, 100, 0, 300);
        LauncherStart.frames(1500);
        assertEquals(descending, LauncherStart.drawerApps(scene));

        // Because appBarButtons lists the buttons right to left, index 2 is the leftmost one, the
        // search button.
        float[] search = LauncherStart.center(appBarButtons(scene).get(2));
        LauncherStart.tap(search[0], search[1]);
        LauncherStart.frames(500);
        // the keyboard types into the launcher's EditText, which took the focus
        InputConnection ime = LauncherStart.launcher().getEditText().onCreateInputConnection(new EditorInfo());
        ime.commitText("ma", 1);
        LauncherStart.frames(300);
        // Starting from the descending order Notes, Maps, Mail, Camera, "ma" keeps Maps and Mail
        // in that order.
        assertEquals(Arrays.asList("Maps", "Mail"), LauncherStart.drawerApps(scene));
        ime.commitText("x", 1);
        LauncherStart.frames(300);
        // "max" matches no app name, so the drawer lists nothing.
        assertEquals(Arrays.asList(), LauncherStart.drawerApps(scene));
        // Deleting three characters before the cursor removes all of "max", and the empty text
        // brings back the full descending list.
        ime.deleteSurroundingText(3, 0);
        LauncherStart.frames(300);
        assertEquals(descending, LauncherStart.drawerApps(scene));
    }

    /** In the config center's half drawer (a pull up on home), edit mode: Camera moved to the free place after
     * the last app stays there when the drawer is opened again. */
    @Test
    public void editModeMoveStays() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        startDrawerEditMode(scene);
        float[] camera = LauncherStart.center(icon(scene, 0));
        float[] notes = LauncherStart.center(icon(scene, 3));
        // This is the x distance between neighbouring cells, taken from Maps and Notes; adding it
        // to Notes' centre gives the centre of the cell after the last app.
        float step = notes[0] - LauncherStart.center(icon(scene, 2))[0];
        // Camera leaves the front and lands after Notes, so each of the other apps moves up one
        // place.
        LauncherStart.drag(camera[0], camera[1], notes[0] + step, notes[1], 1000, 600);
        LauncherStart.frames(1000);
        List<String> moved = Arrays.asList("Mail", "Maps", "Notes", "Camera");
        assertEquals(moved, LauncherStart.drawerApps(scene));

        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1500);
        // The drawer is reopened from the dock's button rather than the half drawer, so the order
        // checked is the one that stays, not only the one on screen.
        openDrawer(scene);
        assertEquals(moved, LauncherStart.drawerApps(scene));
    }

    /** In edit mode Camera dropped on Maps makes a drawer folder, stored in the drawer's container (-200); in
     * the drawer a tap opens it and back closes it. */
    @Test
    public void drawerFolderOpensAndCloses() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        startDrawerEditMode(scene);
        float[] camera = LauncherStart.center(icon(scene, 0));
        float[] maps = LauncherStart.center(icon(scene, 2));
        // Dropping on Maps' centre instead of a free cell makes a folder rather than a move.
        LauncherStart.drag(camera[0], camera[1], maps[0], maps[1], 1000, 600);
        LauncherStart.frames(1500);
        try (Cursor folders = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "container=? AND itemType=?", new String[] {"-200", "2"}, null)) {
            assertEquals(1, folders.getCount());
        }

        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1500);
        openDrawer(scene);
        BaseFolderIcon folderIcon = null;
        // Scans the first drawer page for a folder icon. The loop has no break, so if there were
        // several, the last one would be kept.
        for (int i = 0; i < cells(scene).getChildrenCount(); i++) {
            if (cells(scene).getChildAt(i) instanceof BaseFolderIcon) {
                folderIcon = (BaseFolderIcon) cells(scene).getChildAt(i);
            }
        }
        float[] folder = LauncherStart.center(folderIcon);
        LauncherStart.tap(folder[0], folder[1]);
        LauncherStart.frames(1500);
        // Both the folder info's opened flag and the folder view's visibility are checked.
        assertTrue(folderIcon.getFolderInfo().isOpened());
        assertTrue(folderIcon.getDrawerFolder().isVisibleFromRoot());

        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1500);
        assertFalse(folderIcon.getFolderInfo().isOpened());
        // Back closes the folder but leaves the drawer open, in scene state 5.
        assertEquals(5, ((LiveMainScene) scene).getSceneState());
    }

    /** A tap on the dock's drawer button, and the drawer's transition. */
    private static void openDrawer(LauncherScene scene) throws InterruptedException {
        // The centre of the dock's drawer button, which is tapped in screen coordinates.
        float[] button = LauncherStart.center(scene.getWorkspaceView().getHotseat().findShortcutItem());
        LauncherStart.tap(button[0], button[1]);
        LauncherStart.frames(1500);
    }

    /** A pull up on home opens the config center, its first tab the half drawer; a tap on the app bar's edit
     * button (its buttons stand right to left: menu, edit, search) starts the drawer's edit mode. */
    private static void startDrawerEditMode(LauncherScene scene) throws InterruptedException {
        LauncherStart.drag(240, 500, 240, 100, 0, 300);
        LauncherStart.frames(1500);
        // 3 is the scene state read with the half drawer up, which differs from the full drawer's
        // 5.
        assertEquals(3, ((LiveMainScene) scene).getSceneState());
        float[] edit = LauncherStart.center(appBarButtons(scene).get(1));
        LauncherStart.tap(edit[0], edit[1]);
        LauncherStart.frames(500);
        // The editMode flag on the drawer's LiveAppListView confirms the tap reached the edit
        // button before any drag starts.
        assertTrue(((LiveAppListView) scene.getHotseatView().getAppDrawer()).editMode);
    }

    /** The app bar's buttons, right to left: menu, edit, search. */
    private static List<Node> appBarButtons(LauncherScene scene) {
        Node appBar = ((LiveDrawerScreen) scene.getHotseatView()).getAppBar();
        List<Node> buttons = new ArrayList<>();
        for (int i = 0; i < appBar.getChildrenCount(); i++) {
            if (appBar.getChildAt(i) instanceof PressableNode) {
                buttons.add(appBar.getChildAt(i));
            }
        }
        // Sorted by x descending, so index 0 is the rightmost button (menu), 1 is edit and 2 is
        // search. A change in the bar's layout would shift these indices.
        buttons.sort((a, b) -> Float.compare(b.getX(), a.getX()));
        return buttons;
    }

    private static com.milarix.uiengine.widgets.celllayout.CellLayout2 cells(LauncherScene scene) {
        // Page 0's children container holds the icons in child order, and the index helpers rely
        // on that order.
        return ((CellLayout3) scene.getHotseatView().getAppDrawer().getPage(0)).getChildrenContainer();
    }

    private static Node icon(LauncherScene scene, int index) {
        return cells(scene).getChildAt(index);
    }

    private static void tapIcon(LauncherScene scene, int index) throws InterruptedException {
        float[] xy = LauncherStart.center(icon(scene, index));
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(300);
    }

    /** A tap on the shown text label under root. */
    private static void tapLabel(Node root, String text) throws InterruptedException {
        // findLabel returns the first visible match in depth-first order, so a hidden label with
        // the same text is passed over.
        Node label = findLabel(root, text);
        float[] xy = LauncherStart.center(label);
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1000);
    }

    private static Node findLabel(Node node, String text) {
        // Hidden labels never match, even when their text is the same.
        if (node instanceof TextLabel && node.isVisibleFromRoot() && text.equals(((TextLabel) node).getString())) {
            return node;
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            Node found = findLabel(node.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Returns null when no visible label under the node has the text.
        return null;
    }
}
