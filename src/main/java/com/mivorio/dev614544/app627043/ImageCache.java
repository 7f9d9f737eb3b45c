/*
 * Holds one app-wide LRU map from asset path to decoded drawable, weighed by bitmap bytes. On a
 * miss, load hands the decode to an ImageLoadTask, and that task stores its result back through
 * put.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * One per app: the decoded photos by asset path, the least recently used dropped first once they
 * take an eighth of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache() {
        // The budget is in bytes because sizeOf returns each bitmap's byte count: a 256 MB heap
        // gives 32 MB of photos.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached photo of that asset path, or starts the task that decodes it and returns
     * null.
     */
    public BitmapDrawable load(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // A miss returns null at once, and the caller sees the photo only when the task's
            // result reaches the view.
            task.execute();
        }
        return drawable;
    }

    /**
     * Package-private, and called by ImageLoadTask from its background thread after a successful
     * decode.
     */
    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
