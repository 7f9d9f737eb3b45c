/*
 * Builds a page from its argument Bundle. The photo is looked up in the shared ImageCache, with an
 * ImageLoadTask as fallback, and the caption's visibility is read from the arguments.
 * setCaptionVisible writes back into the same Bundle, so the state holds before the view exists,
 * after it is destroyed and across recreation. The cache reference lives only in a field and is
 * fetched again when it is missing.
 */
package com.mivorio.dev614544.app627043;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. A long press on the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * These are Bundle keys: the arguments outlive the fragment instance, while its fields do not.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);

        // A fragment that the FragmentManager restored has no cache handed in: use the app's.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // Tagged before the load starts, so the task's result is accepted only while the view
        // still shows this path.
        photo.setTag(assetPath);
        // A task is made on every call but runs only on a miss, while a hit returns the drawable
        // at once.
        BitmapDrawable drawable = imageCache.load(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        // Kept in a field so that setCaptionVisible can reach it later.
        captionView = (TextView) view.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // Reads the state last written by newInstance or setCaptionVisible.
        captionView.setVisibility(args.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Shows or hides the caption, fading it when animate is true. The state is kept for a view
     * made later.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written before the null check, so the call still counts while the view is gone.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        // Stops any fade still running, so its end action can't hide the caption after this call
        // shows it.
        ViewCompat.animate(captionView).cancel();
        if (animate && visible) {
            // Starting from transparent makes the fade-in visible even when the caption was
            // already shown.
            captionView.setAlpha(0f);
            captionView.setVisibility(View.VISIBLE);
            ViewCompat.animate(captionView).alpha(1f);
        } else if (animate && captionView.getVisibility() == View.VISIBLE) {
            // Fades out only a caption that is showing. The end action hides it and restores full
            // opacity, so a later instant show is not invisible.
            ViewCompat.animate(captionView).alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    captionView.setVisibility(View.GONE);
                    captionView.setAlpha(1f);
                }
            });
        } else {
            // With no animation, or when hiding an already hidden caption, it snaps to the final
            // state at full opacity.
            captionView.setAlpha(1f);
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
