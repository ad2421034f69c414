// Stands in for androidx.activity's EdgeToEdgeImpl interface (EdgeToEdge.kt, activity 1.10; not in the served
// activity 1.2.4): lays the window out behind the system bars.
package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Applies the bar styles to the window and sets its display cutout mode.
 */
public interface EdgeToEdgeController {
    void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark);

    void configureWindow(Window window);
}
