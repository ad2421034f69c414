// Stand-in for Compose / AndroidX core/emoji2/appcompat/material internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class CoroutineUtils {
    public static void handleException(Object obj, Throwable throwable) {
    }

    public static Object launch(Object obj, Object obj2, ActivationTask activationTask, int i) {
        return null;
    }
}
