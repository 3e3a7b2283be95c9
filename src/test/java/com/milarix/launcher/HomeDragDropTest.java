package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Icons on the home screen long-pressed and dragged with the finger, as Android hands the touches to the GL view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class HomeDragDropTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    /** An icon long-pressed and dragged to an empty cell lands there, and its row moves with it. */
    @Test
    public void iconDraggedToAnotherCell() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        CellLayout3 page = pageWithIcons(scene.getWorkspaceView().getWorkspace());
        LauncherItemView icon = (LauncherItemView) page.getChildrenContainer().getChildAt(0);
        PendingItemInfo info = icon.getItemInfo();
        int cellX = info.cellX;
        int cellY = info.cellY;
        int[] empty = new int[2];
        assertTrue(page.findCellForSpan(empty, 1, 1));

        longPressAndDrag(icon.asNode(), page, empty);

        assertEquals(page, icon.asNode().getParentNode().getParentNode());
        assertEquals(empty[0] + "," + empty[1], info.cellX + "," + info.cellY);
        assertNotEquals(cellX + "," + cellY, info.cellX + "," + info.cellY);
        assertEquals(-100 + " " + empty[0] + "," + empty[1], row(info.id));
    }

    /** An icon dropped on another makes a folder holding both; a tap opens it and shows them, and a tap on one starts it. */
    @Test
    public void folderMadeByDropOpensWithBoth() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        CellLayout3 page = pageWithIcons(scene.getWorkspaceView().getWorkspace());
        LauncherItemView dragged = (LauncherItemView) page.getChildrenContainer().getChildAt(1);
        LauncherItemView target = (LauncherItemView) page.getChildrenContainer().getChildAt(2);
        ShortcutInfo first = (ShortcutInfo) dragged.getItemInfo();
        ShortcutInfo second = (ShortcutInfo) target.getItemInfo();

        int[] cell = {second.cellX, second.cellY};

        longPressAndDrag(dragged.asNode(), page, cell);

        FolderIcon folder = (FolderIcon) page.getCellAt(cell[0], cell[1]);
        assertNotNull(folder);
        assertTrue(folder.getFolderInfo().getContents().contains(first));
        assertTrue(folder.getFolderInfo().getContents().contains(second));
        long folderId = folder.getFolderInfo().id;
        assertEquals(folderId, Long.parseLong(row(first.id).split(" ")[0]));
        assertEquals(folderId, Long.parseLong(row(second.id).split(" ")[0]));

        float[] xy = LauncherStart.center(folder);
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1000);
        List<LauncherItemView> shown = new ArrayList<>();
        items(folder.getFolderView(), shown);
        List<PendingItemInfo> shownInfos = new ArrayList<>();
        for (LauncherItemView item : shown) {
            assertTrue(item.asNode().isVisibleFromRoot());
            shownInfos.add(item.getItemInfo());
        }
        assertTrue(shownInfos.contains(first) && shownInfos.contains(second));

        LauncherItemView inside = shown.get(0);
        xy = LauncherStart.center(inside.asNode());
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(((ShortcutInfo) inside.getItemInfo()).intent.getAction(), started.getAction());

        // back home, a third icon is held over the folder, moved off it, brought back and let go: it goes in
        LauncherStart.home();
        LauncherStart.frames(1000);
        LauncherItemView third = (LauncherItemView) page.getChildrenContainer().getChildAt(0);
        int[] empty = new int[2];
        assertTrue(page.findCellForSpan(empty, 1, 1));
        longPressAndDrag(third.asNode(), page, cell, empty, cell);
        assertTrue(folder.getFolderInfo().getContents().contains(third.getItemInfo()));
    }

    /** Swipes the home screen left until its page holds icons (the default shortcuts' page). */
    private static CellLayout3 pageWithIcons(Workspace2 workspace) throws InterruptedException {
        for (int i = 0; i < workspace.getPageCount(); i++) {
            CellLayout3 page = (CellLayout3) workspace.getPage(workspace.getCurrentPage());
            if (page.getChildrenContainer().getChildrenCount() >= 3) {
                return page;
            }
            LauncherStart.drag(400, 400, 80, 400, 0, 150);
            LauncherStart.frames(500);
        }
        throw new AssertionError("no home page with icons");
    }

    /** Long-presses the node until its drag starts, moves the finger to each cell's centre in turn, holds there, and
     * lets go. */
    private static void longPressAndDrag(Node node, CellLayout3 page, int[]... cells) throws InterruptedException {
        float[] from = LauncherStart.center(node);
        long down = SystemClock.uptimeMillis();
        LauncherStart.touch(MotionEvent.ACTION_DOWN, down, from[0], from[1]);
        LauncherStart.frames(1200);
        float[] to = from;
        for (int[] cell : cells) {
            from = to;
            // the pages shrink as the drag starts: the cell's centre is taken afterwards
            int[] center = new int[2];
            page.cellToCenterPoint(cell[0], cell[1], center);
            to = page.convertToWorldSpace(center[0], center[1]);
            to[1] = LauncherStart.HEIGHT - to[1];
            for (int i = 1; i <= 10; i++) {
                LauncherStart.touch(MotionEvent.ACTION_MOVE, down, from[0] + (to[0] - from[0]) * i / 10,
                        from[1] + (to[1] - from[1]) * i / 10);
                LauncherStart.frames(40);
            }
            LauncherStart.frames(800);
        }
        LauncherStart.touch(MotionEvent.ACTION_UP, down, to[0], to[1]);
        LauncherStart.frames(1000);
    }

    private static void items(Node node, List<LauncherItemView> out) {
        for (int i = 0; i < node.getChildrenCount(); i++) {
            Node child = node.getChildAt(i);
            if (child instanceof LauncherItemView) {
                out.add((LauncherItemView) child);
            } else {
                items(child, out);
            }
        }
    }

    /** The item's stored row: its container and cell ("container x,y"), once the store's thread has written it. */
    private static String row(long id) throws InterruptedException {
        Thread.sleep(300);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow("container")) + " " + c.getInt(c.getColumnIndexOrThrow("cellX"))
                    + "," + c.getInt(c.getColumnIndexOrThrow("cellY"));
        }
    }
}
