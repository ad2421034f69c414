package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.example.test.data.CastDatabase;
import com.example.test.data.CastDatabase_Impl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Static helpers: object equality, and the cast history (epad_cast_history.db, table cast_record)
 * that the crop, preview and record screens read and write. Database calls must run off the main
 * thread.
 */
public final class CommonUtils {
    /** JPEG quality of a stored cast picture. */
    private static final int RECORD_QUALITY = 95;

    /** Null-safe equals. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The one database instance, opened on first use. */
    public static CastDatabase database(Context context) {
        CastDatabase db = CastDatabase.INSTANCE;
        if (db == null) {
            synchronized (CastDatabase.class) {
                db = CastDatabase.INSTANCE;
                if (db == null) {
                    db = new CastDatabase_Impl();
                    db.internalOpenHelper = db.createOpenHelper(new DatabaseConfig(context.getApplicationContext()));
                    CastDatabase.INSTANCE = db;
                }
            }
        }
        return db;
    }

    private static SQLiteDatabase open(Context context) {
        CastDatabase db = database(context);
        db.assertNotMainThread();
        return db.getOpenHelper().getDatabase().database;
    }

    /** Stores bitmap as a new record (Base64 JPEG, now); throws when the row cannot be written. */
    public static void saveCastRecord(Context context, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, RECORD_QUALITY, out)) {
            throw new IllegalStateException("cast record image could not be encoded");
        }
        ContentValues values = new ContentValues();
        values.put("previewData", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        values.put("createdAt", System.currentTimeMillis());
        open(context).insertOrThrow("cast_record", null, values);
    }

    /** The stored picture of record id, null if there is no such record. */
    public static String loadPreviewData(Context context, long id) {
        try (Cursor cursor = open(context).rawQuery("SELECT previewData FROM cast_record WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Every record, newest first. */
    public static ArrayList<CastRecord> loadCastRecords(Context context) {
        ArrayList<CastRecord> records = new ArrayList<>();
        try (Cursor cursor = open(context).rawQuery(
                "SELECT id, previewData, createdAt FROM cast_record ORDER BY createdAt DESC, id DESC", null)) {
            while (cursor.moveToNext()) {
                records.add(new CastRecord(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return records;
    }

    /** Deletes the records with these ids in one transaction. */
    public static void deleteCastRecords(Context context, long[] ids) {
        SQLiteDatabase db = open(context);
        db.beginTransaction();
        try {
            for (long id : ids) {
                db.delete("cast_record", "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
