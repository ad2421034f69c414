// Stands in for androidx.sqlite.db.framework.FrameworkSQLiteDatabase: the framework database behind an OpenHelper.
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps the open framework database; callers run their SQL on database directly.
 */
public final class FrameworkDatabase {
    public final SQLiteDatabase database;

    public FrameworkDatabase(SQLiteDatabase database) {
        this.database = database;
    }
}
