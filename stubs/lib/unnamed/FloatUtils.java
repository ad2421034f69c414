// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class FloatUtils {
    public static boolean equal(float first, float second) {
        return false;
    }
}
