// Stands in for Compose UI's Alignment (Alignment.Companion): each alignment is an Android gravity.
package unnamed;

import android.view.Gravity;

/**
 * Two-dimensional alignments, and the horizontal ones a column uses.
 */
public final class LayoutAlignment {
    public static final LayoutAlignment CENTER = new LayoutAlignment(Gravity.CENTER);
    public static final Object TOP_CENTER = new LayoutAlignment(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    public static final HorizontalAlignment START = new HorizontalAlignment(Gravity.START);
    public static final HorizontalAlignment CENTER_HORIZONTAL = new HorizontalAlignment(Gravity.CENTER_HORIZONTAL);

    public final int gravity;

    public LayoutAlignment(int gravity) {
        this.gravity = gravity;
    }
}
