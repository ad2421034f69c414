// Stands in for androidx.core.view.ViewCompat.requestApplyInsets under a renamed holder: hands on to the
// served ViewCompat.
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Asks for the window insets to be dispatched to a view again. */
public final class InsetsHelper {

    private InsetsHelper() {
    }

    public static void requestApplyInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
