/*
 * Builds the launcher activity on a 360 x 640 dp xhdpi screen and waits for every laid-out cell to
 * show its thumbnail. It then prints the title, span count, counts and each cell's width, draws
 * the window into a bitmap and saves it as PNG.
 */
package com.tordavex.ghoshwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the phone's stand-in, as the launcher would: prints the
 * launcher screen and writes a picture of it to target/launcher.png. Not part of the test suite:
 * run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Gallery222186 activity = Robolectric.buildActivity(Gallery222186.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Waits at most about 5 s; on timeout it carries on and the listing marks empty cells.
        Gallery222186Test.await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // getItemCount counts every photo, getChildCount only the cells laid out on screen, fewer
        // when the photos fill more than one screen.
        System.out.println("Grid: " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount()
                + " columns, " + grid.getAdapter().getItemCount() + " photos, "
                + grid.getChildCount() + " cells shown");
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("  cell " + i + ": " + thumbnail.getLayoutParams().width + " px, "
                    + (thumbnail.getDrawable() != null ? "thumbnail shown" : "no thumbnail"));
        }

        // The decor view has its size from the layout done by setup; createBitmap throws
        // IllegalArgumentException on a zero width or height.
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Relative to the working directory; FileOutputStream throws FileNotFoundException if
        // target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launcher.png");
    }
}
