// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class StackOperation {
    public StackOperation(int intArgs, int objectArgs, int variant) {
    }

    public void execute(ExecutionFrame executionFrame, Interpreter interpreter, SlotList slotList, Observers observers, OpContext opContext) {
    }

    public void apply(ExecutionFrame executionFrame, Interpreter interpreter, SlotList slotList, Observers observers, OpContext opContext) {
    }
}
