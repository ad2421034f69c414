// Stand-in for Compose / Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class Range {
    public static void registerValues(FontWeight[] fontWeightArr) {
    }

    public static int compareInts(int first, int second) {
        return 0;
    }

    public static double clamp(double value, Object start, Object end) {
        return 0.0;
    }

    public static boolean areEqual(Object first, Object second) {
        return false;
    }
}
