// Stands in for androidx ComponentActivity/FragmentActivity under their renamed name: hands on to the served
// androidx.fragment FragmentActivity and its ActivityResultRegistry.
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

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
}
