// Stands in for androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener under a second renamed
// holder: hands on to the served ViewCompat.
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/** Sets a view's window-insets listener. */
public final class ViewInsetsApplier {

    private ViewInsetsApplier() {
    }

    public static void setInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
