/*
 * Tells from the application's resources whether the screen's size class is large or extra large.
 */
package com.mivorio.dev614544.app627043;

import android.content.res.Configuration;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * True on a large or extra large screen, read from the running application's configuration.
     */
    public static boolean isTablet() {
        // Needs Application.onCreate to have run, since getInstance returns null until then.
        int size = MivorioApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
