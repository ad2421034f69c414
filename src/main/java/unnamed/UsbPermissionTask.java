/*
 * Runnable whose action code chooses one of three jobs. The meaning of owner, source and subject
 * depends on that code, so a mismatched type fails the cast. Codes 0 and 1 query a USB device with
 * a fresh EpaperUsbDriver and post the model number back through the fragment's mainHandler in a
 * DeviceResultTask. Any other code handles a password check result in EncryptedSettingsActivity:
 * on success it replaces the wait dialog with a confirm dialog, and on failure it shows a message.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.test.activity.EncryptedSettingsActivity;
import com.zoiot.app.R;

public final class UsbPermissionTask implements Runnable {
    public final int action;
    public final Object owner;
    public final Object source;
    public final Object subject;
    public final String key;

    public UsbPermissionTask(Object owner, Object source, Object subject, String key, int action) {
        this.action = action;
        this.owner = owner;
        this.source = source;
        this.subject = subject;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                DeviceFragment deviceFragment = (DeviceFragment) this.owner;
                Context context = (Context) this.source;
                UsbDevice usbDevice = (UsbDevice) this.subject;
                // A new driver is built for each run and released in the finally block, even if
                // identification throws. If it throws, no result is posted.
                EpaperUsbDriver driver = new EpaperUsbDriver(context, new Throw(10), null);
                int deviceModel;
                try {
                    deviceModel = driver.identifyDeviceModel(usbDevice);
                } finally {
                    driver.release();
                }
                // The result is posted with key and a final argument of 1. The display-model path
                // passes 0, which tells DeviceResultTask which query produced the number.
                deviceFragment.mainHandler.post(new DeviceResultTask(deviceFragment, this.key, deviceModel, 1));
                return;
            }
            case 1: {
                DeviceFragment deviceFragment = (DeviceFragment) this.owner;
                Context context = (Context) this.source;
                UsbDevice usbDevice = (UsbDevice) this.subject;
                EpaperUsbDriver driver = new EpaperUsbDriver(context, new Throw(10), null);
                int displayModel;
                try {
                    // Same flow as action 0, but the driver is asked for the display model.
                    displayModel = driver.identifyDisplayModelFast(usbDevice);
                } finally {
                    driver.release();
                }
                deviceFragment.mainHandler.post(new DeviceResultTask(deviceFragment, this.key, displayModel, 0));
                return;
            }
            default: {
                EncryptedSettingsActivity encryptedSettingsActivity = (EncryptedSettingsActivity) this.owner;
                ReadResult readResult = (ReadResult) this.source;
                EditText editText = (EditText) this.subject;
                // The flag is cleared before any early return, so every outcome of the check
                // resets it.
                encryptedSettingsActivity.passwordSubmitted = false;
                if (encryptedSettingsActivity.isFinishing() || encryptedSettingsActivity.isDestroyed()) {
                    return;
                }
                // A result that is not ok is reported as the device not being ready. This check
                // comes before isSuccess, so a wrong-password message is never shown for a failed
                // read.
                if (!readResult.ok) {
                    encryptedSettingsActivity.showTransientInfo(encryptedSettingsActivity.getString(R.string.fingerprint_device_not_ready));
                    return;
                }
                if (!readResult.isSuccess()) {
                    encryptedSettingsActivity.showTransientInfo(encryptedSettingsActivity.getString(R.string.fp_factory_hint_wrong_password));
                    // On a wrong password, the field is cleared. After 1500 ms, a
                    // SoftInputRunnable with action 1 re-checks the dialog and schedules the
                    // keyboard again.
                    editText.setText("");
                    encryptedSettingsActivity.mainHandler.postDelayed(new SoftInputRunnable(encryptedSettingsActivity, editText, 1), 1500L);
                    return;
                }
                Dialog dialog = encryptedSettingsActivity.waitDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // These are checked again after the wait dialog is dismissed. The confirm dialog
                // is built only if the activity is alive and passwordSubmitted has not been set
                // since it was cleared.
                if (encryptedSettingsActivity.isFinishing() || encryptedSettingsActivity.isDestroyed() || encryptedSettingsActivity.passwordSubmitted) {
                    return;
                }
                View view = LayoutInflater.from(encryptedSettingsActivity)
                        .inflate(R.layout.dialog_fp_reset_clear_confirm, null, false);
                TextView okButton = (TextView) view.findViewById(R.id.btn_reset_clear_ok);
                TextView cancelButton = (TextView) view.findViewById(R.id.btn_reset_clear_cancel);
                (encryptedSettingsActivity.clearConfirmDialog = encryptedSettingsActivity.createCenteredDialog(view, false))
                        .setOnShowListener(new DialogShowListener(encryptedSettingsActivity, 2));
                // The confirm dialog is stored in clearConfirmDialog before these listeners are
                // attached. Cancel uses ButtonClickListener code 11 on the activity, and OK uses
                // BoundClickListener code 8, which carries the same key.
                cancelButton.setOnClickListener(new ButtonClickListener(encryptedSettingsActivity, 11));
                okButton.setOnClickListener(new BoundClickListener(8, encryptedSettingsActivity, this.key));
                encryptedSettingsActivity.clearConfirmDialog.show();
                // The window is sized only after show() has been called.
                encryptedSettingsActivity.sizeDialogWindow(encryptedSettingsActivity.clearConfirmDialog);
                return;
            }
        }
    }
}
