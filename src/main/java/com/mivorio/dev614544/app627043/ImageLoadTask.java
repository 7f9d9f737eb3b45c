/*
 * Each instance runs one asset decode. The constructor captures the view weakly, together with its
 * resources and the shared cache. doInBackground decodes and caches off the main thread, and
 * onPostExecute then sets the drawable on the main thread, but only if the view still wants it.
 */
package com.mivorio.dev614544.app627043;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes one asset off the main thread and caches it. The view gets it only while its tag still
 * holds that asset path, so a recycled view keeps the photo it was bound to last.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    /**
     * Weak, so a pending decode does not keep a discarded view, or its activity, in memory.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final Resources resources;
    private final String assetPath;
    private final ImageCache imageCache;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        // Resources and cache are taken on the calling thread, so the background step never
        // touches the view.
        resources = imageView.getResources();
        imageCache = ImageCache.getInstance(imageView.getContext());
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Data the decoder can't read gives null and caches nothing, so a later load tries
            // again.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Cached before returning, so the photo is kept even when the view has gone or moved
            // on to another path.
            imageCache.put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // Null once the view has been garbage collected.
        ImageView imageView = imageViewRef.get();
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
