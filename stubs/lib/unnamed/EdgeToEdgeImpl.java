// Stands in for androidx.activity's EdgeToEdgeApi21..Api29 (EdgeToEdge.kt, activity 1.10; not in the served
// activity 1.2.4), merged by API level: the edge-to-edge set-up below API 30.
package unnamed;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Draws behind the bars with the styles' scrims, light bar icons on light scrims (status bar from
 * API 23, navigation bar from API 26), contrast enforcement from API 29.
 */
public class EdgeToEdgeImpl implements EdgeToEdgeController {

    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (Build.VERSION.SDK_INT >= 29) {
            window.setStatusBarColor(statusBarStyle.getScrimWithEnforcedContrast(statusBarIsDark));
            window.setNavigationBarColor(navigationBarStyle.getScrimWithEnforcedContrast(navigationBarIsDark));
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(
                    navigationBarStyle.nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED);
        } else {
            window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
            window.setNavigationBarColor(Build.VERSION.SDK_INT >= 26
                    ? navigationBarStyle.getScrim(navigationBarIsDark)
                    : navigationBarStyle.darkScrim);
        }
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        if (Build.VERSION.SDK_INT >= 26) {
            controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
        }
    }

    @Override
    public void configureWindow(Window window) {
        if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
