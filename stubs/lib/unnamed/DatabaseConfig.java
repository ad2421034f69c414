// Stands in for androidx.room.DatabaseConfiguration, reduced to the context the open helper is built with.
package unnamed;

import android.content.Context;

/**
 * What the database is built with: only the context is needed here.
 */
public final class DatabaseConfig {
    public final Context context;

    public DatabaseConfig(Context context) {
        this.context = context;
    }
}
