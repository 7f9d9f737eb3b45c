/*
 * Builds intents for the two wallpaper routes and checks each one against the package manager,
 * reached through the application instance.
 */
package com.mivorio.dev614544.app627043;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks the system which wallpaper screens it offers.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * True when an app takes a photo through ACTION_ATTACH_DATA, the "Set as" chooser.
     */
    public static boolean hasWallpaperChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // A MIME type is needed to match apps that declare image data for ACTION_ATTACH_DATA.
        intent.setType("image/*");
        return isHandled(intent);
    }

    /**
     * True when the system's wallpaper picker (ACTION_SET_WALLPAPER) is there.
     */
    public static boolean hasWallpaperPicker() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void launchWallpaperPicker(Activity activity) {
        // startActivity throws ActivityNotFoundException when no app handles the action, so check
        // hasWallpaperPicker first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        // With flags 0, any matching activity counts, and an empty list gives false.
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
