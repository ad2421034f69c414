/*
 * A connection route made of an address, a proxy and a resolved socket address. The constructor
 * checks the address first and the socket address second, throwing through ThrowHelper on null;
 * the proxy is stored as given. equals and hashCode use all three fields.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class Route {
    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        super();
        if (address != null) {
            if (socketAddress != null) {
                this.address = address;
                this.proxy = proxy;
                this.socketAddress = socketAddress;
                return;
            }
            ThrowHelper.raise("inetSocketAddress == null");
            throw null;
        }
        ThrowHelper.raise("address == null");
        throw null;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Route) && ((Route) obj).address.equals(this.address) && ((Route) obj).proxy.equals(this.proxy) && ((Route) obj).socketAddress.equals(this.socketAddress);
    }

    @Override
    public int hashCode() {
        // Uses the 17/31 scheme, since 527 is 17 × 31. With hashes a = 1, p = 2 and s = 3, this
        // gives ((1 + 527) × 31 + 2) × 31 + 3 = 507473.
        return this.socketAddress.hashCode() + ((this.proxy.hashCode() + ((this.address.hashCode() + 527) * 31)) * 31);
    }

    @Override
    public String toString() {
        // Only the socket address is printed.
        return "Route{" + this.socketAddress + "}";
    }
}
