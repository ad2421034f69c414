// Stands in for Compose runtime's Operation.SideEffect.
package unnamed;

/**
 * Operations queued in the change list while composing.
 */
public final class Operations {
    /** Runs its argument, a Function0, once the pass is over. */
    public static final Object SIDE_EFFECT = new Operations();
}
