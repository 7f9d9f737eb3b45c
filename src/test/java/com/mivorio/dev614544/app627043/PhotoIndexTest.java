/*
 * Opens the index screen with photo decodes running inline. It then checks the title, four square
 * thumbnails coloured like their assets with 4 px gaps, and the ad. It also checks a rebind served
 * from the cache and a tap that opens the viewer.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIndexTest {
    /**
     * The expected colour of each photo, in adapter order.
     */
    private static final int[] PHOTO_COLOURS = {0xffd32f2f, 0xff388e3c, 0xff1976d2, 0xfffbc02d};

    private Gallery93809 index;
    private RecyclerView recycler;

    @Before
    public void launch() {
        // Photo loads run at once, their results reach the views when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        index = Screens.index();
        recycler = (RecyclerView) index.findViewById(R.id.recycler);
    }

    @Test
    public void showsTitleSquareThumbnailsOfEachPhotoSpacedAndAnAd() {
        assertEquals("Photo Gallery", index.getSupportActionBar().getTitle().toString());
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Square, so the height follows the width.
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            // Pixel (10, 10) lies inside the photo, away from any edge.
            int pixel = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(10, 10);
            Screens.assertColourNear(PHOTO_COLOURS[i], pixel);
        }
        // Each cell gets half the spacing on either side, so two halves make the 4 px gap.
        assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        ViewGroup ad = (ViewGroup) index.findViewById(R.id.contentAdLayout);
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void secondBindOfAPathIsServedFromTheCache() {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(2);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        BitmapDrawable loaded = (BitmapDrawable) thumbnail.getDrawable();
        // Cleared so the check can only pass if the rebind sets a drawable again.
        thumbnail.setImageDrawable(null);

        recycler.getAdapter().bindViewHolder(holder, 2);

        // The very same object, so the rebind took it from the cache rather than decoding it anew.
        assertSame(loaded, thumbnail.getDrawable());
        assertNull(thumbnail.getTag());
    }

    @Test
    public void tappingACellOpensTheViewerAtThatPhoto() {
        View cell = recycler.getChildAt(2);
        cell.performClick();

        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery93809_Content.class.getName(), intent.getComponent().getClassName());
        // The extra carries the tapped adapter position.
        assertEquals(2, intent.getIntExtra("index_position", -1));
        // Masked so that any other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
