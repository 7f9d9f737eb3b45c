/*
 * Pages through a fixed list of bundled asset photos, one fragment per page, and lets the user
 * share the current photo or set it as wallpaper. The photo list comes from a string-array
 * resource: getPhotoPath turns an entry into an asset path, and the pager adapter, the share
 * intent and the export code all build on it. Setting a wallpaper goes through
 * ensureStoragePermission, which calls setAsWallpaper either at once or later from
 * onRequestPermissionsResult. setAsWallpaper copies the asset into public picture storage, finds
 * or inserts its MediaStore row and offers an attach chooser, falling back to setting the
 * wallpaper directly. Caption visibility is one flag shared by all pages; it is saved under
 * "CaptionState" and pushed to fragments through refreshPageState and the adapter's weak-reference
 * map.
 */
package com.mivorio.dev614544.app627043;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev614544.app627043.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the pager's page-change listener, so that scrolling and page selection keep each
 * visible fragment's caption in step with captionsVisible.
 */
public class Gallery93809_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the request code for the rationale dialog's listeners; it is set to 2 before each
     * request, and onRequestPermissionsResult handles that same value.
     */
    private int permissionRequestCode;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    private boolean scrollToExtraIndex = true; // If the viewpager should be scrolled to the index given in intent
    /**
     * Set to false on tablets; it then hides both wallpaper menu items and makes setAsWallpaper do
     * nothing.
     */
    private boolean wallpaperEnabled = !DeviceInfo.isTablet();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    /**
     * Static, so all instances of this activity share one helper; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True only between a direct WallpaperManager set started here and the next wallpaper-changed
     * broadcast, so the success toast is not shown for changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled (false); onCreate overwrites it, from the saved bundle if there
     * is one.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Fetched once in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    /**
     * Once write access to external storage is granted, this leads to setAsWallpaper on the
     * current page; if access must be asked for, the call happens later in
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        final int REQUEST_STORAGE_PERMISSION = 2;

        // Kept in a field because the anonymous dialog listeners below read it when the user
        // answers.
        permissionRequestCode = REQUEST_STORAGE_PERMISSION;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // If the system says a rationale should be shown, the request is made only after the
            // user presses OK in the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

               new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // For the positive button, which is always BUTTON_POSITIVE, so
                                // pressing OK goes on to the permission request.
                                if (which != Dialog.BUTTON_POSITIVE) {
                                    return; // Don't start action if they decide to cancel
                                }

                                ActivityCompat.requestPermissions(Gallery93809_Content.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which != Dialog.BUTTON_POSITIVE) {
                                    return; // Don't start action if they decide to cancel
                                }

                                ActivityCompat.requestPermissions(Gallery93809_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }).create().show();
            } else {
                // Without a rationale the request goes straight to the system; the answer arrives
                // in onRequestPermissionsResult with code 2.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            }
        } else {
            // We already have permission to write, so just do it
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Pages outside 0..getCount()-1 are ignored, so callers may pass position + 1 on the last
     * page. instantiateItem returns the fragment the state pager adapter already holds for that
     * index, or builds one through getItem.
     */
    private void refreshPageState(int pageIndex, boolean captionVisible, boolean animateChanges) {
        if (pageIndex >= 0 && pageIndex < pagerAdapter.getCount()) {
            PhotoViewerFragment currentFragment =
                    (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, pageIndex);

            if (currentFragment != null) {
                currentFragment.setCaptionVisible(captionVisible, animateChanges);
            }
        }
    }

    /**
     * Copies through an 8 KB buffer and closes both streams in finally. Any IOException is printed
     * and rethrown, so that exportPhoto can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor fdAsset, File copy) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fdAsset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(copy));

            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Returns null when sharing is off or the index has no photo; otherwise it returns a chooser
     * that wraps an ACTION_SEND of the asset, addressed through the app's FileAssetProvider
     * content URI with the asset path appended.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String currentFilePath = getPhotoPath(photoIndex);
            // getPhotoPath returns the literal "" when there is no photo, and this test compares
            // against that literal.
            if (currentFilePath != "") {
                Uri assetUri = Uri.parse("content://com.mivorio.dev614544.app627043.provider.FileAssetProvider/" + currentFilePath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
            }
            else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            // Wrap it in a chooser with a title
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Returns "" for an index outside the array or an empty entry. For example, an entry "a.jpg"
     * gives "Gallery93809/gallery_627043_614544_93809/a.jpg".
     */
    private String getPhotoPath(int position) {
        String photoPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery93809_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            photoPath = "Gallery93809/gallery_627043_614544_93809/" + photoFiles[position];
        }

        return photoPath;
    }

    private Uri exportPhoto(int photoIndex, boolean forWallpaper) {
        Uri exportUri = null;
        String sourcePath = getPhotoPath(photoIndex);
        String prefix = "image",
               ext = ".jpg";

        if (sourcePath != "") {
            Uri sourceUri = Uri.parse(sourcePath);

            if (sourceUri != null) {
                String sourceFile = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, so "x.jpg" gives ".jpg"; "x" gives "".
                ext = (sourceFile.lastIndexOf(".") < 0) ? "" : sourceFile.substring(sourceFile.lastIndexOf("."));

                // For wallpaper the name becomes "wallpaper" plus the source extension, so
                // "beach.jpg" is saved as "wallpaper.jpg", or "wallpaper1.jpg" and so on if that
                // name is taken.
                if (forWallpaper) {
                    prefix = "wallpaper";

                    if (sourceFile != null && !"".equals(sourceFile)) {
                        prefix = "wallpaper";
                        ext = (sourceFile.lastIndexOf(".") < 0) ? "" : sourceFile.substring(sourceFile.lastIndexOf("."));
                    } else {
                        ext = ".jpg";
                    }
                } else {
                    // Outside the wallpaper case the prefix is the whole source file name,
                    // extension included, and ext is still appended after it.
                    if (sourceFile != null && !"".equals(sourceFile)) {
                        prefix = sourceFile;
                    } else {
                        ext = ".jpg";
                    }
                }

                File file, pictureDir;
                // From API 8 the platform's public Pictures directory is used; older builds put
                // together the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Vampire Wallpaper");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Vampire Wallpaper");
                }

                // Creates the folder on first use, so that uniqueFilePath and the copy have a
                // parent directory to work in.
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                // Find a unique filename for the new wallpaper and save to sdcard
                String exportFile = pictureDir.getAbsolutePath();

                if (exportFile != null) {
                    exportFile = uniqueFilePath(exportFile, prefix, ext);
                }

                if (exportFile != null) {
                    exportUri = Uri.parse(exportFile);
                    if (exportUri != null) {
                        file = new File(exportUri.getPath());
                    } else {
                        file = null;
                    }
                } else {
                    file = null;
                }

                if (file != null) {
                    try {
                        // Opens the asset as a file descriptor; a failed open or copy lands in the
                        // catch below just like a failed write.
                        copyAssetToFile(getResources().getAssets().openFd(sourcePath), file);
                        // The scan broadcast lets the MediaStore query in setAsWallpaper find a
                        // row for this file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A failed copy is deleted so that it is not offered as wallpaper.
                        file.delete();
                    }
                }
            }
        }

        return exportUri;
    }

    // Appends an increasing number to the file name until no such file exists
    private static String uniqueFilePath(String basePath, String prefix, String extension) {
        // First tries prefix + extension alone; with "wallpaper.jpg" and "wallpaper1.jpg" both
        // present, the loop stops at "wallpaper2.jpg". The index starts at 0 but is raised before
        // each retry, so the first numbered name uses 1.
        String finalFileName = prefix + extension;
        File file = new File(basePath, finalFileName);
        int nextIndex = 0;

        while (file.exists()) {
            nextIndex++;
            finalFileName = prefix + nextIndex + extension;
            file = new File(basePath, finalFileName);
        }

        return "file://" + basePath + File.separator + finalFileName;
    }

    /**
     * On API 9 and above, or when a wallpaper chooser exists, it exports the photo and hands a
     * content URI to an ACTION_ATTACH_DATA chooser. Otherwise it streams the asset into
     * WallpaperManager directly.
     */
    private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.hasWallpaperChooser()) {
                if (wallpaperEnabled) {
                    String sourcePath = getPhotoPath(photoIndex);
                    if (sourcePath != "") {
                        // sourcePath is known to be non-empty here, so exportPhoto returns a
                        // non-null URI even if its copy failed.
                        Uri exportedPhotoUri = exportPhoto(photoIndex, wallpaperEnabled);

                        File exportedFile = new File(exportedPhotoUri.getPath());
                        String filePath = exportedFile.getAbsolutePath();

                        // Look up the MediaStore entry of the exported file
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.Media._ID
                        }, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        Uri attachUri = null;
                        // A scanned file already has a row, and its id is appended to the images
                        // URI; for example, id 42 gives EXTERNAL_CONTENT_URI/42.
                        if (c != null && c.moveToFirst()) {
                            // See if we can directly use a content:// URI here
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            attachUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (exportedFile.exists()) {
                            // We couldn't find it, so create a content:// URI on the fly
                            ContentValues values = new ContentValues();
                            // A row is inserted only when the exported file exists, so after a
                            // failed copy attachUri stays null and no chooser is started.
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            attachUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (c != null) {
                            c.close();
                        }

                        if (attachUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(attachUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the MediaStore
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK makes the chooser start in its own task instead of this
                            // activity's.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anfe) {
                                // When nothing can handle the chooser, the system wallpaper picker
                                // is used if present; otherwise the asset is written to
                                // WallpaperManager directly.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.launchWallpaperPicker(this);
                                } else {
                                    try {
                                        String photoPath = getPhotoPath(photoIndex);
                                        if (photoPath != "") {
                                            try {
                                                // Set before setStream, so that the
                                                // wallpaper-changed broadcast that follows shows the
                                                // success toast; it is reset if the stream fails.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    // Closed in finally, so the asset stream is released
                                                    // even when setStream throws.
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery93809_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for older builds with no chooser. Success is shown only when
                // WallpaperSetReceiver gets the broadcast, and a failure shows a toast.
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery93809_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery93809_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned versions; any other style from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();

        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only under the "material" theme.
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles items by the group ids that onCreateContextMenu gives them: 1 is wallpaper and 3 is
     * share. Group 2 is consumed with no action, and anything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentPosition = pager.getCurrentItem();
        // -1 means the pager has no current page, so the item is left to the superclass.
        if (currentPosition == -1) {
            return super.onContextItemSelected(item);
        }
        else {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }

                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPosition);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    /**
     * Caption state is restored before the adapter is attached, because getItem reads
     * captionsVisible when it builds each fragment. The receiver registered here is unregistered
     * in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery93809_activity_title);

        // A saved bundle without the key gives true; a fresh start uses captionsEnabled.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) :
                captionsEnabled;

        imageCache = ImageCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp into pixels for the gap between pages; for example, a density of 2.0
        // gives 32 px.
        int pagerMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pagerMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The "index_position" extra picks the first page shown, with no scroll animation; when
        // the extra is absent (-1) the pager stays on page 0.
        if (scrollToExtraIndex) {
            int pendingIndex = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                pendingIndex = extras.getInt("index_position", -1);
            }

            if (pendingIndex != -1) {
                pager.setCurrentItem(pendingIndex, false);
            }
        }

        // Shows the content ad here, and again from onDelayedAdLoad when the ad is loaded late.
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.showAd(this, mainLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids 1 and 3 are what onContextItemSelected switches on, so they must stay in
        // step with it.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper items when those features are off, then adds a share item
     * with id R.id.share, always shown as an action with an icon, which onOptionsItemSelected
     * handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.showAd(this, mainLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Items not handled here go to the superclass, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates its change; other pages still tracked in the adapter's
                // weak map change without animation. Entries that were cleared or collected give
                // null and are skipped, and pages built later read the new flag in getItem.
                captionsVisible = !captionsVisible;

                final int currentPagerIndex = pager.getCurrentItem();
                refreshPageState(currentPagerIndex, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
                    if (weakRef != null) {
                        cachedFragment = weakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;

                    if (i != currentPagerIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                // Takes the same permission route as the context menu's wallpaper item.
                ensureStoragePermission();
                break;

            case R.id.share:
                // Shares whichever page is current when the item is tapped.
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;

            default:
                itemHandled = super.onOptionsItemSelected(item);
                break;
        }

        return itemHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * While dragging, the page at position and the page to its right can both be on screen, so
     * both are refreshed; refreshPageState ignores the index one past the last page.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshPageState(position, captionsVisible, false);
        refreshPageState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pendingTarget = null;

        // Applies the shared caption flag to the newly selected page without animation.
        refreshPageState(position, captionsVisible, false);
    }

    /**
     * The state pager adapter builds and destroys fragments as pages move into and out of range.
     * The fragments map lets the activity reach the live ones by position, and its weak references
     * do not keep destroyed fragments in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The entry stays in the map but its reference is cleared, so later lookups for this
            // position give null until instantiateItem stores a new one.
            WeakReference<Fragment> weakRef = fragments.get(position);

            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array; getItem indexes the titles and
            // captions arrays at the same position, so they must be at least as long.
            String[] photo_files = getResources().getStringArray(R.array.Gallery93809_photo_files);
            return photo_files.length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String photo_files[] = resources.getStringArray(R.array.Gallery93809_photo_files);
                String photo_titles[] = resources.getStringArray(R.array.Gallery93809_photo_titles);
                String photo_captions[] = resources.getStringArray(R.array.Gallery93809_photo_captions);

                // The result stays null if resources or any of the three arrays are missing.
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery93809/gallery_627043_614544_93809/" + photo_files[position],
                            photo_titles[position], photo_captions[position], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);

            if (fragment != null) {
                // Any older reference for this position is cleared and replaced, so the map holds
                // at most one fragment per page.
                WeakReference<Fragment> weakRef = this.fragments.get(position);

                if (weakRef != null) {
                    weakRef.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // 2 is the code ensureStoragePermission uses; when it is granted, the wallpaper is set
            // for whichever page is current when the result arrives.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super runs, with true as the default when the key is missing, the same
            // rule onCreate uses.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate; it shows the success toast only while
     * wallpaperPending is set, then clears the flag so that one set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
