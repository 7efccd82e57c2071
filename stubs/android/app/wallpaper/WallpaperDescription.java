// Stand-in for an API 36 class that Robolectric's WallpaperManager shadow loads and android-all 35 lacks.
package android.app.wallpaper;

/**
 * Has no members, unlike Android's WallpaperDescription.
 */
public final class WallpaperDescription {
}
