// Stands in for androidx.sqlite.db.SupportSQLiteOpenHelper (the interface CastDatabase holds), a small working
// replacement on android.database.sqlite.
package unnamed;

/**
 * Opens the database on first use; every call returns the same open database.
 */
public interface OpenHelper {
    FrameworkDatabase getDatabase();
}
