// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ConnectionHolder {
    public Object callTag;

    public Object connection;

    public boolean connectionAcquired;

    public Object exchange;

    public PooledConnection currentConnection() {
        return null;
    }

    public java.net.Socket releaseConnection(boolean z, boolean z2, boolean z3) {
        return null;
    }
}
