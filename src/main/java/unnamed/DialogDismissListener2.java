/*
 * Dismiss listener whose action code picks the reaction on an EncryptedDeviceActivity. Code 0
 * cancels a pending verification. Code 2 cancels fingerprint enrolment. Code 1 and any other code
 * refresh the status.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.test.activity.EncryptedDeviceActivity;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final int action;
    public final EncryptedDeviceActivity activity;

    public DialogDismissListener2(EncryptedDeviceActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        EncryptedDeviceActivity encryptedDeviceActivity = this.activity;
        switch (this.action) {
            case 0:
                // cancelVerify(true) runs only if no cancel has been requested and the verify
                // dialog is not already marked dismissed. This keeps a dismiss that follows an
                // explicit cancel from cancelling a second time.
                if (!encryptedDeviceActivity.verifyCancelRequested && !encryptedDeviceActivity.verifyDismissed) {
                    encryptedDeviceActivity.cancelVerify(true);
                    break;
                }
                break;
            case 1:
                encryptedDeviceActivity.refreshStatus();
                break;
            case 2:
                // Enrolment is cancelled only while addFingerprintShowing is set, so dismissing
                // after enrolment has ended does nothing.
                if (encryptedDeviceActivity.addFingerprintShowing) {
                    encryptedDeviceActivity.cancelAddFingerprint();
                    break;
                }
                break;
            default:
                encryptedDeviceActivity.refreshStatus();
                break;
        }
    }
}
