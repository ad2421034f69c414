// Stands in for Compose foundation's BoxKt.maybeCachedBoxMeasurePolicy: a box here is a node laid out with
// the gravity of its content alignment.
package unnamed;

/**
 * Measure policies of Box.
 */
public final class BoxLayouts {

    /** The policy of a box whose content sits at alignment (a LayoutAlignment). */
    public static LayoutPolicy boxPolicy(Object alignment) {
        return new LayoutPolicy(((LayoutAlignment) alignment).gravity);
    }
}
