/*
 * Drives the launcher's built-in widgets and live icons end to end under Robolectric. Each test
 * may seed the favorites store or system services, starts the launcher with LauncherStart, then
 * taps and drags at node centres and runs frames before checking the scene graph, the started
 * intents and the stored rows. Static helpers search the node tree depth first by class or by
 * visible label text, and shown matches sprites to atlas regions by texture coordinates, so a
 * check can tell which image a sprite draws. Rows and service state must be in place before
 * startLauncher, and tearDown stops the launcher after each test.
 */
package com.milarix.lqwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.launcher.sdk10.LauncherSettings;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.milarix.launcher.DeleteDropZone;
import com.milarix.launcher.LauncherStart;
import com.milarix.launcher.drawer.LiveDrawerScreen;
import com.milarix.launcher.dynamicIcon.DrawerCalendarIcon;
import com.milarix.launcher.dynamicIcon.DrawerClockIcon;
import com.milarix.launcher.lqwidget.LqWidget;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.AppWidgetTouchNode;
import com.milarix.launcherframework.nodes.DrawerWidgetNode;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.widget.WidgetResizeFrame;
import com.milarix.lqwidget.clear.DynamicClear;
import com.milarix.lqwidget.search.HotwordAnimView;
import com.milarix.lqwidget.search.MyUITextFieldTTF;
import com.milarix.lqwidget.search.SearchPluginView;
import com.milarix.lqwidget.view.CurrentWeatherView;
import com.milarix.lqwidget.view.LocationSelectedView;
import com.milarix.lqwidget.view.SearchListView;
import com.milarix.lqwidget.view.WeatherHSLQWidgetView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.widgets.textlabels.TextLabel;
import com.nq.interfaces.launcher.TLqWidget;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The launcher's own widgets on the home screen, used as a user does: the search widget's hot words, the weather
 * widget, the memory-clear widget; and the calendar's and clock's live icons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class LqWidgetJobsTest {

    @After
    public void tearDown() {
        // Each test starts its own launcher, so it is stopped after every test, passing or
        // failing.
        LauncherStart.stopLauncher();
    }

    /** The first node of the class under root (depth first), or null. */
    static <T extends Node> T find(Node root, Class<T> cls) {
        // Collects every match and returns the first, so the result is the first in pre-order: a
        // matching root wins over its children.
        List<T> found = new ArrayList<>();
        collect(root, cls, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The nodes of the class under root, depth first. */
    static <T extends Node> void collect(Node root, Class<T> cls, List<T> found) {
        // The node is added before its children are visited, which gives the pre-order that find
        // and shown rely on.
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        for (int i = 0; i < root.getChildrenCount(); i++) {
            collect(root.getChildAt(i), cls, found);
        }
    }

    /** The visible text label under root that shows the text, or null. */
    static TextLabel label(Node root, String text) {
        // A label counts only if it is itself visible and its string equals the text; equals is
        // called on the argument, so a label with a null string does not match.
        if (root instanceof TextLabel && root.isVisible() && text.equals(((TextLabel) root).getString())) {
            return (TextLabel) root;
        }
        // The loop stops at once for an invisible node, so nothing under a hidden parent is found
        // even if the label itself is marked visible.
        for (int i = 0; i < root.getChildrenCount() && root.isVisible(); i++) {
            TextLabel found = label(root.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The default search widget on the home screen: a tap on its box opens the panel with the server's hot words,
     * and a tap on one starts a web search with it.
     */
    @Test
    public void searchWidgetShowsTheHotWordsAndSearchesTheTappedOne() throws Exception {
        // The hot words are put on LauncherStart's server after start but before the tap that
        // opens the panel.
        LauncherScene scene = LauncherStart.startLauncher();
        LauncherStart.server().setHotWords(Arrays.asList("weather", "games"), 5000L);
        SearchPluginView widget = find(scene.getWorkspaceView(), SearchPluginView.class);
        assertNotNull("the search widget is on the home screen", widget);

        // center gives the node's centre as an x, y pair in the coordinates tap takes.
        float[] box = LauncherStart.center(widget);
        LauncherStart.tap(box[0], box[1]);
        LauncherStart.frames(1500);
        // The panel is looked for in the whole current scene, not under the widget or the
        // workspace.
        HotwordAnimView panel = find(UIStage.getInstance().getCurrentScene(), HotwordAnimView.class);
        assertNotNull("the hot word panel opens", panel);
        assertNotNull("the panel shows the hot words", label(panel, "weather"));
        TextLabel word = label(panel, "games");
        assertNotNull("the panel shows the hot words", word);
        String boxText = find(widget, MyUITextFieldTTF.class).getString();
        // Either hot word is accepted for the box, since the test does not fix which one it shows.
        assertTrue("the widget's box shows a hot word: " + boxText, boxText.equals("weather") || boxText.equals("games"));

        // The tap goes to the centre of the label's parent node rather than the label.
        float[] xy = LauncherStart.center(word.getParentNode());
        LauncherStart.tap(xy[0], xy[1]);
        // The tap's effect is read as the next activity started on the application: an
        // ACTION_WEB_SEARCH with the tapped word as its query.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("games", search.getStringExtra(SearchManager.QUERY));
    }

    /** An LQ widget's row in the store, as the launcher wrote it when the widget was placed in an earlier run. */
    static void placedBefore(int widgetId, String name, int screen, int cellX, int cellY, int spanX, int spanY) {
        // Builds the row through the widget's own onAddToDatabase and updateValuesWithCoordinates,
        // so it has the columns the launcher writes itself.
        LqWidget widget = new LqWidget(widgetId, name);
        widget.container = -100;
        widget.screen = screen;
        widget.spanX = spanX;
        widget.spanY = spanY;
        ContentValues values = new ContentValues();
        widget.onAddToDatabase(values);
        widget.updateValuesWithCoordinates(values, cellX, cellY);
        // The row must be inserted before startLauncher, when the launcher loads it; every caller
        // here does so.
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    /**
     * The memory-clear widget, placed in an earlier run, shows the memory in use; a tap kills the background
     * processes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clearWidgetShowsMemoryInUseAndATapKillsBackgroundProcesses() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        long total;
        // Reads the first line of /proc/meminfo on the machine running the test: for MemTotal:
        // 16384000 kB, splitting on whitespace gives 16384000 as the second field, and times 1024
        // that is the total in bytes.
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            total = Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024;
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With a quarter of the total free, (total - total / 4) / total is 75% in use, the label
        // the widget is expected to show.
        memory.availMem = total / 4;
        shadowOf(am).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo maps = new ActivityManager.RunningAppProcessInfo("org.example.maps", 4242,
                new String[] {"org.example.maps"});
        // Marked as cached, the process counts as background, the one the widget's tap is expected
        // to kill.
        maps.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(maps));
        // A 1 by 1 clear widget at cell 0, 2 on screen 2.
        placedBefore(10006, "clear", 2, 0, 2, 1, 1);

        LauncherScene scene = LauncherStart.startLauncher();
        DynamicClear clear = find(scene.getWorkspaceView(), DynamicClear.class);
        assertNotNull("the clear widget is on the home screen", clear);
        assertNotNull("it shows the memory in use", label(clear, "75%"));

        float[] xy = LauncherStart.center(clear);
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(3000);
        // The shadow keeps the package last passed to killBackgroundProcesses, so this shows the
        // tap asked to kill maps.
        assertEquals("org.example.maps", shadowOf(am).getBackgroundPackage());
    }

    /**
     * The weather widget, placed in an earlier run with the nature effect following the weather: a city is chosen
     * from the city list in its full view, then another; the widget shows the last one's weather and the home screen
     * its layer.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weatherWidgetShowsTheChosenCitysWeatherAndItsLayer() throws Exception {
        // A 4 by 2 weather widget at cell 0, 2 on screen 2, stored before the launcher starts.
        placedBefore(10005, "weather", 2, 0, 2, 4, 2);
        // The nature effect setting is stored before start as well, so the launcher reads it while
        // loading.
        LauncherConfigPrefs.setNatureEffectId(RuntimeEnvironment.getApplication(), -2);
        LauncherScene scene = LauncherStart.startLauncher();
        // Beijing gets icon 1, Sunny and 3℃, Shanghai icon 12, Rain and 12℃; the rain layer
        // checked at the end depends on Shanghai being the last city chosen.
        TLqWidget beijing = WeatherWidgetTest.city("101010100", "Beijing", "3");
        beijing.icon = 1;
        beijing.text = "Sunny";
        TLqWidget shanghai = WeatherWidgetTest.city("101020100", "Shanghai", "12");
        shanghai.icon = 12;
        shanghai.text = "Rain";
        // The server learns the cities only after the widget has loaded, so the widget first shows
        // its placeholders.
        LauncherStart.server().putWeather(beijing);
        LauncherStart.server().putWeather(shanghai);
        WeatherHSLQWidgetView widget = find(scene.getWorkspaceView(), WeatherHSLQWidgetView.class);
        assertNotNull("the weather widget is on the home screen", widget);
        assertNotNull("no city chosen yet: the server knows none, the widget shows its placeholders", label(widget, "-℃"));

        // Typing bei into the city search must bring Beijing into the list, where it is tapped.
        chooseCity(widget, "bei", "Beijing");
        assertNotNull("the widget shows the city", label(widget, "Beijing"));
        assertNotNull("and its weather", label(widget, "3℃"));
        float[] xy = LauncherStart.center(find(widget, CurrentWeatherView.class).getClockPart().getLocationView());
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1500);
        // The second choice types sha over the earlier text, and further frames run before the
        // widget is checked.
        chooseCity(widget, "sha", "Shanghai");
        LauncherStart.frames(3000);
        assertNotNull("a second city stays chosen", label(widget, "Shanghai"));
        assertNotNull("with its weather", label(widget, "12℃"));

        xy = LauncherStart.center(find(widget, CurrentWeatherView.class).getClockPart().getLocationView());
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1500);
        // Identity comparison: the same widget node is back on the workspace, not a new one.
        assertTrue("the widget is back on the home screen", find(scene.getWorkspaceView(), WeatherHSLQWidgetView.class) == widget);
        List<String> layer = new ArrayList<>();
        Node workspace = scene.getWorkspaceView().getWorkspace();
        // Only visible workspace children whose names start with Weather are searched;
        // String.valueOf turns a null name into the text null, so unnamed nodes are skipped
        // without an exception.
        for (int i = 0; i < workspace.getChildrenCount(); i++) {
            if (workspace.getChildAt(i).isVisible() && String.valueOf(workspace.getChildAt(i).getName()).startsWith("Weather")) {
                // Every region of rainy.atlas drawn under such a child is collected by name, and
                // leaf is expected among them.
                for (TextureAtlas.AtlasRegion region : shown(workspace.getChildAt(i), "rainy.atlas").values()) {
                    layer.add(region.name);
                }
            }
        }
        assertTrue("the rain layer shows on the home screen: " + layer, layer.contains("leaf"));
    }

    /** In the widget's full view, a tap on its location, a city typed in the city search and tapped. */
    private static void chooseCity(WeatherHSLQWidgetView widget, String typed, String name) throws Exception {
        // The location tap opens the selector; its search view is tapped next, then the list's
        // first child, before anything is typed.
        float[] xy = LauncherStart.center(find(widget, CurrentWeatherView.class).getClockPart().getLocationView());
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1500);
        Node root = UIStage.getInstance().getCurrentScene();
        LocationSelectedView selector = find(root, LocationSelectedView.class);
        xy = LauncherStart.center(selector.getSearchView());
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1500);
        // The list is looked up under the scene root taken after the location tap.
        SearchListView list = find(root, SearchListView.class);
        xy = LauncherStart.center(list.getChildAt(0));
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(200);
        // the keyboard types into the focused editor, as an input method commits text (over what was typed before)
        InputConnection input = LauncherStart.launcher().getEditText().onCreateInputConnection(new EditorInfo());
        input.deleteSurroundingText(20, 0);
        input.commitText(typed, 1);
        LauncherStart.frames(1500);
        // The city is looked for only among the list's visible labels.
        TextLabel city = label(list, name);
        assertNotNull("the city list offers the city", city);
        // the device's clock runs on meanwhile, as the SDK's connection pool reads it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The city label's parent is tapped, as with the hot words.
        xy = LauncherStart.center(city.getParentNode());
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(2000);
    }

    /** The visible sprites under root that draw regions of the atlas (known by their texture coordinates), left to
     * right, with the regions they draw. */
    public static Map<Sprite, TextureAtlas.AtlasRegion> shown(Node root, String atlas) throws Exception {
        // mU and mV are private Sprite fields, read by reflection to learn which part of a texture
        // a sprite draws.
        Field u = Sprite.class.getDeclaredField("mU");
        Field v = Sprite.class.getDeclaredField("mV");
        u.setAccessible(true);
        v.setAccessible(true);
        List<Sprite> sprites = new ArrayList<>();
        collect(root, Sprite.class, sprites);
        // Sorting by x makes the map's order left to right; List.sort is stable, so sprites at
        // equal x keep their tree order.
        sprites.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        Map<Sprite, TextureAtlas.AtlasRegion> shown = new LinkedHashMap<>();
        for (Sprite sprite : sprites) {
            // The atlas is loaded through TextureAtlasCache for every sprite; a region matches
            // when its U and V equal the sprite's exactly, and a later match for the same sprite
            // replaces an earlier one.
            for (TextureAtlas.AtlasRegion region : TextureAtlasCache.loadAtlas(atlas).getRegions()) {
                // Only the sprite's own visibility is checked here, not its parents'.
                if (sprite.isVisible() && region.getU() == u.getFloat(sprite) && region.getV() == v.getFloat(sprite)) {
                    shown.put(sprite, region);
                }
            }
        }
        // The LinkedHashMap keeps the sprites in the left-to-right order they were put in.
        return shown;
    }

    /** The indexes of the atlas's regions of that name that root shows, left to right. */
    static String digitsShown(Node root, String atlas, String name) throws Exception {
        // Concatenates the index of every matching region, left to right: topnum regions with
        // indexes 0 and 7 give 07, the form of a day padded with %02d.
        StringBuilder digits = new StringBuilder();
        for (TextureAtlas.AtlasRegion region : shown(root, atlas).values()) {
            if (region.name.equals(name)) {
                digits.append(region.index);
            }
        }
        return digits.toString();
    }

    /** The calendar app's icon in the drawer shows today's date, and the clock's hands the time. */
    @Test
    public void calendarIconShowsTodayAndClockIconTheTime() throws Exception {
        // The calendar and clock apps are installed before start, so the drawer loads them with
        // their live icons.
        LauncherStart.installApp(new String[] {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"}, 0xffffffff);
        LauncherStart.installApp(new String[] {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"}, 0xffffffff);
        LauncherScene scene = LauncherStart.startLauncher();
        Node drawer = scene.getHotseatView().getAppDrawer();

        DrawerCalendarIcon calendar = find(drawer, DrawerCalendarIcon.class);
        assertNotNull("the calendar shows a live icon", calendar);
        // Two digits, zero-padded, to match the two number sprites.
        String day = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(day, digitsShown(calendar, "Calendar.atlas", "topnum"));
        assertEquals(day, digitsShown(calendar, "Calendar.atlas", "bottomnum"));

        DrawerClockIcon clock = find(drawer, DrawerClockIcon.class);
        assertNotNull("the clock shows a live icon", clock);
        // Frames are run before the time is read, so the hand has been updated.
        LauncherStart.frames(1200);
        Calendar now = Calendar.getInstance();
        // Minutes with their fraction: at 30 min 30 s this is 30.5.
        float minute = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
        Float minuteHand = null;
        // If more than one sprite draws the minute region, the rightmost one wins.
        for (Map.Entry<Sprite, TextureAtlas.AtlasRegion> hand : shown(clock, "Clock.atlas").entrySet()) {
            if (hand.getValue().name.equals("minute")) {
                minuteHand = hand.getKey().getRotation();
            }
        }
        // The minute hand turns 6° per minute, negative in this rotation: 30.5 min is -183°, and
        // the 1.5° tolerance is 15 s of travel.
        assertEquals("the minute hand points at " + minute + " minutes", -minute * 6, minuteHand, 1.5f);
    }

    /**
     * The widget list: on the next page, a pull up shows the half drawer, a tap on its Widgets tab lists the LQ
     * widgets by name, and a tap on Weather places the widget on that page and stores its row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weatherWidgetPlacedFromTheWidgetList() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        // A leftward drag turns from the starting page to the next one, checked below as page 3.
        LauncherStart.drag(400, 300, 60, 300, 0, 200);
        LauncherStart.frames(1000);
        // An upward drag from low on the screen pulls up the half drawer.
        LauncherStart.drag(240, 500, 240, 100, 0, 300);
        LauncherStart.frames(1500);
        // The hotseat view is cast to LiveDrawerScreen to reach its tab bar, where the Widgets tab
        // is the child named widget.
        Node appBar = ((LiveDrawerScreen) scene.getHotseatView()).getAppBar();
        for (int i = 0; i < appBar.getChildrenCount(); i++) {
            if ("widget".equals(appBar.getChildAt(i).getName())) {
                float[] xy = LauncherStart.center(appBar.getChildAt(i));
                LauncherStart.tap(xy[0], xy[1]);
            }
        }
        LauncherStart.frames(1500);
        // Weather is searched for among the drawer's labels, then the loop below climbs to the
        // DrawerWidgetNode holding it, the node that takes the tap.
        Node entry = label(scene.getHotseatView().getAppDrawer(), "Weather");
        assertNotNull("the Widgets tab lists the weather widget", entry);
        while (!(entry instanceof DrawerWidgetNode)) {
            entry = entry.getParentNode();
        }
        float[] xy = LauncherStart.center(entry);
        LauncherStart.tap(xy[0], xy[1]);
        LauncherStart.frames(1500);

        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        assertEquals(3, workspace.getCurrentPage());
        assertNotNull("the widget is on the page", find(workspace.getPage(3), WeatherHSLQWidgetView.class));
        // The row is looked for by the same widget id and container value placedBefore writes for
        // the weather widget, on page 3.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "appWidgetId=10005 AND screen=3 AND container=-100", null, null)) {
            assertEquals("its row is stored", 1, row.getCount());
        }
    }

    /**
     * An app widget on the home page (its row as a default workspace holds one, the provider bound on load): a long
     * press and a drop open its resize frame around it, and the frame's right handle dragged a cell to the right widens
     * it by a cell on its row, stored; then a long press picks it up, and a drop on the delete zone removes it.
     */
    @Test
    public void appWidgetResizedByItsFrame() throws Exception {
        // A provider resizable in both directions with a 100 by 100 minimum, added to the
        // AppWidgetManager shadow so the row's widget can be bound on load.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("org.example.clock", "org.example.clock.ClockWidget");
        info.label = "Clock";
        info.minWidth = 100;
        info.minHeight = 100;
        info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
        // The row is written column by column: a 2 by 1 app widget at cell 0, 2 on screen 2, with
        // its provider flattened into the intent column.
        ContentValues values = new ContentValues();
        values.put("itemType", 4);
        values.put("intent", info.provider.flattenToString());
        values.put("container", -100);
        values.put("screen", 2);
        values.put("cellX", 0);
        values.put("cellY", 2);
        values.put("spanX", 2);
        values.put("spanY", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        LauncherScene scene = LauncherStart.startLauncher();
        AppWidgetTouchNode widget = find(scene.getWorkspaceView().getWorkspace().getPage(2), AppWidgetTouchNode.class);
        float[] xy = LauncherStart.center(widget);
        // Unlike the swipes, which pass 0, this drag passes 1000 before its 200; with a 5 px move
        // it is the long press and drop that opens the resize frame.
        LauncherStart.drag(xy[0], xy[1], xy[0] + 5, xy[1], 1000, 200);
        LauncherStart.frames(500);
        WidgetResizeFrame frame = find(scene.getWorkspaceView(), WidgetResizeFrame.class);
        assertNotNull("a long press and a drop open the resize frame", frame);
        // The frame's geometry is checked now, and the widget's shown width is kept as the measure
        // of its 2 cells.
        float shownWidth = frameAround(frame, widget);
        int row = widget.cellY;

        Node right = null;
        // The right handle is the Sprite child of the frame with the greatest x.
        for (int i = 0; i < frame.getChildrenCount(); i++) {
            Node handle = frame.getChildAt(i);
            if (handle instanceof Sprite && (right == null || handle.getX() > right.getX())) {
                right = handle;
            }
        }
        xy = LauncherStart.center(right);
        // The widget spans 2 cells, so half its shown width is one cell: at 300 px shown the
        // handle moves 150 px.
        LauncherStart.drag(xy[0], xy[1], xy[0] + shownWidth / 2, xy[1], 0, 300); // a cell as shown
        LauncherStart.frames(500);
        assertEquals("the widget is a cell wider", 3, widget.getItemInfo().spanX);
        // Three cells over two is 1.5 times the width; 1.4 leaves a margin below that.
        assertTrue("shown wider", frameAround(frame, widget) > shownWidth * 1.4f);
        assertEquals("on its row", row, widget.cellY);
        // The stored row, not just the node, must have the new span at the same cell.
        try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "itemType=4 AND cellX=0 AND cellY=" + row + " AND spanX=3 AND spanY=1", null, null)) {
            assertEquals("and stored so", 1, stored.getCount());
        }

        xy = LauncherStart.center(widget);
        // All touches of this drag share one down time, so they form a single gesture from down to
        // up.
        long down = SystemClock.uptimeMillis();
        LauncherStart.touch(MotionEvent.ACTION_DOWN, down, xy[0], xy[1]);
        // The finger stays down for 1200 frames, long enough for the widget to be picked up.
        LauncherStart.frames(1200);
        // The delete zone is looked up in the current scene, and its centre is where the drag
        // ends.
        float[] to = LauncherStart.center(find(UIStage.getInstance().getCurrentScene(), DeleteDropZone.class));
        for (int i = 1; i <= 10; i++) {
            // Ten moves along the straight line to the zone: at i = 5 the touch is halfway, at i =
            // 10 on the zone's centre.
            LauncherStart.touch(MotionEvent.ACTION_MOVE, down, xy[0] + (to[0] - xy[0]) * i / 10, xy[1] + (to[1] - xy[1]) * i / 10);
            LauncherStart.frames(40);
        }
        // The touch waits over the zone before it is lifted.
        LauncherStart.frames(800);
        LauncherStart.touch(MotionEvent.ACTION_UP, down, to[0], to[1]);
        LauncherStart.frames(1000);
        assertNull("the widget is off the home screen", find(scene.getWorkspaceView().getWorkspace(), AppWidgetTouchNode.class));
        // The node is checked gone first; the store is queried only after a real-time pause.
        Thread.sleep(300);
        try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "itemType=4", null, null)) {
            assertEquals("and out of the favorites", 0, stored.getCount());
        }
    }

    /** Checks that the resize frame shows around the widget as shown, as far off each side; the widget's shown width. */
    static float frameAround(WidgetResizeFrame frame, Node widget) {
        // The first NinePatchSprite under the frame is taken as its border; both corners of border
        // and widget are turned into world coordinates so they can be compared across parents.
        Node border = find(frame, NinePatchSprite.class);
        float[] outerLow = border.convertToWorldSpace(0, 0);
        float[] outerHigh = border.convertToWorldSpace(border.getWidth(), border.getHeight());
        float[] low = widget.convertToWorldSpace(0, 0);
        float[] high = widget.convertToWorldSpace(widget.getWidth(), widget.getHeight());
        // The left gap must be positive and the right, bottom and top gaps equal to it within 1
        // px: a border from 90 to 410 around a widget from 100 to 400 gives 10 on each side and
        // returns 300.
        float margin = low[0] - outerLow[0];
        assertTrue("the frame shows around the widget", margin > 0);
        assertEquals(margin, outerHigh[0] - high[0], 1);
        assertEquals(margin, low[1] - outerLow[1], 1);
        assertEquals(margin, outerHigh[1] - high[1], 1);
        return high[0] - low[0];
    }
}
