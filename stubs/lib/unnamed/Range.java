// Stand-in for Compose / Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class Range {
    public static void registerValues(FontWeight[] fontWeightArr) {
    }

    public static int compareInts(int i, int i2) {
        return 0;
    }

    public static double clamp(double d, Object obj, Object obj2) {
        return 0.0;
    }

    public static boolean areEqual(Object obj, Object obj2) {
        return false;
    }
}
