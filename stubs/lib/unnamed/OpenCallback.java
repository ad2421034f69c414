// Stands in for androidx.room.RoomOpenHelper (a SupportSQLiteOpenHelper.Callback): creates the schema through the
// delegate; no migrations exist, so a version change rebuilds the tables.
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Open callback for FrameworkOpenHelper; the schema version is the delegate's.
 */
public final class OpenCallback {
    public final DatabaseConfig config;
    public final OpenDelegate delegate;
    public final int version;

    public OpenCallback(DatabaseConfig config, OpenDelegate delegate) {
        this.config = config;
        this.delegate = delegate;
        this.version = delegate.version;
    }

    public final void onCreate(SQLiteDatabase db) {
        delegate.createAllTables(db);
    }

    // Any other stored version is dropped and created again, both upwards and downwards.
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.dropAllTables(db);
        delegate.createAllTables(db);
    }
}
