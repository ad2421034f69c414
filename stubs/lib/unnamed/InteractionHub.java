// Stands in for Compose foundation's MutableInteractionSource: the scroll view reports its own touches here,
// so nothing is collected.
package unnamed;

/**
 * The interaction source of a scroll state.
 */
public final class InteractionHub {
}
