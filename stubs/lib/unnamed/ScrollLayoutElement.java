// Stands in for Compose foundation's ScrollingLayoutElement (the layout half of Modifier.verticalScroll).
package unnamed;

/**
 * Lays the node's content out at the scroll offset of state; the node becomes a ScrollView.
 */
public final class ScrollLayoutElement implements FillModifier {
    public final ScrollStateHolder state;

    public ScrollLayoutElement(ScrollStateHolder state) {
        this.state = state;
    }

    @Override
    public final void applyTo(UiModifier target) {
        target.scrollState = state;
    }
}
