/*
 * Callback of ImageLoader; isImmediate is true only for a cache hit answered within loadImage.
 */
package com.drateno.chat.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadListener {
    /**
     * On the main thread; bitmap is null when the image could not be loaded.
     */
    void onImageLoaded(ImageView view, Bitmap bitmap, String url, boolean isImmediate);
}
