/*
 * Shows an Android app widget inside the scene as a texture and forwards scene touches back to the
 * widget's host view. updateTexture takes a Pixmap and either redraws it into the current texture
 * or builds a new texture of the pixmap's size. refreshRunnable asks the host view to dispatch
 * drawing on the Android UI thread when the node resumes or is first visited without a texture.
 * Gesture callbacks become MotionEvents with y flipped as height minus stage y and are posted to
 * the host view, and a long press is sent as a cancel.
 */
package com.milarix.launcherframework.nodes;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher.sdk10.LauncherAppWidgetHostView;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcherframework.touchevent.VerticalTouchIntercept;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.GestureCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.UIConfiguration;

public class AppWidgetTouchNode extends LauncherItemView implements GestureCallback {

	private Sprite contentNode;

	/**
	 * Lets visit request a host redraw only once while no texture exists.
	 */
	private boolean needsRefresh = true;

	/**
	 * Frame id of the last accepted pixmap; a second pixmap in the same frame is dropped unless
	 * forced.
	 */
	private int lastFrame = -1;

	public AppWidgetTouchNode(LauncherWidgetInfo itemInfo) {
		super(itemInfo);

		zOrder = 1;
		setZOrder(Integer.MAX_VALUE);
		setAnchorPoint(0.5f, 0.5f);

		enableTouch();
		setOnGestureCaptureListener(this);
		Context context = UIAndroidHelper.getContext();
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		// Long press fires at 80% of the system timeout, in seconds; a 500 ms timeout gives 0.4 s.
		float threshold = (float) (ViewConfiguration.getLongPressTimeout()) / 1000f * 0.8f;
		mGestureCaptureListener.getGestureDetector().setLongPressSeconds(threshold);

		contentNode = new Sprite();
		contentNode.ignoreAnchorPointForPosition(true);
		addChild(contentNode);
	}
	
	/**
	 * Takes ownership of the pixmap: it is disposed when dropped or copied into a reused texture,
	 * and otherwise becomes the new texture's data. A null pixmap is ignored and lastFrame is left
	 * unchanged.
	 */
	public void updateTexture(Pixmap pixmap, boolean forceRefresh) {
	    	if (pixmap != null) {
	    		int currentFrame = (int) Gdx.graphics.getFrameId();
	    		if (currentFrame == lastFrame && forceRefresh == false) {
					pixmap.dispose();
					return;
				}
	        	Texture texture = contentNode.getTexture();

	        	boolean canReuse = false;
	        	// Reuse requires an existing texture of exactly the pixmap's size; any size change
	        	// builds a new texture.
	        	if (texture != null && pixmap.getWidth() ==
	        			contentNode.getWidth() && pixmap.getHeight() == contentNode.getHeight()) {
	        		canReuse = true;
	        	}

	        	if(canReuse) {
	        		texture.draw(pixmap, 0, 0);
	        		pixmap.dispose();
	        	}
	        	else {
	        	    boolean isLegacyAdreno = UIConfiguration.getInstance().isLegacyAdreno();
	        		PixmapTextureData textureData;

	        		if (isLegacyAdreno) {
	        		    textureData = new UIPixmapTexture(pixmap);
	        		} else {
	        		    // In libGDX the last argument asks the texture data to dispose the pixmap
	        		    // after upload.
	        		    textureData = new PixmapTextureData(pixmap, null, false, true);
	        		}

	        		Texture newTexture = new ManagedTexture(textureData) {
						@Override
						public void dispose() {
							// For managed data, which is assumed to be a UIPixmapTexture, the
							// retained pixmap is taken back and disposed before the GL texture is
							// released.
							if (glHandle != 0) {
								if (this.getTextureData().isManaged()) {
									UIPixmapTexture uiPixmapTexture = (UIPixmapTexture)this.getTextureData();
									Pixmap pixmap = uiPixmapTexture.consumePixmap();
									pixmap.dispose();
								}
								super.dispose();
							}
						}
	        		};

	        		newTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

	        		contentNode.setSize(pixmap.getWidth(), pixmap.getHeight());
	        		contentNode.setTexture(newTexture);
	        	}
	        	lastFrame = currentFrame;
	    	}
	    }

	@Override
	public void dispose() {

		// Clears the widget view held by the host view before the content sprite is disposed.
		if (itemInfo != null) {
			AppWidgetHostView hostView = ((LauncherWidgetInfo) itemInfo).getWidgetHostView();
			LauncherAppWidgetHostView appWidgetHostView = (LauncherAppWidgetHostView)hostView;
			if (appWidgetHostView != null) {
				appWidgetHostView.setWidgetView(null);
			}
		}

		if (contentNode != null) {
			contentNode.dispose();
			contentNode = null;
		}
		super.dispose();
	}

	/**
	 * Run on the Android UI thread, since the host view belongs to that thread; dispatchDraw(null)
	 * makes the host view draw again.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (itemInfo != null) {
				final AppWidgetHostView hostView = ((LauncherWidgetInfo) itemInfo).getWidgetHostView();
				if (hostView != null) {
					((LauncherAppWidgetHostView) hostView).dispatchDraw(null);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		UIAndroidHelper.runOnAndroidUiThread(refreshRunnable);
	}

	@Override
	public void visit(final SpriteBatch spriteBatch) {
		// The flag stops the redraw request from repeating on every frame while the texture is
		// still missing.
		if (contentNode.getTexture() == null && needsRefresh) {
			UIAndroidHelper.runOnAndroidUiThread(refreshRunnable);
			needsRefresh = false;
		}
		super.visit(spriteBatch);
	}

	    /**
	     * Touch-down point in the callback's coordinates; dragOffsetX/Y are measured from it.
	     */
	    protected float touchDownX, touchDownY;

	    protected boolean isDragging;

	    protected float dragOffsetX, dragOffsetY;

	    /**
	     * True from the down until an up, cancel or long press; it gates forwarding of moves.
	     */
	    private boolean isTouchActive;

		/**
		 * Used as downTime for every synthesized event so the host view sees one gesture.
		 */
		private long touchDownTime;

	    protected final float touchSlop;

		@Override
		public void onTouchDown(TouchEvent event, float x, float y, int pointerIdx, int buttonCode) {

			// Only the primary pointer starts a gesture, and not while a drag is in progress.
			if (pointerIdx == 0 && !isDragging) {
				VerticalTouchIntercept.enableVerticalTouchIntercept();

				// Initialize
				touchDownX = x;
				touchDownY = y;
				dragOffsetX = dragOffsetY = 0;

				isTouchActive = true;
				touchDownTime = SystemClock.uptimeMillis();

				// Dispatch
				MotionEvent ev = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, event.getStageX(),
						getHeight() - event.getStageY(), 0);
				dispatchToHostView(ev);
        }
    }

		@Override
		public void onTouchDragged(TouchEvent event, float x, float y, int pointerIdx, int buttonCode) {
			if (pointerIdx == 0 && isTouchActive) {

				float deltaX = x - touchDownX, deltaY = y - touchDownY;
			dragOffsetX = deltaX;
			dragOffsetY = deltaY;

	            // A drag counts only when it is mostly vertical: |dy| must exceed touchSlop and
	            // |dx|/|dy| must stay under tan 30° ≈ 0.577, so dx 10 with dy 30 (0.33) qualifies.
	            if (!isDragging && Math.abs(dragOffsetY) > touchSlop
	                    && Math.abs(dragOffsetX) / Math.abs(dragOffsetY) < Math.tan(Math.PI / 6.0))
				isDragging = true;
			if (isDragging) {
				// Repeated on every move while dragging, so other nodes lose touch focus to this
				// one.
				cancelOtherTouchFocus(getOnGestureCaptureListener());
			}

				// Dispatch
				MotionEvent ev = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, event.getStageX(),
						getHeight() - event.getStageY(), 0);
				dispatchToHostView(ev);
			}
		}

		@Override
		public void onTouchUp(TouchEvent event, float x, float y, int pointerIdx, int buttonCode) {
			// Intercept is disabled for any pointer, but only pointer 0 forwards the UP; drag
			// state is reset in both cases.
			VerticalTouchIntercept.disableVerticalTouchIntercept();
			if (pointerIdx == 0) {
	            isTouchActive = false;

				// Dispatch
				MotionEvent ev = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.getStageX(),
						getHeight() - event.getStageY(), 0);
				dispatchToHostView(ev);
			}

	        isDragging = false;
			dragOffsetY = 0;

		}

		@Override
		public void onTouchCancelled(TouchEvent event, int pointerIdx, int buttonCode) {
			VerticalTouchIntercept.disableVerticalTouchIntercept();
			if (pointerIdx == 0) {
	            isTouchActive = false;

				// Dispatch
				MotionEvent ev = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, event.getStageX(),
						getHeight() - event.getStageY(), 0);
				dispatchToHostView(ev);
			}

	        isDragging = false;
			dragOffsetY = 0;
		}

		@Override
		public void onTap(TouchEvent event, float x, float y, int count, int button) {
			// Do nothing
		}

		@Override
		public boolean onLongPress(TouchEvent event, float x, float y) {

	        // Sends a cancel so the widget drops the gesture, then blocks the calling thread for
	        // 100 ms before returning.
	        if (isTouchActive) {
	        	isTouchActive = false;

				// Dispatch
				// Cancel
				MotionEvent ev = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, event.getStageX(),
						getHeight() - event.getStageY(), 0);
				dispatchToHostView(ev);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
	        }

	        // All events from AppWidgetHostView forwarded by MotionEvent, always return true
	        return true;
		}

		@Override
		public void onFling(TouchEvent event, float velocityX, float velocityY, int button) {
			// Do nothing
		}

		@Override
		public void onPan(TouchEvent event, float x, float y, float deltaX, float deltaY) {
			// Do nothing
		}

		@Override
		public void onZoom(TouchEvent event, float initialDistance, float distance) {
			// Do nothing
		}

		@Override
		public void onPinch(TouchEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
				Vector2 pointer1, Vector2 pointer2) {
			// Do nothing
		}

		/**
		 * Posting runs dispatch on the host view's thread; the event is recycled after dispatch.
		 * With no host view nothing is posted.
		 */
		private void dispatchToHostView(final MotionEvent event) {

			final View hostView = ((LauncherWidgetInfo) getItemInfo()).getWidgetHostView();
			if (hostView != null) {
				hostView.post(new Runnable() {

					@Override
					public void run() {
						if (hostView != null && event != null) {
							hostView.dispatchTouchEvent(event);
							event.recycle();
						}
					}
				});
			}
		}
}
