/*
 * Builds a game entry's cell that shows the app's icon as a large cover with rounded corners.
 * setGameModel starts an asynchronous SDK icon load. When the bitmap arrives, the work moves to
 * the GDX thread: it is scaled to a height chosen by the screen's resolution folder, rounded,
 * turned into a GL texture, and added as a centred child sprite. Each call to setGameModel starts
 * another load and adds another sprite. The separate iconSprite is created in the constructor, is
 * not added as a child here, and is removed and disposed in dispose.
 */
package com.milarix.launcherframework.views.folder.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppInfo;

public class GameCellLayout extends CellLayout3 {
    /**
     * Set through setGameModel, which also starts the cover load.
     */
    private GameModel gameModel;
    /**
     * Square sprite sized to the layout width, with its x set to half the screen width rather than
     * half the layout width; callers take it through getIconSprite.
     */
    private
    Sprite iconSprite;
    public GameCellLayout(int width, int height, int leftPadding, int topPadding, int rightPadding, int bottomPadding, int cellCountX, int cellCountY, int cellWidth, int cellHeight, int widthGap, int heightGap, int maxWidthGap, int maxHeightGap) {
        super(width, height, leftPadding, topPadding, rightPadding, bottomPadding, cellCountX, cellCountY, cellWidth, cellHeight, widthGap, heightGap, maxWidthGap, maxHeightGap);
        // Called after super so that getWidth already reflects the width passed to the
        // constructor.
        initIcon();
    }

    public void setGameModel(GameModel gameModel) {
        this.gameModel = gameModel;
        loadCoverImage(gameModel.getAppInfo());
    }

    public GameModel getGameModel() {
        return gameModel;
    }

    public Sprite getIconSprite() {
        return iconSprite;
    }

    @Override
    public void dispose() {
        if(iconSprite != null) {
            iconSprite.removeFromParent();
            iconSprite.dispose();
        }
        super.dispose();
    }

    private void initIcon() {

        iconSprite = new Sprite();
        iconSprite.setSize(this.getWidth(), getWidth());
        iconSprite.ignoreAnchorPointForPosition(false);
        iconSprite.setX(Gdx.graphics.getWidth() / 2);
    }

    private void loadCoverImage(AppInfo app){
        Context context = UIAndroidHelper.getContext();
        LauncherSdk.loadAppIcon(context, app, new ImageLoadListener() {
            @Override
            public void onErr() {
                // On failure only a log line is written and no sprite is added.
                Log.d("gamefolder", "loadbitmap大图----onErr");
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {

                // Creating textures needs the GL context, so scaling, rounding, texture creation
                // and addChild all happen on the GDX thread.
                UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Bitmap tempBip = scaleBitmap(bitmap, computeScaleFactor(bitmap));
                        // Each intermediate bitmap is recycled once a distinct next one is made,
                        // so only the final rounded one stays in memory.
                        if (tempBip != bitmap) {
                            bitmap.recycle();
                        }
                        // The corner radius of 12 is in bitmap pixels, after scaling.
                        Bitmap realBitmap = roundBitmap(tempBip, 12);
                        if (realBitmap != tempBip) {
                            tempBip.recycle();
                        }
                        Texture texture = createTexture(realBitmap);
                        Sprite gameIcon = new Sprite(texture);
                        // Places the cover at the layout's centre point.
                        gameIcon.setPosition(getWidth() / 2f, getHeight() / 2f);
                        addChild(gameIcon);

                    }
                });
            }
        });
    }

    /**
     * 获得纹理
     *
     * @param bitmap
     *            位图信息
     * @return 返回实例化后的纹理信息
     */
    private Texture createTexture(Bitmap bitmap) {
        Pixmap pixmap = UIGraphics2D.bitmapToPixmap(bitmap, true);
        // When the configuration reports a legacy Adreno GPU, the pixmap is wrapped in
        // UIPixmapTexture; otherwise plain PixmapTextureData is used with no format override and
        // no mipmaps, and it disposes the pixmap itself.
        boolean isHighAdreno = UIConfiguration.getInstance().isLegacyAdreno();
        if (pixmap != null) {
            PixmapTextureData textureData;
            if (isHighAdreno) {
                textureData = new UIPixmapTexture(pixmap);
            } else {
                textureData = new PixmapTextureData(pixmap, null, false, true);
            }

            return new ManagedTexture(textureData) {
                @Override
                public void dispose() {
                    // A zero handle means no GL texture object is held, so nothing is released.
                    if (getTextureObjectHandle() != 0) {
                        // For managed data, the pixmap held by the texture data is taken and
                        // disposed before the GL texture itself is freed.
                        if (getTextureData().isManaged()) {
                            ((UIPixmapTexture) getTextureData()).consumePixmap().dispose();
                        }
                        super.dispose();
                    }
                }
            };
        } else {
            Log.e(GameCellLayout.class.getSimpleName(), "bitmap to pixmap has error");
        }

        // Returns null when the bitmap cannot be converted to a pixmap.
        return null;
    }

    /**
     * Scales both axes by the same ratio with filtering, so a 200x200 bitmap at ratio 2 becomes
     * 400x400.
     */
    public Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap mScaleBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

        return mScaleBitmap;
    }

    /**
     * The resolution folder's prefix picks a target height, and the factor is that height divided
     * by the bitmap's height; for example, "1080" with a 520-pixel-tall icon gives 1040 / 520 =
     * 2.0. Any other prefix keeps the fixed 1.2 whatever the bitmap's size.
     */
    private float computeScaleFactor(Bitmap origin) {
        float scaleFactor = 1.2f;

        Context context = UIAndroidHelper.getContext();
        String curRes = ResourceManager.resolveResolutionDir(context);
        if (curRes.startsWith("1080")) {
            scaleFactor = 1040f / origin.getHeight();
        } else if (curRes.startsWith("720")) {
            scaleFactor = 693.27997f / origin.getHeight();
        } else if (curRes.startsWith("540")) {
            scaleFactor = 520f / origin.getHeight();
        } else if (curRes.startsWith("480")) {
            scaleFactor = 431.19998f / origin.getHeight();
        }

        return scaleFactor;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with transparent rounded corners of the
     * given radius.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float pixels) {
        Bitmap output = null;
        try {
            // 圆角bitmap
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap
                    .getWidth(), bitmap.getHeight()));

            paint.setAntiAlias(true);
            // The canvas is cleared to fully transparent, so everything outside the rounded
            // rectangle keeps alpha 0.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);

            // SRC_IN keeps the source pixels only where the opaque rounded rectangle was drawn,
            // which cuts the corners off the image.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            // On any failure the original bitmap is returned.
            return bitmap;
        }
        return output;
    }

    public void addBackgroundSprite(String atlasConfig, String regionName) {
        // If the atlas has no such region, nothing is added.
        TextureRegion region = TextureAtlasCache.getRegion(atlasConfig, regionName);
        if(region != null) {
            Sprite bgSprite = new Sprite(region);
            addChild(bgSprite);
            bgSprite.setPosition(getWidth() / 2f, getHeight() / 2f);
        }

    }
}
