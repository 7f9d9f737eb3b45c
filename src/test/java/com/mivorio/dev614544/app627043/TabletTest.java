/*
 * Checks that on a large screen neither screen offers wallpaper. The index cell and the viewer
 * photo each open a context menu that holds only the share item, and the viewer's options menu has
 * share but no set-as-wallpaper item.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/**
 * The index decides once, when its class loads, whether wallpaper is offered: surefire runs each
 * test class in a JVM of its own, so here it loads on a large screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabletTest {

    private static void assertOnlyShare(Activity activity, View view) {
        // The menu is built fresh from the view, so it holds exactly what the screen registers for
        // a long press. A size of 1 with group 3 rules out the wallpaper item, which WallpaperTest
        // picks with group 1.
        ContextMenu menu = Screens.contextMenu(activity, view);
        assertEquals(1, menu.size());
        assertEquals(3, menu.getItem(0).getGroupId());
    }

    @Test
    public void neitherScreenOffersWallpaper() {
        Gallery93809 index = Screens.index();
        assertOnlyShare(index, Screens.cell(index, 0));

        Gallery93809_Content viewer = Screens.viewerAt(0);
        assertOnlyShare(viewer, Screens.photo(viewer));
        Menu menu = new RoboMenu(viewer);
        // RoboMenu records the items onCreateOptionsMenu adds without a real window.
        viewer.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));
    }
}
