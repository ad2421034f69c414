// Stand-in device plumbing: not part of the app. It plugs and unplugs the stand-in devices the
// way the system would, so the app sees them in UsbManager and gets the USB broadcasts.
package com.zoiot.app.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugs a stand-in device (frame drive or card reader) into Robolectric's UsbManager with or
 * without permission and sends ACTION_USB_DEVICE_ATTACHED; unplugging removes it and sends
 * ACTION_USB_DEVICE_DETACHED. Each plug enumerates anew under a new device name.
 */
public final class StandInUsb {

    private static final Map<String, StandInUsbDevice> plugged = new ConcurrentHashMap<>();

    private static int nextAddress = 2;

    private StandInUsb() {
    }

    public static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Plugs the device in and sends the attach broadcast. Returns its UsbDevice.
     */
    public static UsbDevice plug(StandInUsbDevice device, boolean permission) {
        UsbDevice usbDevice = attachQuietly(device, permission);
        RuntimeEnvironment.getApplication().sendBroadcast(attachedIntent(device));
        return usbDevice;
    }

    /**
     * Plugs the device in without any broadcast, as if it were there before the app started.
     */
    public static UsbDevice attachQuietly(StandInUsbDevice device, boolean permission) {
        if (device.usbDevice() != null && plugged.containsKey(device.usbDevice().getDeviceName())) {
            unplugQuietly(device);
        }

        String name;
        synchronized (StandInUsb.class) {
            name = String.format("/dev/bus/usb/001/%03d", nextAddress++);
        }

        UsbDevice usbDevice = device.enumerate(name);
        plugged.put(name, device);
        shadowOf(usbManager()).addOrUpdateUsbDevice(usbDevice, permission);
        return usbDevice;
    }

    /**
     * Unplugs the device and sends the detach broadcast. Nothing happens if it is not plugged.
     */
    public static void unplug(StandInUsbDevice device) {
        UsbDevice usbDevice = device.usbDevice();
        if (usbDevice == null || !plugged.containsKey(usbDevice.getDeviceName())) {
            return;
        }

        unplugQuietly(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    private static void unplugQuietly(StandInUsbDevice device) {
        UsbDevice usbDevice = device.usbDevice();
        plugged.remove(usbDevice.getDeviceName());
        device.unplugged();
        ShadowStandInUsbManager.takeRequest(usbDevice);
        shadowOf(usbManager()).removeUsbDevice(usbDevice);
    }

    /**
     * The user accepts the permission dialog for the plugged device.
     */
    public static void grantPermission(StandInUsbDevice device) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device.usbDevice(), true);
    }

    /**
     * The user answers the permission dialog the app opened with UsbManager.requestPermission:
     * permission is granted or not and the app's PendingIntent is sent with EXTRA_DEVICE and
     * EXTRA_PERMISSION_GRANTED. False when no request is waiting for this device.
     */
    public static boolean answerPermissionRequest(StandInUsbDevice device, boolean granted) {
        PendingIntent request = ShadowStandInUsbManager.takeRequest(device.usbDevice());
        if (request == null) {
            return false;
        }

        if (granted) {
            grantPermission(device);
        }

        ShadowStandInUsbManager.sendResult(request, device.usbDevice(), granted);
        return true;
    }

    /**
     * Whether the app asked for permission on this device and the user has not answered yet.
     */
    public static boolean hasPermissionRequest(StandInUsbDevice device) {
        return ShadowStandInUsbManager.hasRequest(device.usbDevice());
    }

    public static void revokePermission(StandInUsbDevice device) {
        shadowOf(usbManager()).revokePermission(device.usbDevice(), RuntimeEnvironment.getApplication().getPackageName());
    }

    public static boolean isPlugged(StandInUsbDevice device) {
        UsbDevice usbDevice = device.usbDevice();
        return usbDevice != null && plugged.containsKey(usbDevice.getDeviceName());
    }

    /**
     * The intent the system broadcasts, and hands to an activity filtering for it, on attach.
     */
    public static Intent attachedIntent(StandInUsbDevice device) {
        return new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device.usbDevice());
    }

    /**
     * The stand-in device plugged in under that device name, or null.
     */
    public static StandInUsbDevice pluggedAt(String deviceName) {
        return plugged.get(deviceName);
    }

    /**
     * Between tests (the shadow's resetter): nothing is plugged.
     */
    static void reset() {
        plugged.clear();
        synchronized (StandInUsb.class) {
            nextAddress = 2;
        }
    }
}
