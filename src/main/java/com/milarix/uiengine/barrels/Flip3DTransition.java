/*
 * Animates a page change as a 3D flip about the Y axis. start clones the outgoing and incoming
 * nodes into a shared core node and hides the originals, update turns, pushes back and fades each
 * clone from a signed progress value, and finish disposes every helper and shows the originals
 * again. Behind each page clone sit a black-tinted copy acting as a shadow and a face that shows
 * either a slice of a wallpaper texture, received through a wallpaper-changed notification, or a
 * nine-patch built from an embedded PNG. The helpers are created on the first update after start,
 * so calls must go start, then update, then finish.
 */
package com.milarix.uiengine.barrels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.graphics.BitmapTextureData;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

import java.util.HashMap;

/**
 * All per-run state lives in fields that finish nulls or resets, so the same instance can be
 * started again and will clone the nodes and build a new core each run.
 */
public class Flip3DTransition extends BarrelAction {
    // 翻转时沿Z轴平移的单位距离（屏幕宽度的1/10）。
    private static final float depthUnit = Gdx.graphics.getWidth() / 10;

    /**
     * inClone开始渐显的时间点，在此之前inClone完全透明。
     */
    private final float fadeInEnd = 0.5f * 0.65f;
    
    /**
     * outClone完全隐藏的时间点，在此之后outClone完全透明。
     */
    private final float fadeOutStart = 0.5f + (1 - 0.5f) * 0.45f;

    /**
     * With fadeScale this places the out-page fade: 1 − (absTime − fadeOutStart + 0.1) × 10 is 1
     * at absTime 0.625 and 0 at 0.725, so the fade spans exactly 1/fadeScale and ends at
     * fadeOutStart.
     */
    private final float fadeEpsilon = 0.1f;
    
    /**
     * Slope of both fades: a change of 0.1 in absTime moves opacity by 1.
     */
    private final float fadeScale = 10.0f;
    
    /**
     * Parent of all clones, shadows and faces; created in start if null, placed into the container
     * on the first update, and disposed and nulled in finish.
     */
    private FlipCoreNode core;
    
    /**
     * Copies of the page clones tinted black, with alpha 0.5 when a wallpaper texture exists and 1
     * otherwise; they turn with their page but without its pivot offset.
     */
    private Node outShadow = null;
    private Node inShadow = null;

    /**
     * Copies of outNode and inNode that are actually animated while the originals stay hidden;
     * finish nulls them, so each run clones the current nodes afresh.
     */
    private Node outClone = null;
    private Node inClone = null;
    
    /**
     * Default wallpaper chain used when no texture has arrived: the embedded PNG is decoded to
     * this bitmap, wrapped in a ManagedTexture and drawn by two nine-patch views, which finish
     * frees views first, then texture, then bitmap.
     */
    private Bitmap defaultWallpaperBitmap = null;
    private ManagedTexture defaultWallpaperTexture = null;
    private NinePatchSprite outDefaultWallpaperView = null;
    private NinePatchSprite inDefaultWallpaperView = null;

    // 主题的壁纸Texture。
    private Texture wallpaperTexture = null;
    // 用作翻页过程中，前页“壁纸”效果的sprite。
    private Sprite outWallpaperSprite = null;
    // 翻页过程中，后页“壁纸”效果的sprite。
    private Sprite inWallpaperSprite = null;

    /**
     * The parent of outNode, which receives core, and that parent's parent, whose size and scale
     * drive core sizing and face placement.
     */
    private Node container = null;
    private Node rootNode = null;

    /**
     * Set at the end of the first update after start so helper creation runs once per run; finish
     * clears it.
     */
    private boolean initialized = false;
    /**
     * Scroll state copied from the wallpaper notification; the X offset is snapped to a whole
     * step, and the steps pick the neighbouring slice for inWallpaperSprite.
     */
    private float wallpaperOffsetX;
    private float wallpaperOffsetY;
    private float wallpaperStepX;
    private float wallpaperStepY;
    /**
     * Read when the instance is built; at absTime 0.5 the zoom pushes the pages back by this full
     * amount.
     */
    private final float halfScreenWidth = (float)(Gdx.graphics.getWidth() / 2.0);
    /**
     * The wallpaper sprite when one exists, otherwise the default nine-patch view, chosen on the
     * first update and animated like the shadows.
     */
    private Node outFace = null;
    private Node inFace = null;

    /**
     * 用来作为默认壁纸的数据。
     */
    private static final byte[] placeholderPngBytes = new byte[] {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 10, 0, 0, 0, 10, 8, 6, 0,
        0, 0, -115, 50, -49, -67, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101,
        0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60,
        0, 0, 3, 36, 105, 84, 88, 116, 88, 77, 76, 58, 99, 111, 109, 46, 97, 100, 111, 98, 101, 46, 120,
        109, 112, 0, 0, 0, 0, 0, 60, 63, 120, 112, 97, 99, 107, 101, 116, 32, 98, 101, 103, 105, 110,
        61, 34, -17, -69, -65, 34, 32, 105, 100, 61, 34, 87, 53, 77, 48, 77, 112, 67, 101, 104, 105, 72,
        122, 114, 101, 83, 122, 78, 84, 99, 122, 107, 99, 57, 100, 34, 63, 62, 32, 60, 120, 58, 120,
        109, 112, 109, 101, 116, 97, 32, 120, 109, 108, 110, 115, 58, 120, 61, 34, 97, 100, 111, 98,
        101, 58, 110, 115, 58, 109, 101, 116, 97, 47, 34, 32, 120, 58, 120, 109, 112, 116, 107, 61, 34,
        65, 100, 111, 98, 101, 32, 88, 77, 80, 32, 67, 111, 114, 101, 32, 53, 46, 51, 45, 99, 48, 49, 49,
        32, 54, 54, 46, 49, 52, 53, 54, 54, 49, 44, 32, 50, 48, 49, 50, 47, 48, 50, 47, 48, 54, 45, 49,
        52, 58, 53, 54, 58, 50, 55, 32, 32, 32, 32, 32, 32, 32, 32, 34, 62, 32, 60, 114, 100, 102, 58,
        82, 68, 70, 32, 120, 109, 108, 110, 115, 58, 114, 100, 102, 61, 34, 104, 116, 116, 112, 58, 47,
        47, 119, 119, 119, 46, 119, 51, 46, 111, 114, 103, 47, 49, 57, 57, 57, 47, 48, 50, 47, 50, 50,
        45, 114, 100, 102, 45, 115, 121, 110, 116, 97, 120, 45, 110, 115, 35, 34, 62, 32, 60, 114,
        100, 102, 58, 68, 101, 115, 99, 114, 105, 112, 116, 105, 111, 110, 32, 114, 100, 102, 58, 97,
        98, 111, 117, 116, 61, 34, 34, 32, 120, 109, 108, 110, 115, 58, 120, 109, 112, 61, 34, 104,
        116, 116, 112, 58, 47, 47, 110, 115, 46, 97, 100, 111, 98, 101, 46, 99, 111, 109, 47, 120, 97,
        112, 47, 49, 46, 48, 47, 34, 32, 120, 109, 108, 110, 115, 58, 120, 109, 112, 77, 77, 61, 34,
        104, 116, 116, 112, 58, 47, 47, 110, 115, 46, 97, 100, 111, 98, 101, 46, 99, 111, 109, 47, 120,
        97, 112, 47, 49, 46, 48, 47, 109, 109, 47, 34, 32, 120, 109, 108, 110, 115, 58, 115, 116, 82,
        101, 102, 61, 34, 104, 116, 116, 112, 58, 47, 47, 110, 115, 46, 97, 100, 111, 98, 101, 46, 99,
        111, 109, 47, 120, 97, 112, 47, 49, 46, 48, 47, 115, 84, 121, 112, 101, 47, 82, 101, 115, 111,
        117, 114, 99, 101, 82, 101, 102, 35, 34, 32, 120, 109, 112, 58, 67, 114, 101, 97, 116, 111, 114,
        84, 111, 111, 108, 61, 34, 65, 100, 111, 98, 101, 32, 80, 104, 111, 116, 111, 115, 104, 111,
        112, 32, 67, 83, 54, 32, 40, 77, 97, 99, 105, 110, 116, 111, 115, 104, 41, 34, 32, 120, 109,
        112, 77, 77, 58, 73, 110, 115, 116, 97, 110, 99, 101, 73, 68, 61, 34, 120, 109, 112, 46, 105,
        105, 100, 58, 65, 53, 54, 67, 51, 49, 55, 68, 53, 65, 70, 55, 49, 49, 69, 51, 66, 70, 55, 53, 65,
        54, 51, 52, 48, 54, 55, 70, 55, 66, 49, 53, 34, 32, 120, 109, 112, 77, 77, 58, 68, 111, 99, 117,
        109, 101, 110, 116, 73, 68, 61, 34, 120, 109, 112, 46, 100, 105, 100, 58, 65, 53, 54, 67, 51,
        49, 55, 69, 53, 65, 70, 55, 49, 49, 69, 51, 66, 70, 55, 53, 65, 54, 51, 52, 48, 54, 55, 70, 55,
        66, 49, 53, 34, 62, 32, 60, 120, 109, 112, 77, 77, 58, 68, 101, 114, 105, 118, 101, 100, 70,
        114, 111, 109, 32, 115, 116, 82, 101, 102, 58, 105, 110, 115, 116, 97, 110, 99, 101, 73, 68,
        61, 34, 120, 109, 112, 46, 105, 105, 100, 58, 65, 53, 54, 67, 51, 49, 55, 66, 53, 65, 70, 55,
        49, 49, 69, 51, 66, 70, 55, 53, 65, 54, 51, 52, 48, 54, 55, 70, 55, 66, 49, 53, 34, 32, 115, 116,
        82, 101, 102, 58, 100, 111, 99, 117, 109, 101, 110, 116, 73, 68, 61, 34, 120, 109, 112, 46,
        100, 105, 100, 58, 65, 53, 54, 67, 51, 49, 55, 67, 53, 65, 70, 55, 49, 49, 69, 51, 66, 70, 55,
        53, 65, 54, 51, 52, 48, 54, 55, 70, 55, 66, 49, 53, 34, 47, 62, 32, 60, 47, 114, 100, 102, 58,
        68, 101, 115, 99, 114, 105, 112, 116, 105, 111, 110, 62, 32, 60, 47, 114, 100, 102, 58, 82, 68,
        70, 62, 32, 60, 47, 120, 58, 120, 109, 112, 109, 101, 116, 97, 62, 32, 60, 63, 120, 112, 97,
        99, 107, 101, 116, 32, 101, 110, 100, 61, 34, 114, 34, 63, 62, -70, -75, -107, -7, 0, 0, 0, 42,
        73, 68, 65, 84, 120, -38, 98, -4, -1, -1, 127, 3, 3, 17, -128, 5, 68, -72, 7, -57, -41, -29, 83,
        -76, 115, -19, -62, 70, 38, 6, 34, -63, -56, 84, -56, 72, 108, -128, 3, 4, 24, 0, -125, 63, 11,
        15, 24, 107, 87, -66, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };

    /**
     * Only builds the wallpaper listener; start registers it, and only under an unscaled root.
     */
    public Flip3DTransition() {
    	super();
        wallpaperListener = new NotificationReceiver() {
            @Override
            public void onReceive(Object userData) {

                // Each Float entry is unboxed, so an absent entry or a value of another type
                // throws here.
                HashMap<String, Object> wallpaperData = (HashMap<String, Object>) userData;

                Object textureObject = wallpaperData.get("texture");
                // A missing texture keeps the previous one, while offsets and steps are always
                // overwritten.
                if (textureObject != null) {
                    wallpaperTexture = (Texture) textureObject;
                }

                wallpaperOffsetX = (Float) wallpaperData.get("wallpaper_offset_x");
                wallpaperOffsetY = (Float) wallpaperData.get("wallpaper_offset_y");

                wallpaperStepX = (Float) wallpaperData.get("wallpaper_step_x");
                wallpaperStepY = (Float) wallpaperData.get("wallpaper_step_y");

                // Snaps the X offset to the nearest multiple of one step in pixels, half the
                // texture width times the step. Example: step 0.25 on a 1440-pixel texture gives
                // 180, and an offset of −400 becomes round(−2.22) × 180 = −360.
                float stepAbsoluteX = wallpaperStepX * wallpaperTexture.getWidth() / 2;
                wallpaperOffsetX = Math.round(wallpaperOffsetX / stepAbsoluteX) * stepAbsoluteX;
            }
        };
    }

    private NotificationReceiver wallpaperListener;
    
    /**
     * The outNode and inNode fields used below are read after the base start; the flip itself and
     * the shadow and wallpaper helpers wait for update.
     */
    @Override
    public void start(Node iOut, Node iIn) {
        // iOut与iIn相同时，以null作为iIn。
        super.start(iOut, (iOut == iIn) ? null : iIn);
        // The container is where update adds core, beside the original page nodes.
        container = outNode.getParentNode();

        if (core == null) {
            core = new FlipCoreNode();
        }

        core.setOpacity(1.0f);

        core.setName("FLIP3D_CORE");
        if (container != null) {
            rootNode = container.getParentNode();
        }
        // Core takes the root's size so faces can fill the whole root area when the root is
        // unscaled.
        if (rootNode != null) {
            core.setSize(rootNode.getWidth(), rootNode.getHeight());
            // Without this subscription no wallpaper texture arrives, so update falls back to the
            // default nine-patch face.
            if (rootNode.getScaleX() == 1 && rootNode.getScaleX() == 1) {
                NotificationCenter.getInstance().addObserver(this, wallpaperListener, "msg_wallpaper_changed", null);
            }
        }


        if (outNode != null) {
            if (outClone == null) {
                outClone = outNode.clone();
            }

            // The original is hidden so only the clone is drawn during the flip; finish makes it
            // visible again.
            outNode.setVisible(false);

            // Clones sit at the core's origin because update moves core itself to outPosition.
            outClone.setPosition(0, 0);
            outClone.setName("OutTargetClone");

            core.addChild(outClone);
        }
        if (inNode != null) {
            if (inClone == null) {
                inClone = inNode.clone();
            }

            inNode.setVisible(false);

            inClone.setPosition(0, 0);
            inClone.setName("InTargetClone");

            core.addChild(inClone);
        }
    }
    
    /**
     * Each helper is removed from its parent before it is disposed, the default texture is
     * released only after the nine-patch views that draw it are gone, and the bitmap is recycled
     * last; the true posted here is the opposite of the false that update posts on the wallpaper
     * path.
     */
    @Override
    public void finish() {
    	NotificationCenter.getInstance().postNotification("msg_wallpaper_hide", Boolean.valueOf(true));
        NotificationCenter.getInstance().removeObserver(this, "msg_wallpaper_changed");

        if (outShadow != null) {
            outShadow.removeFromParent();
            outShadow.dispose();
            outShadow = null;
        }

        if (inShadow != null) {
            inShadow.removeFromParent();
            inShadow.dispose();
            inShadow = null;
        }

        if (inClone != null) {
            inClone.removeFromParent();
            inClone.dispose();
            inClone = null;
        }

        if (outClone != null) {
            outClone.removeFromParent();
            outClone.dispose();
            outClone = null;
        }

        // The originals were hidden in start and are shown again whether or not update ever ran.
        if (outNode != null) {
            outNode.setVisible(true);
        }
        if (inNode != null) {
            inNode.setVisible(true);
        }

        if (outDefaultWallpaperView != null) {
            outDefaultWallpaperView.removeFromParent();
            outDefaultWallpaperView.dispose();
            outDefaultWallpaperView = null;
        }
        if (inDefaultWallpaperView != null) {
            inDefaultWallpaperView.removeFromParent();
            inDefaultWallpaperView.dispose();
            inDefaultWallpaperView = null;
        }
        
        if (outWallpaperSprite != null) {
            outWallpaperSprite.removeFromParent();
            outWallpaperSprite.dispose();
            outWallpaperSprite = null;
        }
        if (inWallpaperSprite != null) {
            inWallpaperSprite.removeFromParent();
            inWallpaperSprite.dispose();
            inWallpaperSprite = null;
        }
        if (defaultWallpaperTexture != null) {
            defaultWallpaperTexture.release();
            defaultWallpaperTexture = null;
        }
        // The bitmap is recycled only if not already recycled, then dropped so the next run
        // decodes it again.
        if (defaultWallpaperBitmap != null) {
            if (!defaultWallpaperBitmap.isRecycled()) {
                defaultWallpaperBitmap.recycle();
            }
            defaultWallpaperBitmap = null;
        }
        if (core != null) {
            core.removeFromParent();
            core.dispose();
            core = null;
        }

        // Only the reference is dropped; the texture itself is not disposed here.
        wallpaperTexture = null;
        // Cleared so the next run's first update rebuilds shadows and faces.
        initialized = false;
        super.finish();
    }

    /**
     * time is a signed progress whose magnitude runs 0 to 1; its sign sets which way the pages
     * turn while absTime picks the phase. The first call after start creates and attaches the
     * helpers; every call then places all nodes for this progress.
     */
    @Override
    public void update(float time) {
        super.update(time);
        if (!initialized) {
            // Shadows are half-transparent black over a wallpaper and fully black over the default
            // face.
            float snapAlpha = (wallpaperTexture == null) ? 1.0f : 0.5f;
            if (outNode != null) {
                if (outShadow == null) {
                    // The shadow copies the clone's content so its outline matches the page.
                    outShadow = outClone.clone();
                    outShadow.setName("mOutTargetCloneShadow");
                    outShadow.setColor(0.0f, 0.0f, 0.0f, snapAlpha);
                }
            }
            core.addChild(outShadow);

            if (inNode != null) {
                if (inShadow == null) {
                    inShadow = inClone.clone();
                    inShadow.setName("mInTargetCloneShadow");
                    inShadow.setColor(0.0f, 0.0f, 0.0f, snapAlpha);
                }
                core.addChild(inShadow);
            }
            if (wallpaperTexture != null) {

                if (outWallpaperSprite == null) {
                    // The negated offset is the source X so the slice follows the current scroll;
                    // the region is one screen wide and the whole texture high, then stretched to
                    // the screen height.
                    int srcx = Math.round(wallpaperOffsetX);
                    outWallpaperSprite = new Sprite(wallpaperTexture, -srcx, 
                    		0, Gdx.graphics.getWidth(), wallpaperTexture.getHeight());
                    outWallpaperSprite.setName("mOutWallpaperSprite");
                    outWallpaperSprite.setHeight(Gdx.graphics.getHeight());                  
                }

                if (inWallpaperSprite == null) {
                    float srcX, srcY = 0;
                    // 按翻页方向，取相邻半屏的壁纸区域
                    if (getDirection() == 1) {
                        // Direction 1 takes the slice one step left, any other direction one step
                        // right. Example: texture 1440 wide, step 0.25, offset −360: direction 1
                        // gives 360 − 180 = 180, otherwise 360 + 180 = 540.
                        srcX = (-wallpaperOffsetX) - ((wallpaperTexture.getWidth() / 2) * wallpaperStepX);
                    } else {
                        srcX = (-wallpaperOffsetX) + ((wallpaperTexture.getWidth() / 2) * wallpaperStepX);
                    }
                    srcX = Math.round(srcX);
                    // Out-of-range values wrap to the other end of 0..half-width: with a 1440
                    // texture, offset 0 and direction 1, −180 becomes 720, and anything above 720
                    // becomes 0.
                    if (srcX > wallpaperTexture.getWidth() / 2) {
                        srcX = 0;
                    } else if (srcX < 0) {
                        srcX = wallpaperTexture.getWidth() / 2;
                    }
                    inWallpaperSprite = new Sprite(wallpaperTexture, (int)srcX, (int)srcY,Gdx.graphics.getWidth(), wallpaperTexture.getHeight());
                    inWallpaperSprite.setName("mInWallpaperSprite");
                    inWallpaperSprite.setHeight(Gdx.graphics.getHeight());                    
                }

            	core.addChild(outWallpaperSprite);
                core.addChild(inWallpaperSprite);
                NotificationCenter.getInstance().postNotification("msg_wallpaper_hide", Boolean.valueOf(false));
            } else {

                if (defaultWallpaperBitmap == null) {
                	
                    // The embedded PNG is decoded at most once per run into a 32-bit ARGB bitmap;
                    // finish recycles it.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
                    defaultWallpaperBitmap = BitmapFactory.decodeByteArray(
                            placeholderPngBytes, 0, placeholderPngBytes.length, opts);
                }

                // A new texture-data wrapper is built on each first update but is used only when
                // the ManagedTexture must be created.
                BitmapTextureData data = new BitmapTextureData(defaultWallpaperBitmap);
                
                if (defaultWallpaperTexture == null) {
                	defaultWallpaperTexture = new ManagedTexture(data);
                }

                if (outDefaultWallpaperView == null) {
                	// Nine-patch with 2-pixel borders on each side, so stretching it to the page
                	// keeps the edges; the in view is a clone of it.
                	outDefaultWallpaperView = new NinePatchSprite(defaultWallpaperTexture, 2, 2, 2, 2);
                	outDefaultWallpaperView.setName("mOutDefaultWallPaperView");
                }
                if (inDefaultWallpaperView == null) {
                	inDefaultWallpaperView = (NinePatchSprite)outDefaultWallpaperView.clone();
                	inDefaultWallpaperView.setName("mInDefaultWallPaperView");
                }

                setDynamic(true);
                core.addChild(outDefaultWallpaperView);
                core.addChild(inDefaultWallpaperView);
            }

            // Core is placed where the outgoing page was, so clones at its origin line up with the
            // hidden originals.
            core.setPosition(outPosition);
            container.addChild(core, 1);
            
            if (outWallpaperSprite != null) {
              	outFace = outWallpaperSprite;
            } else {
                outFace = outDefaultWallpaperView;
            }
            // Faces are positioned by their origin rather than their anchor point, so (0, 0) lines
            // them up with the clones.
            outFace.ignoreAnchorPointForPosition(true);
            if (inWallpaperSprite != null) {
            	inFace = inWallpaperSprite;
            } else {
                inFace = inDefaultWallpaperView;
            }
            inFace.ignoreAnchorPointForPosition(true);
            
            // Under a scaled root the faces take the outgoing page's size at the origin; otherwise
            // they cover the whole core.
            if (rootNode.getScale() != 1.0f) {
                outFace.setSize(outNode.getWidth(), outNode.getHeight());
                outFace.setPosition(0, 0);

                inFace.setSize(outNode.getWidth(), outNode.getHeight());
                inFace.setPosition(0 ,0);
            } else {  
                // 抵消rootNode在Y轴上的偏移。
                outFace.setSize(core.getWidth(), core.getHeight());
                outFace.setPosition(0, -rootNode.getY());

                inFace.setSize(core.getWidth(), core.getHeight());
                inFace.setPosition(0, -rootNode.getY());
            }

            // 为了Update时能不执行此段代码。
            initialized = true;
        }


        // With a 1080-pixel screen, z is 0 at absTime 0 and 1 and reaches −540 at 0.5, so the
        // pages recede most when edge-on; without zoom z stays 0.
        float absTime = Math.abs(time);
        float z = zoom ? (-(float)(halfScreenWidth * Math.sin(Math.PI * absTime))) : 0;
        
        // The phase boundary at 0.5 is where both pages are edge-on (out at ±90°, in at 270° or
        // 90°), so swapping visibility and z-order there is not seen.
        if (absTime <= 0.5f) {
            // 第一阶段：翻转动画（让outTarget和outSprite以Y轴为轴转动）
            if (outClone != null) {
                // The 3D transform is rebuilt each frame: translating by z − d, rotating, then
                // translating by d moves the pivot d off the page plane, with d = 2 × depthUnit ×
                // absTime, one depthUnit at the midpoint.
                outClone.disableTransformVisual3D();
                outClone.translateVisual3D(0.0f, 0.0f, 
                        		z-depthUnit * absTime * 2.0f);
                // 180 × time: time 0.25 gives 45°, time −0.25 gives −45°.
                outClone.rotateYVisual3D(180.0f * time);
                outClone.translateVisual3D(0.0f, 0.0f,
                		depthUnit * absTime * 2.0f);
                outClone.setOpacity(1.0f);
            }

            // 2/ 处理in
            if (inClone != null) {
                // Fade
                if (absTime < fadeInEnd) {
                    inClone.setOpacity(0.0f);
                } else {
                    // With fadeInEnd at 0.325, absTime 0.375 gives 0.5 and 0.425 gives 1.
                    inClone.setOpacity((absTime - fadeInEnd) * fadeScale);
                }
                // Rotate
                inClone.disableTransformVisual3D();
                inClone.translateVisual3D(0.0f, 0.0f, 
                        		z-depthUnit * absTime * 2);
                // (1 + time) × 180 keeps the incoming page half a turn ahead: time 0.5 gives 270°
                // and 1 gives 360°, while time −0.5 gives 90° and −1 gives 0°.
                inClone.rotateYVisual3D((1.0f + time) * 180.0f);
                inClone.translateVisual3D(0.0f, 0.0f, 
                		depthUnit * absTime * 2);
            }
            
            outShadow.setVisible(true);
            // Shadow and face share the page's depth and angle but have no pivot offset.
            outShadow.setToTranslationVisual3D(0.0f, 0.0f, z);
            outShadow.rotateYVisual3D(180.0f * time);
            outFace.setVisible(true);
            outFace.setToTranslationVisual3D(0.0f, 0.0f, z);
            outFace.rotateYVisual3D(180.0f * time);
            // The incoming shadow and face stay hidden until the second half; the check covers a
            // run with no incoming node.
            if (inShadow != null) {
            	inShadow.setVisible(false);
            	inFace.setVisible(false);
            }
            // move out target and shdow to front
            if (outNode != null) {
                // Front to back in this half: out clone, out shadow, out face, in face, in shadow,
                // then the in clone at −1.
                outClone.setZOrder(10);
                outShadow.setZOrder(9);
                outFace.setZOrder(8);
            }
            if (inShadow != null) {
                inFace.setZOrder(7);
                inShadow.setZOrder(6);
            }
            if (inClone != null) {
            	inClone.setZOrder(-1);
            }
        } else {
            // 处理out
            if (outClone != null) {
                outClone.disableTransformVisual3D();
                outClone.translateVisual3D(0.0f, 0.0f, 
                        		z-depthUnit * absTime * 2.0f);
                outClone.rotateYVisual3D(180.0f * time);
                outClone.translateVisual3D(0.0f, 0.0f,
                		depthUnit * absTime * 2.0f);
                if (absTime > fadeOutStart) {
                    outClone.setOpacity(0.0f);
                } else {
                    // Between absTime 0.5 and 0.625 this formula exceeds 1, for example 1.75 at
                    // 0.55, then it falls to 0 at 0.725.
                    outClone.setOpacity(1.0f - (absTime - fadeOutStart + fadeEpsilon) * fadeScale);
                }
            }

            // 处理in
            if (inClone != null) {
                inClone.disableTransformVisual3D();
                // absTime = 0.5..1 -> TempTime = 0.5..0
                float TempTime = (1.0f - absTime);
                // The in page uses 1 − absTime here, so its pivot offset shrinks to 0 at absTime 1
                // and it ends flat, while the out page keeps the growing absTime offset.
                inClone.translateVisual3D(0.0f, 0.0f, 
                        		z-depthUnit * TempTime * 2);
                inClone.rotateYVisual3D((1.0f + time) * 180.0f);
                inClone.translateVisual3D(0.0f, 0.0f, 
                		depthUnit * TempTime * 2);
                // Fully opaque in the second half, following the first-half fade-in.
                inClone.setOpacity(1.0f);
            }
            // The incoming shadow and face take over here, while the outgoing ones are hidden
            // below.
            if (inShadow != null) {
                inShadow.setVisible(true);
                inShadow.setToTranslationVisual3D(0.0f, 0.0f, z);
                inShadow.rotateYVisual3D((1.0f + time) * 180.0f);
                inFace.setVisible(true);
                inFace.setToTranslationVisual3D(0.0f, 0.0f, z);
                inFace.rotateYVisual3D((1.0f + time) * 180.0f);
            }
            outFace.setVisible(false);
            outShadow.setVisible(false);
            // move out target and shdow to back
            if (outClone != null) {
                // Mirror of the first-half order: in clone 10, in shadow 9, in face 8, out face 7,
                // out shadow 6, out clone −1.
                outClone.setZOrder(-1);
                outShadow.setZOrder(6);
                outFace.setZOrder(7);
            }
            inFace.setZOrder(8);
            if (inClone != null) {
                inShadow.setZOrder(9);
                inClone.setZOrder(10);
            }
        }
    }

    /**
     * Adds nothing to InputView and gives the flip's container node its own type; being a
     * non-static inner class, each instance holds a reference to its transition.
     */
    public class FlipCoreNode extends InputView {
    	
    }
}
