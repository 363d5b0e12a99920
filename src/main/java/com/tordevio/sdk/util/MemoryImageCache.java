/*
 * Wraps an LruCache keyed by URL whose sizes are counted in kilobytes of bitmap memory. Once the
 * total passes an eighth of the maximum heap, the least recently used bitmaps are evicted.
 */
package com.tordevio.sdk.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * An in-memory image cache for Volley's ImageLoader, bounded to an eighth of the heap.
 */
public class MemoryImageCache implements ImageLoader.ImageCache {
    protected final LruCache<String, Bitmap> mCache;

    public MemoryImageCache() {
        // With a 256 MB heap this gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The unit must match maxKb, so bytes become kilobytes: a 1000x1000 ARGB_8888
                // bitmap is 4000000 bytes, or 3906 KB.
                return value.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
