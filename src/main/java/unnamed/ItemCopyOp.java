package unnamed;

import kotlin.jvm.functions.Function0;

public final class ItemCopyOp extends StackOperation {
    public static final ItemCopyOp INSTANCE = new ItemCopyOp(0, 1, 1);

    /**
     * Argument 0 must be a Function0, or the cast throws. It is queued on observers.pending, not
     * applied at once.
     */
    @Override
    public final void apply(ExecutionFrame executionFrame, Interpreter interpreter, SlotList slotList, Observers observers, OpContext opContext) {
        Function0 action = (Function0) executionFrame.argument(0);
        observers.pending.add(action);
    }

    public ItemCopyOp(int intArgs, int objectArgs, int variant) {
        super(intArgs, objectArgs, variant);
    }
}
