// Stand-in for the system's media store (the "media" content provider), which Robolectric does not
// have: image rows in an in-memory SQLite table, each image's bytes in a file. Query, insert, update,
// delete and open work on content://media/<volume>/images/media[/<id>].
package com.zoiot.app.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

public final class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the stand-in for the "media" authority. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Puts a picture of one colour into the store, as a camera or a download would; returns its uri. */
    public static Uri addImage(Context context, String name, int color, long dateAddedSeconds) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateAddedSeconds);
        values.put(MediaStore.Images.Media.WIDTH, 400);
        values.put(MediaStore.Images.Media.HEIGHT, 300);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER,"
                + " _size INTEGER, orientation INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT,"
                + " relative_path TEXT, is_pending INTEGER DEFAULT 0, volume_name TEXT, _data TEXT)");
        return true;
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static String where(Uri uri, String selection) {
        String byId = idOf(uri) < 0 ? null : "_id = ?";
        if (selection == null || selection.isEmpty()) {
            return byId;
        }
        return byId == null ? selection : byId + " AND (" + selection + ")";
    }

    /** The selection's arguments, with the uri's id first where it names one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        long id = idOf(uri);
        if (id < 0) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(id);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The volume segment of the uri is ignored: every volume reads and writes the one images
        // table, whereas the system's media store keeps its internal and external volumes apart.
        return db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert("images", null, row);
        Uri item = ContentUris.withAppendedId(uri, id);
        ContentValues data = new ContentValues();
        data.put("_data", file(id).getPath());
        db.update("images", data, "_id = ?", new String[]{String.valueOf(id)});
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the row is removed; its file stays in the cache folder, unlike the system's media
        // store, which deletes the media file along with its row.
        return db.delete("images", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return idOf(uri) >= 0 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = idOf(uri);
        if (id < 0) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = file(id);
        if (mode.contains("w")) {
            try {
                new FileOutputStream(file, mode.contains("a")).close();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File file(long id) {
        File dir = new File(getContext().getCacheDir(), "media-store");
        dir.mkdirs();
        return new File(dir, id + ".jpg");
    }
}
