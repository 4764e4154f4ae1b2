/*
 * Stands in for the MediaStore provider, with each instance keeping one in-memory SQLite table
 * named files. Every query, update and delete goes through where(), which turns a URI ending in a
 * numeric id into an _id filter. The Installed rule registers a fresh instance under
 * MediaStore.AUTHORITY before each test and closes its database after, so no rows carry over
 * between tests.
 */
package org.evnoren.ringtone.ringtonearabic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * The phone's MediaStore as the app's code knows it (files indexed by their _data path), for the tests.
 * Robolectric's own one only takes the scoped-storage form, which refuses _data.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * In-memory database, opened in onCreate and closed in shutdown.
     */
    private SQLiteDatabase db;

    /** A test's rule: a new, empty MediaStore for each test. */
    static class Installed extends ExternalResource {
        private PhoneMediaStore mediaStore;

        @Override
        protected void before() {
            // setupContentProvider creates the provider, calls onCreate and registers it, so
            // resolver calls on the MediaStore authority reach this instance.
            mediaStore = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        }

        @Override
        protected void after() {
            mediaStore.shutdown();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT,"
                + " _size INTEGER, artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        // For example, a URI ending in /12 becomes "_id=12" and the caller's selection is dropped.
        // A URI whose last segment is not all digits keeps the selection as given.
        return id.matches("\\d+") ? MediaStore.MediaColumns._ID + "=" + id : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // The first matching row's mime_type, or null when no row matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI is the given URI with the new row id appended, which where() later
        // turns back into an _id filter.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
