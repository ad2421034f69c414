// Stands in for Compose foundation's ColumnKt.columnMeasurePolicy: a column here is a vertical LinearLayout
// with the gravity of its horizontal alignment.
package unnamed;

/**
 * Measure policies of Column.
 */
public final class Columns {

    /** The policy of a column whose children line up at alignment; composer and changed are not read. */
    public static ColumnPolicy columnPolicy(HorizontalAlignment alignment, UiComposer composer, int changed) {
        return new ColumnPolicy(alignment.gravity);
    }
}
