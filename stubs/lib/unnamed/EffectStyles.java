// Stands in for Compose foundation's standard overscroll effect style; ScrollView draws its own edge effect,
// so it is only a marker.
package unnamed;

/**
 * The look of the overscroll effect.
 */
public final class EffectStyles {
    public static final Object STANDARD = new EffectStyles();
}
