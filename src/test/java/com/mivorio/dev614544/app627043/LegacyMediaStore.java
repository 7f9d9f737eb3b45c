/*
 * Keeps inserted file paths in a list whose index is the row id. query answers a path lookup with
 * that id, insert appends and returns a URI ending in it, and the other operations change nothing.
 */
package com.mivorio.dev614544.app627043;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's MediaStore as the app's platforms keep it: rows found and added
 * by their file path (_data), which Robolectric's own media provider refuses.
 */
final class LegacyMediaStore extends ContentProvider {
    final List<String> paths = new ArrayList<>();

    static LegacyMediaStore install() {
        LegacyMediaStore store = new LegacyMediaStore();
        // Registered under the MediaStore authority, so the app's resolver calls during the test
        // reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        // Only selectionArgs[0] is read, as a path. The uri, projection and selection are ignored,
        // and a null or empty array throws.
        int id = paths.indexOf(selectionArgs[0]);
        if (id >= 0) {
            cursor.addRow(new Object[]{id});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Duplicates are appended again, and query then finds the first. For example, the first
        // insert returns the uri with /0 appended.
        paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(uri, paths.size() - 1);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
