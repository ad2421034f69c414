// Stands in for Compose UI's Modifier.Element.
package unnamed;

/**
 * One link of a modifier chain: it sets its layout properties on the UiModifier it is chained to.
 */
public interface FillModifier {
    void applyTo(UiModifier target);
}
