/*
 * Loads images from the app's assets and keeps them in memory. getDrawable answers from the
 * LruCache on the calling thread. On a miss it queues load on the shared background thread, which
 * decodes the asset, caches it and posts the result to the main thread for the ImageLoadCallback.
 * getInstance keeps one instance per application context.
 */
package com.tordavex.ghoshwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes asset images off the main thread and keeps them in a memory cache bounded to an eighth
 * of the heap. There is one cache per application.
 */
public class ImageCache {
    /**
     * Static and single-threaded: decodes from every instance run one at a time in the order
     * queued, and their callbacks are posted in that order.
     */
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();
    private static ImageCache instance;

    private final Context app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity in kilobytes: maxMemory / 8192 is (maxMemory / 1024) / 8. A 256 MB heap gives
     * 268435456 / 8192 = 32768 KB.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    // Entry size in kilobytes to match the capacity; a 1000 x 1600 ARGB_8888
                    // bitmap is 6400000 bytes, counted as 6250.
                    return drawable.getBitmap().getByteCount() / 1024;
                }
            };

    private ImageCache(Context app) {
        this.app = app;
    }

    public static synchronized ImageCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, and with it the whole cache.
        if (instance == null || instance.app != app) {
            instance = new ImageCache(app);
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once. Otherwise returns null, and the callback receives the
     * drawable on the main thread once it is decoded (null if the asset can't be read).
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        // A hit also marks the entry as most recently used, so it is evicted last.
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        // Each miss queues its own decode, even when the same path is already queued.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable loaded = load(assetPath);
                // Posted to the main thread because the callback changes views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(loaded);
                    }
                });
            }
        });
        return null;
    }

    /**
     * Runs on the loader thread; LruCache's methods are synchronized, so caching here while the
     * main thread reads is allowed.
     */
    private BitmapDrawable load(String assetPath) {
        try (InputStream in = app.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode; nothing is cached then, so a
            // later request tries again.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(app.getResources(), bitmap);
            cache.put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
