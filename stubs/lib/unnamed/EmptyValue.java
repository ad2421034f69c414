// Stands in for Compose runtime's Composer.Companion.Empty marker.
package unnamed;

/**
 * The value of a slot that nothing has been remembered in yet.
 */
public final class EmptyValue {
}
