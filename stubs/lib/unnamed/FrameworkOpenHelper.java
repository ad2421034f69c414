// Stands in for androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper (its factory inlined): a small working
// replacement on android.database.sqlite.SQLiteOpenHelper.
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database file at the callback's version and hands create, upgrade and
 * downgrade to the callback.
 */
public final class FrameworkOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    public final OpenCallback callback;
    public FrameworkDatabase openDatabase;

    public FrameworkOpenHelper(Context context, String name, OpenCallback callback) {
        super(context, name, null, callback.version);
        this.callback = callback;
    }

    @Override
    public final synchronized FrameworkDatabase getDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // A new wrapper only when the framework reopened the database.
        if (openDatabase == null || openDatabase.database != db) {
            openDatabase = new FrameworkDatabase(db);
        }
        return openDatabase;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        callback.onCreate(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(db, oldVersion, newVersion);
    }
}
