/*
 * Stand-in for the ad service's account lookup, which is not part of this project: there is no
 * ad account here, so the id is always 0.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;

public final class AppUtils {
    private AppUtils() {
    }

    public static int loadAdId(Context context) {
        return 0;
    }
}
