// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class PooledConnection {
    public java.util.List<java.lang.ref.Reference> calls;

    public Object multiplexer;

    public boolean isEligible(TargetAddress address, Object route) {
        return false;
    }
}
