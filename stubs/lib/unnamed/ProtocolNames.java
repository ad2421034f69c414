// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ProtocolNames {
    public static java.util.List toAlpnList(java.util.List list) {
        return null;
    }
}
