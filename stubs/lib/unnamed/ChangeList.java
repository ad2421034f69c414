// Stands in for Compose runtime's ChangeList (the composer's changeWriter.changeList).
package unnamed;

/**
 * The changes recorded during a pass.
 */
public final class ChangeList {
    public final OperationStack operations = new OperationStack();
}
