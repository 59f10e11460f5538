/*
 * A cache hit answers at once on the caller's thread; a miss downloads on the shared pool and
 * answers on the main thread.
 */
package com.drateno.chat.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from their address in the background, keeping the recent ones in memory.
 */
public class ImageLoader {

    /**
     * Each entry counts as 1, so this holds at most 40 bitmaps, dropping the least recently used.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(40);

    public static void loadImage(final ImageView view, final String url, final ImageLoadListener listener) {
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            // Called before loadImage returns, on the calling thread.
            listener.onImageLoaded(view, cached, url, true);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // Network or read failures yield null; decodeStream also gives null for data
                    // it cannot decode.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Failures are not cached, so the next call for the url tries again; two calls
                // made before the first finishes both download.
                if (bitmap != null) {
                    CACHE.put(url, bitmap);
                }
                listener.onImageLoaded(view, bitmap, url, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
