/*
 * Runs the launcher activity LiveLauncher under Robolectric with a local LauncherServer, a
 * RenderDriver that draws its GL frames and fake installed apps, then prints the titles on its
 * home pages, dock and drawer. startLauncher installs the apps and wallpaper, clears the
 * per-process singletons, starts the server and then the activity, and returns the scene once it
 * is bound. The touch, key and frame helpers share the static controller, launcher and driver, so
 * they only work between startLauncher and stopLauncher. Every input helper ends by idling the
 * main looper and drawing frames so the launcher takes in the event.
 */
package com.milarix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ServerInfo;
import com.melrelix.livesdk.commons.net.ConnectionPool;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.drawer.BaseDrawerView;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.weathertheme.WeatherManager;
import com.milarix.stubs.gl.RenderDriver;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.nq.interfaces.launcher.stub.LauncherServer;

import java.io.File;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The start: does the host's part (Android, the GPU's render thread, the server) for the launcher,
 * LiveLauncher with its Application, and prints what it shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class LauncherStart {

    /** The apps installed on the device: package, activity, label (and a common category the app also answers). */
    public static final String[][] APPS = {
            {"org.example.mail", "org.example.mail.Inbox", "Mail", Intent.CATEGORY_APP_EMAIL},
            {"org.example.maps", "org.example.maps.MapView", "Maps"},
            {"org.example.notes", "org.example.notes.NoteList", "Notes"},
            {"org.example.camera", "org.example.camera.Shutter", "Camera"},
    };

    /** Their icons' colours (each app's icon is a solid square). */
    static final int[] ICON_COLORS = {0xffc0392b, 0xff27ae60, 0xfff1c40f, 0xff2980b9};

    /**
     * Set by startServer and cleared by stopLauncher; server() returns it to callers.
     */
    private static LauncherServer server;
    /**
     * A new driver is made for each activity in startActivity; restartLauncher and stopLauncher
     * destroy it.
     */
    private static RenderDriver driver;
    private static LiveLauncher launcher;
    /**
     * Kept so restartLauncher and home() can drive the same activity's lifecycle.
     */
    private static ActivityController<LiveLauncher> controller;

    /**
     * Size of the drawn surface; center() flips y with HEIGHT and the wallpaper is a tenth of it,
     * 48 by 80.
     */
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    /**
     * Running through JUnitCore lets the Robolectric runner set up the Android environment before
     * start() runs; the exit code is 0 only when every test passed, and each failure's trace goes
     * to standard error.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LauncherStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The finally block tears down the surface and the server even when reading the titles
        // throws.
        LauncherScene scene = startLauncher();
        try {
            List<List<String>> pages = homePages(scene);
            for (int i = 0; i < pages.size(); i++) {
                System.out.println("Home page " + (i + 1) + ": " + String.join(", ", pages.get(i)));
            }
            System.out.println("Dock: " + String.join(", ", dock(scene)));
            System.out.println("Drawer apps: " + String.join(", ", drawerApps(scene)));
        } finally {
            stopLauncher();
        }
    }

    /**
     * Installs the apps, starts the server and LiveLauncher, and draws frames until the launcher has bound its
     * model; returns its scene. Call stopLauncher() when done.
     */
    public static LauncherScene startLauncher() throws Exception {
        // libGDX's own native loading is turned off, and the gdx library is loaded once here
        // instead.
        GdxNativesLoader.disableNativesLoading = true;
        new SharedLibraryLoader().load("gdx");
        // The device has been up for a while (the model waits for the app count to settle after a boot).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // Apps go in before the activity starts, so the package manager already lists them when
        // the launcher reads them.
        installApps();
        setWallpaper();
        // a new process: the SDK and the resource manager (one per process) are made anew, with this run's application
        for (Class<?> single : new Class<?>[] {com.melrelix.livesdk.LauncherSDK.class, ResourceManager.class}) {
            java.lang.reflect.Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The server and the SDK's host setting must be in place before startActivity, because the
        // launcher's SDK connects to them.
        startServer();
        return startActivity();
    }

    /** The launcher activity is destroyed and started again in the same process; returns its scene once bound. */
    public static LauncherScene restartLauncher() throws Exception {
        // The order matters: pause, wait for the GL thread, destroy the surface, then stop and
        // destroy the old activity before building a new one.
        controller.pause();
        // libGDX's pause hands its last frame (the listener's pause) to the GL view's own thread: it has run before
        // the new activity makes its stage, which that pause would otherwise stop
        CountDownLatch paused = new CountDownLatch(1);
        ((GLSurfaceView) ((AndroidGraphics) launcher.getGraphics()).getView()).queueEvent(paused::countDown);
        paused.await();
        driver.destroy();
        controller.stop().destroy();
        return startActivity();
    }

    private static LauncherScene startActivity() throws Exception {
        // A MAIN intent with the HOME category, as Android sends the home activity.
        controller = Robolectric.buildActivity(LiveLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        // visible() attaches the activity's window so its views, the GL view among them, are laid
        // out.
        launcher = controller.create().start().resume().visible().get();
        driver = new RenderDriver(launcher);
        // The surface gets its 480 by 800 size before the first frame is drawn.
        driver.surfaceChanged(WIDTH, HEIGHT);
        // The loader binds on its own thread, through the main looper and the frames' postRunnable work.
        long end = System.currentTimeMillis() + 60_000;
        while (!isBound(scene())) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the launcher did not bind its model within a minute");
            }
            shadowOf(Looper.getMainLooper()).idle();
            driver.frames(1);
            Thread.sleep(10);
        }
        return scene();
    }

    /** The running launcher activity (after startLauncher). */
    public static LiveLauncher launcher() {
        return launcher;
    }

    /** The server stand-in that the launcher's SDK talks to (after startLauncher): a test hands it data. */
    public static LauncherServer server() {
        return server;
    }

    /** Draws frames for about the given time, the main looper idled between them (animations run on real time). */
    public static void frames(long millis) throws InterruptedException {
        // The do-while draws at least one frame even for 0 ms; frames(50) draws about three, one
        // every 16 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            driver.frames(1);
            Thread.sleep(16);
        } while (System.currentTimeMillis() < end);
        // The last idle runs messages that the final frame posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a touch to the launcher's GL view as Android does, then draws a frame that takes it in. */
    public static void touch(int action, long downTime, float... xy) throws InterruptedException {
        // xy holds x,y pairs, one per finger; an odd trailing value is ignored. Pointer ids are
        // the pair indexes 0, 1 and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // downTime is shared by all events of one gesture while eventTime is now; the remaining
        // arguments give no meta or button state, precision 1, device 0, no edge flags, a
        // touchscreen source and no flags.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        glView().dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so nothing may keep a reference to it.
        event.recycle();
        frames(0);
    }

    /** A finger goes down, stays for the given time, and goes up. */
    public static void press(float x, float y, long millis) throws InterruptedException {
        // The down and the up carry the same down time, so they read as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        frames(millis);
        touch(MotionEvent.ACTION_UP, down, x, y);
        frames(50);
    }

    /** A tap at a point of the screen (top-left origin, as Android's). */
    public static void tap(float x, float y) throws InterruptedException {
        press(x, y, 50);
    }

    /** A finger goes down, holds for holdMillis, moves in steps to the end point over moveMillis, and goes up. */
    public static void drag(float x1, float y1, float x2, float y2, long holdMillis, long moveMillis)
            throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x1, y1);
        frames(holdMillis);
        // Ten moves evenly spaced: from x1 = 100 to x2 = 300 they land at 120, 140 and so on up to
        // 300. moveMillis / steps is integer division, so 250 ms gives 25 ms a step.
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frames(moveMillis / steps);
        }
        touch(MotionEvent.ACTION_UP, down, x2, y2);
        frames(50);
    }

    /** Two fingers, level about (x, y), go down gap1 apart, move in steps over moveMillis until gap2 apart, and go
     * up (a pinch when gap2 is the smaller). */
    public static void pinch(float x, float y, float gap1, float gap2, long moveMillis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, so
        // POINTER_DOWN and POINTER_UP name the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, down, x - gap1 / 2, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, down, x - gap1 / 2, y, x + gap1 / 2, y);
        int steps = 10;
        // gap is kept outside the loop so the lifts use the final spacing. At x = 240 with gap1 =
        // 200 and gap2 = 100, the fingers start at 140 and 340 and end at 190 and 290.
        float gap = gap1;
        for (int i = 1; i <= steps; i++) {
            gap = gap1 + (gap2 - gap1) * i / steps;
            touch(MotionEvent.ACTION_MOVE, down, x - gap / 2, y, x + gap / 2, y);
            frames(moveMillis / steps);
        }
        // The second finger lifts first, then the first finger ends the gesture with ACTION_UP
        // carrying only its own pointer.
        touch(MotionEvent.ACTION_POINTER_UP | second, down, x - gap / 2, y, x + gap / 2, y);
        touch(MotionEvent.ACTION_UP, down, x - gap / 2, y);
        frames(50);
    }

    /** A key pressed and released on the launcher's GL view. */
    public static void key(int keyCode) throws InterruptedException {
        // Down and up share the same down time; the up's event time is taken after the down's
        // frame, and both have repeat count 0.
        long now = SystemClock.uptimeMillis();
        glView().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        frames(0);
        glView().dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        frames(50);
    }

    /** The home key: Android hands the launcher, the home activity, a new home intent. */
    public static void home() throws InterruptedException {
        // The controller delivers the intent to the running activity's onNewIntent, as a home key
        // press does.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        frames(50);
    }

    /** Where a node's centre stands on the screen (top-left origin, as a MotionEvent's x and y). */
    public static float[] center(Node node) {
        // World space has its origin at the bottom left, so y is flipped: a world centre at y =
        // 700 becomes 100 on the 800-high screen.
        float[] xy = node.convertToWorldSpace(node.getWidth() / 2, node.getHeight() / 2);
        return new float[] {xy[0], HEIGHT - xy[1]};
    }

    /** The launcher's GL view, which Android hands the user's touches and keys. */
    public static View glView() {
        return ((AndroidGraphics) launcher.getGraphics()).getView();
    }

    /** The scene that the launcher's stage runs (from the first frame on). */
    private static LauncherScene scene() {
        // Null before the stage has made its first scene, which isBound handles.
        return (LauncherScene) UIStage.getInstance().getCurrentScene();
    }

    /** Bound: the last binding step has run, which fills the drawer and then adds the weather layer to the home screen. */
    private static boolean isBound(LauncherScene scene) {
        // A missing or not-ready scene counts as unbound; otherwise the search for the
        // WeatherManager child shows whether the binding has finished.
        if (scene == null || !scene.isReady()) {
            return false;
        }
        Node home = scene.getWorkspaceView();
        for (int i = 0; i < home.getChildrenCount(); i++) {
            if (home.getChildAt(i) instanceof WeatherManager) {
                return true;
            }
        }
        return false;
    }

    /** The titles on each home screen page. */
    public static List<List<String>> homePages(LauncherScene scene) {
        // Pages are read in index order, so list index i is home page i + 1.
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < workspace.getPageCount(); i++) {
            pages.add(titles(workspace.getPage(i)));
        }
        return pages;
    }

    /** The titles in the dock. */
    static List<String> dock(LauncherScene scene) {
        AbstractHotSeat hotseat = scene.getWorkspaceView().getHotseat();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < hotseat.getChildCount(); i++) {
            titles.add(title(hotseat.getItemAt(i)));
        }
        return titles;
    }

    /** The titles in the drawer's pages. */
    static List<String> drawerApps(LauncherScene scene) {
        BaseDrawerView drawer = scene.getHotseatView().getAppDrawer();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getPageCount(); i++) {
            titles.addAll(titles(drawer.getPage(i)));
        }
        return titles;
    }

    private static List<String> titles(Node page) {
        // Each page is expected to be a CellLayout3, and a page of another type throws
        // ClassCastException; titles are read in the container's child order.
        CellLayout2 cells = ((CellLayout3) page).getChildrenContainer();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cells.getChildrenCount(); i++) {
            titles.add(title(cells.getChildAt(i)));
        }
        return titles;
    }

    private static String title(Node item) {
        // An item with a null or empty title gives "(empty)", and any node that is not an item
        // with info gives its class's simple name, so placeholders still show in the output.
        if (item instanceof LauncherItemView && ((LauncherItemView) item).getItemInfo() != null) {
            CharSequence title = ((LauncherItemView) item).getItemInfo().title;
            return title == null || title.length() == 0 ? "(empty)" : title.toString();
        }
        return item.getClass().getSimpleName();
    }

    private static void installApps() {
        // APPS and ICON_COLORS are paired by index, so ICON_COLORS must be at least as long as
        // APPS.
        for (int i = 0; i < APPS.length; i++) {
            installApp(APPS[i], ICON_COLORS[i]);
        }
    }

    /** Installs an app (package, activity, label, and a common category it also answers) with a launcher activity and a solid square icon of the colour. */
    public static void installApp(String[] app, int color) {
        // app[0] is the package, app[1] the activity class, app[2] the label used for both app and
        // activity, and app[3] an optional extra category.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = app[0];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = app[0];
        info.applicationInfo.nonLocalizedLabel = app[2];
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = app[0];
        activity.name = app[1];
        activity.nonLocalizedLabel = app[2];
        activity.applicationInfo = info.applicationInfo;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With an extra category, CATEGORY_DEFAULT is added too, because Android resolves implicit
        // intents only to filters that include it.
        if (app.length > 3) {
            filter.addCategory(app[3]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(app[0], app[1]), filter);
        // A 96 by 96 bitmap filled with one colour becomes the package's unbadged icon.
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        shadowOf(pm).setUnbadgedApplicationIcon(app[0],
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
    }

    /** The device's system wallpaper: a solid colour. */
    private static void setWallpaper() throws Exception {
        // A tenth of the surface in each direction, 48 by 80, filled with one colour.
        Bitmap wallpaper = Bitmap.createBitmap(WIDTH / 10, HEIGHT / 10, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff2f4f6f);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
    }

    /** Host stand-in: Robolectric's wallpaper service has no wallpaper to hand out, so the drawable is the bitmap
     * that was set, as a device's system wallpaper is. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable(int which) {
            // getBitmap returns what setWallpaper stored for that wallpaper kind; without one the
            // result is null, as when no wallpaper is set.
            Bitmap bitmap = getBitmap(which);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /** The surface goes away (the launcher's listener disposes its stage and scene), and the server stops. */
    public static void stopLauncher() {
        // Each part is nulled after it stops, so a second call does nothing.
        if (driver != null) {
            driver.destroy();
            driver = null;
            launcher = null;
        }
        if (server != null) {
            server.stop();
            server = null;
            // the SDK's pool (one per process) keeps its connections to the stopped server: close them
            try {
                // After a 200 ms pause for the stop to settle, connections are taken and closed
                // one by one; the loop has no other exit, and it ends when acquire throws a
                // RuntimeException, which is caught along with an interrupt during the sleep.
                Thread.sleep(200);
                while (true) {
                    ConnectionPool.getPrimary().acquire().close();
                }
            } catch (RuntimeException | InterruptedException e) {
                // nothing listens any more
            }
        }
    }

    /** The server stand-in on this machine, and the SDK's host setting pointed at it. */
    private static void startServer() throws Exception {
        // The BouncyCastle provider is registered once per JVM and is needed for the BKS trust
        // store below; the check keeps later runs in the same process from adding it again.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        server = new LauncherServer();
        // The server listens on the SDK's own primary port, so only the host setting needs
        // changing.
        server.start(ServerInfo.primaryPort);
        // The server's trust store is written as BKS to truststore.bks in the application's files
        // directory.
        File trust = new File(RuntimeEnvironment.getApplication().getFilesDir(), "truststore.bks");
        server.exportTrustStore(trust, "BKS");
        // The context is set before the settings are written with it.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // The primary host is set to loopback, so the SDK connects to the server started above.
        LiveSdkSettings.getInstance(RuntimeEnvironment.getApplication()).putString("primary_host", "127.0.0.1");
    }
}
