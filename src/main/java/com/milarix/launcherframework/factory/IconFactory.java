/*
 * Builds one pixmap per item from an icon pixmap and a title. The title is rendered as a shadowed
 * Bitmap, converted to a pixmap and drawn at the offset of its IconRect. One ShadowTextFactory is
 * reused across calls.
 */
package com.milarix.launcherframework.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.uiengine.graphics.UIGraphics2D;

/**
 * Draws an item's packed image: the icon scaled into the icon bounds and the shadowed title
 * inside the text bounds, on a transparent pixmap just large enough for both.
 */
public class IconFactory {

    private final ShadowTextFactory textFactory = new ShadowTextFactory();

    /**
     * The screen size is the one the bounds were measured on. The caller disposes the result;
     * the icon stays the caller's.
     */
    public Pixmap createIconPixmap(Context context, Pixmap icon, String title, String fontName,
            float fontSize, int screenWidth, int screenHeight, IconRect iconBounds, IconRect textBounds) {
        // The canvas runs from the origin to the farther right and bottom edge of the two rects;
        // for example, icon 0,0,96x96 and text 0,100,96x30 give 96x130. The Math.max calls keep it
        // at least 1x1.
        int width = Math.max(iconBounds.x + iconBounds.width, textBounds.x + textBounds.width);
        int height = Math.max(iconBounds.y + iconBounds.height, textBounds.y + textBounds.height);
        Pixmap result = new Pixmap(Math.max(width, 1), Math.max(height, 1), Pixmap.Format.RGBA8888);
        // SourceOver blends the text's semi-transparent shadow pixels over the icon instead of
        // replacing the icon's pixels.
        result.setBlending(Pixmap.Blending.SourceOver);
        if (icon != null) {
            result.drawPixmap(icon, 0, 0, icon.getWidth(), icon.getHeight(),
                    iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
        }
        if (title != null && title.length() > 0 && textBounds.width > 0 && textBounds.height > 0) {
            Bitmap text = textFactory.createShadowTextBitmap(title, fontName, fontSize,
                    textBounds.width, textBounds.height, 1.0f, 1.0f, 1.0f, 3);
            if (text != null) {
                Pixmap textPixmap = UIGraphics2D.bitmapToPixmap(text, true);
                if (textPixmap != null) {
                    result.drawPixmap(textPixmap, textBounds.x, textBounds.y);
                    // The intermediate text pixmap is created here and is freed as soon as it has
                    // been drawn.
                    textPixmap.dispose();
                }
            }
        }
        return result;
    }
}
