/*
 * Robolectric tests of the gallery's launcher screen on a 500 x 800 dp xhdpi screen, which is 1000
 * x 1600 px at density 2. They cover the title and grid geometry, thumbnails loading through
 * ImageCache, a recycled cell keeping its newest photo, a tap opening Gallery222186_Content, and
 * sharing through FileAssetProvider. Native graphics mode decodes real pixels, so sameAs compares
 * actual images. SetAsWallpaperTest reuses the static helpers.
 */
package com.tordavex.ghoshwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w500dp-h800dp-xhdpi")
public class Gallery222186Test {
    /**
     * Asset folder of both the thumbnails and the full photos; entries of both resource arrays are
     * relative to it.
     */
    static final String DIR = "Gallery222186/gallery_1050214_881776_222186/";

    /** Runs the main looper until done holds, while the image loader works in the background. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, and returns quietly on timeout, leaving the
        // failure to the assertion that follows. The sleep gives the loader thread time; idle then
        // runs the callbacks it posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Decodes apart from ImageCache, so tests compare pixels with sameAs instead of object
     * identity.
     */
    static Bitmap decodeAsset(Context context, String path) throws Exception {
        try (InputStream in = context.getAssets().open(DIR + path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Long-presses a grid cell and chooses an entry of its context menu. */
    static void choose(Gallery222186 activity, int cell, int entry) {
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(cell).performLongClick();
        // The context menu appears as an AlertDialog list; performItemClick picks the entry by
        // position, and idle runs whatever the choice posted.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent wrapped by the chooser the activity started last, after checking both. */
    static Intent chosen(Gallery222186 activity, String title, String action, String type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one
        // started; with none left it gives null and the next line throws NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent wrapped = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, wrapped.getAction());
        assertEquals(type, wrapped.getType());
        return wrapped;
    }

    static String[] thumbnails(Context context) {
        return context.getResources().getStringArray(R.array.Gallery222186_photo_index_files);
    }

    @Test
    public void launcherScreenShowsTitledGridOfSquareCells() {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // grid is laid out.
        Gallery222186 activity = Robolectric.buildActivity(Gallery222186.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals("Ghost Wallpaper HD", activity.getSupportActionBar().getTitle());
        // 1000 x 1600 px: a third of the shorter side is 333, three of them leave a gap, so 4 of 250.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Every thumbnail has a laid-out child only because all rows fit on the 1600 px screen;
        // RecyclerView lays out just the visible ones.
        assertEquals(thumbnails(activity).length, grid.getChildCount());
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.thumbnail);
        // Square cells: width and height are both 1000 / 4.
        assertEquals(250, thumbnail.getLayoutParams().width);
        assertEquals(250, thumbnail.getLayoutParams().height);
        // 4 dp at density 2 between neighbouring cells.
        assertEquals(8, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        // Only the presence of the ad layout is checked, not its content.
        assertTrue(activity.findViewById(R.id.contentAdLayout) != null);
    }

    @Test
    public void thumbnailsLoadOntoTheirCells() throws Exception {
        Gallery222186 activity = Robolectric.buildActivity(Gallery222186.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] thumbnails = thumbnails(activity);
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView view = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // A cell still empty after the wait makes the comparison below fail with a
            // NullPointerException.
            await(() -> view.getDrawable() != null);
            assertTrue(decodeAsset(activity, thumbnails[i])
                    .sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
            // A finished load clears the tag, as ImageLoadCallback does when it applies a result.
            assertNull(view.getTag());
        }
    }

    @Test
    public void viewReboundBeforeLoadEndsKeepsItsNewPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Made without a RecyclerView, with 100 and null as given, so each bind is driven by hand.
        Gallery222186.PhotoAdapter adapter = new Gallery222186.PhotoAdapter(context, 100, null);
        FrameLayout parent = new FrameLayout(context);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        ImageView view = holder.itemView.findViewById(R.id.thumbnail);
        adapter.onBindViewHolder(holder, 1);
        // Waits until photo 1 is decoded and cached before the recycling case.
        await(() -> view.getDrawable() != null);

        // Photo 0 is still loading when the view is recycled for photo 1, which is cached. Photo 2,
        // loaded after photo 0, arrives on another view once photo 0's load has ended.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(parent, 0);
        // The loader decodes in queue order and the main looper runs posts in order, so once photo
        // 2 shows, photo 0's result has already been offered to view.
        adapter.onBindViewHolder(other, 2);
        await(() -> ((ImageView) other.itemView.findViewById(R.id.thumbnail)).getDrawable() != null);

        // view still shows photo 1: photo 0's late result did not replace it.
        assertTrue(decodeAsset(context, thumbnails(context)[1])
                .sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    @Test
    public void tapOpensThatPhotoFullSize() throws Exception {
        Gallery222186 activity = Robolectric.buildActivity(Gallery222186.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Cell 1 is clicked, so the started intent must carry index 1.
        grid.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery222186_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        // Building the content screen from that intent does what starting it would.
        ImageView photo = Robolectric.buildActivity(Gallery222186_Content.class, started).setup().get()
                .findViewById(R.id.photo);
        await(() -> photo.getDrawable() != null);
        String[] photos = activity.getResources().getStringArray(R.array.Gallery222186_photo_files);
        assertTrue(decodeAsset(activity, photos[1])
                .sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));

        // An unbound holder's click carries -1: the screen opens without a photo.
        started.putExtra("index_position", -1);
        ImageView none = Robolectric.buildActivity(Gallery222186_Content.class, started).setup().get()
                .findViewById(R.id.photo);
        assertNull(none.getDrawable());
    }

    @Test
    public void longPressShareSendsThePhotoThroughTheAssetProvider() throws Exception {
        Gallery222186 activity = Robolectric.buildActivity(Gallery222186.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Cell 2's long press opens its context menu.
        grid.getChildAt(2).performLongClick();

        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo", shadowOf(menu).getTitle());
        ListView entries = menu.getListView();
        assertEquals("Set as wallpaper", ((MenuItem) entries.getAdapter().getItem(0)).getTitle());
        assertEquals("Share", ((MenuItem) entries.getAdapter().getItem(1)).getTitle());
        // Entry 1 is Share.
        shadowOf(entries).performItemClick(1);

        Intent send = chosen(activity, "Share using", Intent.ACTION_SEND, "image/jpeg");
        String photo = DIR + activity.getResources().getStringArray(R.array.Gallery222186_photo_files)[2];
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider authority followed by the asset path; openAssetFile drops the leading slash
        // to find the asset again.
        assertEquals("content://com.tordavex.ghoshwallpaper.provider.FileAssetProvider/" + photo,
                stream.toString());

        // Read back through the resolver, as a receiving app would.
        ContentResolver receiver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("image/jpeg", receiver.getType(stream));
        try (InputStream in = receiver.openInputStream(stream);
             InputStream asset = activity.getAssets().open(photo)) {
            // Byte equality shows the asset file itself is served, not a re-encoded image.
            assertArrayEquals(asset.readAllBytes(), in.readAllBytes());
        }
        // A missing asset makes openFd fail, which openAssetFile turns into FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> receiver.openInputStream(Uri.parse(
                "content://com.tordavex.ghoshwallpaper.provider.FileAssetProvider/" + DIR + "none.jpg")));
    }
}
