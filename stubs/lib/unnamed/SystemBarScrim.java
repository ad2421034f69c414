// Stands in for the Kotlin lambda SystemBarStyle.auto passes as detectDarkMode (androidx.activity 1.10).
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Tells whether the bars are dark: kind 17 follows the night mode of the resources.
 */
public final class SystemBarScrim {
    public final int kind;

    public SystemBarScrim(int kind) {
        this.kind = kind;
    }

    public final boolean isDark(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
