/*
 * Fixes the order every screen goes through in onCreate: the detail style goes over the theme,
 * then the platform setup runs, then the subclass's content view is set, then an Up button is
 * added when a parent class is found. Subclasses answer the abstract queries. getParentClassName
 * picks the Up target from their array, and onOptionsItemSelected starts it.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: applies the detail style overrides, sets the content view and offers
 * Up to the parent screen named in getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * The style applied over the theme of a detail activity.
     */
    protected int getDetailOverridesResId() {
        // Subclasses override this to choose another variant, such as a pinned one.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called by the ad layer once its delayed load is due; the screens show their ads again.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate so the overrides are already in the theme when the
            // content view is inflated.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The subclass inflates here, once the theme is final.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // All three must hold, so an activity whose array names only itself gets no Up button.
        if (actionBar != null && isParentReachable() && getParentClassName() != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parentClassName = getParentClassName();
        if (item.getItemId() == android.R.id.home && parentClassName != null) {
            Intent intent = new Intent();
            intent.setClassName(this, parentClassName);
            // CLEAR_TOP brings back an existing parent instance by removing what sits above it,
            // rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishes this screen even when CLEAR_TOP found no parent below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * The first class in getParentClassNamesArray() other than this screen's, or null.
     */
    private String getParentClassName() {
        // For example, {A, B} read by activity B gives A, while {B} read by B gives null.
        for (String className : getParentClassNamesArray()) {
            if (!className.equals(getClass().getName())) {
                return className;
            }
        }
        return null;
    }

    /**
     * Tells whether the app runs the theme that a word names, such as "material".
     */
    public static class ThemeHelper {
        public boolean hasTheme(Context context, String theme) {
            int themeResId = context.getApplicationInfo().theme;
            // A theme id of 0 means no theme is set and reads as false before any lookup.
            // Locale.ROOT keeps the case folding the same in every locale, so an entry such as
            // MyMaterialTheme matches "Material".
            return themeResId != 0 && context.getResources().getResourceEntryName(themeResId)
                    .toLowerCase(Locale.ROOT).contains(theme.toLowerCase(Locale.ROOT));
        }
    }
}
