package com.huawei.camera2.storageservice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * The device's media store for the tests (authority "media"): one table of media rows for every collection, a row's
 * file at its _data path (external storage + relative path + display name when not given), opened for the writers.
 */
public class TestMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database with a null path, lost with the provider.
        db = SQLiteDatabase.create(null);
        // Only these columns exist up front; insert adds any others it is given.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                + "mime_type TEXT, media_type INTEGER, bucket_id INTEGER, datetaken INTEGER, date_modified INTEGER, "
                + "width INTEGER, height INTEGER, orientation INTEGER, description TEXT, is_hw_burst INTEGER)");
        return true;
    }

    private static String idSelection(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // A URI ending in a numeric id addresses that row and replaces the selection. Otherwise
        // the selection is used as given.
        return last != null && last.matches("\\d+") ? "_id=" + last : selection;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so the defaults added below don't change the caller's values.
        ContentValues row = new ContentValues(values);
        for (String column : row.keySet()) {
            try {
                // SQLite throws when the column already exists; that case is ignored. The new
                // column has no type.
                db.execSQL("ALTER TABLE files ADD COLUMN " + column);
            } catch (SQLiteException known) {
                // the column is there
            }
        }
        if (!row.containsKey("_data")) {
            // The relative path is concatenated as is, so it must end in "/". Without one, the
            // file sits directly under external storage.
            String relative = row.containsKey("relative_path") ? row.getAsString("relative_path") : "";
            row.put("_data", new File(Environment.getExternalStorageDirectory(), relative
                    + row.getAsString("_display_name")).getPath());
        }
        // As the platform's store does: the folder's bucket and the collection's media type.
        row.put("bucket_id", new File(row.getAsString("_data")).getParent().toLowerCase(Locale.ROOT).hashCode());
        // Video collections give 3, image collections 1, anything else 0.
        row.put("media_type", uri.getPath().contains("/video/") ? 3 : uri.getPath().contains("/images/") ? 1 : 0);
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, idSelection(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, idSelection(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", idSelection(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, collections included.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A collection names no file (the platform's reader of a file's original format asks so; it then keeps its own).
        if (!uri.getLastPathSegment().matches("\\d+")) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            // No row has that id.
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            // Creates the folders so a writer can open a file in a folder no one has made yet.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
