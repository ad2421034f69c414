package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.fragment.app.FragmentActivity;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.EdapActivity;
import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.activity.MainActivity;

/**
 * USB attach, detach and permission broadcasts of one screen; kind names the owner: 0 album, 1
 * encrypted device, 2 Device tab, 3 EDAP, 5 encrypted settings, 6 main. Work that touches the
 * screen after a detach is posted to the owner's main handler as a BackgroundTask.
 */
public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public UsbPermissionReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = MainActivity.getDeviceFromIntent(intent);
        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        switch (this.kind) {
            case 0: {
                // Without a permitted frame drive the album goes back to MainActivity, once.
                AlbumActivity activity = (AlbumActivity) this.owner;
                if (!activity.hasUsbPermission() && !activity.redirectedToMain) {
                    activity.redirectedToMain = true;
                    returnToMain(activity);
                }
                return;
            }
            case 1: {
                EncryptedDeviceActivity activity = (EncryptedDeviceActivity) this.owner;
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    activity.mainHandler.post(new BackgroundTask(12, this, device));
                }
                return;
            }
            case 2: {
                // MainActivity's requests arrive with the same action, so only a request this
                // fragment is waiting for is handled.
                DeviceFragment fragment = (DeviceFragment) this.owner;
                if (!fragment.waitingForPermission) {
                    return;
                }
                fragment.permissionRequested = false;
                if (device == null || !granted) {
                    fragment.waitingForPermission = false;
                    return;
                }
                fragment.mainHandler.post(new BackgroundTask(7, this, device));
                return;
            }
            case 3: {
                EdapActivity activity = (EdapActivity) this.owner;
                if (!activity.hasAuthorizedUsbDevice() && !activity.redirectedToMain) {
                    activity.redirectedToMain = true;
                    returnToMain(activity);
                }
                return;
            }
            case 5: {
                EncryptedSettingsActivity activity = (EncryptedSettingsActivity) this.owner;
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    activity.mainHandler.post(new BackgroundTask(15, this, device));
                }
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.owner;
                if ("com.zoiot.app.USB_PERMISSION".equals(action)) {
                    // permissionRequested stays set; only resetState clears it.
                    if (device != null && granted) {
                        activity.startModelIdentify(device);
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    activity.handleAttachIntent(intent);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    activity.handler.post(new BackgroundTask(17, this, device));
                }
            }
        }
    }

    /** Brings back the existing MainActivity and closes activity. */
    public static void returnToMain(FragmentActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
