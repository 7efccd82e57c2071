/*
 * After the base class inflates photo_content, reads the index extra, builds the asset path and
 * asks ImageCache for it. A cached drawable is set at once; otherwise ImageLoadCallback sets it
 * later if the tag still names the path.
 */
package com.tordavex.ghoshwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo at the intent's index_position full size.
 */
public class Gallery222186_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setActivityTitle(R.string.Gallery222186_activity_title);

        // A click on an unbound holder carries -1: no photo is shown then.
        int index = getIntent().getIntExtra("index_position", -1);
        if (index < 0) {
            return;
        }

        // Only negative indexes are screened out above; an index at or past the end of photo_files
        // throws ArrayIndexOutOfBoundsException.
        String file = "Gallery222186/gallery_1050214_881776_222186/" +
                getResources().getStringArray(R.array.Gallery222186_photo_files)[index];
        ImageView photo = findViewById(R.id.photo);
        // Tagged before the request, because the callback applies a result only when the tag
        // equals this path.
        photo.setTag(file);

        BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(file,
                new ImageLoadCallback(photo, file));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag on a cache hit leaves the view as a finished load would.
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityType() {
        return "Photo";
    }

    @Override
    protected void loadContentView() {
        setContentView(R.layout.photo_content);
    }
}
