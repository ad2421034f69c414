package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** System bar appearance. */
public final class SystemBarsHelper {

    private SystemBarsHelper() {
    }

    /** light true gives dark status and navigation bar icons, for light bar backgrounds. */
    public static void setLightSystemBars(Window window, boolean light) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(light);
        controller.setAppearanceLightNavigationBars(light);
    }
}
