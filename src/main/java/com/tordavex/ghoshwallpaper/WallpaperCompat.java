/*
 * Fixed answers about setting a wallpaper: supportsChooser always returns true, hasFallback always
 * false, and showFallback does nothing with its activity.
 */
package com.tordavex.ghoshwallpaper;

import android.app.Activity;

public final class WallpaperCompat {
    /**
     * Every supported Android version offers the set-as chooser.
     */
    public static boolean supportsChooser() {
        return true;
    }

    /**
     * The app has no fallback screen: without a chooser the wallpaper is set directly.
     */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
    }
}
