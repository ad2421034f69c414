// Stands in for Compose foundation's FillElement (fillMaxWidth, fillMaxHeight, fillMaxSize).
package unnamed;

/**
 * Fills the parent's width, height or both (MATCH_PARENT).
 */
public final class FillModifiers implements FillModifier {
    public static final FillModifier FILL_MAX_WIDTH = new FillModifiers(true, false);
    public static final Object FILL_MAX_HEIGHT = new FillModifiers(false, true);
    public static final UiModifier FILL_MAX_SIZE = new UiModifier().then(new FillModifiers(true, true));

    public final boolean width;
    public final boolean height;

    public FillModifiers(boolean width, boolean height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final void applyTo(UiModifier target) {
        target.fillWidth |= width;
        target.fillHeight |= height;
    }
}
