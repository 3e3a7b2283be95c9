/*
 * Sizes and rebuilds two packed atlases kept in TextureAtlasCache: a dynamic atlas fed by a plain
 * packer sized to one cell, and a drawer atlas fed by a packer sized to a page. setPageSize stores
 * those sizes in static fields. prepareForDesktop then disposes and recreates both packers and
 * atlases from them. The remaining methods look regions up, check whether an item is already
 * packed, or refresh the drawer atlas from its packer.
 */
package com.milarix.launcherframework.resources;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.milarix.launcherframework.resources.config.ResourceConfig;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.utils.LauncherUtils;

public class ResourceAtlases {
	/**
	 * The cell size stays -1 until setPageSize runs, and prepareDynamicAtlas hands it to the
	 * dynamic packer, so setPageSize has to be called before prepareForDesktop.
	 */
	private static int cellWidth = -1;
	private static int cellHeight = -1;
	private static int pageWidth = 500;
	private static int pageHeight = 800;
	
	/**
	 * Looks in the dynamic atlas first and falls back to the drawer atlas. The result is null when
	 * neither has the region. Each lookup goes through TextureAtlasCache.loadAtlas, which caches
	 * an empty atlas for a path it cannot resolve.
	 */
	public static TextureAtlas.AtlasRegion loadRegion(String resFile) {
		TextureAtlas.AtlasRegion region = TextureAtlasCache.getRegion("dynamic_textureatlas", resFile);
		if (region == null) {
			region = TextureAtlasCache.getRegion(getDrawerAtlasName(), resFile);
		}
		return region;
	}
	
	public static TextureAtlas.AtlasRegion loadRegion(String atlasFile, String resPath, boolean isSdCard) {
		TextureAtlas.AtlasRegion region;
		// The sdcard branch reads atlasFile as an absolute path. The other branch resolves it
		// through the file resolver.
		if (isSdCard) {
			region = TextureAtlasCache.getRegionFromSdCard(atlasFile, resPath);
		} else {
			region = TextureAtlasCache.getRegion(atlasFile, resPath);
		}
		return region;
	}
	
	/**
	 * Example with width 600, height 900, w = 124 and h = 104. The page is capped to 500x800 and
	 * stays at least one cell in size. Then cols = 499/124+1 = 5 and rows = 799/104+1 = 8, so the
	 * page becomes 620x832. The rounding can push the page above the 500x800 caps.
	 */
	public static void setPageSize(int width, int height) {
	    cellWidth = IconRenderer.getDrawerWidgetIconWidth() + 4;
	    cellHeight = IconRenderer.getDrawerWidgetIconHeight() + 4;
	    
	    int w = IconRenderer.getWorkspaceCellWidth() + 4;
        int h = IconRenderer.getCellWidth() + 4;
	    // The cell is the larger of the drawer widget icon size and the workspace size, each with
	    // 4 pixels added.
	    if (w > cellWidth) {
	        cellWidth = w;
	    }
	    if (h > cellHeight) {
	        cellHeight = h;
	    }
	    
		pageWidth = width;
		pageHeight = height;

		if (pageWidth > 500) {
			pageWidth = 500;
		}
		if (pageHeight > 800) {
			pageHeight = 800;
		}

		// These checks make the page at least one cell wide and one cell tall, even when that
		// exceeds the caps above.
		if (w > pageWidth) {
            pageWidth = w;
        }
        if (h > pageHeight) {
            pageHeight = h;
        }
        
        // round the page size up to a whole number of cells
        int cols = (pageWidth - 1) / w + 1;
        int rows = (pageHeight - 1) / h + 1;
        pageWidth = cols * w;
        pageHeight = rows * h;
	}

	public static String getDrawerPackerName() {
		return "drawer_packer";
	}

	public static String getDrawerAtlasName() {
		return "drawer_textureatlas";
	}
	
	public static void release() {
	}
	
	public static void clearDrawerAtlas() {
		TextureAtlasCache.repackAtlas(getDrawerPackerName(), getDrawerAtlasName());
	}
	
	/**
	 * A pack cache setting of 1 makes every item packable. Otherwise an item is packable only when
	 * the drawer packer has no rect under its key: the component string with the title appended by
	 * LauncherUtils.appendSuffix. isPacked answers false while no drawer packer exists.
	 */
	public static boolean isPackable(Context context, ComponentName componentName, String title) {
		boolean packable = true;
		int theme = ResourceConfig.getPackCache(context);
		if (theme != 1) {
		    String name = componentName.toString();
		    name = LauncherUtils.appendSuffix(name, title);
		    packable = !TextureAtlasCache.isPacked(getDrawerPackerName(), name);
		}
		return packable;
	}
	
	public static boolean isPackable(Context context, Intent intent, String title) {
        boolean packable = true;
        int theme = ResourceConfig.getPackCache(context);
        if (theme != 1) {
            String name = LauncherUtils.intentToString(intent);
            ComponentName cn = intent.getComponent();
            // When the intent names a component, its string replaces the intent string as the key,
            // so both isPackable overloads build the same key for the same component and title.
            if (cn != null) {
                name = cn.toString();
            }
            name = LauncherUtils.appendSuffix(name, title);
            packable = !TextureAtlasCache.isPacked(getDrawerPackerName(), name);
        }
        return packable;
    }
	
	/**
	 * The old drawer atlas is disposed before packAtlas stores a fresh one created from the new
	 * drawer packer. The packer's pages use the size computed by setPageSize.
	 */
	public static void prepareForDesktop() {
	    Log.i("lf", "prepareForDesktop");
		prepareDynamicAtlas();
		TextureAtlasCache.disposeAtlas(getDrawerAtlasName());
		TextureAtlasCache.createPacker(getDrawerPackerName(), pageWidth, pageHeight, Pixmap.Format.RGBA8888, 2, false);
		TextureAtlasCache.packAtlas(getDrawerPackerName(), getDrawerAtlasName());
	}

	public static void clearDrawerPacker() {
		TextureAtlasCache.repackAtlas(getDrawerPackerName(), getDrawerAtlasName());
	}
	
	/**
	 * After the dispose, getAtlas registers a new empty atlas under the dynamic name, so later
	 * region lookups find an empty atlas instead of trying to load a file.
	 */
	private static void prepareDynamicAtlas() {
		TextureAtlasCache.disposeAtlas("dynamic_textureatlas");
		TextureAtlasCache.createPlainPacker("dynamic_packer", cellWidth, cellHeight, Pixmap.Format.RGBA8888, 2, false);
		TextureAtlasCache.getAtlas("dynamic_textureatlas");
	}
		
	public static void onReset() {

	}

	/**
	 * Hands the atlas cached under the drawer name to fillAtlas and caches whatever comes back.
	 * The cached atlas may be null if none was created. Throws if prepareForDesktop has not
	 * created the drawer packer.
	 */
	public static void resetDrawerPacker() {
		TextureAtlasCache.packAndCache(getDrawerPackerName(), getDrawerAtlasName());
	}
}
