// Stands in for the API 33 helpers of androidx.core (IntentCompat / OnBackInvokedDispatcher calls) under a
// renamed holder: plain calls of the platform API.
package unnamed;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.window.OnBackInvokedDispatcher;

/** Calls that exist only from API 33; callers check the version first. */
public final class BackCompat {

    private BackCompat() {
    }

    /** The UsbDevice an intent carries, read with the typed lookup. */
    public static Object getDeviceExtra(Intent intent) {
        return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
    }

    /** Registers callback at the default priority. */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
