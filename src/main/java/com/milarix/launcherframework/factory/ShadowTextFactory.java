/*
 * Renders text to bitmaps with a fixed drop shadow by forwarding to the inherited renderTextBitmap
 * with preset shadow and stroke values. createTextBitmap fixes the font to Helvetica, the colour
 * to white, the box to 0 by 0 and the alignment flags to 3.
 */
package com.milarix.launcherframework.factory;

import android.graphics.Bitmap;

import com.milarix.uiengine.widgets.textfactory.TextFactory;

/**
 * add the shadowed text logic
 *
 */
public class ShadowTextFactory extends TextFactory {

    public Bitmap createTextBitmap(String str, float size) {
        return createShadowTextBitmap(str, "Helvetica", size, 0, 0,
                1.0f, 1.0f, 1.0f, 3);
    }

    /**
     * Only text, font, size, box, colour and alignment vary; the shadow offset (1, -1), blur 0.4
     * and opacity 0.4 are constant, and stroke is passed as false.
     */
    public Bitmap createShadowTextBitmap(String text, String fontName, float textSize, int width,
                                           int height, float colorR, float colorG, float colorB, int alignFlags) {
        float shadowOffsetX = 1.0f;
        float shadowOffsetY = -1.0f;
        float shadowBlur = 0.4f;
        float shadowOpacity = 0.4f;
        boolean stroke = false;
        float strokeR = 1.0f;
        float strokeG = 1.0f;
        float strokeB = 1.0f;
        float strokeSize = 1.5f;

        return renderTextBitmap(text, fontName, textSize, colorR, colorG, colorB, alignFlags, width, height, true,
                shadowOffsetX, shadowOffsetY, shadowBlur, shadowOpacity, stroke, strokeR, strokeG, strokeB, strokeSize);
    }
}
