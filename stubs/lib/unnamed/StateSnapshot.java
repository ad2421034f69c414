// Stand-in for Compose / okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class StateSnapshot {
    public Object firstOwner;

    public Object lastOwner;

    public HashTrieMap owners;

    public StateSnapshot(StateSource stateSource) {
    }

    public StateSnapshot(Object firstOwner, Object lastOwner, HashTrieMap owners) {
    }
}
