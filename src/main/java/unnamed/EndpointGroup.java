package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * One interface (with its alternate setting) and the bulk IN and OUT endpoints that
 * FingerprintUsbDriver.findEndpointGroup picked on it.
 */
public final class EndpointGroup {
    public final UsbInterface iface;
    public final UsbEndpoint inEndpoint;
    public final UsbEndpoint outEndpoint;

    public EndpointGroup(UsbInterface iface, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
        this.iface = iface;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
    }
}
