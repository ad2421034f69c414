// Stands in for androidx.activity's EdgeToEdgeApi30 (EdgeToEdge.kt, activity 1.10; not in the served activity 1.2.4).
package unnamed;

import android.view.Window;
import android.view.WindowManager;

/**
 * As below API 30, but the content may always extend into the display cutout.
 */
public class EdgeToEdgeApi30 extends EdgeToEdgeImpl {

    @Override
    public void configureWindow(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
