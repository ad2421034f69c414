// Stands in for Compose runtime's PersistentCompositionLocalMap: UiComposer keeps no locals on its nodes,
// so the map has no content.
package unnamed;

/**
 * The composition locals in force at a node.
 */
public final class LocalMap {
}
