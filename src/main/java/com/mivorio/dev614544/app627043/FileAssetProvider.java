/*
 * A content provider that exposes the app's bundled assets by URI, taking the URI path minus its
 * leading slash as the asset path. Both asset-file open calls return AssetManager.openFd results
 * and turn any IOException into a FileNotFoundException with a localized message. query reports
 * the name, an optional size, a fixed JPEG type and a data value in one row. Insert, update and
 * delete change nothing.
 */
package com.mivorio.dev614544.app627043;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider{

  private AssetManager assetManager;

  private static String getErrorMessage(final Uri uri){

    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);

  }

  @Override
  public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(final Uri uri) {
    return "image/jpeg";
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {

    // The asset manager is fetched once here and shared by the open and query calls.
    assetManager = getContext().getAssets();

    return true;

  }

  @Override
  public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {

    // For example, a URI with path /images/a.jpg opens the asset images/a.jpg.
    final String path = uri.getPath().substring(1);

    if(path == null){
      throw new FileNotFoundException(getErrorMessage(uri));
    }

    try{
      return assetManager.openFd(path);
    }
    catch(final IOException e){
      throw new FileNotFoundException(getErrorMessage(uri));
    }

  }

  @Override
  public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
    final String path = uri.getPath().substring(1);

    if(path == null){
      throw new FileNotFoundException(getErrorMessage(uri));
    }

    try{
      return assetManager.openFd(path);
    }
    catch(final IOException e){
      throw new FileNotFoundException(getErrorMessage(uri));
    }

  }

  @Override
  public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

    final String path = uri.getPath().substring(1);

    // The length stays 0 when the asset can't be opened, and then the SIZE column is left out of
    // the cursor rather than reported as 0.
    long assetLength = 0;

    if(path != null){
      try{
        final AssetFileDescriptor fd = assetManager.openFd(path);

        if(fd != null){
          assetLength = fd.getLength();

          try{
            // The descriptor is used only for its length, so it is closed right away.
            fd.close();
          }
          catch(final IOException e){
            //ignore
          }

        }
      }
      catch(final IOException e){
        //ignore
      }
    }

    final String[] columnNames = assetLength == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA} :
      new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};

    final MatrixCursor cursor = new MatrixCursor(columnNames);

    // The last path segment serves as both the display name and the data value, e.g. a.jpg for
    // /images/a.jpg.
    cursor.addRow(assetLength == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
      new Object[]{uri.getLastPathSegment(), assetLength, "image/jpeg", uri.getLastPathSegment()});

    return cursor;

  }

  @Override
  public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
    return 0;
  }
}
