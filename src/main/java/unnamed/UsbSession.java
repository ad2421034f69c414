package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * An open USB connection with one claimed interface and its bulk endpoint pair, as
 * FingerprintUsbDriver.openSession builds it. The same session carries fingerprint instructions,
 * card commands and sector transfers.
 */
public final class UsbSession {
    public final UsbDevice device;
    public final UsbDeviceConnection connection;
    /**
     * The interface the commands go to; activateRoute selects it before every command.
     */
    public final UsbInterface iface;
    public final UsbEndpoint endpointIn;
    public final UsbEndpoint endpointOut;
    /**
     * A second interface claimed along with iface (IF0 of the dual-port device), released when the
     * session closes; null for single-interface devices.
     */
    public final UsbInterface extraInterface;
    /**
     * The outcome of the last setInterface on iface. During a format, sector and capacity commands
     * skip re-selecting while it is true.
     */
    public volatile boolean interfaceActive;

    public UsbSession(UsbDevice device, UsbDeviceConnection connection, UsbInterface iface,
            UsbEndpoint endpointIn, UsbEndpoint endpointOut, UsbInterface extraInterface) {
        this.device = device;
        this.connection = connection;
        this.iface = iface;
        this.endpointIn = endpointIn;
        this.endpointOut = endpointOut;
        this.extraInterface = extraInterface;
    }
}
