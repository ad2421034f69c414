// Stands in for Compose foundation's ColumnScope.weight(1f), the modifier of a filling Spacer.
package unnamed;

/**
 * Modifiers of spacers.
 */
public final class SpaceModifiers {

    /** Takes an equal share of the column's free height (layout weight 1). */
    public static UiModifier fill() {
        UiModifier modifier = new UiModifier();
        modifier.weight = 1.0F;
        return modifier;
    }
}
