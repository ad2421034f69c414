// Stands in for Compose UI's Alignment.Horizontal: a horizontal Android gravity.
package unnamed;

/**
 * Where a column puts its children across its width.
 */
public final class HorizontalAlignment {
    public final int gravity;

    public HorizontalAlignment(int gravity) {
        this.gravity = gravity;
    }
}
