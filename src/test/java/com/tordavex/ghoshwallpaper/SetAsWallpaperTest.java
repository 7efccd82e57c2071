/*
 * Robolectric tests of a grid cell's Set as wallpaper entry. With storage permission, the photo is
 * copied into Pictures, scanned and offered to a Set as chooser by its media row. Without it, the
 * tests cover the permission request, its answers and the rationale dialog. Further cases: the
 * direct set when the chooser cannot start, with one toast for success or failure, and an empty
 * photo entry. Helpers come from Gallery222186Test; custom shadows change WallpaperManager or
 * Resources for single tests.
 */
package com.tordavex.ghoshwallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.tordavex.ghoshwallpaper.Gallery222186Test.DIR;
import static com.tordavex.ghoshwallpaper.Gallery222186Test.choose;
import static com.tordavex.ghoshwallpaper.Gallery222186Test.chosen;
import static com.tordavex.ghoshwallpaper.Gallery222186Test.decodeAsset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w500dp-h800dp-xhdpi")
public class SetAsWallpaperTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a freshly set-up
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gallery222186 activity = Robolectric.buildActivity(Gallery222186.class).setup().get();

    /**
     * Raw bytes of a full photo, for comparing exact copies.
     */
    private byte[] photo(int index) throws IOException {
        try (InputStream in = app.getAssets().open(
                DIR + app.getResources().getStringArray(R.array.Gallery222186_photo_files)[index])) {
            return in.readAllBytes();
        }
    }

    /**
     * Where a copy is expected: a folder named after the app title under the public Pictures
     * directory.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ghost Wallpaper HD/" + name);
    }

    private void assertSetAsChooserFor(String dataUri) {
        Intent attach = chosen(activity, "Set as", Intent.ACTION_ATTACH_DATA, "image/*");
        // The data URI is the failure message, and matches needs the pattern to cover the whole
        // string.
        assertTrue(attach.getData().toString(), attach.getData().toString().matches(dataUri));
    }

    @Test
    public void grantedCopiesThePhotoAndOffersItsMediaRowToSetAs() throws Exception {
        // Granted up front, so the copy starts without a permission request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Cell 1, entry 0, the Set as wallpaper entry.
        choose(activity, 1, 0);

        // The copy must be byte-identical to the asset.
        assertArrayEquals(photo(1), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
        // The first broadcast must ask the media scanner for the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved("wallpaper.jpg").getPath(), scan.getData().getPath());
        // The inserted media row stores the file path in its DATA column.
        assertEquals(saved("wallpaper.jpg").getPath(), shadowOf(app.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // A new row: the content URI followed by a numeric id.
        assertSetAsChooserFor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/\\d+");

        // The second copy gets the next free name; a row the media store has already is reused.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.MediaColumns._ID));
        row.setResults(new Object[][] {{7}});
        // Queries on the images URI now find a row whose _ID is 7.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        choose(activity, 2, 0);
        // wallpaper.jpg exists from the first copy, so the second is saved as wallpaper1.jpg.
        assertArrayEquals(photo(2), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
        // The found row's id 7 is used, not a newly inserted one.
        assertSetAsChooserFor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
    }

    @Test
    public void permissionRequestAndItsAnswer() {
        // Without the permission, choosing the entry requests it instead of copying.
        choose(activity, 0, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The code 2 that the answers below must repeat to be handled.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Cleared so the null check below sees only what the answers start.
        shadowOf(activity).clearNextStartedActivities();

        // A denial, then an empty result as given when the request is interrupted; neither may
        // start anything.
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A grant continues to the Set as chooser without a second choice from the menu.
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsChooserFor(".*");
    }

    @Test
    public void rationaleDialogRequestsOnOkOnly() {
        // With a rationale wanted, choosing the entry shows an explanation dialog first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // Negative first, then positive; the check at the loop's top then proves Cancel requested
        // nothing.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertNull(shadowOf(activity).getLastRequestedPermission());
            choose(activity, 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // idle runs anything the click posted.
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the positive button led to a request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutChooserSetsWallpaperFromThePhotoAndToastsOnce() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents no
        // installed activity handles, so the chooser cannot start.
        shadowOf(app).checkActivities(true);
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // A change before any set must not toast.
        assertEquals(0, ShadowToast.shownToastCount());

        choose(activity, 3, 0);
        // The system wallpaper holds the same pixels as photo 3.
        assertTrue(decodeAsset(app, app.getResources().getStringArray(R.array.Gallery222186_photo_files)[3])
                .sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts after the set give one toast: only the first change after a set is
        // reported.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** A WallpaperManager that cannot read the photo's stream. */
    @Implements(WallpaperManager.class)
    public static class UnreadableStreamWallpaperManager {
        /**
         * Replaces setStream in tests that name this shadow, so any stream-based set fails with
         * IOException.
         */
        @Implementation
        protected int setStream(InputStream data, Rect crop, boolean allowBackup, int which)
                throws IOException {
            throw new IOException("stream unreadable");
        }
    }

    @Test
    @Config(shadows = UnreadableStreamWallpaperManager.class)
    public void unreadablePhotoToastsFailure() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        choose(activity, 0, 0);
        // Even with a change broadcast, exactly one toast, the failure one, is expected.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    /** Resources whose first photo entry is empty, read as a new string like any resource text. */
    @Implements(Resources.class)
    public static class EmptyFirstPhotoResources extends ShadowResources {
        /**
         * The real Resources instance this shadow is attached to.
         */
        @RealObject Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            // The Direct reflector calls the real getStringArray, skipping this shadow and so
            // avoiding endless recursion.
            String[] array = reflector(ResourcesReflector.class, real).getStringArray(id);
            // Only the photo_files array is changed; other arrays pass through as read.
            if (id == R.array.Gallery222186_photo_files) {
                array[0] = new String();
            }
            return array;
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            String[] getStringArray(int id);
        }
    }

    @Test
    @Config(shadows = EmptyFirstPhotoResources.class)
    public void emptyPhotoEntryOffersNothing() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        choose(activity, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
