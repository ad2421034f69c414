// Stands in for Kotlin's CharsKt.checkRadix and Compose UI's layer invalidation (LayoutModifierNodeKt).
package unnamed;

/**
 * Small checks and node helpers.
 */
public final class SupportUtils {

    /** Throws when radix is outside Character.MIN_RADIX..Character.MAX_RADIX (2..36). */
    public static void checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
    }

    /** Asks for the node's layer to be redrawn; nothing draws SurfaceNode layers here (dead code). */
    public static void invalidateLayer(SurfaceNode node) {
    }
}
