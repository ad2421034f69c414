// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Constraints {
    public static int minWidth(long j) {
        return 0;
    }

    public static int minHeight(long j) {
        return 0;
    }

    public static int maxWidth(long j) {
        return 0;
    }

    public static int maxHeight(long j) {
        return 0;
    }

    public static boolean hasBoundedWidth(long j) {
        return false;
    }

    public static boolean hasBoundedHeight(long j) {
        return false;
    }
}
