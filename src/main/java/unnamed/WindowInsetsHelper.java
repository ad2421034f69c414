package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Insets for screen headers. */
public final class WindowInsetsHelper {

    private WindowInsetsHelper() {
    }

    /** Keeps header clear of the status bar, on top of the padding it has now. */
    public static void applyInsets(View header) {
        ViewCompat.setOnApplyWindowInsetsListener(header, new InsetPadding(header.getPaddingLeft(),
                header.getPaddingTop(), header.getPaddingRight(), header.getPaddingBottom()));
        ViewCompat.requestApplyInsets(header);
    }
}
