/*
 * Shows a grid of thumbnails for images bundled in the app's assets, whose file names come from
 * string-array resources, and lets the user open, share or set an image as wallpaper. onCreate
 * sizes square columns from the display and hands that width to PhotoAdapter, whose view holders
 * send taps to onItemClick and build a long-press context menu. Choosing wallpaper first makes
 * sure write-storage permission is held, keeping the chosen position in pendingItemId until
 * onRequestPermissionsResult. setAsWallpaper then copies the asset to public Pictures storage,
 * registers it with the media store and offers a set-as chooser, or falls back to
 * WallpaperManager. The wallpaperPending flag is shared between setAsWallpaper and the
 * wallpaper-changed receiver, so a success toast follows only a direct set.
 */
package com.tordavex.ghoshwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery222186 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so that the static nested PhotoViewHolder can read it; it controls both whether the
     * share menu item is added and whether onContextItemSelected builds a share intent.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads. It gates the wallpaper menu item in PhotoViewHolder and
     * is checked again in onContextItemSelected and setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Shared across instances; checkPrompt hands it this activity and the key "none".
     */
    private static AndromoActivity.ConfigChecker promptHelper = new AndromoActivity.ConfigChecker();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet computed; onCreate fills it from DisplayHelper only in that case.
     */
    int displayMode = -1;
    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by the receiver or by a
     * failed set, so only those sets produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the registration spans the
     * activity's life.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing in onCreate; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    private Uri saveAssetToStorage(int photo_index, boolean copyForWallpaper) {
        String assetPath = getPhotoPath(photo_index);
        if (assetPath == "") {
            return null;
        }

        Uri assetSrc = Uri.parse(assetPath);
        Uri assetDest = null;

        if (assetSrc == null) {
            return null;
        }

        String baseName = assetSrc.getLastPathSegment();
        // The extension keeps its dot, e.g. "sunset.png" gives ".png".
        String extension = baseName.substring(baseName.lastIndexOf("."));

        // Example: asset "sunset.png" with copyForWallpaper becomes "wallpaper" and ".png", so
        // uniqueFilePath yields wallpaper.png, then wallpaper1.png on the next save. Without it
        // the original base name is kept.
        if (copyForWallpaper) {
            if ((baseName == null) || ("".equals(baseName))) {
                baseName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = baseName.substring(baseName.lastIndexOf("."));
                baseName = "wallpaper";
            }
        } else {
            if ((baseName == null) || ("".equals(baseName))) {
                baseName = "image";
                extension = ".jpg";
            }
        }

        File destDirPath = null;
        // getExternalStoragePublicDirectory exists from API 8 on. Older builds compose the same
        // Pictures path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDirPath = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                    File.separator + "Ghost Wallpaper HD");
        } else {
            destDirPath = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Pictures" + File.separator + "Ghost Wallpaper HD");
        }

        // mkdirs also creates any missing parent directories.
        if (!destDirPath.exists()) {
            destDirPath.mkdirs();
        }

        String destPath = destDirPath.getAbsolutePath();
        if (destPath != null) {
            destPath = uniqueFilePath(destPath, baseName, extension);
        }

        if (destPath != null) {
            assetDest = Uri.parse(destPath);
        }

        File assetDestFile = null;
        if (assetDest != null) {
            assetDestFile = new File(assetDest.getPath());
        }
        if (assetDestFile != null) {
            try {
                // openFd throws an IOException for an asset stored compressed in the package; that
                // lands in the catch below like any copy failure.
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(assetFd, assetDestFile);

                // Trigger a media scanner to pick up the newly-created file
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetDest);
                sendBroadcast(scanIntent);
                return assetDest;
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed so that it is neither registered nor offered.
                assetDestFile.delete();
            }
        }
        return assetDest;
    }

    private static String uniqueFilePath(String dirPath, String baseName, String extension) {
        String fileName = baseName + extension;
        File fileTemp = new File(dirPath, fileName);

        for (int i = 1; fileTemp.exists(); i++) {
            fileName = baseName + i + extension;
            fileTemp = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Streams the asset into dest through buffered streams in 8 KiB chunks. Any IOException is
     * logged and rethrown so saveAssetToStorage can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buf = new byte[8 * 1024];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            // read returns -1 at end of stream. Only the n bytes actually read are written, since
            // the last chunk is usually shorter than the buffer.
            for (int n = -1; (n = is.read(buf)) != -1;) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes to the file, so a
            // failure here is rethrown as a failed copy too.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the full-size file name at index in the photo_files array and prefixes the
     * gallery's asset folder. An empty entry yields "". index must lie within the array, and
     * positions are shared with the adapter's photo_index_files array, so the two arrays pair up
     * entry by entry.
     */
    private String getPhotoPath(int index) {
        Resources resources = this.getResources();
        final String[] fileArray = resources.getStringArray(R.array.Gallery222186_photo_files);
        if (!"".equals(fileArray[index])) {
            return "Gallery222186/gallery_1050214_881776_222186/" + fileArray[index];
        }
        return "";
    }

    /**
     * Does nothing when wallpaper is disabled or the index has no asset. Where the platform offers
     * a chooser it routes the image through the media store to a set-as dialog. Otherwise it
     * writes the asset stream straight to the system wallpaper.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        // Taken from API 9 on, or when WallpaperCompat reports chooser support.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.supportsChooser()) && wallpaperEnabled) {
            // Copy the image to storage, register it with the media store and offer it to a set-as chooser.
            String assetPath = getPhotoPath(index);
            if (assetPath == "") {
                return;
            }

            // wallpaperEnabled is true at this point, so the copy is always saved under the
            // "wallpaper" name.
            Uri wallpaperUri = saveAssetToStorage(index, wallpaperEnabled);

            File assetFile = new File(wallpaperUri.getPath());
            String filePath = assetFile.getAbsolutePath();

            ContentResolver cr = getContentResolver();
            // Looks for an existing media store row whose DATA column equals the copied file's
            // absolute path. A hit turns into a content Uri from its id, e.g. id 42 gives the
            // images URI with "/42" appended.
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.MediaColumns._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

            if (cur != null && cur.moveToFirst()) {
                int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
            } else if (assetFile.exists()) {

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                wallpaperUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                wallpaperUri = null;
            }
            if (cur != null) {
                cur.close();
            }


            if (wallpaperUri != null) {
                // Launch set-as
                Intent wallpaperChooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperChooserIntent.setDataAndType(wallpaperUri, "image/*");
                wallpaperChooserIntent.putExtra("mimeType", "image/*");
                // The grant flags let whichever app the user picks open the content Uri.
                wallpaperChooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(wallpaperChooserIntent,
                        getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no activity can take the chooser. WallpaperCompat's fallback
                    // screen is preferred; otherwise the asset is set directly below.
                    if (WallpaperCompat.hasFallback()) {
                        WallpaperCompat.showFallback(this);
                        return;
                    }

                    try {
                        if (assetPath != "") {
                            InputStream inputStream = null;
                            try {
                                // Set before setStream so the WALLPAPER_CHANGED broadcast this
                                // causes shows the success toast. It is reset if the asset can't
                                // be opened or set.
                                wallpaperPending = true;
                                inputStream = getResources().getAssets().open(assetPath);
                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                // Reads the original asset rather than the copied file, so this
                                // path does not depend on the copy succeeding.
                                manager.setStream(inputStream);
                            } catch (IOException e2) {
                                wallpaperPending = false;
                                Toast error = Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG);
                                error.show();
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException e3) {
                        return;
                    }
                }
            }
        } else {
            // Older platforms without a chooser: the asset is written directly to the wallpaper,
            // with the same pending-flag handling as the fallback above.
            String assetPath = getPhotoPath(index);
            if (assetPath == "") {
                return;
            }

            InputStream inputStream = null;
            try {
                wallpaperPending = true;
                inputStream = getResources().getAssets().open(assetPath);
                WallpaperManager manager = WallpaperManager.getInstance(this);
                manager.setStream(inputStream);
            } catch (IOException e) {
                wallpaperPending = false;
                Toast error = Toast.makeText(this,
                        R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG);
                error.show();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected boolean checkPrompt() {
        return promptHelper.check(this, "none");
    }

    @Override
    protected String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery222186_activity_title);
    }

    @Override
    protected boolean isRootActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void loadContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Loads the banner into contentAdLayout after the base reload, the same call onCreate makes.
     */
    @Override
    public void reloadAds() {
        super.reloadAds();

        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Supplies one grid cell per entry of the photo_index_files array. Thumbnails come from the
     * shared ImageCache, and a callback is passed for images the cache can't return at once.
     */
    final public static class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] filePaths;
        int fileArrayId = R.array.Gallery222186_photo_index_files;
        private int thumbnailSize;

        private ItemClickListener clickListener;

        public PhotoAdapter(Context ctx, int columnWidth, ItemClickListener listener) {
            inflater = LayoutInflater.from(ctx);
            imageCache = ImageCache.getInstance(ctx);
            resources = ctx.getResources();
            filePaths = resources.getStringArray(fileArrayId);
            // Each holder uses this as both width and height of its thumbnail, giving square cells
            // as wide as a column.
            thumbnailSize = columnWidth;
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return filePaths.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;

            if ( (photoHolder == null) || (photoHolder.thumbnail == null) ) {
                return;
            }

            // Uses the same asset folder prefix as getPhotoPath, but with the thumbnail file list.
            String file = "Gallery222186/gallery_1050214_881776_222186/" + filePaths[position];

            ImageLoadCallback callback = new ImageLoadCallback(photoHolder.thumbnail, file);
            // The view is tagged with its path before the lookup. The tag is cleared only when the
            // cache returns a drawable immediately; the callback receives the same view and path.
            photoHolder.thumbnail.setTag(file);

            BitmapDrawable drawable = imageCache.getDrawable(file, callback);
            if (drawable != null) {
                photoHolder.thumbnail.setImageDrawable(drawable);
                photoHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
                    parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Forwards taps to the listener with the holder's adapter position. It builds the context
         * menu and registers for it only when wallpaper or sharing is enabled.
         */
        final public static class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int columnWidth, ItemClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth,
                                                                            columnWidth));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and that value is passed on as is.
                    clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            final public void onCreateContextMenu(ContextMenu menu, View view,
                                                  ContextMenu.ContextMenuInfo cmi) {
                // The position becomes the menu item id and the group encodes the action, 1 for
                // wallpaper and 3 for share. onContextItemSelected decodes both.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Resolves the detail activity by class name and opens it with the tapped position in
     * "index_position". FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance on the back stack. If
     * the class can't be found, nothing opens.
     */
    @Override
    final public void onItemClick(int index) {
        try {
            Class c = Class.forName("com.tordavex.ghoshwallpaper.Gallery222186_Content");
            Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);

            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Reads the grid position from the item id and the action from the group id. It returns true
     * for the groups it handles and defers other groups, or id -1, to the superclass.
     */
    @Override
    final public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {
                if (!wallpaperEnabled) {
                    return true;
                }

                // Both request paths use PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE, so both come
                // back to onRequestPermissionsResult. The item is kept in pendingItemId because
                // the permission result arrives later.
                pendingRequestCode = PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;
                pendingItemId = index;

                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // When the platform asks for a rationale, a dialog explains the need first.
                    // Only its OK button goes on to request the permission; cancelling leaves the
                    // wallpaper unset.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        String message = getString(R.string.file_save_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    return;
                                }

                                ActivityCompat.requestPermissions(Gallery222186.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .create()
                                .show();

                        return true;
                    }

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

                    return true;
                }

                setAsWallpaper(pendingItemId);
            }
                return true;

            // No item in group 2 is added by this activity; it falls through to the final return
            // true.
            case 2:
                break;

            case 3: {
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    String filePath = getPhotoPath(index);
                    // An entry with no asset path produces no share intent.
                    if (filePath == "") {
                        shareIntent = null;
                    } else {
                        // The asset path is appended to a content Uri under the app's provider
                        // authority, so sharing reads straight from assets without copying to
                        // storage.
                        Uri uri = Uri.parse(
                            "content://com.tordavex.ghoshwallpaper.provider.FileAssetProvider/" +
                                filePath
                        );
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
            }
            // Reached when sharing is disabled or no path exists, and then still reports the item
            // as handled.
            break;

            default: return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Shows the success toast for the first wallpaper change after a direct set, then clears the
     * flag so later changes stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registers the wallpaper receiver, computes the column layout from the display, then attaches
     * the layout manager, adapter and, for the grid, spacing. The RecyclerView setup is skipped
     * when the layout has no recycler view.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        registerReceiver(wallpaperReceiver, filter);

        if (displayMode == -1) {
            displayMode = DisplayHelper.getDisplayMode(this);
        }

        setActivityTitle(R.string.Gallery222186_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Start from a third of the shorter side. Example 1080x1920: min(360, 640) is 360 and
            // 1080/360 gives 3 columns exactly.
            columnWidth = Math.min(display.getWidth() / 3,
                                   display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;

            // Integer division may drop a partial column. Example 1000x1800: width 333 gives 3,
            // but 1000/333.0 is about 3.003, so columnCount becomes 4.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount += 1;
            }

            // Recomputes the width so the columns fill the screen; in the 1000-wide example 1000/4
            // gives 250.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                }
                break;

                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                }
                break;

                default: {
                    layoutManager = new LinearLayoutManager(this);
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Both request paths in onContextItemSelected use this code, so every result arrives at the
     * matching case in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    int pendingRequestCode;
    /**
     * Position chosen from the context menu, kept until the permission result arrives.
     */
    private int pendingItemId;

    /**
     * On a grant for the storage request, sets the wallpaper for the remembered position. A denial
     * does nothing, and other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // grantResults is empty when the request was interrupted, which counts as not
                // granted here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
