// Stands in for Compose foundation's default overscroll factory source (LocalOverscrollConfiguration);
// ScrollView draws its own edge effect, so it is only a marker.
package unnamed;

/**
 * Where the overscroll effect of a scrolling node comes from.
 */
public final class EffectSources {
    public static final Object DEFAULT = new EffectSources();
}
