package com.milarix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ServerInfo;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.milarix.stubs.gl.RenderDriver;
import com.nq.interfaces.launcher.stub.LauncherServer;

import java.io.File;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the host's part (Android, the GPU's render thread, the server) for the launcher,
 * LiveLauncher with its Application, and prints what it shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    /** The apps installed on the device: package, activity, label. */
    static final String[][] APPS = {
            {"org.example.mail", "org.example.mail.Inbox", "Mail"},
            {"org.example.maps", "org.example.maps.MapView", "Maps"},
            {"org.example.notes", "org.example.notes.NoteList", "Notes"},
            {"org.example.camera", "org.example.camera.Shutter", "Camera"},
    };

    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LauncherStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        LiveLauncher launcher = startLauncher();
        System.out.println(launcher);
    }

    /** Installs the apps, starts the server and LiveLauncher, and draws frames until it has bound. */
    static LiveLauncher startLauncher() throws Exception {
        GdxNativesLoader.disableNativesLoading = true;
        new SharedLibraryLoader().load("gdx");
        installApps();
        startServer();

        ActivityController<LiveLauncher> controller = Robolectric.buildActivity(LiveLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        LiveLauncher launcher = controller.create().start().resume().visible().get();
        RenderDriver driver = new RenderDriver(launcher);
        driver.surfaceChanged(WIDTH, HEIGHT);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            driver.frames(1);
            Thread.sleep(10);
        }
        return launcher;
    }

    private static void installApps() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String[] app : APPS) {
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
            shadowOf(pm).addIntentFilterForActivity(new ComponentName(app[0], app[1]), filter);
        }
    }

    /** The server stand-in on this machine, and the SDK's host setting pointed at it. */
    private static void startServer() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        LauncherServer server = new LauncherServer();
        server.start(ServerInfo.primaryPort);
        File trust = new File(RuntimeEnvironment.getApplication().getFilesDir(), "truststore.bks");
        server.exportTrustStore(trust, "BKS");
        AppContext.setContext(RuntimeEnvironment.getApplication());
        LiveSdkSettings.getInstance(RuntimeEnvironment.getApplication()).putString("primary_host", "127.0.0.1");
    }
}
