/*
 * Tests the set-as-wallpaper flow on both screens. The app asks for external-storage write
 * permission with request code 2, showing a rationale dialog first when the platform says so. It
 * then copies the photo into the "Vampire Wallpaper" pictures folder under a free name, broadcasts
 * a media scan and offers the MediaStore row through a "Set as" chooser. When nothing can start,
 * it falls back to the ACTION_SET_WALLPAPER picker, and then to WallpaperManager.setStream with a
 * toast when the wallpaper changes. setUp resets the fake media store and WallpaperService, whose
 * static state would otherwise carry over between tests.
 */
package com.mivorio.dev614544.app627043;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * NATIVE graphics make BitmapFactory decode real pixels, which the colour checks on
 * WallpaperService.wallpaper need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private Application app;
    private LegacyMediaStore mediaStore;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests treat a row's id as its position in mediaStore.paths, so the first indexed
        // path is row 0.
        mediaStore = LegacyMediaStore.install();
        WallpaperService.reset();
        // Every copy is expected in this folder under the public Pictures directory.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Vampire Wallpaper");
    }

    private static void pickWallpaperInIndex(Gallery93809 index, int position) {
        // Group 1 is the wallpaper item of the long-press menu.
        Screens.pickFromContextMenu(index, Screens.cell(index, position), 1);
    }

    private byte[] photo(String file) throws IOException {
        try (InputStream in = app.getAssets().open("Gallery93809/gallery_627043_614544_93809/" + file)) {
            return in.readAllBytes();
        }
    }

    /** Checks that the next started activity is the "Set as" chooser for that MediaStore row. */
    private static void assertOffersToSetAs(Activity activity, long mediaId) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mediaId), attach.getData());
        assertEquals("image/*", attach.getType());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both read and write URI grants must be set; other flags may be set as well.
        assertEquals(grants, attach.getFlags() & grants);
    }

    private static void assertRequested(Activity activity, boolean requested) {
        // Only the last request is kept, so this shows whether any request happened on that
        // activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (!requested) {
            assertNull(request);
        } else {
            assertEquals(2, request.requestCode);
            assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);
        }
    }

    @Test
    public void indexCopiesTheLongPressedPhotoAndOffersItToSetAs() throws IOException {
        // With the permission already granted, no request or dialog comes between the pick and the
        // copy.
        shadowOf(app).grantPermissions(PERMISSION);
        Gallery93809 index = Screens.index();

        pickWallpaperInIndex(index, 1);
        File copy = new File(folder, "wallpaper.jpg");
        assertArrayEquals(photo("green.jpg"), Files.readAllBytes(copy.toPath()));
        // The scan broadcast must be the first broadcast sent, and its URI path must be the copy's
        // absolute path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));
        // Row 0, because the copy's path is the first path in the store.
        assertOffersToSetAs(index, 0);

        pickWallpaperInIndex(index, 3);
        // wallpaper.jpg is already taken, so the second copy goes to wallpaper1.jpg and becomes
        // row 1.
        assertArrayEquals(photo("yellow.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertOffersToSetAs(index, 1);
    }

    @Test
    public void viewerSetsTheCurrentPhotoOnceThePermissionIsGranted() throws IOException {
        // The media scanner has already indexed the file that the copy will take.
        mediaStore.paths.add("elsewhere.jpg");
        // This path is row 1, so the copy must reuse that row instead of adding a third.
        mediaStore.paths.add(new File(folder, "wallpaper.jpg").getAbsolutePath());
        Gallery93809_Content viewer = Screens.viewerAt(2);

        // The permission isn't granted yet, so the menu only requests it and nothing is copied.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertRequested(viewer, true);
        // Robolectric records a permission request as a started activity; the null after it shows
        // that no chooser was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // The result arrives with the same request code 2, and the viewer then saves the photo on
        // its current page, page 2, which is blue.jpg.
        viewer.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{GRANTED});
        assertArrayEquals(photo("blue.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        // Still two rows: the existing row for wallpaper.jpg was reused.
        assertEquals(2, mediaStore.paths.size());
        assertOffersToSetAs(viewer, 1);
    }

    @Test
    public void aDeniedPermissionDoesNothing() {
        Gallery93809 index = Screens.index();
        pickWallpaperInIndex(index, 0);
        assertRequested(index, true);
        index.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});

        Gallery93809_Content viewer = Screens.viewerAt(0);
        Screens.pickFromContextMenu(viewer, Screens.photo(viewer), 1);
        // An empty result array, as from a cancelled request, must also leave everything undone.
        viewer.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[0]);

        // Passes whether the folder was never made or is empty.
        assertFalse(folder.exists() && folder.list().length > 0);
        // Started activities are kept app-wide: the two permission requests and nothing else.
        for (int i = 0; i < 2; i++) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theRationaleDialogRequestsOnlyFromItsPositiveButton() {
        // With the rationale flag set, each pick shows the explanation dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        Gallery93809 index = Screens.index();
        Gallery93809_Content viewer = Screens.viewerAt(0);

        for (Activity activity : new Activity[]{index, viewer}) {
            // Negative goes first: the later check that nothing was requested would fail if a
            // positive click had already left a request on that activity.
            for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                if (activity == index) {
                    pickWallpaperInIndex(index, 0);
                } else {
                    viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
                }
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(app.getString(R.string.file_save_permission_request),
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                assertRequested(activity, false);

                dialog.getButton(button).performClick();
                // Idle so the request posted by the button's handler has run before the check.
                shadowOf(Looper.getMainLooper()).idle();
                assertRequested(activity, button == DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    @Test
    public void withoutAChooserThePickerOpens() {
        shadowOf(app).grantPermissions(PERMISSION);
        // With checkActivities on, starting an intent that nothing resolves throws, so the
        // unresolved chooser fails and the app must fall back.
        shadowOf(app).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "WallpaperPicker";
        // Only the picker is registered, so the picker resolves and the chooser does not.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, info);
        Gallery93809_Content viewer = Screens.viewerAt(1);

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutChooserOrPickerThePhotoIsSetDirectlyAndToastedOnce() throws IOException {
        shadowOf(app).grantPermissions(PERMISSION);
        shadowOf(app).checkActivities(true);
        // Nothing is registered here, so both the chooser and the picker fail and each screen sets
        // the photo through setStream.
        Gallery93809 index = Screens.index();
        Gallery93809_Content viewer = Screens.viewerAt(3);

        pickWallpaperInIndex(index, 0);
        // The index's first photo and the viewer's page 3 photo are compared by a pixel colour
        // with a tolerance, since decoded JPEG colours can drift a little.
        Screens.assertColourNear(0xffd32f2f, WallpaperService.wallpaper.getPixel(1, 1));
        Screens.pickFromContextMenu(viewer, Screens.photo(viewer), 1);
        Screens.assertColourNear(0xfffbc02d, WallpaperService.wallpaper.getPixel(1, 1));

        // Each screen toasts for its own change once: two broadcasts give one toast a screen.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast is checked, so both toasts must carry the success text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadablePhotoShowsTheFailure() {
        // Makes setStream throw, so setting the wallpaper fails.
        WallpaperService.unreadable = true;
        shadowOf(app).grantPermissions(PERMISSION);
        shadowOf(app).checkActivities(true);
        Gallery93809 index = Screens.index();

        pickWallpaperInIndex(index, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one toast, and it reports the failure instead of success.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Test stand-in for the device's wallpaper service: Robolectric 4.18.1's own shadow of
     * WallpaperManager names a class that SDK 35 lacks and fails to load. It keeps the photo it is
     * given, or fails to read it when a test says so.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * The bitmap decoded from the last setStream call, static so tests can read it after the
         * app's call returns.
         */
        static Bitmap wallpaper;
        static boolean unreadable;

        static void reset() {
            wallpaper = null;
            unreadable = false;
        }

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Shadow.newInstanceOf builds a WallpaperManager without running its real constructor.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which)
                throws IOException {
            if (unreadable) {
                throw new IOException("unreadable photo");
            }
            // Decodes the stream the app passes in, which the colour assertions then read pixel by
            // pixel.
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }
}
