// Stands in for androidx.room.DelegatingOpenHelper: an open helper that wraps another one.
package unnamed;

/**
 * An open helper wrapping another; CastDatabase.unwrapToInstance walks these.
 */
public interface DelegatingOpenHelper {
    OpenHelper getDelegate();
}
