// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface Resolver {
    boolean accepts(Object obj);

    Object lookup(String str);

    DeviceLog resolve(String str, DispatchAction dispatchAction);
}
