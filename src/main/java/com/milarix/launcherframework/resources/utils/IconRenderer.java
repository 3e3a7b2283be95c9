/*
 * Builds launcher icon bitmaps by layering a theme's shadow, back board, masks and front board
 * around an app icon, and lazily works out icon and text dimensions from theme overrides or the
 * app's own resources. All state is static. loadDimensions fills the size fields on first use,
 * applyThemeConfig adjusts scale ratios and the mask shadow margin, and theme bitmaps are cached
 * behind *Pending and has* flags until clearCache resets them. Methods that draw into the shared
 * drawCanvas lock on it, and helpers that touch the cached theme bitmaps lock on the class. The
 * main path sizes the icon, then draws the shadow, back board, theme mask, masked icon and front
 * board in that order.
 */
package com.milarix.launcherframework.resources.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIGraphics2D;

import java.util.HashMap;
import java.util.Random;

public class IconRenderer {

    private static int workspaceIconCount;
    private static int drawerIconCount;

    public static void setWorkspaceIconCount(int iconCount) {
        workspaceIconCount = iconCount;
    }

    public static void setDrawerIconCount(int iconCount) {
        drawerIconCount = iconCount;
    }

    /**
     * Like every dimension getter here, this calls loadDimensions with the UI helper's context
     * while the cached value is still unset (<= 0), so the first call needs that context to exist.
     * A theme value that is itself 0 or negative keeps the check true, so every later call reloads
     * all dimensions.
     */
    public static float getIconTextFontSize() {
        if (iconTextFontSize <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return iconTextFontSize;
    }

    /**
     * iconTextMargin starts at -1, so the first call loads dimensions. A theme margin of 0 makes
     * each call reload, because the guard tests <= 0.
     */
    public static int getIconTextMargin() {
        if (iconTextMargin <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return iconTextMargin;
    }

    private static int cellWidth;
    private static int workspaceCellWidth;
    private static int appIconSize;
    private static int iconShadowWidth;
    private static int iconShadowHeight;
    private static int iconShadowOffsetBottom;
    private static int hotseatIconShadowOffsetBottom;
    private static int drawerWidgetIconWidth;
    private static int drawerWidgetIconHeight;

    /**
     * Unlike the icon size, the workspace cell width comes only from the app's dimension resource
     * and has no theme override.
     */
    public static int getWorkspaceCellWidth() {
        if (workspaceCellWidth <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return workspaceCellWidth;
    }

    /**
     * Returns the sum computed in loadDimensions: icon size, text block height and icon-to-text
     * margin.
     */
    public static int getCellWidth() {
        if (cellWidth <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return cellWidth;
    }

    /**
     * 0 while the launcher's own theme is in use, 1 with any other theme.
     */
    public static int getResourceMode() {
        // Only isSameAs decides the mode, and no dimensions are loaded. This can therefore be
        // called before any icon has been built.
        ResourceManager res = ResourceManager.getInstance();
        return res.getPrimaryTheme().isSameAs(res.getSecondaryTheme()) ? 0 : 1;
    }

    public static int getAppIconSize() {
        if (appIconSize <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return appIconSize;
    }

    public static int getIconShadowWidth() {
        if (iconShadowWidth <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return iconShadowWidth;
    }

    public static int getIconShadowHeight() {
        if (iconShadowHeight <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return iconShadowHeight;
    }

    public static int getIconShadowOffsetBottom() {
        if (iconShadowOffsetBottom <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return iconShadowOffsetBottom;
    }

    public static int getHotseatIconShadowOffsetBottom() {
        if (hotseatIconShadowOffsetBottom <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return hotseatIconShadowOffsetBottom;
    }

    /**
     * maskShadowMargin is normally 0, so testing it would reload on every call. The guard tests
     * iconShadowWidth instead, which loadDimensions sets in the same pass. loadDimensions never
     * writes maskShadowMargin; only applyThemeConfig and clearCache do.
     */
    public static int getMaskShadowMargin() {
        if (iconShadowWidth <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return maskShadowMargin;
    }

    public static int getIconTextHeight() {
        if (iconTextHeight <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return iconTextHeight;
    }

    public static int getDrawerWidgetIconWidth() {
        if (drawerWidgetIconWidth <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return drawerWidgetIconWidth;
    }

    public static int getDrawerWidgetIconHeight() {
        if (drawerWidgetIconHeight <= 0) {
            loadDimensions(UIAndroidHelper.getContext());
        }
        return drawerWidgetIconHeight;
    }

    /**
     * iconMaxWidth/Height cap the scaled icon at textureWidth * ratio / 100. The value -1 marks
     * that loadDimensions has not run yet, and createAppIcon and createIcon test for exactly that.
     */
    private static int iconMaxWidth = -1;
    private static int iconMaxHeight = -1;
    // 上面两个是最大的图尺寸(不是最终尺寸)。
    private static boolean showIconZoom;

    /**
     * A fraction from 0 to 1 set in loadDimensions. An icon whose invisible-area fraction is above
     * it counts as having transparent borders and is scaled by shrinkRatio; otherwise it is scaled
     * by enlargeRatio.
     */
    private static float transparentIconPercent;
    private static int transparentIconMaxWidth = -1;
    private static int transparentIconMaxHeight = -1;

    // 下面的是最终的图尺寸。
    private static int textureWidth = -1;
    /**
     * textureWidth/Height hold the side of the icon content area, appIconSize - maskShadowMargin.
     * Every composed bitmap is this plus maskShadowMargin on each axis. When both come from the
     * same theme state, the output is appIconSize square, e.g. 96 - 6 + 6 = 96.
     */
    private static int textureHeight = -1;

    /**
     * A scratch rect used to save a Drawable's bounds before drawing and restore them afterwards.
     * Both users run inside a lock, so the shared instance is not overwritten mid-draw.
     */
    private static final Rect boundsRect = new Rect();
    /**
     * A single Canvas reused for every composed icon. setBitmap retargets it, so each method that
     * uses it holds its monitor from setBitmap until it returns the result.
     */
    private static final Canvas drawCanvas;

    static {
        showIconZoom = false;
        drawCanvas = new Canvas();
        // Turns on anti-aliasing and bitmap filtering. createAppIcon applies the same filter again
        // after each setBitmap. createIcon and the createMaskedBitmap methods do not, so they draw
        // with whatever filter the canvas already carries.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Each *Pending flag is set to false once its theme bitmap turns out to be missing, so later
     * icons stop looking it up. Only clearCache resets them.
     */
    private static Bitmap iconBackBoard = null;
    private static boolean iconBackBoardPending = true;

    /**
     * The exclusive upper bound handed to Random.nextInt in randomizeResName. It starts at 20,
     * clearCache sets it to 10, and drawIconBackBoard lowers it to an index whose variant was
     * missing. It only ever receives positive values, which nextInt requires.
     */
    private static int randomRange = 20;
    /**
     * Extra pixels added to both the width and height of every output bitmap, split evenly left
     * and right, with the top offset kept at 0. Only applyThemeConfig (from config.xml) and
     * clearCache (back to 0) change it.
     */
    private static int maskShadowMargin = 0;

    /**
     * The index most recently drawn by randomizeResName. drawIconBackBoard reads it right after a
     * variant lookup fails.
     */
    private static int randomIndex = 0;

    private static Bitmap frontBoard = null;
    private static boolean frontBoardPending = true;
    private static Bitmap shadowBitmap = null;
    private static boolean shadowPending = true;

    /**
     * Read only by createIcon. When the theme config sets this false, the non-go path skips
     * renderBitmapIcon and draws the icon unmasked.
     */
    private static boolean systemHasMask = true;
    private static Bitmap maskBitmap = null;
    /**
     * Starts true, meaning "not yet known". The render helpers set it false when the theme mask
     * lookup comes back empty, and drawing is then skipped.
     */
    private static boolean hasMaskBitmap = true;
    private static Bitmap appMaskBitmap = null;
    /**
     * Works like hasMaskBitmap, but for the "app_mask" overlay that the render helpers apply
     * before the theme mask.
     */
    private static boolean appMaskAvailable = true;
    /**
     * enlargeRatio and shrinkRatio multiply the icon size and are read from config.xml by
     * applyThemeConfig. clearCache resets both to 1, which means no scaling.
     */
    private static float enlargeRatio = 1;
    private static float shrinkRatio = 1;

    /**
     * Searched before ResourceManager.getCachedBitmap when renderMaskedIcon and
     * drawNamedFrontBoard look up a resource by name.
     */
    private static HashMap<String, Bitmap> maskCache = new HashMap<String, Bitmap>(0);

    /**
     * iconTextFontSize, fontLineHeight, iconTextHeight and iconTextMargin use -1 for "not loaded".
     * iconTextLines defaults to one line until loadDimensions reads it.
     */
    private static float iconTextFontSize = -1;
    private static int fontLineHeight = -1;
    private static int iconTextHeight = -1;
    private static int iconTextMargin = -1;
    private static int iconTextLines = 1;

    /** The mask to draw, read under the lock that clearCache takes; null when there is none. */
    private static Bitmap currentMask() {
        synchronized (IconRenderer.class) {
            return hasMaskBitmap ? maskBitmap : null;
        }
    }

    /**
     * Drops every cached theme bitmap and resets the flags, so the next icon looks the theme up
     * again. Dimension fields, textureWidth/Height and maskCache are left as they are. Because
     * textureWidth still reflects the old margin after this, call applyThemeConfig afterwards to
     * recompute it from the reset margin. Dropped bitmaps are not recycled.
     */
    public static void clearCache() {
        synchronized (IconRenderer.class) {
            iconBackBoard = null;
            iconBackBoardPending = true;
            frontBoard = null;
            frontBoardPending = true;
            maskBitmap = null;
            hasMaskBitmap = true;
            appMaskAvailable = true;
            appMaskBitmap = null;
            shadowBitmap = null;
            shadowPending = true;
            systemHasMask = true;
            randomRange = 10;
            maskShadowMargin = 0;

            randomIndex = 0;
            shrinkRatio = 1;
            enlargeRatio = 1;
        }
    }

    /**
     * Each theme-overridable value is read by name from ResourceManager. The sentinel MIN_VALUE
     * means "absent" and falls back to the app's resources. The order of steps matters: the font
     * size must be set before getFontLineHeight, appIconSize and maskShadowMargin before the
     * texture size, and the texture size before the icon caps. The margin used is whatever
     * applyThemeConfig or clearCache last left.
     */
    private static void loadDimensions(Context context) {
        Resources resources = context.getResources();
        ResourceManager lfRes = ResourceManager.getInstance();

        appIconSize = lfRes.getDimensionPixelByName("lq_app_icon_size");
        // Integer.MIN_VALUE is the not-found value from getDimensionPixelByName. Any other number,
        // including 0, is taken as the theme's size.
        if (appIconSize == Integer.MIN_VALUE) {
            appIconSize = resources.getDimensionPixelSize(R.dimen.lf_app_icon_size);
        }

        // 主题配置图片与文本间距
        iconTextMargin = lfRes.getDimensionPixelByName("lq_icon_text_margin");
        if (iconTextMargin == Integer.MIN_VALUE) {
            iconTextMargin = resources.getDimensionPixelSize(R.dimen.lf_icon_text_margin);
        }

        // The shadow sizes come only from app resources. The (int) cast truncates the float
        // dimension rather than rounding it the way getDimensionPixelSize does.
        iconShadowWidth = (int) (resources
                .getDimension(R.dimen.lf_app_icon_cell_shadow_width));
        iconShadowHeight = (int) (resources
                .getDimension(R.dimen.lf_app_icon_cell_shadow_height));
        iconShadowOffsetBottom = (int) resources
                .getDimension(R.dimen.lf_app_icon_cell_shadow_offset_bottom);
        hotseatIconShadowOffsetBottom = (int) resources
                .getDimension(R.dimen.lf_hotseat_app_icon_cell_shadow_offset_bottom);

        // 主题配置文字大小
        iconTextFontSize = lfRes.getDimensionByName("lq_icon_text_font_size");
        // The comparison is exact equality with Float.MIN_VALUE, the smallest positive float, not
        // a negative number. Only that exact not-found value selects the app's font size.
        if (iconTextFontSize == Float.MIN_VALUE) {
            iconTextFontSize = resources.getDimension(R.dimen.lf_fontSize);
        }

        // Must run after iconTextFontSize is assigned above, since getFontLineHeight measures with
        // the current font size.
        fontLineHeight = getFontLineHeight();
        // 主题配置文字行数
        iconTextLines = lfRes.getIntegerByName("lq_icon_text_lines");
        if (iconTextLines == Integer.MIN_VALUE) {
            iconTextLines = resources.getInteger(R.integer.lf_icon_text_lines);
        }
        // The text block is the line count times one line's height, e.g. 2 lines of 24 px give 48
        // px.
        iconTextHeight = iconTextLines * fontLineHeight;

        workspaceCellWidth = (int) resources.getDimension(R.dimen.lf_workspace_cell_width);

        // A vertical stack of icon, margin and text, e.g. 96 + 4 + 48 = 148. The result is used as
        // a cell dimension.
        cellWidth = appIconSize + iconTextHeight + iconTextMargin;

        drawerWidgetIconWidth = drawerWidgetIconHeight =
                (int) resources.getDimension(R.dimen.lf_drawer_widget_icon_size);

        // Example: appIconSize 96 with a margin of 6 from an earlier applyThemeConfig gives a 90
        // px texture. With the initial margin of 0 it is 96.
        textureWidth = textureHeight = appIconSize - maskShadowMargin;

        int s3rdRatio = lfRes.getIntegerByName("lq_s3rd_icon_ratio");
        if (s3rdRatio == Integer.MIN_VALUE) {
            s3rdRatio = lfRes.getIntegerRes(R.integer.lf_s3rd_icon_ratio);
        }

        // The multiplication happens before the division, so a ratio below 100 doesn't truncate to
        // 0. For example, texture 96 with ratio 80 gives 7680 / 100 = 76 px as the cap on both
        // axes.
        iconMaxWidth = iconMaxHeight = textureWidth * s3rdRatio / 100;
        // When true, icons smaller than the cap are scaled up to it in the fitting code, not just
        // shrunk when too large.
        showIconZoom = lfRes.getBoolByName("lq_s3rd_icon_show_zoom");

        // 透明边百分比
        transparentIconPercent =
                lfRes.getIntegerRes(R.integer.lf_transparent_icon_precent) / (float) 100;
        // 有边图标缩放到屏幕图标大小百分比
        int transRatio = lfRes.getIntegerRes(R.integer.lf_transparent_icon_ratio);
        transparentIconMaxWidth = transparentIconMaxHeight = textureWidth * transRatio / 100;
    }

    /**
     * The line height is bottom minus ascent, where ascent is negative. For example, ascent -19
     * and bottom 5 give 24 px. Math.ceil has no effect here because the metrics are already
     * integers. The measurement uses whatever iconTextFontSize holds at the time of the call.
     */
    public static int getFontLineHeight() {
        Paint paint = new Paint();
        paint.setTextSize(iconTextFontSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return (int) Math.ceil(fm.bottom - fm.ascent);
    }

    /**
     * Themes whose source is "go" or "local_go_theme" leave element null and change no ratio.
     * Other themes read config.xml through ThemeResourceLoader. In every case the texture size is
     * recomputed at the end, while iconMaxWidth/Height keep the values from the last
     * loadDimensions.
     */
    public static void applyThemeConfig(Context context) {
        ThemeInfo themeInfo = ResourceManager.getInstance().getPrimaryTheme();
        XmlReader.Element element = null;
        if (themeInfo.source.equalsIgnoreCase("go")
                || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
            // GO主题
        } else {
            element = ThemeResourceLoader.loadConfig("config.xml");
        }

        if (element != null) {
            // Missing attributes keep the current values, so ratios from an earlier call persist
            // unless clearCache ran in between.
            enlargeRatio = element.getFloat("enlarge_ratio", enlargeRatio);
            shrinkRatio = element.getFloat("shrink_ratio", shrinkRatio);
            systemHasMask = element.getBoolean("system_has_mask", systemHasMask);
            // Unlike the other attributes, a missing margin falls back to 0 rather than the
            // current value, so a config without it removes any earlier margin.
            maskShadowMargin = element.getInt("max_mask_shadow_margin", 0);
        }

        textureWidth = textureHeight = appIconSize - maskShadowMargin;
    }

    /**
     * Starts a new thread for every call. That thread loads the activity's icon and composes it
     * while holding the caller's lock, then calls back on the same background thread with the lock
     * still held. Threads sharing a lock run one at a time, in no guaranteed order.
     */
    public static void loadAppIconAsync(final boolean isAppIconBoard, final Object lock,
            final PackageManager pm, final ActivityInfo info, final Context context,
            final IconCallback callback) {
        new Thread() {
            public void run() {
                synchronized (lock) {
                    Drawable drawable = info.loadIcon(pm);
                    Bitmap icon = createAppIcon(isAppIconBoard, drawable, context);
                    callback.onIconLoaded(icon);
                }
            }
            ;
        }
                .start();

    }

    /**
     * The synchronous form of loadAppIconAsync. It runs on the caller's thread and takes no caller
     * lock, though createAppIcon still locks drawCanvas.
     */
    public static void loadAppIcon(final boolean isAppIconBoard, final PackageManager pm,
            final ActivityInfo info, final Context context, final IconCallback callback) {
        Drawable drawable = info.loadIcon(pm);
        Bitmap icon = createAppIcon(isAppIconBoard, drawable, context);
        callback.onIconLoaded(icon);
    }

    /**
     * Starts a new thread that runs applyIconMask(icon, context) under the caller's lock. That
     * means createIcon with both shadow and front board for the primary theme. The callback fires
     * on that thread.
     */
    public static void processIconAsync(final Bitmap icon, final Object lock, final Context context,
            final IconCallback callback) {
        new Thread() {
            public void run() {
                synchronized (lock) {
                    Bitmap bitmap = applyIconMask(icon, context);
                    callback.onIconLoaded(bitmap);
                }
            }
            ;
        }
                .start();
    }

    /**
     * The synchronous form of processIconAsync, with the callback invoked on the calling thread.
     */
    public static void processIcon(final Bitmap icon, final Context context,
            final IconCallback callback) {
        Bitmap bitmap = applyIconMask(icon, context);
        callback.onIconLoaded(bitmap);
    }

    /**
     * Receives the composed bitmap. createAppIcon hands it null when given a null drawable.
     */
    public interface IconCallback {
        public void onIconLoaded(Bitmap icon);
    }

    /**
     * The theme's "theme_icon_default" overlay takes priority, and the app's launcher icon is the
     * fallback, decoded anew on each call.
     */
    public static Bitmap getDefaultIcon(Context context) {
        ResourceManager resManager = ResourceManager.getInstance();
        Bitmap bm = resManager.getOverlayBitmap("theme_icon_default");
        if (bm == null) {
            Resources res = context.getResources();
            bm = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        }
        return bm;
    }

    /**
     * Passes frontBoardPending as the front-board switch, read without the class lock, so the
     * front board is drawn unless an earlier lookup already found none. A null drawable returns
     * null before any drawing or locking.
     */
    public static Bitmap createAppIcon(boolean isAppIconBoard, Drawable drawable, Context context) {
        return drawable == null ? null : createAppIcon(isAppIconBoard, frontBoardPending, drawable,
                context);
    }

    /**
     * Composes a Drawable onto an appIconSize-style bitmap, holding drawCanvas throughout. The
     * steps are: cap the size, apply the theme ratio, fit the icon, then draw shadow, back board,
     * theme mask (DST_IN), the masked icon and the front board. isAppIconBoard is accepted but not
     * read in this method.
     */
    public static Bitmap createAppIcon(boolean isAppIconBoard, boolean hasFrontBoard,
            Drawable drawable, Context context) {
        synchronized (drawCanvas) {
            Bitmap iconBitmap = null;
            // -1 means dimensions were never loaded. Loading here makes the first icon work even
            // if no getter ran before it.
            if (iconMaxWidth == -1) {
                loadDimensions(context);
            }

            int w2 = iconMaxWidth;
            int h2 = iconMaxHeight;
            ResourceManager m = ResourceManager.getInstance();
            ThemeInfo themeInfo = m.getPrimaryTheme();
            // go主题特殊处理
            if (themeInfo.source.equalsIgnoreCase("go")
                    || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
                // For go themes the cap shrinks to 3/5 with integer math, e.g. 76 * 3 / 5 = 45.
                w2 = w2 * 3 / 5;
                h2 = h2 * 3 / 5;
            }

            // A PaintDrawable gets the cap as its intrinsic size, so the fitting below sizes it to
            // the cap.
            if (drawable instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) drawable;
                painter.setIntrinsicWidth(w2);
                painter.setIntrinsicHeight(h2);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                iconBitmap = bitmapDrawable.getBitmap();
                // A bitmap with no density would report its raw pixel size. Giving the drawable
                // the display metrics makes the intrinsic size below screen-scaled.
                if (iconBitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }

            int bw = drawable.getIntrinsicWidth();
            int bh = drawable.getIntrinsicHeight();

            float precent = 0.0f;
            // iconBitmap is set only for BitmapDrawable input. Here the ratio scales the cap
            // before fitting, e.g. 30% invisible area above a 0.2 threshold with shrinkRatio 0.9
            // turns a 76 cap into 68. The Bitmap overload instead scales the already-fitted size.
            precent = UIGraphics2D.getInvisibleAreaPercent(iconBitmap);
            if (precent > transparentIconPercent) {
                w2 = (int) (w2 * shrinkRatio);
                h2 = (int) (h2 * shrinkRatio);
            } else {
                w2 = (int) (w2 * enlargeRatio);
                h2 = (int) (h2 * enlargeRatio);
            }

            // Sizes of 0 or below skip fitting. An icon over the cap on either axis is fitted on
            // the axis that overshoots most, keeping aspect. For example, 192x144 with cap 76
            // gives dw 116 and dh 68, so the width becomes 76 and the height 76 / 1.333 = 57.
            if (bw > 0 && bh > 0) {
                if (bw > w2 || bh > h2) {
                    int dw = bw - w2;
                    int dh = bh - h2;
                    float rate = (float) bw / bh;
                    if (dw > dh) {
                        bw = w2;
                        bh = (int) (w2 / rate);
                    } else {
                        bh = h2;
                        bw = (int) (h2 * rate);
                    }
                } else if (showIconZoom && (bw < w2 || bh < h2)) {
                    int dw = w2 - bw;
                    int dh = h2 - bh;
                    float rate = (float) bw / bh;
                    if (dw > dh) {
                        bw = w2;
                        bh = (int) (w2 / rate);
                    } else {
                        bh = h2;
                        bw = (int) (h2 * rate);
                    }
                }
            }

            int width = textureWidth;
            int height = textureHeight;
            // The margin is split left and right through leftMargin, while topMargin stays 0, so
            // the extra vertical space sits below the icon.
            int w = width + maskShadowMargin;
            int h = height + maskShadowMargin;
            int leftMargin = maskShadowMargin / 2;
            int topMargin = 0;
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = drawCanvas;
            // Retargets the shared canvas to the new bitmap. This is valid only because drawCanvas
            // is locked above.
            canvas.setBitmap(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // The shadow goes first so every later layer covers it. The back board follows, and
            // both can be cut by the theme mask below.
            drawShadow(canvas, context);

            drawIconBackBoard(canvas, context);

            // These offsets centre the fitted icon inside the texture area. They are used only
            // when the drawable is drawn directly rather than through maskedIcon.
            int sw = (width - bw) / 2;
            int sh = (height - bh) / 2;

            // Returns a w x h copy with the drawable centred and already cut by app_mask and the
            // theme mask. The icon is therefore drawn after the canvas mask pass, not under it.
            Bitmap maskedIcon = renderDrawableIcon(context, (byte) 1, drawable, bw, bh, w, h);

            int rectBoardLeft = 0;

            // DST_IN keeps the shadow and back board drawn so far only where the mask is opaque.
            // The whole mask bitmap is stretched over the full w x h output.
            Bitmap mask = currentMask();
            if (mask != null) {
                Rect src = new Rect(rectBoardLeft, 0, rectBoardLeft + mask.getWidth(),
                        mask.getHeight());
                Rect dst = new Rect(rectBoardLeft, 0, w, h);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mask, src, dst, paint);
            }

            if (maskedIcon != null) {
                canvas.drawBitmap(maskedIcon, 0, 0, null);
            } else {
                // The drawable's own bounds are saved and restored, so the caller's drawable is
                // left with the bounds it came with.
                boundsRect.set(drawable.getBounds());
                drawable.setBounds(leftMargin + sw, topMargin + sh, leftMargin + sw + bw, topMargin
                        + sh + bh);
                drawable.draw(canvas);
                drawable.setBounds(boundsRect);

            }

            if (hasFrontBoard) {
                drawFrontBoard(canvas, context);
            }

            return result;
        }
    }

    /**
     * Composes a Bitmap in the same layer order as the Drawable overload. It has no go-theme 3/5
     * cap, and it applies the transparency ratio to the fitted size rather than to the cap.
     * isAppIconBoard is not read here either.
     */
    public static Bitmap createAppIcon(boolean isAppIconBoard, boolean hasFrontBoard, Bitmap icon,
            Context context) {
        synchronized (drawCanvas) {
            if (iconMaxWidth == -1) {
                loadDimensions(context);
            }

            int w2 = iconMaxWidth;
            int h2 = iconMaxHeight;

            int bw = icon.getWidth();
            int bh = icon.getHeight();
            if (bw > 0 && bh > 0) {
                if (bw > w2 || bh > h2) {
                    int dw = bw - w2;
                    int dh = bh - h2;
                    float rate = (float) bw / bh;
                    if (dw > dh) {
                        bw = w2;
                        bh = (int) (w2 / rate);
                    } else {
                        bh = h2;
                        bw = (int) (h2 * rate);
                    }
                } else if (showIconZoom && (bw < w2 || bh < h2)) {
                    int dw = w2 - bw;
                    int dh = h2 - bh;
                    float rate = (float) bw / bh;
                    if (dw > dh) {
                        bw = w2;
                        bh = (int) (w2 / rate);
                    } else {
                        bh = h2;
                        bw = (int) (h2 * rate);
                    }
                }
            }
            float precent = 0.0f;
            // The ratio scales the fitted size, e.g. a 76x57 fit with shrinkRatio 0.9 becomes
            // 68x51, and enlargeRatio above 1 can push it past the cap.
            precent = UIGraphics2D.getInvisibleAreaPercent(icon);
            if (precent > transparentIconPercent) {
                bw = (int) (bw * shrinkRatio);
                bh = (int) (bh * shrinkRatio);
            } else {
                bw = (int) (bw * enlargeRatio);
                bh = (int) (bh * enlargeRatio);
            }

            int width = textureWidth;
            int height = textureHeight;
            int w = width + maskShadowMargin;
            int h = height + maskShadowMargin;
            int leftMargin = maskShadowMargin / 2;
            int topMargin = 0;
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = drawCanvas;
            canvas.setBitmap(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            drawShadow(canvas, context);

            drawIconBackBoard(canvas, context);

            // Draws the icon at the final bw x bh, then cuts it with app_mask and the theme mask.
            Bitmap maskedIcon = renderBitmapIcon(context, (byte) 1, icon, bw, bh, w, h);

            int rectBoardLeft = 0;

            Bitmap mask = currentMask();
            if (mask != null) {
                Rect src = new Rect(rectBoardLeft, 0, rectBoardLeft + mask.getWidth(),
                        mask.getHeight());
                Rect dst = new Rect(rectBoardLeft, 0, w, h);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mask, src, dst, paint);
            }

            if (maskedIcon != null) {
                canvas.drawBitmap(maskedIcon, 0, 0, null);
            } else {
                // Fallback placement centred in the texture area with the same left margin split.
                // The whole icon is scaled into the bw x bh rect; the source rect starts at the
                // origin.
                int sw = (width - bw) / 2;
                int sh = (height - bh) / 2;

                Rect src = new Rect(0, 0, bw, bh);
                Rect dst = new Rect(leftMargin + sw, topMargin + sh, leftMargin + sw + bw,
                        topMargin + sh + bh);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(icon, src, dst, paint);
            }

            if (hasFrontBoard) {
                drawFrontBoard(canvas, context);
            }
            return result;
        }
    }

    /**
     * Uses the primary theme with both the shadow and the front board turned on.
     */
    public static Bitmap applyIconMask(Bitmap icon, Context context) {
        return createIcon(icon, context, true, true);
    }

    public static Bitmap createIcon(Bitmap icon, Context context, boolean hasShadow,
            boolean hasFrontBoard) {
        ResourceManager m = ResourceManager.getInstance();
        return createIcon(m.getPrimaryTheme(), icon, context, hasShadow, hasFrontBoard);
    }

    /**
     * Unlike createAppIcon, this stretches the icon to the full texture area and draws no back
     * board. Go themes get a plain draw with no shadow or mask. Other themes get an optional
     * shadow and, when systemHasMask is true, a masked copy. The front board follows in both cases
     * when requested.
     */
    public static Bitmap createIcon(ThemeInfo themeInfo, Bitmap icon, Context context,
            boolean hasShadow, boolean hasFrontBoard) {
        synchronized (drawCanvas) {
            if (iconMaxWidth == -1) {
                loadDimensions(context);
            }

            int width = textureWidth;
            int height = textureHeight;
            int w = width + maskShadowMargin;
            int h = height + maskShadowMargin;
            int bw, bh;
            int sw, sh;
            bw = width;
            bh = height;
            // Horizontal offset is half the margin and vertical offset is 0, so with margin 6 the
            // icon sits at x 3, y 0.
            sw = (w - bw) / 2;
            sh = 0;
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = drawCanvas;
            canvas.setBitmap(result);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            if (themeInfo.source.equalsIgnoreCase("go")
                    || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
                // An icon at least as tall as the texture is scaled into the texture rect. A
                // shorter one is drawn at its own size, centred, e.g. 72 px in a 96 texture lands
                // 12 px in on each axis.
                if (icon.getHeight() >= bh) {
                    Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                    Rect dst = new Rect(sw, sh, bw + sw, bh + sh);
                    canvas.drawBitmap(icon, src, dst, paint);
                } else {
                    int x = (bw - icon.getWidth()) / 2;
                    int y = (bh - icon.getHeight()) / 2;
                    canvas.drawBitmap(icon, sw + x, sh + y, paint);
                }
            } else {

                if (hasShadow) {
                    drawShadow(canvas, context);
                }

                Bitmap maskedIcon = null;
                // The byte argument is not read by renderBitmapIcon. Passing the full texture size
                // makes the masked icon fill the content area.
                if (systemHasMask) {
                    maskedIcon = renderBitmapIcon(context, (byte) 0, icon, textureWidth,
                            textureHeight, w, h);
                }

                if (maskedIcon != null) {
                    canvas.drawBitmap(maskedIcon, 0, 0, null);
                } else {
                    Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                    Rect dst = new Rect(sw, sh, bw + sw, bh + sh);
                    canvas.drawBitmap(icon, src, dst, paint);
                }
            }

            // drawFrontBoard checks its own pending flag, so passing true costs nothing once the
            // theme is known to lack a front board.
            if (hasFrontBoard) {
                drawFrontBoard(canvas, context);
            }

            return result;
        }
    }

    /**
     * For a visible theme, the pending flag stays true, so every icon picks a random back-board
     * variant again, recycling the previous one. Invisible themes load "theme_icon_background"
     * once and keep it. Either way, finding nothing clears the pending flag, and nothing is drawn
     * until clearCache.
     */
    private static void drawIconBackBoard(Canvas canvas, Context context) {
        synchronized (IconRenderer.class) {
            if (iconBackBoardPending) {
                ResourceManager m = ResourceManager.getInstance();
                ThemeInfo themeInfo = m.getPrimaryTheme();

                if (themeInfo.visible) {
                    if (iconBackBoard != null) {
                        // Recycles the bitmap used for the previous icon before loading this
                        // icon's variant.
                        iconBackBoard.recycle();
                        iconBackBoard = null;
                    }

                    String resName;
                    // Go themes append the index with no separator ("iconback3"). Others use an
                    // underscore ("theme_icon_background_3"). Index 0 means the base name.
                    if (themeInfo.source.equalsIgnoreCase("go")
                            || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
                        // 如果是GO主题的话
                        resName = randomizeResName(context, "iconback", "");
                    } else {
                        resName = randomizeResName(context,
                                "theme_icon_background", "_");
                    }
                    iconBackBoard = m.getOverlayBitmap(resName);

                    if (iconBackBoard == null) {

                        if (themeInfo.source.equalsIgnoreCase("go")
                                || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
                            resName = "iconback";
                        } else {
                            resName = "theme_icon_background";
                        }
                        iconBackBoard = m.getOverlayBitmap(resName);

                        // A missing variant narrows later picks below the failed index. For
                        // example, with range 20, a missing variant 7 falls back to the base and
                        // sets the range to 7, so later draws pick from 0 to 6.
                        if (randomIndex > 0) {
                            randomRange = randomIndex;
                        }
                    }

                    if (iconBackBoard == null) {
                        iconBackBoardPending = false;
                        return;
                    }
                } else {
                    if (iconBackBoard == null) {
                        iconBackBoard = m.getOverlayBitmap("theme_icon_background");
                        if (iconBackBoard == null) {
                            iconBackBoardPending = false;
                            return;
                        }
                    }
                }

                // Non-go themes stretch the board over the texture area. It is centred
                // horizontally in the margin and aligned to the top.
                int width = textureWidth;
                int height = textureHeight;
                int w = width + maskShadowMargin;
                int sw = (w - width) / 2;
                int sh = 0;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Rect src = new Rect(0, 0, iconBackBoard.getWidth(), iconBackBoard.getHeight());
                Rect dst = new Rect(sw, sh, width + sw, height + sh);

                // 如果是GO主题的话，要区别对待
                if (themeInfo.source.equalsIgnoreCase("go")
                        || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
                    // 主题适配icon
                    int bw = iconBackBoard.getWidth();
                    int bh = iconBackBoard.getHeight();
                    // Each axis is clamped to the texture independently and vertically centred
                    // within the texture height. For example, a 120x90 board on a 96 texture draws
                    // at 96x90 with y offset 3.
                    bw = bw >= textureWidth ? textureWidth : bw;
                    bh = bh >= textureHeight ? textureHeight : bh;
                    sw = (w - bw) / 2;
                    sh = (textureHeight - bh) / 2;
                    dst = new Rect(sw, sh, sw + bw, sh + bh);
                }

                canvas.drawBitmap(iconBackBoard, src, dst, paint);
            }
        }
    }

    /**
     * Prefers "app_mask" and then "theme_icon_mask" via getBitmap. With neither available, it
     * returns the input unchanged. It draws on its own Canvas under the class lock and never calls
     * loadDimensions, so it uses whatever sizes were loaded earlier.
     */
    public static Bitmap applyIconMask(Context context, Bitmap icon) {
        synchronized (IconRenderer.class) {
            ResourceManager m = ResourceManager.getInstance();
            String resName = "app_mask";
            Bitmap mask = null;
            mask = m.getBitmap(resName);
            if (mask == null) {
                resName = "theme_icon_mask";
                mask = m.getBitmap(resName);
            }
            if (mask != null) {
                int width = textureWidth;
                int height = textureHeight;
                int w, h, bw, bh, sw, sh;
                // The icon is sized with the same fit rules as createAppIcon, but without the
                // transparency ratios.
                int[] iconSizes = computeIconSize(icon);

                w = width + maskShadowMargin;
                h = height + maskShadowMargin;

                bw = iconSizes[0];
                bh = iconSizes[1];

                Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                sw = (w - iconSizes[0]) / 2;
                sh = (height - iconSizes[1]) / 2;

                Rect src = new Rect(sw, sh, icon.getWidth(), icon.getHeight());
                Rect dst = new Rect(sw, sh, bw + sw, bh + sh);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(icon, src, dst, paint);

                src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
                dst = new Rect(0, 0, w, h);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // DST_IN keeps the icon only where the mask is opaque, with the mask stretched
                // over the whole w x h result.
                canvas.drawBitmap(mask, src, dst, paint);

                // A new bitmap is returned, and the input bitmap is not recycled.
                icon = result;
            }
            return icon;
        }
    }

    /**
     * Returns {width, height} fitted to iconMaxWidth/Height: shrunk on the axis that overshoots
     * most, or grown only when showIconZoom is set. Non-positive sizes are returned as they are.
     */
    private static int[] computeIconSize(Bitmap icon) {

        int w2 = iconMaxWidth;
        int h2 = iconMaxHeight;

        int bw = icon.getWidth();
        int bh = icon.getHeight();
        if (bw > 0 && bh > 0) {
            if (bw > w2 || bh > h2) {
                int dw = bw - w2;
                int dh = bh - h2;
                float rate = (float) bw / bh;
                if (dw > dh) {
                    bw = w2;
                    bh = (int) (w2 / rate);
                } else {
                    bh = h2;
                    bw = (int) (h2 * rate);
                }
            } else if (showIconZoom && (bw < w2 || bh < h2)) {
                int dw = w2 - bw;
                int dh = h2 - bh;
                float rate = (float) bw / bh;
                if (dw > dh) {
                    bw = w2;
                    bh = (int) (w2 / rate);
                } else {
                    bh = h2;
                    bw = (int) (h2 * rate);
                }
            }
        }
        return new int[] {bw, bh};
    }

    /**
     * Draws the drawable centred on a fresh width x height bitmap at bw x bh, or at 60% of the
     * texture for go themes. It then applies app_mask and the theme mask with DST_IN. The byte
     * argument is not read.
     */
    private static Bitmap renderDrawableIcon(Context context, byte boardType, Drawable icon,
            int bw, int bh, int width, int height) {
        synchronized (IconRenderer.class) {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int bww, bhh;
            bww = bw;
            bhh = bh;
            int sw = (width - bww) / 2;
            int sh = (height - bhh) / 2;
            Rect dst = new Rect(sw, sh, sw + bww, sh + bhh);
            ResourceManager m = ResourceManager.getInstance();
            ThemeInfo themeInfo = m.getPrimaryTheme();
            if (themeInfo.source.equalsIgnoreCase("go")
                    || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
               // 如果是GO主题的话
                bww = (int) (textureWidth * 0.6f);
                bhh = (int) (textureHeight * 0.6f);
                sw = (width - bww) / 2;
                sh = (height - bhh) / 2;
                dst = new Rect(sw, sh, sw + bww, sh + bhh);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            boundsRect.set(icon.getBounds());
            icon.setBounds(dst);
            icon.draw(canvas);
            icon.setBounds(boundsRect);

            // The lookup repeats on each call while maskBitmap is null. The name "iconmask" is
            // chosen only for the exact, case-sensitive source "local_go_theme"; source "go" uses
            // "theme_icon_mask".
            if (maskBitmap == null) {
                String resName;
                if (themeInfo.source.equals("local_go_theme")) {
                    resName = "iconmask";
                } else {
                    resName = "theme_icon_mask";
                }
                maskBitmap = m.getOverlayBitmap(resName);

                if (maskBitmap == null) {
                    hasMaskBitmap = false;
                }
            }

            if (appMaskBitmap == null) {
                String resName = "app_mask";
                appMaskBitmap = m.getOverlayBitmap(resName);
                if (appMaskBitmap == null) {
                    appMaskAvailable = false;
                }
            }

            // app_mask is applied before the theme mask. Both use DST_IN, so the result keeps only
            // pixels opaque in both.
            if (appMaskAvailable) {
                Rect src = new Rect(0, 0, appMaskBitmap.getWidth(), appMaskBitmap.getHeight());
                Rect dst2 = new Rect(0, 0, width, height);
                Paint paint2 = new Paint();
                paint2.setAntiAlias(true);
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(appMaskBitmap, src, dst2, paint2);
            }

            if (hasMaskBitmap) {
                Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                Rect dst2 = new Rect(0, 0, width, height);
                Paint paint2 = new Paint();
                paint2.setAntiAlias(true);
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(maskBitmap, src, dst2, paint2);
            }

            return result;
        }
    }

    /**
     * The Bitmap counterpart of renderDrawableIcon. The horizontal offset uses the full width, but
     * the vertical offset uses textureHeight, so the icon centres in the content area and the
     * margin stays at the bottom. The byte argument is not read.
     */
    private static Bitmap renderBitmapIcon(Context context, byte boardType, Bitmap icon, int bw,
            int bh, int width, int height) {
        synchronized (IconRenderer.class) {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int bww, bhh;
            bww = bw;
            bhh = bh;

            int sw = (width - bww) / 2;
            // Example: width 96, texture 90 and a 76x76 icon give x offset 10 and y offset 7.
            int sh = (textureHeight - bhh) / 2;
            Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            Rect dst = new Rect(sw, sh, sw + bww, sh + bhh);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(icon, src, dst, paint);

            ResourceManager m = ResourceManager.getInstance();
            ThemeInfo themeInfo = m.getPrimaryTheme();

            if (maskBitmap == null) {
                String resName;
                if (themeInfo.source.equals("local_go_theme")) {
                    resName = "iconmask";
                } else {
                    resName = "theme_icon_mask";
                }
                maskBitmap = m.getOverlayBitmap(resName);

                if (maskBitmap == null) {
                    hasMaskBitmap = false;
                }
            }

            if (appMaskBitmap == null) {
                String resName = "app_mask";
                appMaskBitmap = m.getOverlayBitmap(resName);
                if (appMaskBitmap == null) {
                    appMaskAvailable = false;
                }
            }

            if (appMaskAvailable) {
                src = new Rect(0, 0, appMaskBitmap.getWidth(), appMaskBitmap.getHeight());
                dst = new Rect(0, 0, width, height);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(appMaskBitmap, src, dst, paint);
            }

            if (hasMaskBitmap) {
                src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                dst = new Rect(0, 0, width, height);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(maskBitmap, src, dst, paint);
            }

            return result;
        }
    }

    /**
     * Loads the front board once per clearCache and draws it over the current canvas. The name is
     * "iconupon" when the source equals "go" ignoring case or exactly equals "local_go_theme";
     * otherwise it is "theme_icon_frontboard". A missing board clears the pending flag.
     */
    private static void drawFrontBoard(Canvas canvas, Context context) {
        synchronized (IconRenderer.class) {
            if (frontBoardPending) {
                ResourceManager m = ResourceManager.getInstance();
                if (frontBoard == null) {
                    String resName = null;
                    ThemeInfo themeInfo = m.getPrimaryTheme();
                    if (themeInfo.source.equalsIgnoreCase("go")
                            || themeInfo.source.equals("local_go_theme")) {
                        resName = "iconupon";
                    } else {
                        resName = "theme_icon_frontboard";
                    }
                    frontBoard = m.getOverlayBitmap(resName);

                    if (frontBoard == null) {
                        frontBoardPending = false;
                        return;
                    }
                }

                int width = textureWidth;
                int height = textureHeight;
                int w, h, bw, bh, sw, sh;

                w = width + maskShadowMargin;
                h = height + maskShadowMargin;
                bw = frontBoard.getWidth();
                bh = frontBoard.getHeight();

                // Only shrinks, keeping aspect on the axis that overshoots most. For example, a
                // 120x120 board on 96x96 gives dw equal to dh, so it is drawn at 96x96. A smaller
                // board keeps its size and is centred.
                if (bw > 0 && bh > 0 && (bw > w || bh > h)) {
                    int dw = bw - w;
                    int dh = bh - h;
                    float rate = (float) bw / bh;
                    if (dw > dh) {
                        bw = w;
                        bh = (int) (w / rate);
                    } else {
                        bh = h;
                        bw = (int) (h * rate);
                    }
                }

                Canvas canvas1 = canvas;
                canvas1.save();
                Paint paint;
                Rect src, dst;

                paint = new Paint();
                paint.setAntiAlias(true);
                src = new Rect(0, 0, frontBoard.getWidth(), frontBoard.getHeight());

                sw = (w - bw) / 2;
                sh = (h - bh) / 2;
                dst = new Rect(sw, sh, bw + sw, bh + sh);

                ThemeInfo themeInfo = ResourceManager.getInstance().getPrimaryTheme();
                // 如果是GO主题的话，要区别对待
                if (themeInfo.source.equalsIgnoreCase("go")
                        || themeInfo.source.equalsIgnoreCase("local_go_theme")) {
                    // 主题适配icon
                    bw = frontBoard.getWidth();
                    bh = frontBoard.getHeight();
                    // For go themes, the fitted size is replaced: each axis is clamped to the
                    // texture and centred vertically within the texture height, as with the back
                    // board.
                    bw = bw >= textureWidth ? textureWidth : bw;
                    bh = bh >= textureHeight ? textureHeight : bh;
                    sw = (w - bw) / 2;
                    sh = (textureHeight - bh) / 2;
                    dst = new Rect(sw, sh, sw + bw, sh + bh);
                }
                canvas1.drawBitmap(frontBoard, src, dst, paint);
                canvas1.restore();
            }
        }
    }

    /**
     * Loads "theme_icon_shadow" once per clearCache. A missing shadow clears shadowPending and
     * nothing is drawn. The shadow is scaled to the texture height, keeping aspect; that width
     * only sets the left offset, and the rect extends to the right and bottom edges of the output.
     */
    private static void drawShadow(Canvas canvas, Context context) {
        synchronized (IconRenderer.class) {
            if (shadowPending) {
                ResourceManager m = ResourceManager.getInstance();
                if (shadowBitmap == null) {
                    String resName = null;
                    resName = "theme_icon_shadow";
                    shadowBitmap = m.getOverlayBitmap(resName);
                    if (shadowBitmap == null) {
                        shadowPending = false;
                        return;
                    }
                }

                int width = textureWidth;
                int height = textureHeight;
                int w, h, bw, bh, sw, sh;

                bw = shadowBitmap.getWidth();
                bh = shadowBitmap.getHeight();
                // 需配合图片而调整
                w = width + maskShadowMargin;
                h = height + maskShadowMargin;

                // Example: a 100x110 shadow with texture 96 and margin 4 gives h 100, so it is
                // rescaled to 87x96. It is then drawn into (6, 0, 100, 100).
                if (bw > 0 && bh > 0 && bh != h) {
                    float rate = (float) bw / bh;
                    bh = height;
                    bw = (int) (height * rate);
                }

                Canvas canvas1 = canvas;
                canvas1.save();
                Paint paint;
                Rect src, dst;

                paint = new Paint();
                paint.setAntiAlias(true);
                sw = (w - bw) / 2;
                sh = 0;
                src = new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight());
                dst = new Rect(sw, sh, w, h);
                canvas1.drawBitmap(shadowBitmap, src, dst, paint);
                canvas1.restore();
            }
        }
    }

    /**
     * Produces a w x h bitmap of the icon cut by the named mask. An icon larger than the target on
     * either axis is stretched to exactly w x h. A smaller one is scaled up to fill one axis, e.g.
     * 48x48 into 96x96 becomes 96x96. Without the mask, the icon is drawn centred and unmasked.
     */
    public static Bitmap createMaskedBitmap(Context context, String maskResName, Bitmap icon, int w,
            int h) {
        synchronized (drawCanvas) {
            int width = w;
            int height = h;
            int bw, bh, sw, sh;

            int bw2 = w;
            int bh2 = h;
            bw = icon.getWidth();
            bh = icon.getHeight();
            if (bw > 0 && bh > 0 && (bw > bw2 || bh > bh2)) {
                int dw = bw - bw2;
                int dh = bh - bh2;
                float rate = (float) bw / bh;
                bh = bh2;
                bw = bw2;
            } else if (bw > 0 && bh > 0 && (bw <= bw2 || bh <= bh2)) {
                int dw = bw2 - bw;
                int dh = bh2 - bh;
                float rate = (float) bw / bh;
                if (dw > dh) {
                    bw = bw2;
                    bh = (int) (bw2 / rate);
                } else {
                    bh = bh2;
                    bw = (int) (bh2 * rate);
                }
            }

            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            // Holds the drawCanvas lock while retargeting. No draw filter is set here, so the
            // canvas keeps the filter it already has.
            Canvas canvas = drawCanvas;
            canvas.setBitmap(result);

            sw = (w - bw) / 2;
            sh = (h - bh) / 2;

            Bitmap maskedIcon = renderMaskedIcon(context, maskResName, icon, bw, bh, w, h);

            if (maskedIcon != null) {
                canvas.drawBitmap(maskedIcon, 0, 0, null);
            } else {
                Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                Rect dst = new Rect(sw, sh, bw + sw, bh + sh);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(icon, src, dst, paint);
            }

            return result;
        }
    }

    /**
     * The icon is always stretched to the full w x h. It is then masked by name when that mask
     * exists, and covered by the named front board when a name is given.
     */
    public static Bitmap createMaskedBitmapWithFrontBoard(Context context, String maskResName,
            String frontBoardResName, Bitmap icon, int w, int h) {
        synchronized (drawCanvas) {
            int width = w;
            int height = h;
            int w2, h2, bw, bh, sw, sh;

            w2 = w;
            h2 = h;

            bw = w2;
            bh = h2;

            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = drawCanvas;
            canvas.setBitmap(result);

            sw = (w - bw) / 2;
            sh = (h - bh) / 2;

            Bitmap maskedIcon = renderMaskedIcon(context, maskResName, icon, bw, bh, w, h);

            if (maskedIcon != null) {
                canvas.drawBitmap(maskedIcon, 0, 0, null);
            } else {
                Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                Rect dst = new Rect(sw, sh, bw + sw, bh + sh);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(icon, src, dst, paint);
            }

            if (frontBoardResName != null) {
                // The front board is stretched over the whole bitmap. If the name resolves to
                // nothing, this draws nothing.
                drawNamedFrontBoard(context, canvas, frontBoardResName, maskedIcon, width, height);
            }

            return result;
        }
    }

    /**
     * Looks the mask up in maskCache and then through ResourceManager.getCachedBitmap. If neither
     * has it, it returns null so the caller draws the unmasked icon. Otherwise the icon is centred
     * at bw x bh and cut by the mask stretched to the full size.
     */
    private static Bitmap renderMaskedIcon(Context context, String maskResName, Bitmap icon, int bw,
            int bh, int width, int height) {
        synchronized (IconRenderer.class) {
            ResourceManager m = ResourceManager.getInstance();
            Bitmap mask = maskCache.get(maskResName);
            if (mask == null) {
                mask = m.getCachedBitmap(maskResName);
            }
            if (mask == null) {
                return null;
            }

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            int sw = (width - bw) / 2;
            int sh = (height - bh) / 2;

            Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            Rect dst = new Rect(sw, sh, bw + sw, bh + sh);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(icon, src, dst, paint);

            src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
            dst = new Rect(0, 0, width, height);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, src, dst, paint);

            return result;
        }
    }

    /**
     * Uses the same two-step lookup as renderMaskedIcon and draws the board stretched over width x
     * height. The icon argument is not read.
     */
    private static void drawNamedFrontBoard(Context context, Canvas canvas, String frontBoardResName,
            Bitmap icon, int width, int height) {
        synchronized (IconRenderer.class) {
            ResourceManager m = ResourceManager.getInstance();
            Bitmap frontBoardBitmap = maskCache.get(frontBoardResName);
            if (frontBoardBitmap == null) {
                frontBoardBitmap = m.getCachedBitmap(frontBoardResName);
            }
            if (frontBoardBitmap != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Rect src = new Rect(0, 0, frontBoardBitmap.getWidth(), frontBoardBitmap.getHeight());
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(frontBoardBitmap, src, dst, paint);
            }
        }
    }

    /**
     * nextInt returns 0 to randomRange - 1. Index 0 gives the base name; any other index is
     * appended after the separator, e.g. range 10 drawing 3 gives "theme_icon_background_3". It
     * writes the shared randomIndex, so it is called under the class lock.
     */
    private static String randomizeResName(Context context, String resName, String cutoffLine) {
        Random mRandom = new Random();
        randomIndex = mRandom.nextInt(randomRange);

        if (randomIndex == 0 || randomIndex >= randomRange) {
            return resName;
        } else {
            return resName + cutoffLine + randomIndex;
        }
    }

    /**
     * Renders the drawable scaled to w x h on its own canvas and restores its bounds afterwards.
     * Any exception, such as createBitmap rejecting a non-positive size, is printed, and null is
     * returned.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Rect rect = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            drawable.setBounds(rect);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
