/*
 * Abstract scene with two blurred backdrops. backgroundSprite is moved into whatever node
 * attachNode receives and shows the blurred system wallpaper or a default atlas region.
 * wallpaperSprite is a blurred capture of the scene itself, which addBlurBackground adds on top.
 * refreshWallpaper resets backgroundSprite to the default, loads the system wallpaper on a worker
 * thread and applies it through setBlurSprite on the UI thread. Offsets arrive through the
 * listener registered in the constructor and removed in dispose; they are kept in gestureStartX/Y
 * for positioning backgroundSprite.
 */
package com.milarix.launcherframework.scene;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.wallpaper.WallpaperOffsetListener;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.graphics.filter.UIBlurColorFilter;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.UIConfiguration;

/**
 * Base class for scene which can set wallpaper.
 * 
 */
public abstract class LauncherWallpaperScene extends LauncherScene implements
		WallpaperOffsetListener {

	/**
	 * Background sprite
	 */
	private Sprite backgroundSprite;
	/**
	 * Blurred snapshot of the scene from addBlurBackground; it is replaced and disposed on each
	 * call.
	 */
	private Sprite wallpaperSprite;

	// Lock guarding the sprite updates
	private Object syncLock;

	/**
	 * Initialize a scene
	 * 
	 * @param activity
	 *            - The activity that scene will be attached
	 */
	public LauncherWallpaperScene(Activity activity) {
		super(activity);
		wallpaperManager.addOffsetListener(this);
	}

	/**
	 * Attach the blurred background sprite to the given parent node
	 * 
	 * @param folder
	 *            - Parent node
	 */
	@Override
	public void attachNode(Node folder) {

		// An existing sprite is reused rather than rebuilt, so a blurred wallpaper already applied
		// by setBlurSprite carries over to the new parent.
		syncLock = updateUnlockAction();
		synchronized (syncLock) {
			// Move the existing background sprite to the new parent
			if (backgroundSprite != null) {
				Node parent = backgroundSprite.getParentNode();
				if (parent != null) {
					parent.stopAllActions();
				}
				backgroundSprite.removeFromParent();
				backgroundSprite.setPosition(gestureStartX, gestureStartY);
				backgroundSprite.setClippingRect(-1, -1, -1, -1);
				folder.addChild(backgroundSprite, -19);
				return;
			} else {
				// Set default wallpaper
				final String name = "launcher.atlas";
				backgroundSprite = new Sprite(TextureAtlasCache.getRegion(name,
						"default_blur_background"));
				backgroundSprite.ignoreAnchorPointForPosition(true);
				// Uses the same size and placement that createBlurSprite gives a default sprite.
				backgroundSprite.setSize(getWidth() * 2, displayHeight);
				backgroundSprite.setPosition(gestureStartX, gestureStartY);
				backgroundSprite.setClippingToBounds(true);
				folder.addChild(backgroundSprite, -19);
			}

		}
	}

	/**
	 * Add a blur bitmap to current scene
	 * 
	 * @param sceneNodes
	 *            - Parent node for the background sprite
	 */
	public void addBlurBackground(Node sceneNodes) {
		// Create a default background
		attachNode(sceneNodes);
		syncLock = updateUnlockAction();
		synchronized (syncLock) {
			Pixmap pixmap = null;
			// Renders this scene into a pixmap. A null capture leaves texture null, and
			// createBlurSprite then falls back to the default atlas region.
			RenderTexture renderTexture = new RenderTexture(this);
			pixmap = renderTexture.capturePixmap(true);
			Texture texture;
			if (pixmap != null) {
				final int BLUR_RECT = 24;
				new UIBlurColorFilter(BLUR_RECT).apply(pixmap);
				final boolean isLegacyAdreno = UIConfiguration
						.getInstance().isLegacyAdreno();
				PixmapTextureData data = null;
				// Legacy Adreno devices get the custom UIPixmapTexture data; otherwise the libGDX
				// PixmapTextureData has no mipmaps and disposes the pixmap after upload.
				if (isLegacyAdreno) {
					data = new UIPixmapTexture(pixmap);
				} else {
					data = new PixmapTextureData(pixmap, null, false, true);
				}
				// dispose does nothing when glHandle is 0. For managed data, the pixmap is taken
				// back and freed before the GL texture itself is released.
				texture = new ManagedTexture(data) {
					@Override
					public void dispose() {
						if (glHandle != 0) {
							if (getTextureData().isManaged()) {
								getTextureData().consumePixmap().dispose();
							}
							super.dispose();
						}
					}
				};
			} else {
				texture = null;
			}

			// The previous capture is detached and disposed first, so repeated calls do not stack
			// sprites.
			if (wallpaperSprite != null) {
				wallpaperSprite.removeFromParent();
				wallpaperSprite.dispose();
			}
			wallpaperSprite = createBlurSprite(texture);
			wallpaperSprite.ignoreAnchorPointForPosition(true);
			// Overrides the doubled width from createBlurSprite, so the capture covers exactly one
			// scene width at the origin.
			wallpaperSprite.setSize(getWidth(), displayHeight);
			wallpaperSprite.setPosition(0, 0);
			this.addChild(wallpaperSprite);
		}

	}

	/**
	 * Set blur sprite for background
	 * 
	 * @param pixmap
	 */
	private void setBlurSprite(Pixmap pixmap) {
		syncLock = updateUnlockAction();
		synchronized (syncLock) {

			Texture texture;
			if (pixmap != null) {
				// Applies a stronger blur value (64) than the 24 used for the scene capture.
				new UIBlurColorFilter(64).apply(pixmap);
				final boolean isLegacyAdreno = UIConfiguration
						.getInstance().isLegacyAdreno();
				PixmapTextureData data = null;
				if (isLegacyAdreno) {
					data = new UIPixmapTexture(pixmap);
				} else {
					data = new PixmapTextureData(pixmap, null, false, true);
				}
				texture = new ManagedTexture(data) {
					@Override
					public void dispose() {
						if (glHandle != 0) {
							if (getTextureData().isManaged()) {
								getTextureData().consumePixmap().dispose();
							}
							super.dispose();
						}
					}
				};
			} else {
				texture = null;
			}

			// With no sprite yet, a new one is created but not attached; a later attachNode places
			// it. Otherwise only the texture is swapped, keeping the sprite's parent and position.
			if (backgroundSprite == null) {
				backgroundSprite = createBlurSprite(texture);
			} else {
				setBlurSpriteTexture(backgroundSprite, texture);
			}
		}
	}

	/**
	 * A null texture selects the default blur region from launcher.atlas. The sprite is twice the
	 * scene width, placed at the current gesture offset and clipped to its bounds.
	 */
	private Sprite createBlurSprite(Texture texture) {
		Sprite result = null;
		if (texture == null) {
			final String name = "launcher.atlas";
			result = new Sprite(TextureAtlasCache.getRegion(name,
					"default_blur_background"));
		} else if (texture != null) {
			result = new Sprite(texture);
		}
		result.ignoreAnchorPointForPosition(true);
		result.setSize(getWidth() * 2, displayHeight);
		result.setPosition(gestureStartX, gestureStartY);
		result.setClippingToBounds(true);

		return result;
	}

	private void setBlurSpriteTexture(Sprite backgroundSprite, Texture texture) {
		if (texture == null) {
			final String name = "launcher.atlas";
			backgroundSprite.setTextureRegion(TextureAtlasCache.getRegion(name,
					"default_blur_background"));
		} else if (texture != null) {
			backgroundSprite.setTexture(texture);
		}
	}

	/**
	 * Get the instance of locker
	 * 
	 * @return - Object lock
	 */
	private Object updateUnlockAction() {
		// Creates the lock on first use; attachNode, addBlurBackground and setBlurSprite all
		// synchronize on this one object.
		if (syncLock == null) {
			syncLock = new Object();
		}
		return syncLock;
	}

	@Override
	public void onWallpaperOffsetChanged(float offsetX, float offsetY, float model, float direct) {
		if (iconNode != null) {
			iconNode.setPosition(offsetX, offsetY);
		}
		// The stored offsets position backdrop sprites created or reattached later; sprites
		// already placed are not moved here.
		this.gestureStartX = offsetX;
		this.gestureStartY = offsetY;
		applyOffset(offsetX, offsetY, model, direct);
	}

	/**
	 * Apply wallpaper offset; currently does nothing.
	 */
	private void applyOffset(float offsetX, float offsetY, float model,
			float direct) {

	}

	@Override
	public void onDialogClosed() {
		// Detach the background sprite
		if (backgroundSprite != null) {
			// The sprite is kept after detaching, so the next attachNode reuses it with its
			// current texture.
			backgroundSprite.removeFromParent();
		}
	}

	public void clearWallpaper(){
		onDialogClosed();
		// Both sprites are only detached, not disposed.
		if(wallpaperSprite != null){
			wallpaperSprite.removeFromParent();
		}
	}

	@Override
	public Node getForegroundView() {
		// Null until attachNode or setBlurSprite has created the sprite.
		return backgroundSprite;
	}

	/**
	 * Load the system wallpaper on a background thread and pass it to the
	 * callback on the UI thread
	 */
	protected void addSceneListener(final WallpaperCallback callback) {
		new Thread() {
			@Override
			public void run() {
				WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
				// Android returns a null WallpaperInfo for a static wallpaper, and only then is
				// the image drawn to a bitmap; a live wallpaper yields a null pixmap.
				if (wallpaperInfo == null) {
					Drawable wallpaperDrawable = wallpaperManager.getWallpaperDrawable();
					int w = wallpaperDrawable.getIntrinsicWidth();
					int h = wallpaperDrawable.getIntrinsicHeight();
					final Bitmap wallpaperBitmap = IconRenderer
							.drawableToBitmap(wallpaperDrawable, w, h);
					// Releases the wallpaper manager's cached drawable once the bitmap copy
					// exists.
					wallpaperManager.forgetLoadedWallpaper();
					// If no bitmap could be made, the callback is never invoked.
					if (wallpaperBitmap != null) {
						final Pixmap wallpaperPixmap = UIGraphics2D
								.bitmapToPixmap(wallpaperBitmap, true);

						// The pixmap conversion stays on this worker thread; only the callback is
						// posted to the engine UI thread.
						UIAndroidHelper.runOnGdxUiThread(new Runnable() {

							@Override
							public void run() {
								callback.onWallpaperLoaded(wallpaperPixmap);
							}

						});
					}
				} else {
					UIAndroidHelper.runOnGdxUiThread(new Runnable() {

						@Override
						public void run() {
							callback.onWallpaperLoaded(null);
						}
					});
				}
			}
		}.start();

	}

	protected static interface WallpaperCallback {

		public void onWallpaperLoaded(Pixmap pixmap);

	}

	@Override
	public void refreshWallpaper() {
		if (backgroundSprite != null) {
			// Shows the default region at once, so the old blur stays hidden while the new
			// wallpaper loads.
			setBlurSpriteTexture(backgroundSprite, null);
		}

		addSceneListener(new WallpaperCallback() {

			@Override
			public void onWallpaperLoaded(Pixmap pixmap) {
				// A null pixmap, sent for a live wallpaper, also removes iconNode; setBlurSprite
				// then leaves the default region in place.
				if (pixmap != null) {
					setBlurSprite(pixmap);
				} else {
					if(iconNode != null){
					    iconNode.removeFromParent();
					}
					setBlurSprite(pixmap);
				}
			}

		});
	}

	@Override
	public void setSceneVisible(boolean visible) {
		if (iconNode != null) {
			iconNode.setVisible(visible);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		wallpaperManager.removeOffsetListener(this);
		// The isDisposed check keeps a sprite already disposed elsewhere from being disposed
		// twice.
		if (this.backgroundSprite != null && !backgroundSprite.isDisposed()) {
			this.backgroundSprite.dispose();
		}

	}
}
