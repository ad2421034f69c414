// Stand-in device plumbing: a Robolectric shadow, not part of the app. It connects a
// UsbDeviceConnection to the stand-in device plugged in under the connection's device name.
package com.zoiot.app.device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replaces Robolectric's stock UsbDeviceConnection shadow (registered in robolectric.properties).
 * Each OUT bulk transfer goes to the plugged stand-in device; each IN bulk transfer returns one
 * reply chunk of it, or -1 when it has nothing to say. Once the device is unplugged or the
 * connection closed, every call fails.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection {

    @RealObject
    private UsbDeviceConnection realConnection;

    private volatile boolean closed;

    private StandInUsbDevice device() {
        if (closed) {
            return null;
        }

        UsbDevice usbDevice = ReflectionHelpers.getField(realConnection, "mDevice");
        return usbDevice == null ? null : StandInUsb.pluggedAt(usbDevice.getDeviceName());
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return device() != null;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return device() != null;
    }

    @Implementation
    protected boolean setInterface(UsbInterface intf) {
        return device() != null;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        return -1;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
                                  int length, int timeout) {
        return -1;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInUsbDevice device = device();
        if (device == null) {
            return -1;
        }

        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return device.receive(buffer, offset, length);
        }

        return device.reply(buffer, offset, length);
    }

    @Implementation
    protected int getFileDescriptor() {
        return closed ? -1 : 100 + System.identityHashCode(realConnection) % 900;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Resetter
    public static void reset() {
        StandInUsb.reset();
    }
}
