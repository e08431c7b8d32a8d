package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class that Robolectric's WallpaperManager shadow names but the SDK 35
 * android-all lacks: without it, WallpaperManager can't load under Robolectric.
 */
public final class WallpaperDescription {
}
