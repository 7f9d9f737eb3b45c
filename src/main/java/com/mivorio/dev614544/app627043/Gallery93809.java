/*
 * Shows the gallery's photos as a grid of square thumbnails loaded from app assets. A tap opens
 * the detail screen, and a long press offers a menu to share a photo or set it as wallpaper. The
 * adapter reads thumbnail names from one string array, while sharing and wallpaper find full asset
 * paths at the same position in a second array under the same asset folder. Setting a wallpaper
 * first gets storage-write permission, copies the asset into the public Pictures folder, registers
 * it with MediaStore and hands it to a chooser, with WallpaperManager as a fallback. A receiver
 * registered in onCreate and unregistered in onDestroy confirms the change with a toast.
 */
package com.mivorio.dev614544.app627043;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery93809 extends MivorioActivity implements PhotoClickListener {
    private static boolean canShare = true;
    /**
     * Static, so it is shared by every instance and read by the nested holder. When the device is
     * a tablet, the wallpaper menu item is never added and wallpaper requests are ignored.
     */
    private static boolean canSetWallpaper = !DeviceInfo.isTablet();
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    ThumbnailAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 marks "not loaded yet", so onCreate fetches the ad id only once per instance.
     */
    int adId = -1;
    /**
     * Read by WritePermissionClickListener when the user accepts the rationale dialog, so the
     * retried request comes back to onRequestPermissionsResult under the same code.
     */
    int permissionRequestCode;
    /**
     * Keeps the position the user chose, because the permission result arrives later in a separate
     * callback that has no menu item.
     */
    private int pendingPosition;
    private int selectedIndex = -1;
    /**
     * Set just before WallpaperManager is asked to change the wallpaper. WallpaperReceiver shows
     * its success toast only while this is true, then clears it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 and any other value select a single-column list.
     */
    private int layoutMode = 1;

    @Override
    public final void openPhoto(int position) {
        try {
            // The detail activity is looked up by name at run time. If the class is absent, the
            // tap does nothing.
            Class<?> cls = Class.forName("com.mivorio.dev614544.app627043.Gallery93809_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP reuses an existing detail screen in the task instead of stacking another
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery93809_activity_title);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Analytics

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the "material" theme applies.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action, both set
        // in ThumbnailHolder.onCreateContextMenu. RecyclerView.NO_POSITION is left to the
        // superclass.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // Set As Wallpaper
                    // On tablets the wallpaper action does nothing, and the item is still reported
                    // as handled.
                    if (canSetWallpaper) {
                        // Request code 2 is the one onRequestPermissionsResult matches to resume
                        // the wallpaper action.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // The system asks for a rationale after an earlier denial. The
                            // dialog's OK button then makes the request again, so the wallpaper is
                            // only set later, from onRequestPermissionsResult.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                WritePermissionClickListener listener = new WritePermissionClickListener(this);
                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                                return true;
                            }
                            // The first request goes straight to the system. Either way the menu
                            // event is consumed here, and the work continues in the permission
                            // callback.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                        // Permission is already held, so the wallpaper is set at once.
                        setAsWallpaper(pendingPosition);
                    }
                    break;
                case 2:
                    // Group 2 is never added by the menu builder, and it is consumed without any
                    // action.
                    break;
                case 3: // Share
                    if (canShare) {
                        Intent shareIntent = photoShareIntent(position);
                        // A null intent means the photo entry is empty. The code falls through to
                        // break, and the item still counts as handled.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (adId == -1) {
            adId = AppUtils.loadAdId(this);
        }

        setToolbarTitle(R.string.Gallery93809_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Determine how to layout the images
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Sets the thumbnail side to a third of the shorter screen dimension. For example, on
            // 1080×1920 this gives min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // We know how large our thumbnails need to be, how many columns can we show?
            columnCount = display.getWidth() / thumbnailSize;
            // columnCount is an int, we only want whole columns -- rounding up is ok so long as we subsequently resize the thumbnail to fit
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                // Round up
                columnCount = columnCount + 1;
            }

            // Stretch our thumbnails to fill the whole horizontal width, this may distort them!
            thumbnailSize = display.getWidth() / columnCount;

            // Item size does not depend on content, since every cell is forced to thumbnailSize,
            // so RecyclerView can skip measuring on data changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new ThumbnailAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // The 4.0 spacing is added only in grid mode. A list gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);

        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The banner is loaded now and again in onDelayedAdLoad, into the same contentAdLayout
        // container.
        AdHelper.loadBanner(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without this, the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, execute the operation
                    setAsWallpaper(pendingPosition);
                }
                // A denied or cancelled request does nothing more, and pendingPosition stays as it
                // was.
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        setContentView(R.layout.photo_index_main);
    }

    private Intent photoShareIntent(int position) {
        Intent shareIntent = null;
        if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String assetPath = getPhotoPath(position);
            // An empty path means the photo_files entry at this position is blank, so no share
            // intent is built.
            if (assetPath != "") {
                Uri assetUri = Uri.parse("content://com.mivorio.dev614544.app627043.provider.FileAssetProvider/" + assetPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                // Wrapping in a chooser makes the user pick a target app each time rather than
                // using a default.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    private Uri prepareWallpaperFile(int position, boolean useExternalStorage) {
        Uri wallpaperFileUri = null;
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension includes the dot, and it is empty when the name has none. For
                // example, "dusk.png" gives ".png".
                String extension = (filename.lastIndexOf(".") < 0) ? "" : filename.substring(filename.lastIndexOf("."));
                if (useExternalStorage) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = (filename.lastIndexOf(".") < 0) ? "" : filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                File file = null;
                // From Froyo on, the platform supplies the public Pictures folder. Older versions
                // build the same path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Vampire Wallpaper");
                } else {
                    // Super old SDKs can do this
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Vampire Wallpaper");
                }
                if (!file.exists()) {
                    // The folder may not exist on first use. uniqueFileUrl and the copy both need
                    // it in place.
                    file.mkdirs();
                }
                String url = file.getAbsolutePath();
                if (url != null) {
                    url = uniqueFileUrl(url, filename, extension);

                }
                if (url != null) {
                    uri = Uri.parse(url);
                    if (uri != null) {
                        wallpaperFileUri = uri;
                        file = new File(uri.getPath());
                        try {
                            // AssetManager.openFd only opens assets stored uncompressed in the
                            // APK. A compressed asset throws here; a failed copy is deleted so
                            // that it is not offered.
                            copyStream(getResources().getAssets().openFd(assetPath), file);
                            Intent scanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            // Asks the media scanner to index the new file so gallery apps can see
                            // it.
                            sendBroadcast(scanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            file.delete();
                        }
                    }
                }
            }
        }
        return wallpaperFileUri;
    }

    /**
     * Below Gingerbread with no wallpaper chooser, the asset stream is passed straight to
     * WallpaperManager. Otherwise the asset is copied out, given a MediaStore content Uri and
     * offered through an ATTACH_DATA chooser. If no activity can handle that, the code opens the
     * wallpaper picker or, failing that, sets the wallpaper directly.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasWallpaperChooser()) {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        // Streams the asset from the APK itself, so no copy on storage is needed
                        // in this branch.
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ignored) {
                        // On failure the flag is cleared so a later wallpaper change from
                        // elsewhere does not show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "") {

                        Uri uri = prepareWallpaperFile(position, true);
                        File file = new File(uri.getPath());

                        String filePath = file.getAbsolutePath();
                        ContentResolver contentResolver = this.getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                        String[] selectionArgs = new String[]{filePath};
                        // Looks for an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path, so a file already indexed is reused rather than
                        // inserted twice.
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the content Uri for the found row by appending its id, for
                            // example …/images/media/42.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // When the scanner has not indexed the file yet but it exists, a row
                            // is inserted so the chooser receives a content Uri.
                            uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // With no row and no file (for example, after a failed copy), nothing
                            // is offered.
                            uri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(uri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read and change the image through the MediaStore
                            // Uri.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser intent itself, so the chooser opens
                            // in its own task.
                            wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(wallpaperIntent);
                            } catch (ActivityNotFoundException ignored) {
                                // No chooser could be shown: open the wallpaper picker directly, or set the wallpaper ourselves
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    // The first fallback when no activity accepts ATTACH_DATA.
                                    WallpaperHelper.launchWallpaperPicker(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // The last fallback, the same direct
                                                // WallpaperManager path as the pre-Gingerbread
                                                // branch. WallpaperReceiver reports success through
                                                // the pending flag.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(assetPath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                try {
                                                    manager.setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored1) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        // Test file name until we find one that isn't in use
        File file = new File(directory, fileName);
        int suffix = 0; // We want this set to 1 the first time we add a suffix to convert "Test.png" into "Test1.png"
        while (file.exists()) {
            suffix = suffix + 1;
            fileName = baseName + suffix + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes into targetFile 8 KB at a time and closes both streams. Any I/O
     * error is printed and thrown again, so the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor fd, File targetFile) throws IOException {
        InputStream fileStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            fileStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            // read returns -1 only at end of stream. Only count bytes are written, because the
            // last chunk is usually shorter than the buffer.
            for (int count = fileStream.read(buffer); count != -1; count = fileStream.read(buffer)) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw (ex);
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw (ex);
            }
        }
    }


    /**
     * Gives the asset path of the full-size photo at index in photo_files under the gallery
     * folder. A blank entry gives "", and every caller treats that as "no photo".
     */
    private String getPhotoPath(int index) {
        int photoFilesArrayId = R.array.Gallery93809_photo_files;
        String photoDirectory = "Gallery93809/gallery_627043_614544_93809/";
        String path = "";
        String[] photoFiles = getResources().getStringArray(photoFilesArrayId);
        if (!"".equals(photoFiles[index])) {
            path = photoDirectory + photoFiles[index];
        }
        return path;
    }

    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Holds the thumbnail names, a different array from the photo_files used by getPhotoPath.
         * A grid position indexes both arrays.
         */
        int photoFilesArrayId = R.array.Gallery93809_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        private PhotoClickListener listener;

        public ThumbnailAdapter(Context context, int thumbnailSize, PhotoClickListener photoListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            listener = photoListener;
        }

        @Override
        public final int getItemCount() {
            // The item count comes only from the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Builds the same folder prefix as getPhotoPath, but from the thumbnail array.
                String assetPath = "Gallery93809/gallery_627043_614544_93809/" + photoFiles[position];
                ImageLoadTask load = new ImageLoadTask(thumbnailHolder.thumbnail, assetPath);
                // The view's tag records the path requested for this bind. On an immediate cache
                // hit, the drawable is shown and the tag is cleared. Otherwise the tag stays set,
                // and the load task is left with the cache.
                thumbnailHolder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = imageCache.load(assetPath, load);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }

        /**
         * Holds one grid cell. It forwards taps to the listener and builds the long-press menu
         * that onContextItemSelected reads back.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View view, int side, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The long-press menu is attached only when at least one action is enabled.
                // Otherwise it would show only a header.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each cell is forced to side×side pixels, the width-filling size worked out
                    // in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side); // Forcing the cell size for the image might distort non square photos, but at least they are all the same size...
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so it stays correct after
                    // items move.
                    int position = getAdapterPosition();
                    listener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The group id carries the action (1 wallpaper, 3 share) and the item id
                    // carries the position. onContextItemSelected decodes them in the same way.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED also fires for changes made elsewhere. The pending flag
            // limits the toast to changes this screen started, and clearing it stops repeats.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
