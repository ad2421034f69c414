/*
 * Mutable request record tying an id to a source fragment, with attempt counts, last error,
 * progress, and current and pending lifecycle states.
 */
package unnamed;

public final class RequestState {
    public int attempts;
    public BaseFragment source;
    public LifecycleState state;
    public int lastError;
    public int maxAttempts;
    public boolean flagged;
    public int requestId;


    public int progress;
    public LifecycleState pendingState;

    public RequestState(int requestId, BaseFragment source) {
        this.requestId = requestId;
        this.source = source;
        this.flagged = false;
        // Both constructors start current and pending states at RESUMED; they differ only in
        // flagged.
        this.pendingState = this.state = LifecycleState.RESUMED;
    }

    /**
     * The int argument is ignored; choosing this overload only sets flagged to true.
     */
    public RequestState(int requestId, BaseFragment source, int unused) {
        this.requestId = requestId;
        this.source = source;
        this.flagged = true;
        this.pendingState = this.state = LifecycleState.RESUMED;
    }

    /**
     * Leaves every field at its default: null references, zero counts, false.
     */
    public RequestState() {
    }
}
