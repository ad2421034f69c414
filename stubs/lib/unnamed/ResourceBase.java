// Stand-in for AndroidX core/emoji2/appcompat/material / Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class ResourceBase {
    public static Object companion;

    public boolean shouldYield(Job job) {
        return false;
    }

    public void reschedule(Job job, DispatchRunnable dispatchRunnable) {
    }
}
