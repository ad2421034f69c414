// Stands in for Compose runtime helpers: ComposedModifierKt.materializeModifier and the change list's
// setObject for an operation argument.
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Composer helpers.
 */
public final class ComposeOps {

    /** modifier with its composed parts resolved; this chain has none, so it is returned as is. */
    public static UiModifier materialize(UiComposer composer, UiModifier modifier) {
        return modifier;
    }

    /** Sets argument index of the operation last pushed on operations. */
    public static void setArg(OperationStack operations, int index, Function0 argument) {
        operations.setArg(index, argument);
    }
}
