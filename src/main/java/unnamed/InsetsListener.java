package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets listener; kind 1, the only one, lifts the bottom navigation above the navigation bar: its bottom
 * margin becomes the layout's margin plus the system-bar bottom inset.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int baseMargin;

    public InsetsListener(int baseMargin, int kind) {
        this.kind = kind;
        this.baseMargin = baseMargin;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = baseMargin + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        view.setLayoutParams(params);
        return insets;
    }
}
