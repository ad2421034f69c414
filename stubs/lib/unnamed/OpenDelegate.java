// Stands in for the RoomOpenHelper.Delegate that Room generates inside CastDatabase_Impl: the schema of the cast
// history, version 14.
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.example.test.data.CastDatabase_Impl;

/**
 * Creates and drops the tables of CastDatabase_Impl. The one table is cast_record: an
 * auto-increment id, the Base64 JPEG previewData and the createdAt time in milliseconds.
 */
public final class OpenDelegate {
    public final int version;
    public final CastDatabase_Impl database;

    public OpenDelegate(int version, CastDatabase_Impl database) {
        this.version = version;
        this.database = database;
    }

    public final void createAllTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cast_record (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, previewData TEXT NOT NULL, createdAt INTEGER NOT NULL)");
    }

    public final void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS cast_record");
    }
}
