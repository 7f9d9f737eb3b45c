/*
 * Reads two grid settings from resources, so each can differ by configuration qualifier without
 * code changes.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * Whether the grid picks its column count from the width (set for screens 600dp wide and more).
     */
    public static boolean isAdaptiveGrid(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_grid);
    }

    /**
     * The width in pixels that the requested number of columns should fill.
     */
    public static int getPreferredGridWidth(Context context) {
        // Returned in pixels, already converted from the resource's unit and rounded.
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
