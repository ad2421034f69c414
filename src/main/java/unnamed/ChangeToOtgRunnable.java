/*
 * Carries a true/false result from a device step back to EncryptedDeviceActivity, updating the
 * activity's flags, dialogs and status view on the UI thread according to kind. Most kinds first
 * clear their in-progress flag or the flow watchdog, and only then return when the activity is
 * finished, so that state is reset even when a result arrives late. A success often continues the
 * flow by running a DeviceStepRunnable, a FingerprintTask or the stored pendingAction. These run
 * directly on this thread or go through the activity's executor or handler.
 */
package unnamed;

import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.zoiot.app.R;

/**
 * Applies the boolean outcome of a device step to EncryptedDeviceActivity on the UI thread. kind
 * picks the step: 0 clear all fingerprints, 1 binding restore finished, 2 switch to storage mode
 * (0xB1), 3 finger check before clearing, 4 entered password, 5 finger check before a protected
 * action.
 */
public final class ChangeToOtgRunnable implements Runnable {
    public final EncryptedDeviceActivity activity;
    /**
     * Whether the device step succeeded; what that means depends on kind.
     */
    public final boolean ok;
    public final int kind;

    public ChangeToOtgRunnable(EncryptedDeviceActivity activity, boolean ok, int kind) {
        this.activity = activity;
        this.ok = ok;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Cleared before the finished check, so a result that arrives after the screen has
                // closed still ends the operation.
                activity.operationRunning = false;
                if (activity.isFinishedOrDead()) return;
                activity.setRefreshing(false);
                if (ok) {
                    activity.fingerprintCount = 0;
                    activity.refreshStatus();
                    activity.showTimedInfo(activity.getString(R.string.fp_device_clear_success), false);
                } else {
                    activity.showInfoDialog(activity.getString(R.string.fp_device_clear_failed));
                }
                return;
            case 1:
                // The flow watchdog is cancelled first, so it cannot report a failure after this
                // result has arrived.
                activity.mainHandler.removeCallbacks(activity.flowFailRunnable);
                if (activity.isFinishedOrDead()) return;
                if (ok) {
                    // The restored card goes to storage mode and the file manager, as after an
                    // encryption.
                    activity.encryptionRunning = false;
                    activity.encryptStarted = true;
                    // Step 21 is handed to the executor rather than run here on the UI thread.
                    activity.executor.execute(new DeviceStepRunnable(activity, 21));
                    return;
                }
                if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
                    activity.confirmDialog.dismiss();
                }
                activity.encryptionRunning = false;
                activity.setRefreshing(false);
                activity.refreshStatus();
                activity.showTimedInfo(activity.getString(R.string.fp_device_restore_success), false);
                return;
            case 2:
                if (activity.isFinishedOrDead()) return;
                if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
                    activity.confirmDialog.dismiss();
                }
                if (ok) {
                    // The drive re-enumerates as plain storage; the file manager opens once it
                    // had time to mount. The fingerprint buttons stay locked from here on.
                    activity.browseLocked = true;
                    activity.refreshStatus();
                    activity.mainHandler.postDelayed(new FingerprintTask(activity, 3), 1500L);
                    return;
                }
                // On failure, encryptStarted goes back to false and the busy state is cleared.
                activity.encryptStarted = false;
                activity.setRefreshing(false);
                activity.showTimedInfo(activity.getString(R.string.fp_device_otg_failed), false);
                return;
            case 3:
                // Reset before the cancel check, so a cancelled check also frees the dialog flag.
                activity.clearVerifyShowing = false;
                // A cancelled check posts its result too; the cancel already closed the dialog.
                if (activity.isFinishedOrDead() || activity.clearVerifyRequested) return;
                activity.setRefreshing(false);
                // A passed check records the verification and continues with step 3 directly on
                // this thread. A failed one marks the dialog as dismissed and runs step 5 instead.
                if (ok) {
                    activity.saveAccessVerification();
                    new DeviceStepRunnable(activity, 3).run();
                } else {
                    activity.verifyDismissed = true;
                    new DeviceStepRunnable(activity, 5).run();
                }
                return;
            case 4:
                if (activity.isFinishedOrDead()) return;
                if (!ok) {
                    activity.setRefreshing(false);
                    // passwordRecoveryCandidate is set by the 0x13/0x21 answer of a wrong password.
                    boolean wrong = activity.fingerprintController.passwordRecoveryCandidate;
                    String message = activity.getString(wrong
                            ? R.string.fp_device_password_wrong : R.string.fingerprint_device_not_ready);
                    TextView hint = activity.restoreDialog == null ? null
                            : (TextView) activity.restoreDialog.findViewById(R.id.tv_fp_password_hint);
                    if (hint != null && activity.restoreDialog.isShowing()) {
                        hint.setText(message);
                        // The usual hint comes back after a while.
                        activity.mainHandler.postDelayed(new BackgroundTask(9, activity, hint), 2000L);
                    } else {
                        // With no password dialog open, the pending encryption is dropped and the
                        // message is shown as timed info.
                        activity.pendingEncrypt = false;
                        activity.showTimedInfo(message, false);
                    }
                    return;
                }
                // The accepted password becomes the default and restore mode is entered, with the
                // refresh and bound-space recheck flags cleared.
                activity.defaultPassword = activity.enteredPassword;
                if (activity.restoreDialog != null && activity.restoreDialog.isShowing()) {
                    activity.restoreDialog.dismiss();
                }
                activity.restoreMode = true;
                activity.restoreAllowed = false;
                activity.needsRefresh = false;
                activity.needsBoundSpaceRecheck = false;
                activity.saveAccessVerification();
                activity.setRefreshing(false);
                activity.refreshStatus();
                // The action that asked for the password goes on; without fingerprints the user
                // enrols one first and the action follows the enrolment.
                if (activity.pendingEncrypt || activity.stage3Pending) {
                    activity.pendingEncrypt = false;
                    activity.stage3Pending = false;
                    if (activity.fingerprintCount != 0) {
                        activity.startEncryption();
                    } else {
                        activity.forceCancel = true;
                        activity.showAddFingerprintDialog();
                    }
                } else if (activity.stage4Flag) {
                    activity.stage4Flag = false;
                    if (activity.fingerprintCount != 0) {
                        activity.startBrowseFlow("browse files clicked", true);
                    } else {
                        activity.cancelledFlag = true;
                        activity.showAddFingerprintDialog();
                    }
                } else if (activity.pendingAction != null) {
                    DeviceStepRunnable action = activity.pendingAction;
                    // pendingAction is cleared before the call, so an action that stores a new
                    // pendingAction while running keeps it.
                    activity.pendingAction = null;
                    action.run();
                }
                return;
            default:
                // verifyPending is cleared even when the result is then ignored because the
                // activity is gone or the check was cancelled.
                activity.verifyPending = false;
                if (activity.isFinishedOrDead() || activity.verifyCancelRequested) return;
                if (activity.verifyDialog != null && activity.verifyDialog.isShowing()) {
                    activity.verifyDismissed = true;
                    activity.verifyDialog.dismiss();
                }
                activity.setRefreshing(false);
                if (!ok) {
                    // A failed check drops the waiting action, so it cannot run on a later
                    // success.
                    activity.pendingAction = null;
                    activity.showTimedInfo(activity.getString(R.string.fp_device_verify_failed), false);
                    return;
                }
                // Math.max turns a count of 0 into 1 and leaves 3 as 3, so after a passed finger
                // check the count is at least one.
                activity.fingerprintCount = Math.max(1, activity.fingerprintCount);
                activity.needsBoundSpaceRecheck = false;
                activity.saveAccessVerification();
                activity.refreshStatus();
                DeviceStepRunnable action = activity.pendingAction;
                activity.pendingAction = null;
                if (action != null) action.run();
                return;
        }
    }
}
