// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class NumberUtils {
    public static boolean equal(long first, long second) {
        return false;
    }
}
