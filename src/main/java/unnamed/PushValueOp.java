/*
 * Passes its one object argument from the frame to the slot list's storeValue; INSTANCE is the
 * shared copy built with one object argument.
 */
package unnamed;

public final class PushValueOp extends StackOperation {

    public static final PushValueOp INSTANCE = new PushValueOp(0, 1, 1);

    public PushValueOp(int intArgs, int objectArgs, int variant) {
        super(intArgs, objectArgs, variant);
    }

    @Override
    public final void execute(ExecutionFrame frame, Interpreter interpreter, SlotList slots, Observers observers, OpContext context) {
        slots.storeValue(frame.getObject(0));
    }
}
