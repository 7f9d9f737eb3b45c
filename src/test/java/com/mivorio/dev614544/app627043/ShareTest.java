/*
 * Tests sharing a photo. The index's long-press menu and the viewer's options menu and long-press
 * must each start a "Share using" chooser that wraps an ACTION_SEND carrying the photo's content
 * URI. The content provider behind that URI must describe the asset in a query, stream its bytes
 * and report a missing asset. Group id 3 picks the share item in a context menu.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Appending an asset path to this authority URI gives the content URI the app shares, and the
     * provider serves that asset.
     */
    private static final String PROVIDER = "content://com.mivorio.dev614544.app627043.provider.FileAssetProvider/";
    private static final String PHOTOS = "Gallery93809/gallery_627043_614544_93809/";

    /**
     * getNextStartedActivity takes the activity off the queue, so each call checks a new start and
     * two calls in a row check two separate shares.
     */
    private static void assertSharesPhoto(Activity activity, String file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + PHOTOS + file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressInTheIndexSharesThatPhoto() {
        Gallery93809 index = Screens.index();

        // Cell 1 of the index holds green.jpg.
        Screens.pickFromContextMenu(index, Screens.cell(index, 1), 3);

        assertSharesPhoto(index, "green.jpg");
    }

    @Test
    public void viewerSharesTheCurrentPhotoFromMenuAndLongPress() {
        Gallery93809_Content viewer = Screens.viewerAt(3);

        // The options-menu route goes first; its chooser is taken off the queue before the
        // long-press route is checked.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertSharesPhoto(viewer, "yellow.jpg");

        Screens.pickFromContextMenu(viewer, Screens.photo(viewer), 3);
        assertSharesPhoto(viewer, "yellow.jpg");
    }

    @Test
    public void viewerGivesNoShareIntentOutsideThePhotos() throws Exception {
        Gallery93809_Content viewer = Screens.viewerAt(0);
        // The method is looked up by reflection because it isn't public. Pages 0 to 3 hold photos
        // (page 3 shares yellow.jpg above), so -1 and 4 fall just outside that range on either
        // side.
        Method createShareIntent = Gallery93809_Content.class.getDeclaredMethod("createShareIntent", int.class);
        createShareIntent.setAccessible(true);

        assertNull(createShareIntent.invoke(viewer, -1));
        assertNull(createShareIntent.invoke(viewer, 4));
    }

    @Test
    public void providerServesTheSharedPhoto() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + PHOTOS + "red.jpg");
        byte[] expected = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + "red.jpg"));

        // try-with-resources closes the cursor even when an assertion fails inside.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("red.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The SIZE column must equal the asset's real byte count, read straight from
            // AssetManager.
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
            // The _data column holds only the file name, not a full path.
            assertEquals("red.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            assertArrayEquals(expected, read(fd.createInputStream()));
        }
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
            assertArrayEquals(expected, read(fd.createInputStream()));
        }
    }

    @Test
    public void providerReportsAnUnknownPath() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + PHOTOS + "missing.jpg");

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // For a missing asset the cursor has no SIZE column at all, yet it still gives the
            // display name.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            cursor.moveToFirst();
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail("opened a missing photo");
        } catch (FileNotFoundException e) {
            // The plain open must fail with exactly this message; the typed open below checks only
            // that the message ends with the URI.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail("opened a missing photo");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().endsWith(uri.toString()));
        }
    }

    /**
     * Reads the whole stream and always closes it, including the AssetFileDescriptor streams
     * passed in above.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
