// Stands in for Compose runtime's change-list Operations stack: the operations queued while composing.
package unnamed;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Operations pushed during a pass, each with its arguments; UiComposer runs them when the pass is
 * over. The only operation here is Operations.SIDE_EFFECT, whose argument 0 is a Function0.
 */
public final class OperationStack {
    private final ArrayList<Object> operations = new ArrayList<>();
    private final ArrayList<Object[]> arguments = new ArrayList<>();

    public final void push(Object operation) {
        operations.add(operation);
        arguments.add(new Object[1]);
    }

    /** Sets argument index of the operation last pushed. */
    public final void setArg(int index, Object argument) {
        arguments.get(arguments.size() - 1)[index] = argument;
    }

    /** Runs the queued side effects in the order they were pushed, then empties the stack. */
    public final void runAll() {
        for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i) == Operations.SIDE_EFFECT) {
                ((Function0) arguments.get(i)[0]).invoke();
            }
        }
        operations.clear();
        arguments.clear();
    }
}
