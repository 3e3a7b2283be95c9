/*
 * Checks TextureAtlasCache's named packers with Robolectric: icons are packed under a name into a
 * packer's fixed-size pages, the pages are made into an atlas, and each icon is read back as a
 * region of its own size. setUp gives libgdx an application, a GL and a graphics object so packing
 * and texture creation run off-device. tearDown disposes every cached packer and atlas, so each
 * test starts with no icons packer. The second test checks the name bookkeeping: a name can be
 * inserted once, until addBitmap clears its packed state.
 */
package com.milarix.launcherframework.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.milarix.stubs.gl.StandInGL20;
import com.milarix.uiengine.backends.android.UIAndroidActivity;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Icons packed by name into a packer's pages and read back as regions of the atlas made from
 * them, as the scene packs app icons into its drawer and dynamic atlases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TexturePackerTest {

    @Before
    public void setUp() {
        // With this flag set, GdxNativesLoader skips its own loading, so the gdx native library is
        // loaded only by the SharedLibraryLoader call that follows, before any Pixmap is made.
        GdxNativesLoader.disableNativesLoading = true;
        new SharedLibraryLoader().load("gdx");
        // The activity is built and created by Robolectric, then given a logger and installed as
        // Gdx.app, so libgdx code that logs or asks for the application finds it.
        UIAndroidActivity activity = Robolectric.buildActivity(UIAndroidActivity.class).create().get();
        activity.setApplicationLogger(new AndroidApplicationLogger());
        Gdx.app = activity;
        // Gdx.gl and Gdx.gl20 share one StandInGL20 instance, which the texture uploads made when
        // the atlas is built go through.
        Gdx.gl = Gdx.gl20 = new StandInGL20();
        // a window that offers no GL extensions
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[] {Graphics.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // By this point Gdx.graphics is a proxy that answers false to every boolean query and null
        // to every other call, so every extension check comes back false.
        UIAndroidHelper.initWithApplicationContext(activity);
    }

    @After
    public void tearDown() {
        // Both tests create a packer named icons; disposing every cached packer and atlas after
        // each test keeps one test's pages and names out of the next.
        TextureAtlasCache.disposeAll();
    }

    @Test
    public void packedIconsBecomeAtlasRegionsOfTheirOwnSize() {
        // Pages are 64 by 64 px in RGBA8888 with 2 px padding, registered under icons, the name
        // packPixmap and packAtlasLinear look the packer up by.
        TextureAtlasCache.createPlainPacker("icons", 64, 64, Pixmap.Format.RGBA8888, 2, false);
        // A one-element array lets the lambda count its calls, since a lambda can only capture
        // effectively final locals.
        final int[] packs = new int[1];
        TextureAtlasCache.PackCallback packMail = packer -> {
            packs[0]++;
            packer.insert("mail", new Pixmap(10, 12, Pixmap.Format.RGBA8888));
        };
        // false means mail was not yet packed, so the callback ran and inserted it; the second
        // call returns true without running the callback, which the count of 1 confirms.
        assertFalse(TextureAtlasCache.packPixmap("icons", "mail", packMail));
        // a packed name is not packed again
        assertTrue(TextureAtlasCache.packPixmap("icons", "mail", packMail));
        assertEquals(1, packs[0]);

        // two 40 px icons do not fit one 64 px page: the second opens a page of its own
        TextureAtlasCache.packPixmap("icons", "camera", packer -> packer.insert("camera", new Pixmap(40, 40, Pixmap.Format.RGBA8888)));
        // 40 + 40 = 80 px exceeds the 64 px page in either direction even before padding, so clock
        // cannot share camera's page and goes to a second page, seen below as a different texture.
        TextureAtlasCache.packPixmap("icons", "clock", packer -> packer.insert("clock", new Pixmap(40, 40, Pixmap.Format.RGBA8888)));
        // as the scene refreshes its icons: every page that has new icons is uploaded
        TextureAtlasCache.packAtlasLinear("icons", "icons.atlas");
        // The atlas is fetched under the name given to packAtlasLinear, not the packer's name.
        TextureAtlas atlas = TextureAtlasCache.getAtlas("icons.atlas");

        // getRegion finds the region by atlas name and icon name; its width and height are the
        // pixmap's 10 by 12, with no padding added.
        TextureAtlas.AtlasRegion mail = TextureAtlasCache.getRegion("icons.atlas", "mail");
        assertEquals(10, mail.getRegionWidth());
        assertEquals(12, mail.getRegionHeight());
        // the padding of 2 px keeps the first icon off the page's corner
        assertEquals(2, mail.getRegionX());
        // Regions can also be looked up straight from the atlas by the name they were inserted
        // with.
        TextureAtlas.AtlasRegion camera = atlas.findRegion("camera");
        TextureAtlas.AtlasRegion clock = atlas.findRegion("clock");
        assertEquals(40, clock.getRegionWidth());
        // One texture per page: mail and camera share the first page's texture, clock has its own.
        assertSame(mail.getTexture(), camera.getTexture());
        assertNotSame(camera.getTexture(), clock.getTexture());
        // A name that was never packed gives null rather than an exception.
        assertNull(TextureAtlasCache.getRegion("icons.atlas", "music"));
    }

    @Test
    public void aNameIsPackedOnceUntilItsIconIsMarkedForRepacking() {
        // The packer is used directly here, without packPixmap's check, so a duplicate insert
        // reaches insert itself.
        TexturePacker packer = TextureAtlasCache.createPlainPacker("icons", 64, 64, Pixmap.Format.RGBA8888, 2, false);
        packer.insert("mail", new Pixmap(8, 8, Pixmap.Format.RGBA8888));
        try {
            // Inserting a name already on the packer throws a RuntimeException; fail runs only if
            // it does not.
            packer.insert("mail", new Pixmap(8, 8, Pixmap.Format.RGBA8888));
            fail("a name is packed twice");
        } catch (RuntimeException expected) {
        }
        // addBitmap marks mail for repacking: it no longer counts as packed, and the next insert
        // under that name is accepted and marks it packed again.
        TextureAtlasCache.addBitmap("icons", "mail");
        assertFalse(TextureAtlasCache.isPacked("icons", "mail"));
        packer.insert("mail", new Pixmap(8, 8, Pixmap.Format.RGBA8888));
        assertTrue(TextureAtlasCache.isPacked("icons", "mail"));
    }
}
