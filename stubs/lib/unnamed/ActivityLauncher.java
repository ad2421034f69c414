// Stands in for androidx.activity.result.ActivityResultLauncher under a second renamed name.
package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** A ResultLauncher; the field initialisers that register it name this type. */
public final class ActivityLauncher extends ResultLauncher {

    public ActivityLauncher(ActivityResultLauncher<Object> launcher) {
        super(launcher);
    }
}
