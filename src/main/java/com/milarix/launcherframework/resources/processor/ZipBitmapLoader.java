/*
 * Reads image entries from the theme archive at ThemeInfo.path and decodes them into Bitmaps. Each
 * load opens the archive, looks up directory + name + extension, decodes the entry and closes the
 * archive again, so no ZipFile is held between calls. The icon methods add a fallback order: the
 * xdpi folder comes first only when the display is at least 720 pixels wide, and jpg and png are
 * tried in a fixed order. Failures are printed and become a null or false result instead of being
 * thrown.
 */
package com.milarix.launcherframework.resources.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeZipUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipBitmapLoader {

    /**
     * Used only by isLargeScreen to reach the window manager.
     */
    private Context context;

    public ZipBitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * True only when the archive at theme.path opens and lists at least one entry; a missing,
     * unreadable or empty archive gives false. The archive is closed in finally either way.
     */
    public boolean hasEntries(ThemeInfo theme) {
        boolean result = false;
        ZipFile zip = null;
        try {
            zip = new ZipFile(theme.path);
            Enumeration<? extends ZipEntry> enumeration = zip.entries();
            result = enumeration.hasMoreElements();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads the whole entry into a byte array through ThemeZipUtils.readEntry, then decodes it.
     * For name "clock", ending ".png" and directory "res/drawable-hdpi/", the entry is
     * "res/drawable-hdpi/clock.png". Null or zero-length data is not decoded, so the result stays
     * null.
     */
    public Bitmap loadBitmap(ThemeInfo theme, String name, String ending, String directory) {
        Bitmap bitmap = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(theme.path);
            byte[] bytes = ThemeZipUtils.readEntry(zipFile, directory + name + ending);
            if (bytes != null && bytes.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public Bitmap loadPng(ThemeInfo theme, String name, String dir) {
        return loadBitmap(theme, name, ".png", dir);
    }

    public Bitmap loadJpg(ThemeInfo theme, String name, String dir) {
        return loadBitmap(theme, name, ".jpg", dir);
    }

    public Bitmap loadXdpiPng(ThemeInfo theme, String name) {
        return loadPng(theme, name, "res/drawable-xdpi/");
    }

    public Bitmap loadXdpiJpg(ThemeInfo theme, String name) {
        return loadJpg(theme, name, "res/drawable-xdpi/");
    }

    public Bitmap loadHdpiPng(ThemeInfo theme, String name) {
        return loadPng(theme, name, "res/drawable-hdpi/");
    }

    public Bitmap loadHdpiJpg(ThemeInfo theme, String name) {
        return loadJpg(theme, name, "res/drawable-hdpi/");
    }

    /**
     * Screens 720 pixels wide or more try xdpi jpg, hdpi jpg, xdpi png, then hdpi png, so any jpg
     * wins over any png. Narrower screens try only hdpi jpg, then hdpi png, and never look in
     * xdpi. These lookups buffer each entry through loadBitmap, unlike the PngFirst and JpgFirst
     * variants.
     */
    public Bitmap loadIcon(ThemeInfo theme, String name) {
        Bitmap bitmap = null;
        if (isLargeScreen()) {
            bitmap = loadXdpiJpg(theme, name);
            if (bitmap == null) {
                bitmap = loadHdpiJpg(theme, name);
            }
            if (bitmap == null) {
                bitmap = loadXdpiPng(theme, name);
            }
            if (bitmap == null) {
                bitmap = loadHdpiPng(theme, name);
            }
        } else {
            bitmap = loadHdpiJpg(theme, name);
            if (bitmap == null) {
                bitmap = loadHdpiPng(theme, name);
            }
        }
        return bitmap;
    }

    /**
     * Tries png before jpg within each folder, starting with the folder that suits the screen.
     * Wide screens use xdpi png, xdpi jpg, hdpi png, hdpi jpg; narrow screens start with hdpi but
     * still fall back to xdpi. Each lookup decodes from a stream.
     */
    public Bitmap loadIconPngFirst(ThemeInfo theme, String name) {
        Bitmap bitmap = null;
        if (isLargeScreen()) {
            bitmap = loadXdpiPngThenJpg(theme, name);
            if (bitmap == null) {
                bitmap = loadHdpiPngThenJpg(theme, name);
            }
        } else {
            bitmap = loadHdpiPngThenJpg(theme, name);
            if (bitmap == null) {
                bitmap = loadXdpiPngThenJpg(theme, name);
            }
        }
        return bitmap;
    }

    /**
     * Uses the same folder order as loadIconPngFirst, but tries jpg before png within each folder.
     */
    public Bitmap loadIconJpgFirst(ThemeInfo theme, String name) {
        Bitmap bitmap = null;
        if (isLargeScreen()) {
            bitmap = loadXdpiJpgThenPng(theme, name);
            if (bitmap == null) {
                bitmap = loadHdpiJpgThenPng(theme, name);
            }
        } else {
            bitmap = loadHdpiJpgThenPng(theme, name);
            if (bitmap == null) {
                bitmap = loadXdpiJpgThenPng(theme, name);
            }
        }
        return bitmap;
    }

    /**
     * Each of these four helpers makes a second loadBitmapStream call only when the first returns
     * null.
     */
    private Bitmap loadXdpiJpgThenPng(ThemeInfo theme, String name) {
        Bitmap bitmap = loadBitmapStream(theme, name, ".jpg", "res/drawable-xdpi/");
        if (bitmap == null) {
            bitmap = loadBitmapStream(theme, name, ".png", "res/drawable-xdpi/");
        }
        return bitmap;
    }

    private Bitmap loadHdpiJpgThenPng(ThemeInfo theme, String name) {
        Bitmap bitmap = loadBitmapStream(theme, name, ".jpg", "res/drawable-hdpi/");
        if (bitmap == null) {
            bitmap = loadBitmapStream(theme, name, ".png", "res/drawable-hdpi/");
        }
        return bitmap;
    }

    private Bitmap loadXdpiPngThenJpg(ThemeInfo theme, String name) {
        Bitmap bitmap = loadBitmapStream(theme, name, ".png", "res/drawable-xdpi/");
        if (bitmap == null) {
            bitmap = loadBitmapStream(theme, name, ".jpg", "res/drawable-xdpi/");
        }
        return bitmap;
    }

    private Bitmap loadHdpiPngThenJpg(ThemeInfo theme, String name) {
        Bitmap bitmap = loadBitmapStream(theme, name, ".png", "res/drawable-hdpi/");
        if (bitmap == null) {
            bitmap = loadBitmapStream(theme, name, ".jpg", "res/drawable-hdpi/");
        }
        return bitmap;
    }

    /**
     * Decodes straight from the entry stream without buffering it. A null stream, or one whose
     * available() reports 0, is not decoded and gives null. The stream is closed before the
     * archive it reads from.
     */
    public Bitmap loadBitmapStream(ThemeInfo theme, String name, String ending, String directory) {
        Bitmap bitmap = null;
        ZipFile zipFile = null;
        InputStream inputStream = null;
        try {
            zipFile = new ZipFile(theme.path);
            inputStream = ThemeZipUtils.openEntry(zipFile, directory + name + ending);
            if (inputStream != null && inputStream.available() > 0) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * The current width of the default display is read on every call. A width of 720 gives true;
     * 719 gives false.
     */
    private boolean isLargeScreen() {
        boolean result = false;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        result = dm.widthPixels >= 720;
        return result;
    }
}
