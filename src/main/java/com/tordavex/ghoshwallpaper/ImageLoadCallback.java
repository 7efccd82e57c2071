/*
 * Holds the view and the asset path it was bound to when a load was requested; ImageCache calls
 * onImageLoaded on the main thread.
 */
package com.tordavex.ghoshwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded image on its view, unless the view's tag shows that it has been bound to another
 * asset since the load began.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // A view since rebound to another path, or already filled and untagged, ignores the
        // result; with a matching tag even a null drawable is set, clearing the image.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
