// Stands in for Compose UI's MeasurePolicy: here only the gravity a node gives its children.
package unnamed;

/**
 * How a node places its children: the Android gravity of its LinearLayout.
 */
public class LayoutPolicy {
    public final int gravity;

    public LayoutPolicy(int gravity) {
        this.gravity = gravity;
    }
}
