/*
 * Builds the viewer activity with or without a start position. It checks the first page shown and
 * how the caption toggle spreads across pages, swipes and recreation. It also checks the options
 * menu and Up navigation back to the index.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

    @Before
    public void loadPhotosAtOnce() {
        // Decodes run inline on the calling thread, and their results are delivered when the main
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ActivityController<Gallery93809_Content> viewerAt(Integer position) {
        Intent intent = new Intent();
        // Null leaves the extra out, which is the case of opening without an index.
        if (position != null) {
            intent.putExtra("index_position", position);
        }
        ActivityController<Gallery93809_Content> controller =
                Robolectric.buildActivity(Gallery93809_Content.class, intent).setup();
        // Lets the page fragments and their photo results settle.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static boolean captionShown(Gallery93809_Content viewer, int position) {
        return Screens.page(viewer, position).findViewById(R.id.caption).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTheGivenPhotoWithItsTitleAndCaption() {
        Gallery93809_Content viewer = viewerAt(2).get();

        assertEquals(2, viewer.pager.getCurrentItem());
        View page = Screens.page(viewer, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A plain blue placeholder photo.",
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        Screens.assertColourNear(0xff1976d2,
                ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(1, ((android.view.ViewGroup) viewer.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void opensAtTheFirstPhotoWithoutAnIndex() {
        assertEquals(0, viewerAt(null).get().pager.getCurrentItem());
    }

    @Test
    public void swipingAndRecreatingKeepTheCaptionState() {
        ActivityController<Gallery93809_Content> controller = viewerAt(0);
        Gallery93809_Content viewer = controller.get();
        // Captions start hidden.
        assertFalse(captionShown(viewer, 0));

        // The item is fed straight to onOptionsItemSelected, since the menu itself has no captions
        // entry.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(captionShown(viewer, 0));
        // The neighbouring page, already made by the pager, changes too.
        assertTrue(captionShown(viewer, 1));

        // A page that fell out of step is put right when the swipe reaches it.
        ((PhotoViewerFragment) viewer.pagerAdapter.fragments.get(1).get()).setCaptionVisible(false, false);
        // Moving to page 1 records it in pendingTarget, and selecting the page clears it and
        // applies the shared state to it again.
        viewer.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Null shows that the selection callback ran and consumed the target.
        assertNull(viewer.pager.pendingTarget);
        assertTrue(captionShown(viewer, 1));
        // Page 2, built as page 1's neighbour, follows the shown state.
        assertTrue(captionShown(viewer, 2));

        // Hidden again, the state survives recreation and reaches pages made after it.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // Recreation destroys the activity and its fragments and rebuilds them from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        viewer = controller.get();
        // The pager comes back at the page it was on.
        assertEquals(1, viewer.pager.getCurrentItem());
        viewer.pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionShown(viewer, 2));
        // Page 3 is first made after recreation, and it still starts hidden.
        assertFalse(captionShown(viewer, 3));
    }

    @Test
    public void menuHasShareAndWallpaperButNoCaptions() {
        Gallery93809_Content viewer = viewerAt(0).get();
        Menu menu = new RoboMenu(viewer);
        // The activity fills a Robolectric menu without showing it.
        viewer.onCreateOptionsMenu(menu);

        // There is no captions entry here, though the activity still handles that id.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        // The share item must carry an icon.
        assertNotNull(menu.findItem(R.id.share).getIcon());
    }

    @Test
    public void upReturnsToTheIndexWithThePinnedStyle() {
        Gallery93809_Content viewer = viewerAt(1).get();
        // The viewer overrides the default unpinned style with the pinned one.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getDetailOverridesResId());
        ActionBar actionBar = viewer.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // True means MivorioActivity handled the home item rather than passing it on.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery93809.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The viewer finishes itself after starting the index.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void indexOffersNoUpToItself() {
        Gallery93809 index = Screens.index();
        // No parent other than the index itself is found, so the Up flag stays clear.
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
