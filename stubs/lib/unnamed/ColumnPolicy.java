// Stands in for Compose foundation's ColumnMeasurePolicy: children stacked top to bottom.
package unnamed;

/**
 * The policy of a column; a node is always a vertical LinearLayout, so only the gravity differs.
 */
public final class ColumnPolicy extends LayoutPolicy {

    public ColumnPolicy(int gravity) {
        super(gravity);
    }
}
