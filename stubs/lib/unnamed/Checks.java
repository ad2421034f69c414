// Stands in for the Kotlin/Compose throw helpers (kotlin.PreconditionsKt error/require, Compose's
// throwIllegalStateException) under one renamed holder.
package unnamed;

/** Throw helpers: each call throws. */
public final class Checks {

    private Checks() {
    }

    /** Throws IllegalStateException with message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** Throws IllegalArgumentException with message. */
    public static void require(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Throws IllegalStateException with message. */
    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
