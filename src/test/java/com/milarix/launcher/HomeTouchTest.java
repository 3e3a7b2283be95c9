package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.configcenter.HighlightedDrawerTab;
import com.milarix.launcher.display.DrawerTabSelector;
import com.milarix.launcher.display.WallpaperPage;
import com.milarix.launcher.effects.EffectPageView;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.theme.ThemeManager;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.IconLabel;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.views.preview.BasePreView;
import com.milarix.launcherframework.views.preview.PagePreviewItem;
import com.milarix.launcherframework.views.preview.PreviewItem;
import com.milarix.uiengine.barrels.ArcFlipTransition;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Touches on the home screen, handed to the launcher's GL view as Android hands them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class HomeTouchTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    /**
     * A tap on an app's icon in the home screen's dock starts that app; on the page right of the home page, the
     * default shortcuts stand in reading order and a tap on each starts its activity.
     */
    @Test
    public void tapOnIconStartsItsActivity() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        AbstractHotSeat dock = scene.getWorkspaceView().getHotseat();
        for (int i = 0; i < dock.getChildCount(); i++) {
            Node item = dock.getItemAt(i);
            if ("Email".equals(String.valueOf(((LauncherItemView) item).getItemInfo().title))) {
                float[] xy = LauncherStart.center(item);
                LauncherStart.tap(xy[0], xy[1]);
                LauncherStart.frames(1200);
            }
        }
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a tap on the dock's Email starts the mail app", app);
        assertEquals(LauncherStart.APPS[0][1], app.getComponent().getClassName());

        LauncherStart.drag(400, 300, 60, 300, 0, 200);
        LauncherStart.frames(1000);
        CellLayout2 cells = ((CellLayout3) workspace.getPage(workspace.getCurrentPage())).getChildrenContainer();
        List<String> shortcuts = Arrays.asList("Desktop settings", "Themes", "Check update");
        int tapped = 0;
        for (int i = 0; i < cells.getChildrenCount(); i++) {
            Node item = cells.getChildAt(i);
            String title = String.valueOf(((LauncherItemView) item).getItemInfo().title);
            if (!shortcuts.contains(title)) {
                continue;
            }
            float[] xy = LauncherStart.center(item);
            LauncherStart.tap(xy[0], xy[1]);
            LauncherStart.frames(1200);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("a tap on " + title + " starts an activity", started);
            ResolveInfo activity = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            assertNotNull(title + "'s intent names an activity of the launcher: " + started, activity);
            tapped++;
        }
        assertEquals("the default shortcuts on the page " + LauncherStart.homePages(scene), shortcuts.size(), tapped);
        // the defaults fill the page's cells in reading order, a full row going on at the next row's first cell
        List<Integer> cellsTaken = new ArrayList<>();
        for (int i = 0; i < cells.getChildrenCount(); i++) {
            PendingItemInfo info = ((LauncherItemView) cells.getChildAt(i)).getItemInfo();
            cellsTaken.add(info.cellY * GridUtils.getCellCountX() + info.cellX);
        }
        cellsTaken.sort(null);
        assertEquals(cellsTaken.size() - 1, (int) cellsTaken.get(cellsTaken.size() - 1));
    }

    /**
     * A swipe changes the page with the effect stored in the settings, and the page indicator follows; with scroll
     * loop the last page wraps to the first; a slow short drag stays; the home key brings back the home page.
     */
    @Test
    public void swipeChangesPage() throws Exception {
        LauncherConfigPrefs.setWorkspaceEffectsPosition(RuntimeEnvironment.getApplication(), 2);
        LauncherConfigPrefs.setScrollLoop(RuntimeEnvironment.getApplication(), true);
        LauncherScene scene = LauncherStart.startLauncher();
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        Node indicator = scene.getWorkspaceView().getPageControl();
        assertEquals(2, workspace.getCurrentPage());
        assertEquals(2, selectedDot(indicator));

        LauncherStart.drag(400, 300, 60, 300, 0, 200);
        LauncherStart.frames(1000);
        assertEquals("a swipe left goes to the next page", 3, workspace.getCurrentPage());
        assertEquals("the indicator follows", 3, selectedDot(indicator));
        assertTrue("the stored effect: " + workspace.getBarrel(), workspace.getBarrel() instanceof ArcFlipTransition);
        LauncherStart.drag(60, 300, 400, 300, 0, 200);
        LauncherStart.frames(1000);
        assertEquals("a swipe right goes back", 2, workspace.getCurrentPage());

        for (int page : new int[] {3, 4, 0}) {
            LauncherStart.drag(400, 300, 60, 300, 0, 200);
            LauncherStart.frames(1000);
            assertEquals("scroll loop wraps from the last page to the first", page, workspace.getCurrentPage());
        }
        assertEquals(0, selectedDot(indicator));

        LauncherStart.drag(300, 300, 260, 300, 0, 1000);
        LauncherStart.frames(1000);
        assertEquals("a slow short drag stays", 0, workspace.getCurrentPage());

        LauncherStart.home();
        LauncherStart.frames(1000);
        assertEquals("the home key goes to the home page", 2, workspace.getCurrentPage());
    }

    /**
     * A pull up opens the config center; its tabs take taps: an effect chosen there is the next swipe's, and a tap
     * on the default wallpaper's tile applies it.
     */
    @Test
    public void pullUpOpensConfigCenter() throws Exception {
        LiveMainScene scene = (LiveMainScene) LauncherStart.startLauncher();
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        LauncherStart.drag(240, 650, 240, 150, 0, 200);
        LauncherStart.frames(1000);
        assertTrue("a pull up opens the config center", scene.getConfigCenter().isVisible());

        tapAt(child(scene.getConfigCenter(), HighlightedDrawerTab.class, 2), 0.5f, 0.5f); // Effects
        tapAt(child(find(scene.getConfigCenter(), EffectPageView.class), IconLabel.class, 3), 0.5f, 0.5f);
        LauncherStart.frames(2000);
        tapAt(child(scene.getConfigCenter(), HighlightedDrawerTab.class, 3), 0.5f, 0.5f); // Display
        Bitmap before = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        tapAt(find(find(scene.getConfigCenter(), WallpaperPage.class), DrawerTabSelector.class), 0.5f, 0.5f);
        LauncherStart.frames(2000);
        assertNotSame("a tap on a wallpaper applies it", before,
                shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                        .getBitmap(WallpaperManager.FLAG_SYSTEM));

        LauncherStart.key(KeyEvent.KEYCODE_BACK);
        LauncherStart.frames(1000);
        assertFalse(scene.getConfigCenter().isVisible());
        LauncherStart.drag(400, 300, 60, 300, 0, 200);
        LauncherStart.frames(1000);
        assertEquals(3, workspace.getCurrentPage());
        assertTrue("the chosen effect: " + workspace.getBarrel(), workspace.getBarrel() instanceof ArcFlipTransition);
    }

    /** With a theme that gives the page indicator a control-centre icon, a tap on the icon opens the config center. */
    @Test
    public void tapOnIndicatorIconOpensConfigCenter() throws Exception {
        LauncherStart.startLauncher();
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dots.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("live_dot_page_indicator.xml"));
            out.write(("<indicator atlas=\"launcher.atlas\" indicator_normal=\"dot_normal\" indicator_selected="
                    + "\"dot_selected\" control_center_icon=\"dot_selected\" y=\"68\" />").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("wallpaper_default.jpg"));
            Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(ThemeManager.importThemeFile(zip.getPath()));
        LauncherStart.stopLauncher(); // the launcher's process ends, and starts anew with the theme
        LiveMainScene scene = (LiveMainScene) LauncherStart.startLauncher();
        LauncherStart.frames(500);
        tapAt(child(scene.getWorkspaceView().getPageControl(), Sprite.class, Node.INVALID_TAG), 0.6f, 0.6f);
        assertTrue(scene.getConfigCenter().isVisible());
    }

    /** The first node under root of the given type with the given tag. */
    static Node child(Node root, Class<?> type, int tag) {
        if (type.isInstance(root) && root.getTag() == tag) {
            return root;
        }
        for (int i = 0; i < root.getChildrenCount(); i++) {
            Node found = child(root.getChildAt(i), type, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page whose dot the indicator shows selected: the one dot drawn from another image than the rest. */
    private static int selectedDot(Node indicator) {
        Map<Float, List<Integer>> byImage = new HashMap<>();
        for (int i = 0; i < indicator.getChildrenCount(); i++) {
            Node dot = indicator.getChildAt(i);
            if (dot instanceof Sprite && dot.getTag() >= 0) {
                byImage.computeIfAbsent(((Sprite) dot).getTextureU() * 7 + ((Sprite) dot).getTextureV(),
                        k -> new ArrayList<>()).add(dot.getTag());
            }
        }
        for (List<Integer> pages : byImage.values()) {
            if (pages.size() == 1) {
                return pages.get(0);
            }
        }
        throw new AssertionError("no dot stands out: " + byImage);
    }

    /**
     * A pinch opens the home preview with a thumbnail per page (and one to add a page); there a page is added, an
     * empty one deleted, one with items asks first, the home page is set, a page moved, and a tap on a thumbnail
     * goes to that page; the home key closes it.
     */
    @Test
    public void pinchOpensHomePreview() throws Exception {
        LiveMainScene scene = (LiveMainScene) LauncherStart.startLauncher();
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        LauncherStart.pinch(240, 400, 300, 60, 300);
        LauncherStart.frames(800);
        BasePreView preview = find(scene, BasePreView.class);
        assertTrue("a pinch opens the preview", preview.isVisible());
        assertEquals("a thumbnail per page and the add item", 5 + 1, thumbnails(preview).size());

        tapAt(thumbnails(preview).get(5), 0.5f, 0.5f); // the add item
        assertEquals(6, workspace.getPageCount());
        assertEquals(6 + 1, thumbnails(preview).size());
        tapAt(thumbnails(preview).get(5), 0.93f, 0.93f); // the new page's delete corner
        assertEquals("an empty page goes at once", 5, workspace.getPageCount());
        tapAt(thumbnails(preview).get(3), 0.93f, 0.93f); // the shortcuts' page asks first
        assertEquals(5, workspace.getPageCount());
        assertNotNull("a page with items asks first", ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();

        tapAt(thumbnails(preview).get(1), 0.5f, 0.1f); // the home strip
        assertEquals("the home page is set", 1, workspace.getDefaultPage());

        float[] from = LauncherStart.center(thumbnails(preview).get(3));
        float[] to = LauncherStart.center(thumbnails(preview).get(0));
        LauncherStart.drag(from[0], from[1], to[0], to[1], 1200, 600);
        LauncherStart.frames(1000);
        assertEquals("the shortcuts' page moved first", "Desktop settings", LauncherStart.homePages(scene).get(0).get(1));
        assertEquals("the home page moved along", 2, workspace.getDefaultPage());

        tapAt(thumbnails(preview).get(4), 0.5f, 0.6f);
        assertEquals("a tap on a thumbnail goes to its page", 2, scene.getSceneState());
        assertEquals(4, workspace.getCurrentPage());
        assertFalse(preview.isVisible());

        LauncherStart.pinch(240, 400, 300, 60, 300);
        LauncherStart.frames(800);
        assertTrue(preview.isVisible());
        LauncherStart.home();
        LauncherStart.frames(1000);
        assertEquals("the home key closes the preview on the home page", 2, scene.getSceneState());
        assertEquals(2, workspace.getCurrentPage());
        assertFalse(preview.isVisible());
    }

    /** A tap at a point of a node given as fractions of its size (from its bottom left), then frames. */
    private static void tapAt(Node node, float fx, float fy) throws InterruptedException {
        float[] xy = node.convertToWorldSpace(node.getWidth() * fx, node.getHeight() * fy);
        LauncherStart.tap(xy[0], LauncherStart.HEIGHT - xy[1]);
        LauncherStart.frames(800);
    }

    private static List<PagePreviewItem> thumbnails(Node preview) {
        List<PagePreviewItem> items = new ArrayList<>();
        for (int i = 0; i < preview.getChildrenCount(); i++) {
            if (preview.getChildAt(i) instanceof PagePreviewItem) {
                items.add((PagePreviewItem) preview.getChildAt(i));
            }
        }
        items.sort(Comparator.comparingInt(PreviewItem::getIndex));
        return items;
    }

    static <T> T find(Node node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            T found = find(node.getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
