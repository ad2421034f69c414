// Stands in for Compose UI's node init block (Updater.init); a new UiNodeHolder needs nothing more.
package unnamed;

/**
 * The init step of a new layout node.
 */
public final class NodeInitializer {
}
