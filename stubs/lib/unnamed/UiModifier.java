// Stands in for Compose UI's Modifier chain. Here a modifier is the set of layout properties its elements
// give a node's Android view: fill, width cap, padding, weight, background colour and scrolling.
package unnamed;

/**
 * The layout properties of a node; then copies them and lets the next element add its own. A
 * modifier chained into another adds its properties too.
 */
public final class UiModifier implements FillModifier {
    public boolean fillWidth;
    public boolean fillHeight;
    /** Width cap in dp; NaN for none. */
    public float maxWidth = Float.NaN;
    public float paddingStart;
    public float paddingTop;
    public float paddingEnd;
    public float paddingBottom;
    /** Share of the parent column's free height; 0 for none. */
    public float weight;
    /** Background colour resource id (an Integer); null for none. */
    public Object background;
    /** Set when the node scrolls. */
    public ScrollStateHolder scrollState;

    public final UiModifier then(FillModifier element) {
        UiModifier result = new UiModifier();
        applyTo(result);
        element.applyTo(result);
        return result;
    }

    /** This modifier with a background of the colour resource color. */
    public final UiModifier background(Object color) {
        UiModifier result = new UiModifier();
        applyTo(result);
        result.background = color;
        return result;
    }

    @Override
    public final void applyTo(UiModifier target) {
        target.fillWidth |= fillWidth;
        target.fillHeight |= fillHeight;
        if (!Float.isNaN(maxWidth)) {
            target.maxWidth = maxWidth;
        }
        target.paddingStart += paddingStart;
        target.paddingTop += paddingTop;
        target.paddingEnd += paddingEnd;
        target.paddingBottom += paddingBottom;
        if (weight != 0.0F) {
            target.weight = weight;
        }
        if (background != null) {
            target.background = background;
        }
        if (scrollState != null) {
            target.scrollState = scrollState;
        }
    }
}
