// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class CallReference extends java.lang.ref.WeakReference {
    public CallReference(ConnectionHolder holder, Object callTag) {
        super(holder);
    }
}
