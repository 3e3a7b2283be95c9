/*
 * Builds a theme zip in a temporary folder, imports it through ThemeManager, then makes a new
 * ThemeManager as a restarted launcher would and reads the theme back from it. The zip holds an
 * icon in a resolution folder under icon/, a plain copy of the same icon, and a wallpaper and a
 * config file at its root, so the checks show which entry each loader picks. setUp clears the
 * ResourceManager singleton before each test, so nothing from an earlier test's application
 * carries over.
 */
package com.milarix.launcherframework.resources.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A theme zip imported by the theme manager becomes the stored theme, and the launcher built after
 * it reads the theme's icons from the zip's folder for its screen, its other art from the zip's
 * root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeZipTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new application, but the process's singletons stay: a
        // resource manager left by an earlier test would keep that application's theme store
        Field instance = ResourceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        UIAndroidHelper.initWithApplicationContext(context);
        // no launcher activity: the imported theme is stored, not applied by a restart
        UIAndroidHelper.initWithContext(null);
    }

    @Test
    public void importedZipThemeServesItsIconsAfterRestart() throws Exception {
        // The entry name is the resolution folder string placed between icon/ and the file name,
        // exactly as resolveResolutionDir returns it.
        String resolution = ResourceManager.resolveResolutionDir(context);
        File zip = folder.newFile("blue.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The resolution entry is 6 by 4 and the plain icon/ entry 2 by 2, so an icon read back as
        // 6 by 4 shows the resolution folder is preferred.
        put(out, "icon/" + resolution + "com_example_mail.png", png(6, 4));
        put(out, "icon/com_example_mail.png", png(2, 2));
        // The wallpaper and config sit at the zip's root; their distinct sizes and contents tell
        // each entry apart when read back.
        put(out, "wallpaper_default.png", png(5, 3));
        put(out, "config.xml", "<config/>".getBytes("UTF-8"));
        // Closing writes the zip's central directory; the archive is complete for import only
        // after this.
        out.close();

        // An empty file with an .apk name is not imported and gives false; the zip is imported and
        // gives true.
        assertFalse(ThemeManager.importThemeFile(folder.newFile("blue.apk").getPath()));
        assertTrue(ThemeManager.importThemeFile(zip.getPath()));

        // A fresh ThemeManager reads the current theme from what the import stored, not from the
        // manager that did the import.
        ThemeManager restarted = new ThemeManager(context);
        ThemeInfo theme = restarted.getCurrentTheme();
        assertEquals(3, theme.type);
        assertEquals(zip.getAbsolutePath(), theme.path);

        // Icons are asked for by name without the .png suffix; the 6 by 4 result is the resolution
        // folder's entry, not the 2 by 2 one.
        Bitmap icon = restarted.loadCurrentIcon("com_example_mail");
        assertNotNull(icon);
        assertEquals(6, icon.getWidth());
        assertEquals(4, icon.getHeight());
        // Other resources are named with their file suffix and read from the zip's root.
        Bitmap wallpaper = restarted.loadCurrentResource("wallpaper_default.png");
        assertEquals(5, wallpaper.getWidth());
        // An icon with no entry in the zip gives null.
        assertNull(restarted.loadCurrentIcon("com_example_missing"));

        // openCurrentStream returns the raw bytes of the root entry, so the first read is the
        // opening angle bracket of the config; the caller closes the stream.
        InputStream config = restarted.openCurrentStream("config.xml");
        assertEquals('<', config.read());
        config.close();
    }

    /**
     * Writes one complete zip entry; each entry must be closed before the next putNextEntry.
     */
    private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /**
     * A blank ARGB_8888 bitmap of the given size, encoded as PNG; only its width and height matter
     * to the checks, and the quality argument is ignored for PNG.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
