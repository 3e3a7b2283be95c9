/*
 * A singleton property map of engine version and GL capabilities. The constructor stores the
 * version numbers. loadGlInfo reads GL strings and limits through Gdx.gl20, so it needs a live GL
 * context. It then derives format support from substrings of the extension string and records each
 * value both in a field and in the map. release disposes the instance and drops it.
 */
package com.milarix.uiengine.utils;

import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.base.EngineVersion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * 存储引擎的一些配置信息
 * 此类为单例
 */
public final class UIConfiguration implements Disposable
{
    private static UIConfiguration instance;

    /**
     * Keys start with "engine." or "gl."; numbers and flags are stored boxed.
     */
    private final HashMap<String, Object> properties = new HashMap<String, Object>();

    /**
     * This and the capability fields below stay at 0 or false until loadGlInfo runs.
     */
    private int maxTextureSize;
    private int maxTextureUnits;
    private String glExtensions;
    private String glRenderer;
    private boolean supportsETC1;
    private boolean supportsPVRTC;
    private boolean supportsATITC;
    private boolean supportsS3TC;
    private boolean supportsBGRA8888;
    private boolean supportsDiscardFramebuffer;
    private boolean legacyAdreno;

    /**
     * 私有构造函数
     */
    private UIConfiguration()
    {
        properties.put("engine.major.version", EngineVersion.getMajorVersion());
        properties.put("engine.minor.version", EngineVersion.getMinorVersion());
        properties.put("engine.revision.version", EngineVersion.getRevisionVersion());
    }

    /**
     * 获取唯一实例
     *
     * @return UIConfiguration 类实例
     */
    public static UIConfiguration getInstance()
    {
        if (instance == null)
        {
            instance = new UIConfiguration();
        }

        return instance;
    }

    /**
     * 释放实例
     */
    public static void release()
    {
        if (instance != null)
        {
            instance.dispose();
            instance = null;
        }
    }

    /**
     * Meaningful only after loadGlInfo.
     */
    public boolean isLegacyAdreno()
    {
        return legacyAdreno;
    }

    @Override
    public String toString()
    {
        return properties.toString();
    }

    @Override
    public void dispose()
    {
        // The engine version entries are cleared too, so toString shows an empty map afterwards;
        // the numeric and boolean fields keep their values.
        properties.clear();

        glRenderer = null;
        glExtensions = null;
    }

    public void loadGlInfo()
    {
        GL20 gl = Gdx.gl20;
        // 16 << 2 gives 64 bytes, room for 16 ints, in a direct native-order buffer as GL calls
        // need; only index 0 is read.
        IntBuffer intbuf = ByteBuffer.allocateDirect(16 << 2).order(ByteOrder.nativeOrder()).asIntBuffer();

        properties.put("gl.vendor", gl.glGetString(GL20.GL_VENDOR));

        glRenderer = gl.glGetString(GL20.GL_RENDERER);
        properties.put("gl.renderer", glRenderer);
        properties.put("gl.version", gl.glGetString(GL20.GL_VERSION));

        // The extension string is kept in the field only and is not put in the map.
        glExtensions = gl.glGetString(GL20.GL_EXTENSIONS);

        gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, intbuf);
        maxTextureSize = intbuf.get(0);
        properties.put("gl.max_texture_size", maxTextureSize);

        gl.glGetIntegerv(GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, intbuf);
        maxTextureUnits = intbuf.get(0);
        properties.put("gl.max_texture_units", maxTextureUnits);

        // Plain substring tests: an extension string that contains the name sets the flag.
        supportsETC1 = glExtensions.contains("GL_OES_compressed_ETC1_RGB8_texture");
        properties.put("gl.supports_ETC1", supportsETC1);

        supportsPVRTC = glExtensions.contains("GL_IMG_texture_compression_pvrtc");
        properties.put("gl.supports_PVRTC", supportsPVRTC);

        supportsATITC = glExtensions.contains("GL_AMD_compressed_ATC_texture");
        properties.put("gl.supports_ATITC", supportsATITC);

        supportsS3TC = glExtensions.contains("GL_EXT_texture_compression_s3tc");
        properties.put("gl.supports_S3TC", supportsS3TC);

        supportsBGRA8888 = glExtensions.contains("GL_IMG_texture_format_BGRA888");
        properties.put("gl.supports_BGRA8888", supportsBGRA8888);

        supportsDiscardFramebuffer = glExtensions.contains("GL_EXT_discard_framebuffer");
        properties.put("gl.supports_discard_framebuffer", supportsDiscardFramebuffer);

        // True for any renderer below SDK 11, or for SDK 11 to 15 when the renderer name starts
        // with the tested prefix. For example, SDK 16 gives false whatever the renderer. The flag
        // is not stored in the map.
        legacyAdreno = android.os.Build.VERSION.SDK_INT < 11 || (android.os.Build.VERSION.SDK_INT < 16 && glRenderer.startsWith("Adreno"));

        UIConfiguration.nativeSetMaxTextureSize(maxTextureSize);
        UIConfiguration.nativeSetSupportsBGRA8888(supportsBGRA8888);
    }

    // The engine's native image code took these limits; this build decodes and uploads images in
    // Java (UIImage), which reads them from this configuration, so nothing more is to be told.
    private static void nativeSetMaxTextureSize(int size)
    {
    }

    private static void nativeSetSupportsBGRA8888(boolean bgra8888Support)
    {
    }
}
