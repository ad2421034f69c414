// Stands in for a Compose UI modifier element the encrypted screen's column chains last; it adds no layout
// property here.
package unnamed;

/**
 * A modifier element without effect on the Android view.
 */
public final class ContentElement implements FillModifier {

    @Override
    public final void applyTo(UiModifier target) {
    }
}
