// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class BaseSocketAdapter {
    public BaseSocketAdapter(DeviceLog deviceLog, DeviceLog deviceLog2, DeviceLog deviceLog3, DeviceLog deviceLog4) {
    }

    public void configureTls(javax.net.ssl.SSLSocket sSLSocket, String str, java.util.List list) {
    }

    public String getSelectedProtocol(javax.net.ssl.SSLSocket sSLSocket) {
        return null;
    }
}
