// Stands in for Compose foundation's ScrollableElement (Modifier.scrollable).
package unnamed;

/**
 * Makes the node scroll with state; the node becomes a ScrollView.
 */
public final class ScrollableElement implements FillModifier {
    public final ScrollStateHolder state;

    public ScrollableElement(ScrollStateHolder state, Object orientation, InteractionHub interactions, boolean enabled) {
        this.state = state;
    }

    @Override
    public final void applyTo(UiModifier target) {
        target.scrollState = state;
    }
}
