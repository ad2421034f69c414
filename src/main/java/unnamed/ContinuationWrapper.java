/*
 * Resumes a SuspendBody. resume records the incoming value, sets the sign bit of state, and calls
 * the body again with this wrapper as its continuation.
 */
package unnamed;

public final class ContinuationWrapper extends ContinuationBase {
    public SuspendBody flow;
    public Object result;
    public int state;
    public Object lastValue;
    public final SuspendBody body;

    public ContinuationWrapper(SuspendBody body, ContinuationRef continuation) {
        super(continuation);
        this.body = body;
    }

    @Override
    public final Object resume(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the top bit and leaves the low bits of state as they
        // were.
        this.state |= Integer.MIN_VALUE;
        return this.body.call(null, this);
    }
}
