/*
 * The callback of an image load, pairing the bitmap method here with the inherited error method.
 */
package com.melrelix.livesdk.commons.image;

import android.graphics.Bitmap;

import com.melrelix.livesdk.commons.net.ErrorListener;

/**
 * Receives a loaded image; failures go through ErrorListener.
 */
public interface ImageLoadListener extends ErrorListener {

	void onBitmapLoaded(Bitmap bitmap);
}
