/*
 * Renders an app widget into an off-screen bitmap and passes its pixels to an engine node on the
 * engine's UI thread. setWidgetView attaches a node and asks for a redraw. Each dispatchDraw then
 * copies the drawing into a direct buffer and posts a task that fills an RGBA8888 pixmap from that
 * buffer. The widgetView field is read on both threads, so the posted task checks that it still
 * holds the same node before handing over the texture.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.launcherframework.nodes.AppWidgetTouchNode;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.nio.ByteBuffer;

/**
 * Hosts an app widget in the (hidden) Android view tree and hands each drawing of it to the
 * engine node that shows it on the desktop, as a pixmap.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    /**
     * Read again inside the posted task, so a node that was swapped or cleared before the task
     * runs gets no stale pixmap.
     */
    private AppWidgetTouchNode widgetView;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    /** The node that shows this widget; null detaches it. */
    public void setWidgetView(AppWidgetTouchNode widgetView) {
        this.widgetView = widgetView;
        if (widgetView != null) {
            // postInvalidate schedules a draw even when called off the UI thread, so a newly
            // attached node soon gets its first image.
            postInvalidate();
        }
    }

    /**
     * Draws the widget on the given canvas (none when only the node asks for a new drawing), and
     * sends a drawing of it to the node.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (canvas != null) {
            super.dispatchDraw(canvas);
        }
        // Captured once, so the posted task can compare it with whatever the field holds by then.
        final AppWidgetTouchNode node = widgetView;
        final int width = getWidth();
        final int height = getHeight();
        // createBitmap throws on a zero or negative size, so a view that is not laid out yet sends
        // nothing.
        if (node == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the widget a second time, into the bitmap. When the canvas is null, this is the
        // only draw.
        super.dispatchDraw(new Canvas(bitmap));
        // ARGB_8888 keeps its bytes in R, G, B, A order, as RGBA8888 pixmaps do
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        bitmap.copyPixelsToBuffer(pixels);
        bitmap.recycle();
        // copyPixelsToBuffer advances the position, so rewinding lets put() in the task read from
        // the start.
        pixels.rewind();
        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
            @Override
            public void run() {
                if (widgetView != node) {
                    return;
                }
                Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
                ByteBuffer target = pixmap.getPixels();
                target.rewind();
                target.put(pixels);
                target.rewind();
                node.updateTexture(pixmap, false);
            }
        });
    }
}
