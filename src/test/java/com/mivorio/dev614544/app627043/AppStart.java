/*
 * Drives the app end to end without knowing its activity classes up front. The launcher activity
 * is resolved from the manifest, and the viewer's class is taken from the intent the index starts
 * on a tap. Each screen is built by Robolectric's controller, given time for photo loads, drawn to
 * a PNG and summarised on standard output.
 */
package com.mivorio.dev614544.app627043;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric as a user would: the launcher activity of the manifest, then
 * a tap on the first thumbnail. Writes a PNG of each screen under target/ and prints what they
 * show. Run it with the command in the README; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Limited to this package so only the app's own launcher entry matches, and get(0) takes
        // the first if several exist.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the screen is laid out before the recycler is
        // read.
        AppCompatActivity index = (AppCompatActivity) Robolectric.buildActivity(launcherClass, launch).setup().get();
        RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
        settle();
        screenshot(index, "target/index.png");
        // The child count is the cells laid out on screen, which can be fewer than the adapter's
        // count.
        System.out.println("Index: title \"" + index.getSupportActionBar().getTitle() + "\", "
                + recycler.getAdapter().getItemCount() + " cells, " + recycler.getChildCount() + " shown");

        recycler.getChildAt(0).performClick();
        // Robolectric records the intent the index tried to start but does not launch it, so the
        // viewer is built from that intent below.
        Intent open = shadowOf(index).getNextStartedActivity();
        Class<? extends Activity> viewerClass =
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast fixes the viewer's class, so a tap that opened any other screen would fail
        // here.
        Gallery93809_Content viewer = (Gallery93809_Content) Robolectric.buildActivity(viewerClass, open).setup().get();
        settle();
        screenshot(viewer, "target/viewer.png");
        ViewPager pager = viewer.pager;
        View page = Screens.page(viewer, pager.getCurrentItem());
        TextView caption = (TextView) page.findViewById(R.id.caption);
        System.out.println("Viewer: page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount()
                + ", title \"" + ((TextView) page.findViewById(R.id.title)).getText() + "\", caption \""
                + caption.getText() + "\" " + (caption.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    /** Lets the background photo loads finish and their results reach the views. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give the background decodes about a second, and each idle runs
        // what they posted to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Needs a decor view already laid out with a nonzero size, which setup gives, and native
        // graphics mode makes the drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target/ directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
