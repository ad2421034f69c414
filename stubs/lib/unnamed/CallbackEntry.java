// Stand-in for AndroidX activity result registry internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

import androidx.activity.result.ActivityResultCallback;

public final class CallbackEntry {
    public ActivityResultCallback callback;
}
