// Stands in for androidx ComponentActivity/FragmentActivity under their renamed name: hands on to the served
// androidx.fragment FragmentActivity and its ActivityResultRegistry and OnBackPressedDispatcher.
package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of every activity: a FragmentActivity whose result launchers take the callback first and
 * the contract second. Registering is allowed from the constructor or a field initialiser, since
 * both run before the activity is started.
 */
public class ActivityHost extends FragmentActivity {

    /** Registers contract with callback receiving each result. */
    public final ActivityResultLauncher registerForResult(ActivityResultCallback callback, ResultContract contract) {
        return registerForActivityResult(contract, callback);
    }

    /** Same as registerForResult. */
    public final ActivityResultLauncher registerResultLauncher(ActivityResultCallback callback, ResultContract contract) {
        return registerForActivityResult(contract, callback);
    }

    /** The back dispatcher with the callback given before its lifecycle owner. */
    public final BackDispatcher getBackDispatcher() {
        return new BackDispatcher();
    }

    /** Adds back callbacks to this activity's OnBackPressedDispatcher. */
    public final class BackDispatcher {
        /** The callback is removed when owner is destroyed. */
        public void addCallback(OnBackPressedCallback callback, LifecycleOwner owner) {
            getOnBackPressedDispatcher().addCallback(owner, callback);
        }

        /** Same as addCallback. */
        public void addBackHandler(OnBackPressedCallback callback, LifecycleOwner owner) {
            addCallback(callback, owner);
        }
    }
}
