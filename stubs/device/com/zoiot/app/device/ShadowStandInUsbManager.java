// Stand-in device plumbing: a Robolectric shadow, not part of the app. It plays the system's USB
// permission dialog, which Robolectric's stock UsbManager shadow leaves out.
package com.zoiot.app.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's UsbManager shadow plus requestPermission: with permission already held the
 * PendingIntent is sent at once with EXTRA_PERMISSION_GRANTED true, as the system does; otherwise
 * the request waits for StandInUsb.answerPermissionRequest, the user's answer to the dialog.
 */
@Implements(UsbManager.class)
public class ShadowStandInUsbManager extends ShadowUsbManager {

    private static final Map<String, PendingIntent> requests = new ConcurrentHashMap<>();

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        if (hasPermission(device)) {
            sendResult(pendingIntent, device, true);
            return;
        }

        requests.put(device.getDeviceName(), pendingIntent);
    }

    static PendingIntent takeRequest(UsbDevice device) {
        return device == null ? null : requests.remove(device.getDeviceName());
    }

    static boolean hasRequest(UsbDevice device) {
        return device != null && requests.containsKey(device.getDeviceName());
    }

    static void sendResult(PendingIntent pendingIntent, UsbDevice device, boolean granted) {
        Intent result = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, result);
        } catch (PendingIntent.CanceledException ignored) {
            // The app cancelled its request; nobody is told.
        }
    }

    @Resetter
    public static void reset() {
        ShadowUsbManager.reset();
        requests.clear();
    }
}
