package unnamed;

import android.widget.ImageView;

/**
 * Small view set-up helpers.
 */
public final class ViewUtils {

    /** Makes an image button take taps and focus. */
    public static void setup(ImageView view) {
        view.setClickable(true);
        view.setFocusable(true);
    }
}
