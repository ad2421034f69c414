// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ThrowHelper {
    public static void raise(String message) {
    }
}
