package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * Delayed checks of the Device tab. Kind 0 follows up a permission request: once the device is
 * permitted, it is identified. Kind 1 (the first check after an attach) and kind 2 (a retry) clear
 * their task field, then handle an attached known device or schedule the next retry.
 */
public final class DeviceTask implements Runnable {
    public final int kind;
    public final DeviceFragment fragment;

    public DeviceTask(DeviceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        DeviceFragment fragment = this.fragment;
        switch (this.kind) {
            case 0: {
                // identifyDeviceModel ignores the call when the permission broadcast already
                // started identification.
                UsbDevice device = fragment.findMatchingDevice();
                if (device != null && fragment.usbManager.hasPermission(device)) {
                    fragment.waitingForPermission = false;
                    fragment.identifyDeviceModel(device);
                }
                return;
            }
            case 1:
                fragment.timeoutTask = null;
                checkDevice(fragment);
                return;
            default:
                fragment.retryTask = null;
                checkDevice(fragment);
        }
    }

    public static void checkDevice(DeviceFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        UsbDevice device = fragment.findMatchingDevice();
        if (device == null) {
            fragment.scheduleRetry();
        } else {
            fragment.onDeviceAttached(device);
        }
    }
}
