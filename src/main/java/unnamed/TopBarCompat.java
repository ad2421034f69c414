package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Keeps a top bar clear of the status bar.
 */
public final class TopBarCompat {

    /** The bar keeps its own padding and gains the status bar height on top. */
    public static void fitTopBar(View topBar) {
        ViewCompat.setOnApplyWindowInsetsListener(topBar, new InsetPadding(topBar.getPaddingLeft(),
                topBar.getPaddingTop(), topBar.getPaddingRight(), topBar.getPaddingBottom()));
        ViewCompat.requestApplyInsets(topBar);
    }
}
