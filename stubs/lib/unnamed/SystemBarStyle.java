// Stands in for androidx.activity.SystemBarStyle (activity 1.10; not in the served activity 1.2.4), as built by
// SystemBarStyle.auto: the night mode is left undefined and the dark mode is detected.
package unnamed;

import android.content.res.Configuration;
import android.graphics.Color;

/**
 * The scrim colours of one system bar for light and dark mode.
 */
public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final int nightMode;
    public final SystemBarScrim detectDarkMode;

    public SystemBarStyle(Object lightScrim, Object darkScrim, SystemBarScrim detectDarkMode) {
        this.lightScrim = ((Number) lightScrim).intValue();
        this.darkScrim = ((Number) darkScrim).intValue();
        this.nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
        this.detectDarkMode = detectDarkMode;
    }

    public final int getScrim(boolean isDark) {
        return isDark ? darkScrim : lightScrim;
    }

    // With the night mode undefined the system keeps contrast itself, so the bar stays transparent.
    public final int getScrimWithEnforcedContrast(boolean isDark) {
        if (nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED) {
            return Color.TRANSPARENT;
        }
        return isDark ? darkScrim : lightScrim;
    }
}
