// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class StateRegistry {
    public Object getValue() {
        return null;
    }

    public boolean compareAndSet(StateSnapshot stateSnapshot, StateSnapshot stateSnapshot2) {
        return false;
    }
}
