package android.app.wallpaper;

/**
 * Stand-in on the test class path for an Android 16 type that Robolectric 4.18.1's wallpaper
 * shadow names in its signatures; Android 15 lacks it, and without it WallpaperManager can't load
 * under Robolectric. Nothing uses it.
 */
public final class WallpaperDescription {
}
