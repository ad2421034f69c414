package unnamed;

public final class ItemCopyOp extends StackOperation {
    public static final ItemCopyOp INSTANCE = new ItemCopyOp(0, 1, 1);

    /**
     * Argument 0 must be a CurveSpec, or the cast throws. It is queued on observers.pending, not
     * applied at once.
     */
    @Override
    public final void apply(ExecutionFrame executionFrame, Interpreter interpreter, SlotList slotList, Observers observers, OpContext opContext) {
        CurveSpec curveSpec = (CurveSpec) executionFrame.argument(0);
        observers.pending.add(curveSpec);
    }

    public ItemCopyOp(int intArgs, int objectArgs, int variant) {
        super(intArgs, objectArgs, variant);
    }
}
