/*
 * Test helpers that start the index and viewer activities under Robolectric, find their cells,
 * pages and photos, and work context menus the way the window would. Each opener idles the main
 * looper after setup, so work posted during start-up has run before a test looks at child views.
 * pickFromContextMenu builds the menu through contextMenu and sends the first item of the given
 * group, and fails the test if there is none.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;

/** Opens the app's screens and works their context menus as a user would, for the tests. */
final class Screens {
    private Screens() {
    }

    static Gallery93809 index() {
        Gallery93809 index = Robolectric.setupActivity(Gallery93809.class);
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    static View cell(Gallery93809 index, int position) {
        // getChildAt counts the RecyclerView's attached children, not adapter positions, so a
        // position names the right photo only while that cell is laid out.
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    static Gallery93809_Content viewerAt(int position) {
        // The viewer is told which page to open through the "index_position" extra.
        Intent intent = new Intent().putExtra("index_position", position);
        Gallery93809_Content viewer = Robolectric.buildActivity(Gallery93809_Content.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** The view of that page of the viewer. */
    static View page(Gallery93809_Content viewer, int position) {
        return viewer.pagerAdapter.fragments.get(position).get().getView();
    }

    /** The photo on the viewer's current page. */
    static View photo(Gallery93809_Content viewer) {
        return page(viewer, viewer.pager.getCurrentItem()).findViewById(R.id.photo);
    }

    /** The context menu that a long press on the view opens. */
    static ContextMenu contextMenu(Activity activity, View view) {
        ContextMenu menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        return menu;
    }

    /** Long-presses the view and picks the menu item of that group, as the window does. */
    static void pickFromContextMenu(Activity activity, View view, int groupId) {
        ContextMenu menu = contextMenu(activity, view);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == groupId) {
                // With FEATURE_CONTEXT_MENU, Activity.onMenuItemSelected hands the item to
                // onContextItemSelected, the same route a real long press takes.
                activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
                // Idle so anything the handler posted, such as a dialog or a started activity,
                // exists before the test checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item in group " + groupId);
    }

    static void assertColourNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes; alpha is never compared. Each
        // channel may differ by up to 8: expected 0xffd32f2f against 0xffd03030 gives differences
        // of 1, 1 and 3 and passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
            if (Math.abs(difference) > 8) {
                throw new AssertionError(String.format("expected #%08x, got #%08x", expected, actual));
            }
        }
    }
}
