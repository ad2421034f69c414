// Stand-in for AndroidX fragment/lifecycle/arch-core internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class LogUtil {
    public static boolean isLoggingEnabled(int i) {
        return false;
    }

    public static boolean isLogLevelEnabled(int i) {
        return false;
    }
}
