// Stands in for androidx.activity.result.ActivityResultLauncher under its renamed name: hands on to the served one.
package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** Launches the contract it was registered with. */
public class ResultLauncher {
    public final ActivityResultLauncher<Object> launcher;

    public ResultLauncher(ActivityResultLauncher<Object> launcher) {
        this.launcher = launcher;
    }

    /** Starts the request with input; the result goes to the registered callback. */
    public final void launch(Object input) {
        launcher.launch(input);
    }
}
