// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ResolverBackend {
    public Object lookup(String str) {
        return null;
    }

    public DeviceLog resolve(String str, DispatchAction dispatchAction) {
        return null;
    }
}
