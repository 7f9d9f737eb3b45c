/*
 * Measures AspectRatioImageView under an at-most 300 by 300 spec in several setups. It also checks
 * the index recycler, the column grid manager, AudioItem parcelling and Glide's decode format, all
 * under Robolectric.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * At most 300 px each way, so the view may take less.
     */
    private static final int AT_MOST_300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);

    private static Drawable photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    /**
     * The adjust value is passed as its XML string, the way a layout would pass it.
     */
    private static AspectRatioImageView viewAdjusting(String adjust) {
        return new AspectRatioImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust).build());
    }

    private static String measured(View view) {
        view.measure(AT_MOST_300, AT_MOST_300);
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void viewerPhotoFitsTheDrawableCappedByItsPage() {
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        ViewGroup page = (ViewGroup) LayoutInflater.from(pager.getContext())
                .inflate(R.layout.photo_viewer_page, pager, false);
        AspectRatioImageView photo = (AspectRatioImageView) page.findViewById(R.id.photo);
        photo.setImageDrawable(photo(200, 100));
        photo.setPadding(5, 5, 5, 5);
        // Padding leaves 290 px of width, the 2:1 drawable then needs 145 px of height, and adding
        // 10 px of padding gives 155.
        assertEquals("300x155", measured(photo));

        // The page caps the height at 0.75 of its own: 160 gives 120 less the padding.
        page.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(160, MeasureSpec.EXACTLY));
        // Width follows the capped height: 110 px of content height gives 220 px of width, plus 10
        // px of padding makes 230.
        assertEquals("230x120", measured(photo));

        // A cap above the space the view is given leaves it as it was.
        page.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        // A 1000 px page caps the height at 750, which is above the 155 wanted.
        assertEquals("300x155", measured(photo));

        // With no ancestor carrying the id, the search ends at the window and nothing caps.
        page.removeView(photo);
        // The photo now hangs under the activity's content frame instead of the page.
        Robolectric.setupActivity(Activity.class).setContentView(photo);
        assertEquals("300x155", measured(photo));
    }

    @Test
    public void oneSideFollowsTheOtherAndSizelessDrawablesMeasureAsPlainImages() {
        AspectRatioImageView height = viewAdjusting("height");
        height.setImageDrawable(photo(200, 100));
        // Height follows width: 300 px wide at a 200 by 100 ratio gives 150.
        assertEquals(150, Integer.parseInt(measured(height).split("x")[1]));

        AspectRatioImageView width = viewAdjusting("width");
        width.setImageDrawable(photo(100, 200));
        // Width follows height: 300 px high at a 100 by 200 ratio gives 150.
        assertEquals(150, Integer.parseInt(measured(width).split("x")[0]));

        ImageView plain = new ImageView(RuntimeEnvironment.getApplication());
        AspectRatioImageView both = viewAdjusting("both");
        // With no drawable it is the same size as a plain ImageView.
        assertEquals(measured(plain), measured(both));
        // A ColorDrawable reports no intrinsic size, so there is no ratio and both views again
        // measure alike.
        plain.setImageDrawable(new ColorDrawable(0xff000000));
        both.setImageDrawable(new ColorDrawable(0xff000000));
        assertEquals(measured(plain), measured(both));
    }

    @Test
    public void indexRecyclerDropsItsAdapterWhenItLeavesTheWindow() {
        Gallery93809 index = Screens.index();
        RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());

        ((ViewGroup) recycler.getParent()).removeView(recycler);

        // The adapter is already gone right after removeView detaches the recycler from the
        // window.
        assertNull(recycler.getAdapter());
    }

    private static RecyclerView gridIn(Activity activity, int requestedColumns) {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new ColumnGridLayoutManager(activity, requestedColumns));
        // A fixed 1500 px wide frame gives the manager a width to divide, and idling runs the
        // layout pass.
        activity.setContentView(recycler, new FrameLayout.LayoutParams(1500, 100));
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    @Test
    @Config(qualifiers = "w1600dp")
    public void adaptiveGridPicksTheColumnsNearestThePreferredWidthOnceLaidOut() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recycler = gridIn(activity, 2);
        GridLayoutManager layoutManager = (GridLayoutManager) recycler.getLayoutManager();
        // Two columns were requested, but the width decides on three.
        assertEquals(3, layoutManager.getSpanCount());

        recycler.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // A second layout pass must not move the count away from three.
        assertEquals(3, layoutManager.getSpanCount());

        // Attached to a view that already has its width, it computes at once.
        recycler.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        // The recycler already has its width, so the count is right before any new layout pass.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void fixedGridKeepsTheRequestedColumns() {
        RecyclerView recycler = gridIn(Robolectric.setupActivity(Activity.class), 2);
        // Without the wide qualifier the grid is not adaptive, so the requested count stands.
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void audioItemSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        // The item is built from the still empty parcel, written into that same parcel and read
        // back from the start.
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
        parcel.setDataPosition(0);

        assertNotNull(parcel.readParcelable(AudioItem.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void glideFindsTheAppModuleAndDecodesArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Looked up among declared methods and made accessible, so a non-public method can be
        // called. Glide.get builds the instance, picking up the app's module.
        Method getDecodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        getDecodeFormat.setAccessible(true);

        assertEquals(DecodeFormat.PREFER_ARGB_8888, getDecodeFormat.invoke(glide));
    }
}
