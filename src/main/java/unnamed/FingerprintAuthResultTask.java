/*
 * Applies the outcome of a fingerprint count query to an EncryptedDeviceActivity, and is meant to
 * run once the query finishes. It first clears the activity's busy flag and stops if the activity
 * is going away. A successful handshake leads to restore or a retry. A negative count leads to a
 * retry. A positive count marks restore mode and sends each mode to its own action, checking
 * access verification first. A zero count falls back to the default-password result and then the
 * restore result, and any unexpected outcome ends in retryAfterNotReady with a reason string.
 */
package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

public final class FingerprintAuthResultTask implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final int mode;
    public final int count;
    public final boolean success;
    public final ReadResult defaultPassword;
    public final ReadResult restoreResult;

    public FingerprintAuthResultTask(EncryptedDeviceActivity activity, int mode, int count, boolean success, ReadResult defaultPassword, ReadResult restoreResult) {
        this.activity = activity;
        this.mode = mode;
        this.count = count;
        this.success = success;
        this.defaultPassword = defaultPassword;
        this.restoreResult = restoreResult;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        int mode = this.mode;
        int count = this.count;
        boolean success = this.success;
        ReadResult defaultPassword = this.defaultPassword;
        ReadResult restoreResult = this.restoreResult;
        // The busy flag is cleared before the lifecycle check, so a finishing activity is not left
        // marked busy.
        activity.busy = false;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // On this path count is not stored. Only mode 4, or a cachedModel of 3, goes on to
        // restore. For example, mode 1 with cachedModel 2 retries.
        if (success) {
            if (mode != 4 && activity.cachedModel != 3) {
                activity.retryAfterNotReady("fingerprint count password error after successful handshake");
            } else {
                activity.startRestore(mode);
            }
            return;
        }
        // A negative count is a failed count and is not stored in fingerprintCount.
        if (count < 0) {
            activity.retryAfterNotReady("fingerprint count failed");
            return;
        }
        activity.fingerprintCount = count;
        // For modes 1, 3 and 4, an unverified device gets a DeviceStepRunnable with its own step
        // number (25, 26 or 28) stored in pendingAction before finger verification starts.
        if (count > 0) {
            activity.restoreMode = true;
            activity.restoreAllowed = false;
            if (mode == 1) {
                if (activity.isAccessVerified()) {
                    activity.needsRefresh = false;
                    activity.setRefreshing(false);
                    activity.showAddFingerprintDialog();
                    return;
                }
                activity.pendingAction = new DeviceStepRunnable(activity, 25);
                activity.startVerifyFinger();
                return;
            }
            if (mode == 2) {
                // Mode 2 does not check access verification; it hands a DeviceUnlockTask to the
                // activity's executor.
                activity.executor.execute(new DeviceUnlockTask(activity, false, false));
                return;
            }
            if (mode == 3) {
                if (activity.isAccessVerified()) {
                    activity.needsRefresh = false;
                    activity.startEncryption();
                    return;
                }
                activity.pendingAction = new DeviceStepRunnable(activity, 26);
                activity.startVerifyFinger();
                return;
            }
            if (mode == 4) {
                if (activity.isAccessVerified()) {
                    activity.needsRefresh = false;
                    activity.startBrowseFlow("browse files clicked", true);
                    return;
                }
                activity.pendingAction = new DeviceStepRunnable(activity, 28);
                activity.startVerifyFinger();
                return;
            }
            // Any other mode, such as 0 or 5, starts verification without setting pendingAction
            // here.
            activity.startVerifyFinger();
            return;
        }
        // A zero count lands here. A null or transport-failed default-password result goes
        // straight to the retry at the end.
        if (defaultPassword != null && defaultPassword.ok) {
            if (defaultPassword.isSuccess()) {
                // This is the only branch that sets restoreAllowed to true. The activity's
                // defaultPassword is set to the six-zero string shown below.
                activity.restoreMode = true;
                activity.restoreAllowed = true;
                activity.needsRefresh = false;
                activity.fingerprintController.getClass();
                activity.defaultPassword = "000000";
                activity.setRefreshing(false);
                activity.refreshStatus();
                // Mode 2 shows the no-records message and returns without a dialog. Modes 3 and 4
                // set their flag first and then fall through to the dialog.
                if (mode == 2) {
                    activity.setRefreshing(false);
                    activity.showTimedInfo(activity.getString(R.string.fingerprint_no_records), false);
                    return;
                }
                if (mode == 3) {
                    activity.forceCancel = true;
                } else if (mode == 4) {
                    activity.cancelledFlag = true;
                }
                activity.showSetPasswordDialog();
                return;
            }
            activity.fingerprintController.getClass();
            // When the default password is rejected with a password error code, a successful
            // restore result saves access verification and opens the add dialog. A password auth
            // failure starts restore instead.
            if (FingerprintUsbDriver.isPasswordErrorCode(defaultPassword)) {
                if (restoreResult != null) {
                    activity.fingerprintController.getClass();
                    if (FingerprintUsbDriver.isSuccess(restoreResult)) {
                        activity.restoreMode = true;
                        activity.restoreAllowed = false;
                        activity.needsRefresh = false;
                        activity.saveAccessVerification();
                        activity.setRefreshing(false);
                        activity.refreshStatus();
                        if (mode == 2) {
                            activity.setRefreshing(false);
                            activity.showTimedInfo(activity.getString(R.string.fingerprint_no_records), false);
                            return;
                        }
                        if (mode == 3) {
                            activity.forceCancel = true;
                        } else if (mode == 4) {
                            activity.cancelledFlag = true;
                        }
                        activity.showAddFingerprintDialog();
                        return;
                    }
                }
                // This check runs only if the success check above did not return. A null
                // restoreResult skips both checks and retries.
                if (restoreResult != null) {
                    activity.fingerprintController.getClass();
                    if (FingerprintUsbDriver.isPasswordAuthFailure(restoreResult)) {
                        activity.startRestore(mode);
                        return;
                    }
                }
                activity.retryAfterNotReady("restore handshake failed after default password rejection");
                return;
            }
            // A rejection with any other error code is not treated as recoverable.
            activity.retryAfterNotReady("default password rejected without password auth error");
        } else {
            activity.retryAfterNotReady("default password transport failed after zero fingerprint count");
        }
    }
}
