// Stands in for the lambda androidx.activity's enableEdgeToEdge runs (activity 1.10; not in the served activity
// 1.2.4): detects dark bars from the view's resources and applies both bar styles.
package unnamed;

import android.view.View;

import com.example.test.activity.EdapActivity;

/**
 * Kind 2 applies the styles to the activity's window; it runs at once and again on each
 * configuration change (see EdgeToEdgeView).
 */
public final class EdgeToEdgeRunnable implements Runnable {
    public final int kind;
    public final EdgeToEdgeController controller;
    public final SystemBarStyle statusBarStyle;
    public final SystemBarStyle navigationBarStyle;
    public final EdapActivity activity;
    public final View view;

    public EdgeToEdgeRunnable(EdgeToEdgeController controller, SystemBarStyle statusBarStyle,
            SystemBarStyle navigationBarStyle, EdapActivity activity, View view, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.statusBarStyle = statusBarStyle;
        this.navigationBarStyle = navigationBarStyle;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        boolean statusBarIsDark = statusBarStyle.detectDarkMode.isDark(view.getResources());
        boolean navigationBarIsDark = navigationBarStyle.detectDarkMode.isDark(view.getResources());
        controller.setUp(statusBarStyle, navigationBarStyle, activity.getWindow(), view,
                statusBarIsDark, navigationBarIsDark);
    }
}
