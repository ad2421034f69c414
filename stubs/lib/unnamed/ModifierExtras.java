// Stands in for Compose UI/foundation modifier factories the encrypted screen uses: Modifier.composed and
// Modifier.overscroll. Neither adds a layout property on an Android view.
package unnamed;

/**
 * Modifier factories without an Android layout property.
 */
public final class ModifierExtras {

    /** modifier with the block added; the block sets nothing here, so modifier is returned. */
    public static UiModifier with(UiModifier modifier, ModifierLambda block) {
        return modifier;
    }

    /** The overscroll effect; ScrollView draws its own, so this is an empty modifier. */
    public static FillModifier scrollEffect(Object source, Object style, int changed) {
        return new UiModifier();
    }
}
