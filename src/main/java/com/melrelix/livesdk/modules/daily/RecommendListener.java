/*
 * Callback that receives loaded wallpaper pages, plus the error callbacks inherited from
 * ErrorListener.
 */
package com.melrelix.livesdk.modules.daily;

import java.util.List;

import com.melrelix.livesdk.commons.net.ErrorListener;

public interface RecommendListener extends ErrorListener {

    void onAppsLoaded(List<WallpaperPage> apps);
}
