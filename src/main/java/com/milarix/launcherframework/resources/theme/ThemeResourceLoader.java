/*
 * Looks up theme textures and XML configuration for the launcher's primary theme or for a given
 * ThemeInfo. Each lookup tries theme-specific locations first and falls back to the unthemed
 * default resource. A theme whose source is "local" is read from the zip at theme.path, optionally
 * under the current resolution directory. A source of "assets" is resolved as a file path built
 * from theme.prefix and theme.name. IOExceptions, and any exception from the zip texture lookup,
 * are printed and swallowed, so a failed themed step falls through to the next candidate.
 */
package com.milarix.launcherframework.resources.theme;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.FileResolver;

import java.io.IOException;
import java.io.InputStream;

public class ThemeResourceLoader {

    /**
     * Delegates to loadThemeTexture with the primary theme held by ResourceManager.
     */
    public static TextureRegion loadTexture(String originFileName, String name) {
        TextureRegion region;
        ThemeInfo primaryTheme = ResourceManager.getInstance().getPrimaryTheme();
        region = loadThemeTexture(primaryTheme, originFileName, name);
        return region;
    }

    /**
     * Tries the theme's own region first. Whenever that yields null, it uses the default atlas
     * region named by originFileName, including for a source other than "local" or "assets".
     */
    public static TextureRegion loadThemeTexture(ThemeInfo theme, String originFileName, String name) {
        TextureRegion region = null;
        if (theme.source.equals("local")) {
            // Any exception leaves region null, which sends control to the default atlas lookup
            // below.
            try {
                String resolutionDir = ResourceManager.getInstance().getResolutionDir();
                // Drops the resolution subdirectory when the zip has no entry for it, so the
                // region is looked up at the zip root instead.
                if (!ThemeZipUtils.hasEntry(theme.path, resolutionDir)) resolutionDir = "";
                region = TextureAtlasCache.getThemeRegion("milarix", name, theme, resolutionDir);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (theme.source.equals("assets")) {
            // For example, prefix "themes/", name "hd/" and originFileName "launcher.atlas" give
            // the atlas "themes/hd/launcher.atlas". The concatenation adds no separators, so
            // prefix and name must carry their own.
            String atlas = theme.prefix + theme.name + originFileName;
            region = TextureAtlasCache.getRegion(atlas, name);
        }
        if (region == null) {
            region = TextureAtlasCache.getRegion(originFileName, name);
        }
        return region;
    }

    /**
     * Reads the primary theme's config through loadThemeIconConfig, so icon/ paths are searched
     * too.
     */
    public static XmlReader.Element loadConfig(String originFileName) {
        ThemeInfo primaryTheme = ResourceManager.getInstance().getPrimaryTheme();
        XmlReader.Element xml = loadThemeIconConfig(primaryTheme, originFileName);
        return xml;
    }

    /**
     * Reads the primary theme's config through loadThemeConfig, which searches no icon/ paths.
     */
    public static XmlReader.Element loadIconConfig(String originFileName) {
        ThemeInfo primaryTheme = ResourceManager.getInstance().getPrimaryTheme();
        XmlReader.Element xml = loadThemeConfig(primaryTheme, originFileName);
        return xml;
    }

    /**
     * Tries, in order, the zip entry resolutionDir + originFileName for a local theme, then prefix
     * + name + originFileName for an assets theme, then originFileName alone; the first that
     * parses to a non-null element wins. A local theme whose entry is missing skips the assets
     * step and goes straight to the default file.
     */
    public static XmlReader.Element loadThemeConfig(ThemeInfo theme, String originFileName) {
        XmlReader.Element xml = null;

        InputStream in = null;
        try {
            XmlReader xmlReader = new XmlReader();
            if (theme.source.equals("local")) {
                // A null originFileName skips the zip lookup entirely.
                if (originFileName != null) {
                    String resolutionDir = ResourceManager.getInstance().getResolutionDir();
                    if (!ThemeZipUtils.hasEntry(theme.path, resolutionDir)) resolutionDir = "";
                    in = ThemeZipUtils.openEntry(theme.path, resolutionDir + originFileName);
                    if (in != null) {
                        xml = xmlReader.parse(in);
                    }
                }

                if (xml != null) return xml;
            }

            FileResolver fileUtils = FileResolver.getInstance();

            if (theme.source.equals("assets")) {
                FileHandle file = fileUtils.resolveFile(theme.prefix + theme.name + originFileName);
                if (file != null && file.exists()) {
                    xml = xmlReader.parse(file);
                    if (xml != null) return xml;
                }
            }

            if(xml == null){
                FileHandle file = fileUtils.resolveFile(originFileName);
                if (file != null && file.exists()) {
                    xml = xmlReader.parse(file);
                }
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return xml;
    }

    /**
     * Uses the same fallback scheme as loadThemeConfig, but each stage first tries an icon/
     * subfolder. A blank theme.name is replaced on the passed ThemeInfo itself with the device's
     * resolution directory, so the change persists in that object for the caller and later
     * lookups.
     */
    public static XmlReader.Element loadThemeIconConfig(ThemeInfo theme, String originFileName) {
        XmlReader.Element xml = null;

        InputStream in = null;
        if (theme.name.trim().equals("")) {
            theme.name = ResourceManager.resolveResolutionDir(UIAndroidHelper.getContext());
        }
        try {
            XmlReader xmlReader = new XmlReader();
            if (theme.source.equals("local")) {
                if (originFileName != null) {
                    String resolutionDir = ResourceManager.getInstance().getResolutionDir();
                    // The resolution directory is kept only if the zip has an icon/ folder for it;
                    // then icon/ + dir + file, dir + file, and file alone are tried in turn until
                    // one entry opens.
                    if (!ThemeZipUtils.hasEntry(theme.path, "icon/" + resolutionDir)) resolutionDir = "";
                    in = ThemeZipUtils.openEntry(theme.path, "icon/" + resolutionDir + originFileName);
                    if(in == null) {
                    	in = ThemeZipUtils.openEntry(theme.path, resolutionDir + originFileName);
                    }
                    if(in == null) {
                    	in = ThemeZipUtils.openEntry(theme.path, originFileName);
                    }
                    if (in != null) {
                        xml = xmlReader.parse(in);
                    }
                }

                if (xml != null) return xml;
            }

            FileResolver fileUtils = FileResolver.getInstance();

            if (theme.source.equals("assets")) {
                // Asset order is prefix + icon/ + name + file, then prefix + icon/ + file, then
                // prefix + file; each step runs only if the previous handle is null or does not
                // exist.
                FileHandle file = fileUtils.resolveFile(theme.prefix + "icon/" + theme.name + originFileName);
                if (file == null || !file.exists()) {
                	file = fileUtils.resolveFile(theme.prefix + "icon/" + originFileName);
                }
                if (file == null || !file.exists()) {
                	file = fileUtils.resolveFile(theme.prefix + originFileName);
                }
                if (file != null && file.exists()) {
                    xml = xmlReader.parse(file);
                    if (xml != null) return xml;
                }
            }

            if(xml == null){
            	// The default lookup mirrors the asset order without the prefix. A local theme
            	// also ends up here when no zip entry parsed.
            	FileHandle file = fileUtils.resolveFile("icon/" + theme.name + originFileName);
                if (file == null || !file.exists()) {
                	file = fileUtils.resolveFile("icon/" + originFileName);
                }
                if (file == null || !file.exists()) {
                	file = fileUtils.resolveFile(originFileName);
                }
                if (file != null && file.exists()) {
                    xml = xmlReader.parse(file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return xml;
    }
}
