/*
 * Turns a relative resource name into a libGDX FileHandle. It tries each search root, then each
 * resolution subdirectory within that root, and keeps the first candidate that exists. An existing
 * candidate is found through the Android AssetManager for asset paths, or through an absolute Gdx
 * file for '/'-rooted ones. The first hit is cached per name. Names that start with '/' or contain
 * "assets/" skip the search and map straight to a handle. Until setSearchPaths has filled the
 * roots, the search loop has nothing to try and relative names resolve to null; either setter
 * clears the cache.
 */
package com.milarix.uiengine.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件解析器
 * 此类为单例 
 */
public final class FileResolver
{
    private static FileResolver instance;
    /**
     * Marks asset-relative paths; the prefix is stripped again before AssetManager or
     * Gdx.files.internal sees them.
     */
    private final String assetsRoot = "assets/";//加了assets，就是为了与其它路径区别。
    private final String lqwidgetRoot = "lqwidget/";

    /**
     * Ordered search roots, each ending in '/'; this is the outer loop of the search.
     */
    private final ArrayList<String> searchPaths = new ArrayList<String>(4);
    /**
     * Resolution subdirectories, searched within each root in this order; "" stands for the root
     * itself.
     */
    private final ArrayList<String> resolutionOrders = new ArrayList<String>(4);
    /**
     * Maps a normalized name to the first existing candidate; it is cleared whenever either list
     * changes.
     */
    private final HashMap<String, String> resolvedPathCache = new HashMap<String, String>();

    /**
     * 私有构造函数
     */
    private FileResolver()
    {

    }

    /**
     * 获取文件解析器实例
     *
     * @return FileResolver 类实例
     */
    public static FileResolver getInstance()
    {
        if (instance == null)
        {
            instance = new FileResolver();
        }

        return instance;
    }

    public static void reset()
    {
        FileResolver.instance = null;
    }

    @Deprecated
    public String getLqwidgetRoot()
    {
        return lqwidgetRoot;
    }

    /**
     * 设置搜索路径
     *
     * @param searchPaths 搜索路径数组
     */
    public void setSearchPaths(ArrayList<String> searchPaths)
    {
        resolvedPathCache.clear();
        this.searchPaths.clear();

        boolean existDefaultRootPath = false;

        for (String searchPath : searchPaths)
        {
            // For example "ui" becomes "assets/ui/", while "/sdcard/res" is kept and then gains a
            // trailing slash.
            String prefixedPath = isExplicitPath(searchPath) ? searchPath : (this.assetsRoot + searchPath);

            int length = prefixedPath.length();

            if (length > 0 && prefixedPath.charAt(length - 1) != '/')
            {
                prefixedPath += '/';
            }

            if (!existDefaultRootPath && prefixedPath.equals(this.assetsRoot))
            {
                existDefaultRootPath = true;
            }

            this.searchPaths.add(prefixedPath);
        }

        // The assets root is appended last as a fallback unless the caller listed it, in which
        // case its given position is kept.
        if (!existDefaultRootPath)
        {
            this.searchPaths.add(this.assetsRoot);
        }
    }

    /**
     * 设置搜索分辨率顺序
     *
     * @param searchResolutionsOrder 搜索顺序
     */
    public void setResolutionOrders(ArrayList<String> searchResolutionsOrder)
    {
        resolvedPathCache.clear();
        resolutionOrders.clear();

        boolean existDefault = false;

        for (String order : searchResolutionsOrder)
        {
            // The test for "" comes before a slash is appended; "" has length 0 and so stays "".
            if (!existDefault && order.equals(""))
            {
                existDefault = true;
            }

            int length = order.length();

            if (length > 0 && order.charAt(length - 1) != '/')
            {
                order += '/';
            }

            resolutionOrders.add(order);
        }

        // The root itself is always tried, after the named subdirectories unless "" was given
        // earlier.
        if (!existDefault)
        {
            resolutionOrders.add("");
        }
    }

    /**
     * 文件解释
     *
     * @param name 文件名
     * @return 符合条件的文件路径
     */
    public FileHandle resolveFile(String name)
    {
        return resolveFile(name, false);
    }

    /**
     * 文件解释
     *
     * @param name    文件名
     * @param refresh 是否刷新
     * @return 符合条件的文件路径
     */
    public FileHandle resolveFile(String name, boolean refresh)
    {
        if (name == null)
        {
            throw new UIException("Invalid path");
        }

        // Backslashes are normalized before the cache lookup, so "a\b.png" and "a/b.png" share one
        // entry.
        name = name.replace('\\', '/');

        String resolvedPath = name;

        // Paths that start with '/' or already contain "assets/" are used as they are.
        boolean isAbsolute = isExplicitPath(resolvedPath);

        if (!isAbsolute)
        {
            if (resolvedPathCache.containsKey(resolvedPath))
            {
                if (!refresh)
                {
                    resolvedPath = resolvedPathCache.get(resolvedPath);

                    return toFileHandle(resolvedPath);
                }

                // With refresh, the stale entry is dropped and the search below runs again.
                resolvedPathCache.remove(resolvedPath);
            }

            String curResPath;

            // For example, with roots ["assets/hd/", "assets/"], orders ["x2/", ""] and the name
            // "icons/a.png", the first candidate is "assets/hd/x2/icons/a.png" and the last is
            // "assets/icons/a.png".
            for (String searchPath : searchPaths)
            {
                for (String searchResOrder : resolutionOrders)
                {
                    curResPath = buildCandidatePath(name, searchPath, searchResOrder);

                    if (curResPath.length() > 0)
                    {
                        resolvedPath = curResPath;
                        resolvedPathCache.put(name, resolvedPath);

                        return toFileHandle(resolvedPath);
                    }
                }
            }

            // A miss is not cached, so the next call searches again.
            return null;
        }

        return toFileHandle(resolvedPath);
    }

    private FileHandle toFileHandle(String resolvedPath)
    {
        // For example "assets/img/a.png" becomes internal "img/a.png"; every occurrence of
        // "assets/" is removed.
        if (resolvedPath.charAt(0) != '/')
        {
            String newResPath = resolvedPath.replace("assets/", "");

            return Gdx.files.internal(newResPath);
        }

        return Gdx.files.absolute(resolvedPath);
    }

    private String buildCandidatePath(String path, String searchPath, String searchResOrder)
    {
        int pos0 = (int) path.lastIndexOf('/');

        String dirName;
        String realPath;

        if (pos0 != -1)
        {
            dirName = path.substring(0, pos0 + 1);
            realPath = path.substring(pos0 + 1);
        }
        else
        {
            dirName = "";
            realPath = path;
        }

        // The result is root + resolution subdirectory + the name's own path, or "" when that file
        // does not exist.
        dirName = searchPath + searchResOrder + dirName;
        return validatePath(dirName, realPath);
    }

    private String validatePath(String dirName, String realPath)
    {
        String fullPath = dirName + realPath;

        if (!assetExists(fullPath))
        {
            fullPath = "";
        }

        return fullPath;
    }

    private boolean isExplicitPath(String path)
    {
        return (path.charAt(0) == '/' || path.contains(assetsRoot));
    }

    private boolean assetExists(String file)
    {
        boolean exists = false;

        if (file != null && file.length() != 0)
        {
            // An asset is probed by opening and closing it; any exception counts as absent.
            if (file.charAt(0) != '/')
            {
                String newFile = file.replace("assets/", "");

                try
                {
                    Context context = UIAndroidHelper.getContext();
                    AssetManager assets = context.getAssets();

                    assets.open(newFile).close();
                    exists = true;
                }
                catch (Exception exp)
                {
                    exists = false;
                }
            }
            else
            {
                exists = Gdx.files.absolute(file).exists();
            }
        }

        return exists;
    }
}
