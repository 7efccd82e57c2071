/*
 * Fixed switch: isWallpaperDisabled always returns false, so the wallpaper feature stays enabled.
 */
package com.tordavex.ghoshwallpaper;

public final class FeatureFlags {
    /**
     * Setting photos as wallpaper is part of this app.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
