/*
 * Sets up libGDX's globals by hand before each test. The gdx native library is loaded through
 * SharedLibraryLoader, Gdx.app is a UIAndroidActivity built by Robolectric, and Gdx.gl and
 * Gdx.gl20 share one StandInGL20. Gdx.graphics and Gdx.input are dynamic proxies that answer from
 * fixed values. The tests drive UIStage.draw() as frames, parse a packed atlas from bytes in
 * memory and convert pixels between Bitmap and Pixmap; tearDown calls UIStage.destroyInstance
 * after each test.
 */
package com.milarix.uiengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.milarix.stubs.gl.StandInGL20;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.backends.android.UIAndroidActivity;
import com.milarix.uiengine.graphics.PackedTextureAtlas;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.SceneRoot;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The engine on libGDX's real natives and the GL20 stand-in: a stage drawing a node tree frame by
 * frame, and a packed atlas read from a pack file and its page image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest {
    /**
     * Every frame's delta, as returned by window()'s getDeltaTime, so frame counts convert exactly
     * to time: 15 frames are 0.25 s.
     */
    private static final float FRAME = 1 / 60f;

    @Before
    public void setUp() {
        // Turns off GdxNativesLoader's own loading and loads the gdx library directly; Pixmap
        // keeps its pixels in that native code, so this must run before any Pixmap or Texture is
        // made.
        GdxNativesLoader.disableNativesLoading = true;
        new SharedLibraryLoader().load("gdx");
        // Only create() has run, so the activity is never started or resumed; its logger is set
        // explicitly before it becomes Gdx.app.
        UIAndroidActivity activity = Robolectric.buildActivity(UIAndroidActivity.class).create().get();
        activity.setApplicationLogger(new AndroidApplicationLogger());
        Gdx.app = activity;
        Gdx.gl = Gdx.gl20 = new StandInGL20();
        Gdx.graphics = window();
        // Every Input call is answered through defaultOf (false, 0 or null), so no key press or
        // touch is ever reported.
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
                (proxy, method, args) -> defaultOf(method.getReturnType()));
    }

    @After
    public void tearDown() {
        UIStage.destroyInstance();
    }

    @Test
    public void stageMovesSpriteAcrossFrames() {
        UIStage stage = UIStage.getInstance();
        SceneRoot scene = new SceneRoot();
        Node group = new Node();
        group.setPosition(100, 200);
        // An 8x8 texture, so half the sprite's size is 4, the amount the world-space check
        // subtracts on each axis.
        Sprite sprite = new Sprite(new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888)));
        group.addChild(sprite);
        scene.addChild(group);

        stage.runWithScene(scene);
        stage.draw();
        assertSame(scene, stage.getCurrentScene());

        // The move takes 0.5 s from (0, 0) to (40, 60). After 15 frames, 0.25 s, it is halfway:
        // 0.5 × 40 = 20 and 0.5 × 60 = 30. The 0.5 tolerance covers rounding in the summed 1/60
        // steps.
        sprite.runAction(MoveTo.create4(0.5f, 40, 60));
        // the first frame starts the action, the next 15 run a quarter second of its half second
        for (int i = 0; i < 16; i++) {
            stage.draw();
        }
        assertEquals(20, sprite.getX(), 0.5f);
        assertEquals(30, sprite.getY(), 0.5f);

        // 30 more frames make 45 after the start frame, 0.75 s, which is past the 0.5 s duration,
        // so the sprite rests exactly at (40, 60).
        for (int i = 0; i < 30; i++) {
            stage.draw();
        }
        assertEquals(40, sprite.getX(), 0.001f);
        assertEquals(60, sprite.getY(), 0.001f);
        float[] xy = {0, 0};
        // The sprite's local (0, 0) maps to the group's (100, 200) plus the sprite's (40, 60),
        // minus half its 8-pixel size: (136, 256).
        sprite.convertToWorldSpace(xy);
        assertEquals(100 + 40 - 4, xy[0], 0.001f);
        assertEquals(200 + 60 - 4, xy[1], 0.001f);
    }

    @Test
    public void packedAtlasReadsRegionsSortedByIndex() throws IOException {
        // After a blank line come the page image name and its settings, then region icon with
        // index -1 and region panel with index 0, each with its fields indented beneath it.
        String pack = "\npage.png\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n"
                + "icon\n  rotate: false\n  xy: 0, 0\n  size: 4, 4\n  orig: 6, 5\n  offset: 1, 0\n  index: -1\n"
                + "panel\n  rotate: true\n  xy: 4, 0\n  size: 4, 8\n  split: 1, 1, 2, 2\n  pad: 0, 0, 1, 1\n"
                + "  orig: 8, 4\n  offset: 0, 0\n  index: 0\n";
        Pixmap page = new Pixmap(16, 8, Pixmap.Format.RGBA8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PixmapIO.PNG().write(png, page);
        byte[] pageBytes = png.toByteArray();

        // The loader maps names to bytes. The pack's page.png is requested as ui/page.png, next to
        // the pack, and any other name gives null.
        PackedTextureAtlas atlas = new PackedTextureAtlas(
                name -> name.equals("ui/pack.atlas") ? pack.getBytes(StandardCharsets.UTF_8)
                        : name.equals("ui/page.png") ? pageBytes : null, "ui/pack.atlas");

        assertEquals(1, atlas.getTextures().size);
        Texture texture = atlas.getTextures().first();
        assertEquals(16, texture.getWidth());
        assertEquals(8, texture.getHeight());

        // Regions come back sorted by index with -1 after 0, so panel is first and icon second,
        // the reverse of their order in the pack.
        AtlasRegion panel = atlas.getRegions().get(0);
        AtlasRegion icon = atlas.getRegions().get(1);
        assertEquals("panel", panel.name);
        assertEquals("icon", icon.name);
        assertTrue(panel.rotate);
        // panel is rotated: its pack size of 4, 8 is reported as width 8 and height 4.
        assertEquals(8, panel.getRegionWidth());
        assertEquals(4, panel.getRegionHeight());
        assertArrayEquals(new int[] {1, 1, 2, 2}, panel.findValue("split"));
        assertArrayEquals(new int[] {0, 0, 1, 1}, panel.findValue("pad"));
        assertEquals(6, icon.originalWidth);
        assertEquals(5, icon.originalHeight);
        assertEquals(1, icon.offsetX, 0);
        assertSame(icon, atlas.findRegion("icon"));
    }

    @Test
    public void bitmapAndPixmapTradePixelsInPlace() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Bitmap pixels are ARGB and Pixmap pixels RGBA, so 0xff336699 reads back as 0x336699ff,
        // with the alpha byte moved from top to bottom; pixels never set stay 0.
        bitmap.setPixel(2, 1, 0xff336699);
        Pixmap pixmap = UIGraphics2D.bitmapToPixmap(bitmap);
        assertEquals(0x336699ff, pixmap.getPixel(2, 1));
        assertEquals(0, pixmap.getPixel(2, 0));

        // Flips the rows in place: in this 2-row pixmap the pixel in row 1 moves to row 0, and
        // converting back gives ARGB 0xff336699 again.
        UIGraphics2D.flipPixmap(pixmap);
        assertEquals(0x336699ff, pixmap.getPixel(2, 0));
        assertEquals(0xff336699, UIGraphics2D.pixmapToBitmap(pixmap, true).getPixel(2, 0));
    }

    /** Gdx.graphics of a 480x800 window whose frames come 1/60 s apart. */
    private static Graphics window() {
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getWidth":
                    case "getBackBufferWidth":
                        return 480;
                    case "getHeight":
                    case "getBackBufferHeight":
                        return 800;
                    case "getDeltaTime":
                        return FRAME;
                    case "isContinuousRendering":
                        return true;
                    default:
                        return defaultOf(method.getReturnType());
                    }
                });
    }

    /**
     * Gives the default for a proxied method's primitive return type. byte, short and char are not
     * covered and get null, which the proxy cannot unbox, so calling such a method would throw
     * NullPointerException.
     */
    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0.0;
        }
        return null;
    }
}
