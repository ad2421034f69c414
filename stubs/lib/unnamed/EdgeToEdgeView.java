// Stands in for the hidden helper view androidx.activity adds to the decor view (activity 1.10; not in the served
// activity 1.2.4) so the bar styles follow a dark-mode change.
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * A gone view that re-applies the bar styles when the configuration changes.
 */
public final class EdgeToEdgeView extends View {
    public final EdgeToEdgeRunnable applyRunnable;

    public EdgeToEdgeView(EdgeToEdgeRunnable applyRunnable, Context context) {
        super(context);
        this.applyRunnable = applyRunnable;
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyRunnable.run();
    }
}
