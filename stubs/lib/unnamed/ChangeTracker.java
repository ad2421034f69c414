// Stands in for androidx.room.InvalidationTracker: only its type is used (CastDatabase_Impl returns null for it).
package unnamed;

/**
 * Table change tracker; the cast history needs none, so only the type exists.
 */
public final class ChangeTracker {
}
