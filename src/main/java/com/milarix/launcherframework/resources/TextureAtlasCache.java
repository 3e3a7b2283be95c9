/*
 * Caches libGDX texture atlases and texture packers in two static maps, keyed by atlas path and
 * packer name. Atlases are created on first request: loaded from files, the sdcard, or a theme
 * zip, or left as an empty placeholder. They can be filled, replaced or updated from a named
 * packer. Packers must be created with createPacker or createPlainPacker before any pack, fill or
 * update call, which throw a RuntimeException for an unknown packer name. disposeAll and
 * disposeAtlas release what the maps own.
 */
package com.milarix.launcherframework.resources;

import android.content.Context;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.milarix.launcherframework.resources.config.ResourceConfig;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.PackedTextureAtlas;
import com.milarix.uiengine.utils.FileResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextureAtlasCache {
    /**
     * Each path maps to at most one atlas. Whichever loader fills a path first decides what every
     * later lookup of that path returns, until the atlas is disposed.
     */
    private static HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
    private static HashMap<String, TexturePacker> packers = new HashMap<String, TexturePacker>();

    /**
     * Creates and caches an empty atlas for an unknown path, so this never returns null and never
     * reads a file.
     */
    public static TextureAtlas getAtlas(String atlasPath) {
        TextureAtlas atlas = atlases.get(atlasPath);
        if (atlas == null) {
            atlas = new TextureAtlas();
            atlases.put(atlasPath, atlas);
        }
        return atlas;
    }
    
    /**
     * Resolution is tried twice: once with the path as given, then with the resolution directory
     * removed. If both fail, an empty atlas is cached, so later calls do not retry the file.
     */
    public static TextureAtlas loadAtlas(String atlasPath) {
        TextureAtlas atlas = atlases.get(atlasPath);
        if (atlas == null) {
            FileHandle fileHandle = FileResolver.getInstance().resolveFile(atlasPath);
            if (fileHandle != null) {
                atlas = new TextureAtlas(fileHandle);
            } else {
                if (fileHandle == null) {
                    String solution = ResourceManager.getInstance().getResolutionDirOrDefault();
                    // replace removes every occurrence of the directory, for example
                    // "480x800/ui/main.atlas" becomes "ui/main.atlas".
                    fileHandle = FileResolver.getInstance().resolveFile(atlasPath.replace(solution, ""));
                }
                if (fileHandle != null) {
                    atlas = new TextureAtlas(fileHandle);
                } else {
                    atlas = new TextureAtlas();
                }
            }
            // The atlas is cached under the requested path, even when the fallback path was used.
            atlases.put(atlasPath, atlas);
        }
        return atlas;
    }
    
    /**
     * findRegions can return several regions with the same name, and only the first is returned.
     * The result is null when there is no match.
     */
    public static TextureAtlas.AtlasRegion getRegion(String atlasPath, String regionName) {
        TextureAtlas atlas = loadAtlas(atlasPath);
        Array<TextureAtlas.AtlasRegion> results = atlas.findRegions(regionName);
        return results.size > 0 ? results.first() : null;
    }
    
    public static TextureAtlas.AtlasRegion getRegion(String atlasPath, String regionName, int index) {
        TextureAtlas atlas = loadAtlas(atlasPath);
        return atlas.findRegion(regionName, index);
    }
    
    public static TextureAtlas.AtlasRegion getRegionFromSdCard(String atlasPath, String regionName) {
        // Passes true, so this reads from an absolute sdcard path, not internal assets.
        return getRegion(true, atlasPath, regionName);
    }
    
    /**
     * The cache key is the path alone, so an atlas first loaded from one source is returned here
     * whatever fromSdcard is.
     */
    public static TextureAtlas.AtlasRegion getRegion(boolean fromSdcard, String atlasPath, String regionName) {
        TextureAtlas atlas = atlases.get(atlasPath);
        if (atlas == null) {
            FileHandle fileHandle;
            if (fromSdcard) {
                fileHandle = Gdx.files.getFileHandle(atlasPath, Files.FileType.Absolute);
            } else {
                fileHandle = Gdx.files.internal(atlasPath);
            }
            if (fileHandle != null) {
                atlas = new TextureAtlas(fileHandle);
            } else {
                atlas = new TextureAtlas();
            }
            atlases.put(atlasPath, atlas);
        }
        return atlas.findRegion(regionName);
    }
    
    /**
     * The texture is not put in any map, so the caller owns it and must dispose it. The result is
     * null for an empty file or when loading throws.
     */
    public static Texture loadPixmapFile(String fileName) {
        try {
            FileHandle imageFile = Gdx.files.internal(fileName);
            if (imageFile.length() > 0) {
                return new Texture(imageFile);
            }
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * A missing theme archive returns null and caches nothing, so the next call tries again. Once
     * cached, the atlas is returned for this path even if a different theme is passed.
     */
    public static TextureAtlas.AtlasRegion getThemeRegion(String atlasPath, String regionName, ThemeInfo theme, String prefix) {
        TextureAtlas atlas = atlases.get(atlasPath);
        if (atlas == null) {
            ZipResourceReader stream = new ZipResourceReader(Gdx.files.absolute(theme.path));
            if (!stream.exists()) {
                return null;
            }
            // The atlas file is read from inside the archive at prefix + "launcher.atlas", for
            // example "hd/launcher.atlas" for the prefix "hd/".
            atlas = new PackedTextureAtlas(stream, prefix + "launcher.atlas");
            atlases.put(atlasPath, atlas);
        }
        return atlas.findRegion(regionName);
    }

    /**
     * Passes the currently cached atlas, which may be null, to fillAtlas and caches the atlas it
     * returns.
     */
    public static TextureAtlas packAndCache(String packerName, String atlasPath) {
        TexturePacker packer = packers.get(packerName);
        if (packer == null) {
            throw new RuntimeException("packer file :" + packerName + "is not exist");
        }
        TextureAtlas atlas = atlases.get(atlasPath);
        atlas = packer.fillAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        atlases.put(atlasPath, atlas);
        return atlas;
    }
    
    /**
     * Stores a newly created atlas under the path without disposing whatever was there.
     * ResourceAtlases.prepareForDesktop disposes the old drawer atlas before calling this.
     */
    public static TextureAtlas packAtlas(String packerName, String atlasPath) {
        TexturePacker packer = packers.get(packerName);
        if (packer == null) {
            throw new RuntimeException("packer file :" + packerName + "is not exist");
        }
        TextureAtlas atlas = packer.createAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        atlases.put(atlasPath, atlas);
        return atlas;
    }
    
    /**
     * Unlike packAtlas, this keeps the cached atlas object and updates it in place, creating an
     * empty one first if none exists.
     */
    public static TextureAtlas repackAtlas(String packerName, String atlasPath) {
        TexturePacker packer = packers.get(packerName);
        if (packer == null) {
            throw new RuntimeException("packer file :" + packerName + "is not exist");
        }
        TextureAtlas atlas = getAtlas(atlasPath);
        packer.updateAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        return atlas;
    }

    /**
     * An existing packer with the same name is finished and replaced. The last constructor
     * argument comes from the pack cache setting: 512 for setting 2, 1024 for setting 3, and 256
     * for any other value.
     */
    public static TexturePacker createPacker(String packerName, int pageWidth, int pageHeight, Pixmap.Format format, int padding, boolean duplicateBorder) {
        TexturePacker packer = packers.remove(packerName);
        if (packer != null) {
            packer.finish();
        }
        Context context = UIAndroidHelper.getContext();
        int docCacheConfig = ResourceConfig.getPackCache(context);
        if (docCacheConfig == 2) {
            packer = new TexturePacker(pageWidth, pageHeight, format, padding, duplicateBorder, packerName, 512);
        } else if (docCacheConfig == 3) {
            packer = new TexturePacker(pageWidth, pageHeight, format, padding, duplicateBorder, packerName, 1024);
        } else {
            packer = new TexturePacker(pageWidth, pageHeight, format, padding, duplicateBorder, packerName, 256);
        }
        packers.put(packerName, packer);
        return packer;
    }
    
    /**
     * Same replacement rule as createPacker, but without the pack cache setting or the extra
     * constructor argument.
     */
    public static TexturePacker createPlainPacker(String packerName, int pageWidth, int pageHeight, Pixmap.Format format, int padding, boolean duplicateBorder) {
        TexturePacker packer = packers.remove(packerName);
        if (packer != null) {
            packer.finish();
        }
        packer = new TexturePacker(pageWidth, pageHeight, format, padding, duplicateBorder, packerName);
        packers.put(packerName, packer);
        return packer;
    }
    
    /**
     * if the pixmap is not packed yet, onPack() is called and false is returned.
     */
    public static boolean packPixmap(String packerName, String pixmapPath, PackCallback packRunnable) {
        // The callback is invoked only when the packer has no rect under pixmapPath, and it must
        // pack the pixmap itself. The result is true when nothing needed packing.
        TexturePacker packer = packers.get(packerName);
        if (packer == null) {
            throw new RuntimeException("packer file :" + packerName + "is not exist");
        }
        boolean result = true;
        if (packer.findRect(pixmapPath) == null) {
            packRunnable.onPack(packer);
            result = false;
        }
        return result;
    }
    
    /**
     * Removes the texture under pixmapPath from the named packer. Does nothing when that packer
     * does not exist.
     */
    public static void addBitmap(String packerName, String pixmapPath) {
        TexturePacker packer = packers.get(packerName);
        if (packer != null) {
            packer.removeTexture(pixmapPath);
        }
    }
    
    public interface PackCallback {
        public void onPack(TexturePacker packer);
    }
    
    /**
     * Calls restoreAtlas on the cached atlas for the path, creating an empty atlas first if none
     * is cached.
     */
    public static void packAtlasLinear(String packerName, String atlasPath) {
        TexturePacker packer = packers.get(packerName);
        if (packer == null) {
            throw new RuntimeException("packer file :" + packerName + "is not exist");
        }
        TextureAtlas atlas = getAtlas(atlasPath);
        packer.restoreAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }
    
    /**
     * Returns false when the packer does not exist, so nothing counts as packed before
     * createPacker runs.
     */
    public static boolean isPacked(String packerName, String textureName) {
        boolean result = false;
        TexturePacker packer = packers.get(packerName);
        if (packer != null) {
            result = packer.findRect(textureName) != null;
        }
        return result;
    }

    /**
     * Every atlas is disposed and every packer finished before both maps are cleared. Afterwards
     * atlases are recreated lazily, but packer-based calls throw until packers are created again.
     */
    public static void disposeAll() {
        Iterator it = atlases.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            TextureAtlas textureAtlas = (TextureAtlas) entry.getValue();
            textureAtlas.dispose();
        }
        atlases.clear();
        Iterator it2 = packers.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            TexturePacker packer = (TexturePacker) entry.getValue();
            packer.finish();
        }
        packers.clear();
    }
    
    /**
     * Removes the entry first, so a later lookup of the path loads or creates a new atlas.
     */
    public static void disposeAtlas(String path) {
        TextureAtlas atlas = atlases.remove(path);
        if (atlas != null) {
            atlas.dispose();
        }
    }
}
