/*
 * Builds directory paths under a lqLauncher folder and reports storage space through StatFs. The
 * root is external storage when it is mounted and the app's internal files directory otherwise.
 * Most path getters create their folder with mkdirs before returning its absolute path, and they
 * return null only when no root is found. getWidgetPath does not create its leaf folder, and the
 * system and packer paths are fixed strings not tied to the root. Space is read as total and
 * available bytes, and the low checks compare their ratio against 10%.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StoragePaths
{
    /**
     * Starts and ends with a separator so a subfolder name can be appended; new File(root, child)
     * still resolves the leading separator under root.
     */
    private static final String APP_FOLDER = File.separator + "lqLauncher" + File.separator;

    /**
     * Uses external storage only when its state is exactly MEDIA_MOUNTED. Any other state,
     * including read-only, falls back to getFilesDir, so the same getter can point at different
     * places from one call to the next.
     */
    public static String getRootPath(Context context)
    {
        File root = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            root = Environment.getExternalStorageDirectory();
        }
        else
        {
            root = context.getFilesDir();
        }
        
        return root != null ? root.toString() : null;
    }

    public static String getBackupPath(Context context)
    {
        String path = null;
        String root = getRootPath(context);
        if (root != null)
        {
            // Backup and xml folders are keyed by the calling package name, which keeps them
            // separate under the shared root.
            File dir = new File(root, APP_FOLDER + "backup" + File.separator + context.getPackageName());
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            path = dir.getAbsolutePath();
        }

        return path;
    }

    public static String getXmlPath(Context context)
    {
        String path = null;
        String root = getRootPath(context);
        if (root != null)
        {
            File dir = new File(root, APP_FOLDER + "xml" + File.separator + context.getPackageName());
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            path = dir.getAbsolutePath();
        }

        return path;
    }

    public static String getCrashLogPath(Context context)
    {
        String path = null;
        String root = getRootPath(context);
        if (root != null)
        {
            // Crash logs share a single folder rather than one per package.
            File dir = new File(root, APP_FOLDER + "CrashLog" + File.separator);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            path = dir.getAbsolutePath();
        }

        return path;
    }
    
    public static String getConfigPath(Context context) {
        String path = null;
        String root = getRootPath(context);
        if (root != null) {
            // mkdirs also creates the app folder when it does not exist yet.
            File dir = new File(root, APP_FOLDER + "config");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getAbsolutePath();
        }
        return path;
    }

    public static String getWallpaperPath(Context context) {
        String path = null;
        String root = getRootPath(context);
        if (root != null) {
            // mkdirs also creates the config folder when it does not exist yet.
            File dir = new File(root, APP_FOLDER + "config" + File.separator + "wallpaper");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getAbsolutePath();
        }
        return path;
    }

    public static String getSystemWallpaperPath(Context context) {
        return "/system/media/config/wallpaper";
    }

    public static String getSystemConfigPath(Context context) {
        return "/system/media/config";
    }

    /**
     * Unlike the other getters, this returns only the relative part, starting with a separator and
     * with no root.
     */
    public static String getPackerPath(Context context) {
        return APP_FOLDER + "packer";
    }

    public static String getWidgetRootPath(Context context)
    {
        String path = null;
        String root = getRootPath(context);
        if (root != null)
        {
            File dir = new File(root, APP_FOLDER + "lqwidget" + File.separator);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            path = dir.getAbsolutePath();
        }

        return path;
    }

    /**
     * Appends the package name under the widget root without creating that folder. Because File
     * rejects a null child, a null widgetPkgName throws NullPointerException once a root exists.
     */
    public static String getWidgetPath(Context context, String widgetPkgName)
    {
        String path = null;
        String root = getWidgetRootPath(context);
        if (root != null)
        {
            File dir = new File(root, widgetPkgName);
            path = dir.getAbsolutePath();
        }

        return path;
    }
    
    public static String getThemePath(Context context)
    {
    	String path = null;
        String root = getRootPath(context);
        if (root != null)
        {
            File dir = new File(root, APP_FOLDER + "theme/");
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            path = dir.getAbsolutePath();
        }

        return path;
    }

    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }

        return false;
    }

    /**
     * 判断ROM空间是否小于10%
     */
    public static boolean isInternalStorageLow()
    {
        // rom[0] is the total and rom[1] the available bytes. A zero total counts as low, which
        // also avoids dividing by zero. For example, 32 GB total with 2 GB free gives 0.0625,
        // which is below 0.1.
        long[] rom = getInternalStorageInfo();
        if (rom[0] == 0 || (rom[1] / (float)rom[0] < 0.1f))
        {
            return true;
        }

        return false;
    }

    public static boolean isExternalStorageLow()
    {
        // Applies the same 10% rule as isInternalStorageLow to external storage.
        long[] rom = getExternalStorageInfo();
        if (rom[0] == 0 || (rom[1] / (float)rom[0] < 0.1f))
        {
            return true;
        }

        return false;
    }

    /**
     * 获取ROM空间信息
     */
    @SuppressWarnings("deprecation")
    public static long[] getInternalStorageInfo()
    {
        // Index 0 holds the total bytes and index 1 the available bytes; the two values come from
        // separate StatFs reads.
        long[] romInfo = new long[2];

        // Total rom memory
        romInfo[0] = getInternalStorageTotal();

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // These deprecated StatFs calls return int. Each value is widened to long before the
        // multiply, so sizes over 2 GB do not overflow.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Available blocks are the ones free for ordinary apps, which can be fewer than all free
        // blocks.
        romInfo[1] = blockSize * availableBlocks;

        return romInfo;
    }

    @SuppressWarnings("deprecation")
    public static long[] getExternalStorageInfo()
    {
        long[] romInfo = new long[2];

        // Total rom memory
        romInfo[0] = getExternalStorageTotal();

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Reads the external directory even when storage is not mounted, unlike getRootPath, which
        // checks the state first.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        romInfo[1] = blockSize * availableBlocks;

        return romInfo;
    }

    @SuppressWarnings("deprecation")
    public static long getInternalStorageTotal()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long getExternalStorageTotal()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

}
