/*
 * Reads the screen orientation from the context's current resource configuration on every call;
 * nothing is cached.
 */
package com.tordavex.ghoshwallpaper;

import android.content.Context;

public final class DisplayHelper {
    /**
     * The screen's orientation, as Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getDisplayMode(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
