// Stand-in device: not the real hardware and not a rebuild of its firmware. It answers the
// bulk-only wrappers the app sends (NOTES.md "Frame-drive protocol", reading/encrypted.md §9)
// so the project's code can run under Robolectric.
package com.zoiot.app.device;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * What both stand-in devices share: the ids and interfaces they enumerate with, the queue of
 * reply chunks the connection shadow hands to IN transfers (one chunk per read), the data phase
 * after a CBW, CSW building and the 0xF0 model query.
 */
public abstract class StandInUsbDevice {

    public static final int VENDOR_ID = 0x2465;

    public final int vendorId;

    public final int productId;

    public final String productName;

    /**
     * The answer to 0xF0: 1 encrypted drive, 2 frame drive, 3 fingerprint card reader.
     */
    public volatile int model;

    /**
     * A silent device takes every OUT transfer and answers nothing, so reads time out.
     */
    public volatile boolean silent;

    /**
     * Every CSW carries a tag other than the CBW's.
     */
    public volatile boolean wrongCswTag;

    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();

    private byte[] pendingCbw;

    private int pendingLength;

    private ByteArrayOutputStream pendingData;

    private UsbDevice usbDevice;

    protected StandInUsbDevice(int productId, String productName, int model) {
        this.vendorId = VENDOR_ID;
        this.productId = productId;
        this.productName = productName;
        this.model = model;
    }

    /**
     * The interfaces of the one configuration, in enumeration order.
     */
    protected abstract UsbInterface[] interfaces();

    /**
     * A CBW or vendor packet that starts with "USBC" outside a data phase.
     */
    protected void onCommand(byte[] packet) {
        if (packet.length == 31 && (packet[15] & 0xFF) == 0xF0) {
            queueReply(new byte[]{(byte) model});
            queueCsw(packet, 0, 0);
            return;
        }

        // Unknown command: status 1, command failed.
        queueCsw(packet, 0, 1);
    }

    /**
     * The data phase announced by expectData is complete.
     */
    protected void onData(byte[] cbw, byte[] data) {
    }

    /**
     * Called after each OUT transfer of a data phase with the bytes received so far.
     */
    protected void onDataProgress(byte[] cbw, int received) {
    }

    /**
     * Builds the UsbDevice of one enumeration; each plug gets a new device name, as a real
     * re-enumeration does.
     */
    public final synchronized UsbDevice enumerate(String deviceName) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 250);
        configuration.setInterfaces(interfaces());

        String serial = String.format("ZS%04X%s", productId, deviceName.substring(deviceName.length() - 3));
        usbDevice = new UsbDevice.Builder(deviceName, vendorId, productId, 0, 0, 0, "Zoiot", productName, "1.00",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });

        replies.clear();
        pendingCbw = null;
        onPlugged();
        return usbDevice;
    }

    /**
     * Power went away: replies not read and a data phase in progress are lost.
     */
    public final synchronized void unplugged() {
        replies.clear();
        pendingCbw = null;
        pendingData = null;
    }

    /**
     * Power-on state: called on every plug.
     */
    protected void onPlugged() {
    }

    /**
     * The UsbDevice of the current (or last) enumeration.
     */
    public final synchronized UsbDevice usbDevice() {
        return usbDevice;
    }

    /**
     * An OUT transfer from the host. Returns the length taken (all of it).
     */
    public final synchronized int receive(byte[] buffer, int offset, int length) {
        byte[] packet = Arrays.copyOfRange(buffer, offset, offset + length);

        if (pendingCbw != null) {
            byte[] cbw = pendingCbw;
            pendingData.write(packet, 0, packet.length);
            onDataProgress(cbw, pendingData.size());

            if (pendingCbw == cbw && pendingData.size() >= pendingLength) {
                byte[] data = Arrays.copyOf(pendingData.toByteArray(), pendingLength);
                pendingCbw = null;
                pendingData = null;
                onData(cbw, data);
            }

            return length;
        }

        if (packet.length >= 31
                && packet[0] == 0x55 && packet[1] == 0x53 && packet[2] == 0x42 && packet[3] == 0x43) {
            onCommand(packet);
        }

        return length;
    }

    /**
     * An IN transfer from the host: the next reply chunk, at most length bytes of it (the rest
     * stays for the next read), or -1 when nothing is waiting.
     */
    public final synchronized int reply(byte[] buffer, int offset, int length) {
        byte[] chunk = replies.poll();
        if (chunk == null) {
            return -1;
        }

        int count = Math.min(chunk.length, length);
        System.arraycopy(chunk, 0, buffer, offset, count);

        if (count < chunk.length) {
            replies.addFirst(Arrays.copyOfRange(chunk, count, chunk.length));
        }

        return count;
    }

    /**
     * Reply chunks not read yet.
     */
    public final synchronized int pendingReplies() {
        return replies.size();
    }

    protected final void expectData(byte[] cbw, int length) {
        pendingCbw = cbw;
        pendingLength = length;
        pendingData = new ByteArrayOutputStream();
    }

    protected final void queueReply(byte[] chunk) {
        if (!silent) {
            replies.add(chunk);
        }
    }

    /**
     * 13 bytes: "USBS", the CBW's tag bytes 4-7 as sent, residue 0, error byte 11, status 12.
     */
    protected final void queueCsw(byte[] cbw, int error, int status) {
        byte[] csw = new byte[13];
        csw[0] = 0x55;
        csw[1] = 0x53;
        csw[2] = 0x42;
        csw[3] = 0x53;
        System.arraycopy(cbw, 4, csw, 4, 4);

        if (wrongCswTag) {
            csw[7] ^= (byte) 0x5A;
        }

        csw[11] = (byte) error;
        csw[12] = (byte) status;
        queueReply(csw);
    }

    /**
     * Data length, little-endian at CBW bytes 8-11.
     */
    protected static int dataLength(byte[] cbw) {
        return (cbw[8] & 0xFF) | (cbw[9] & 0xFF) << 8 | (cbw[10] & 0xFF) << 16 | (cbw[11] & 0xFF) << 24;
    }

    protected static UsbInterface bulkInterface(int id, int alternate, int interfaceClass, int subclass,
                                                int protocol, int endpointNumber) {
        UsbInterface iface = new UsbInterface(id, alternate, "if" + id + "alt" + alternate,
                interfaceClass, subclass, protocol);
        iface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | endpointNumber, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | endpointNumber, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
        });
        return iface;
    }
}
