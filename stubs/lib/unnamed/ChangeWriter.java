// Stands in for Compose runtime's ComposerChangeListWriter (the composer's changeWriter).
package unnamed;

/**
 * Writes the composer's changes into its change list.
 */
public final class ChangeWriter {
    public final ChangeList changeList = new ChangeList();
}
