// Stands in for Compose foundation's Orientation.
package unnamed;

/**
 * Scroll directions; a scrolling node here is always a vertical ScrollView.
 */
public final class ScrollOrientation {
    public static final Object Vertical = new ScrollOrientation();
}
