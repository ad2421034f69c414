/*
 * Configures an Android TLS socket for ALPN and reads back the negotiated application protocol, on
 * top of a base adapter that receives four DeviceLog values. configureTls turns on session tickets
 * when the platform accepts the socket, then writes the ALPN list built from the protocol list
 * into the socket's parameters. getSelectedProtocol is read after the handshake.
 */
package unnamed;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketAdapter extends BaseSocketAdapter {
    @Override
    public final void configureTls(SSLSocket socket, String hostname, List protocols) {
        try {
            try {
                // setUseSessionTickets throws IllegalArgumentException for sockets the platform
                // does not support, so it runs only after this check.
                if (SSLSockets.isSupportedSocket(socket)) {
                    SSLSockets.setUseSessionTickets(socket, true);
                }
                // The parameters are read, changed and written back, because changes take effect
                // only through setSSLParameters.
                SSLParameters sslParameters = socket.getSSLParameters();
                sslParameters
                        .setApplicationProtocols((String[]) ProtocolNames.toAlpnList(protocols).toArray(new String[0]));
                socket.setSSLParameters(sslParameters);
            } catch (IllegalArgumentException e) {
                throw new IOException("Android internal error", e);
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        // An empty string and null both mean no protocol was agreed, and each yields null.
        String applicationProtocol = socket.getApplicationProtocol();
        String protocol = null;
        if (applicationProtocol != null) {
            if (!applicationProtocol.isEmpty()) {
                protocol = applicationProtocol;
            }
        }
        return protocol;
    }

    public AndroidSocketAdapter(DeviceLog first, DeviceLog second, DeviceLog third, DeviceLog fourth) {
        super(first, second, third, fourth);
    }

    /**
     * The unchecked cast to T lets a checked exception leave a method that declares none. The
     * return type exists only so callers can write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
