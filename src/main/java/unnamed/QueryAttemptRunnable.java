package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.tools.FingerprintUsbDriver;

/**
 * One step of EncryptedDeviceActivity chosen by kind. Kinds 0, 1 and 2 block on the device and
 * run on the activity's executor, posting their result to mainHandler; kind 4 only logs and runs
 * on the UI thread.
 */
public final class QueryAttemptRunnable implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final int value;
    public final int kind;

    public QueryAttemptRunnable(EncryptedDeviceActivity activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        FingerprintUsbDriver driver = activity.fingerprintController;
        switch (kind) {
            case 0: {
                // Connect and status check; value is the mode handed on to the routing.
                ReadResult handshake = driver.handshakeRecovery(false);
                if (!FingerprintUsbDriver.isSuccess(handshake)) {
                    activity.mainHandler.post(new UiActionRunnable(value, 5, activity, handshake));
                    return;
                }
                int count = driver.readEnrolledCount(true);
                // Read right after the count, so it tells whether that read met a password error.
                boolean passwordError = driver.passwordRecoveryCandidate;
                // Only a device without fingerprints is probed with the default password.
                ReadResult defaultPassword = count == 0 ? driver.vfyPassword("000000") : null;
                ReadResult restore = FingerprintUsbDriver.isPasswordErrorCode(defaultPassword)
                        ? driver.handshakeRecovery(true) : null;
                activity.mainHandler.post(new FingerprintAuthResultTask(activity, value, count,
                        passwordError, defaultPassword, restore));
                return;
            }
            case 1: {
                // Verifies the password the user entered; a wrong one leaves
                // passwordRecoveryCandidate set for the result to tell apart.
                ReadResult result = driver.vfyPassword(activity.enteredPassword);
                activity.mainHandler.post(new ChangeToOtgRunnable(activity, result.isSuccess(), 4));
                return;
            }
            case 2: {
                // Waits for an enrolled finger; the caller already knows that templates exist.
                boolean matched = driver.accessVerify(false);
                activity.mainHandler.post(new ChangeToOtgRunnable(activity, matched, 5));
                return;
            }
            default:
                activity.appendLog("EA query attempt " + value + "/3");
                return;
        }
    }
}
