/*
 * Overrides both forms of setCurrentItem so the target is noted before the pager moves.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager. pendingTarget holds the page that setCurrentItem asked for until the
 * activity clears it when a page is selected.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Null means no move is pending. The field is package-private so the viewer activity can read
     * and clear it.
     */
    Integer pendingTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Set before super, since page selection can be reported while super is still running.
        pendingTarget = item;
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        pendingTarget = item;
        super.setCurrentItem(item, smoothScroll);
    }
}
