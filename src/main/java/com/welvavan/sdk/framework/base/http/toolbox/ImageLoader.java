/*
 * Loads bitmaps by URL. get delivers a cached bitmap synchronously; otherwise it queues a download
 * and decode on the given executor, stores a successful result in a byte-bounded LRU cache and
 * posts the listener to the main thread. Failures arrive as a null bitmap and are not cached, so a
 * later get for the same URL tries again.
 */
package com.welvavan.sdk.framework.base.http.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/** Fetches bitmaps by URL on a background executor, with an in-memory cache. */
public class ImageLoader {

    private static final int TIMEOUT_MS = 15000;

    public interface ImageListener {
        /** Called on the main thread; bitmap is null when the fetch or decode failed. */
        void onImage(String url, Bitmap bitmap);
    }

    private final Executor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The capacity is 4 MiB counted in bitmap bytes through sizeOf; a 100x100 ARGB_8888 bitmap
     * counts 40,000 bytes, so about 104 of them fit before the least recently used are evicted.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(Executor executor) {
        mExecutor = executor;
    }

    /** Call on the main thread. A cached bitmap is delivered at once. */
    public void get(final String url, final ImageListener listener) {
        // Several gets for the same uncached URL each start their own download, and each listener
        // is called once.
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            listener.onImage(url, cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setReadTimeout(TIMEOUT_MS);
                        InputStream in = conn.getInputStream();
                        try {
                            // decodeStream returns null for data it cannot decode, and a non-2xx
                            // status makes getInputStream throw, so both cases end as a null
                            // bitmap.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception ignored) {
                    // reported as a null bitmap
                }
                if (bitmap != null) {
                    mCache.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                // Posted on failure too, so every uncached get ends in exactly one main-thread
                // call.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImage(url, result);
                    }
                });
            }
        });
    }
}
