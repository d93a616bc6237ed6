package com.lorlevo.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of processed bitmaps by URL, limited to an eighth of the heap; the
 * least recently used entries go first.
 */
public class BitmapCacheUtil {
    private static BitmapCacheUtil instance;
    private final LruCache<String, Bitmap> cache;

    private BitmapCacheUtil() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024 + 1;
            }
        };
    }

    public static synchronized BitmapCacheUtil getInstence() {
        if (instance == null) {
            instance = new BitmapCacheUtil();
        }
        return instance;
    }

    /** Null when absent or recycled. */
    public Bitmap getBitmap(String url) {
        if (url == null) return null;
        Bitmap b = cache.get(url);
        return b == null || b.isRecycled() ? null : b;
    }

    public void addBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) cache.put(url, bitmap);
    }
}
