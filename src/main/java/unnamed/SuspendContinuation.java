/*
 * Continuation for a suspending call on SuspendOwner: when resumed, it stores the value, marks
 * state and re-enters owner.resume with this same object.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {
    public CoroutineStep chain;
    public Object result;
    public int state;
    public final SuspendOwner owner;

    public SuspendContinuation(SuspendOwner owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // OR-ing in the sign bit leaves the lower 31 bits unchanged; for example, a state of 2
        // becomes Integer.MIN_VALUE + 2.
        state |= Integer.MIN_VALUE;
        return owner.resume(0L, this);
    }
}
