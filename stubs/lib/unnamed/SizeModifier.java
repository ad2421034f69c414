// Stands in for Compose foundation's SizeElement (here as widthIn(max = ...)).
package unnamed;

/**
 * Size limits of a node. The last constructor argument is Kotlin's default mask: a set bit leaves
 * that argument unspecified. Only the width cap takes effect on the Android view.
 */
public final class SizeModifier implements FillModifier {
    public final float maxWidth;

    public SizeModifier(float minWidth, float minHeight, float maxWidth, float maxHeight, int defaults) {
        this.maxWidth = (defaults & 4) != 0 ? Float.NaN : maxWidth;
    }

    /** This element followed by other (a FillModifier). */
    public final UiModifier then(Object other) {
        return new UiModifier().then(this).then((FillModifier) other);
    }

    @Override
    public final void applyTo(UiModifier target) {
        if (!Float.isNaN(maxWidth)) {
            target.maxWidth = maxWidth;
        }
    }
}
