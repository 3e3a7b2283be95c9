package com.melrelix.livesdk.modules.daily;

/**
 * A page of the daily recommendations.
 */
public class WallpaperPage {
}
