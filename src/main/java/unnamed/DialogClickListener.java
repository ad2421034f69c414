/*
 * Forwards a click on one of EncryptedDeviceActivity's dialog buttons to that activity, using the
 * kind fixed at construction. Most kinds first dismiss their dialog, then set or clear flags on
 * the activity. Kinds 1 and 3 queue background work on the activity's executor. Kinds 4 and 5
 * instead run their task directly on the clicking thread.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.zoiot.app.R;

/**
 * The buttons of EncryptedDeviceActivity's dialogs, chosen by kind: 0 finger check cancel, 1 clear
 * confirm OK, 2 clear confirm cancel, 3 destructive warning confirm, 4 destructive warning cancel,
 * 5 Huawei guide continue, 6 info OK, 7 add-fingerprint cancel, 8 entered password OK, 9 entered
 * password cancel, 10 set-password cancel.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final EncryptedDeviceActivity activity;
    public final int kind;

    public DialogClickListener(EncryptedDeviceActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        EncryptedDeviceActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.cancelVerify(false);
                return;
            case 1:
                // The null check still lets the click reset the flags when the dialog reference is
                // gone.
                if (activity.confirmDialog != null) activity.confirmDialog.dismiss();
                activity.confirmShowing = false;
                // The flag and the refreshing state are set before the task is queued, so both are
                // in place before it can start on the executor.
                activity.operationRunning = true;
                activity.setRefreshing(true);
                activity.executor.execute(new FingerprintTask(activity, 5));
                return;
            case 2:
                if (activity.confirmDialog != null) activity.confirmDialog.dismiss();
                activity.confirmShowing = false;
                // Unlike OK, cancel starts no task: refreshing turns off and the status is read
                // again.
                activity.setRefreshing(false);
                activity.refreshStatus();
                return;
            case 3:
                if (activity.warningDialog != null) activity.warningDialog.dismiss();
                activity.confirmDialogInteractive = false;
                // The dialog is dismissed and its flag cleared even when the flow has already
                // stopped. Only the bind step is skipped then.
                if (activity.isFinishedOrDead() || !activity.encryptionRunning) return;
                activity.reformatOnFailure = true;
                activity.boundPendingCommit = true;
                activity.appendLog("destructive warning confirmed. step 2: send E8 bind");
                activity.showEncryptDialog();
                activity.updateProgress(5);
                // The fail timeout is armed on the main handler before the step is handed to the
                // executor.
                activity.mainHandler.postDelayed(activity.flowFailRunnable, EncryptedDeviceActivity.FLOW_TIMEOUT_MS);
                activity.executor.execute(new DeviceStepRunnable(activity, 7));
                return;
            case 4:
                if (activity.warningDialog != null) activity.warningDialog.dismiss();
                activity.confirmDialogInteractive = false;
                // Runs on the clicking thread, not the executor. The new one-element array is
                // owned by this task alone.
                new BackgroundTask(10, activity, new boolean[1]).run();
                return;
            case 5:
                if (activity.infoDialog != null) activity.infoDialog.dismiss();
                // Runs inline on the clicking thread, unlike the step that kind 3 queues.
                new DeviceStepRunnable(activity, 1).run();
                return;
            case 6:
                if (activity.infoDialog != null) activity.infoDialog.dismiss();
                return;
            case 7:
                // The dismiss listener (DialogDismissListener2 action 2) stops the enrolment.
                if (activity.addFingerprintDialog != null) activity.addFingerprintDialog.dismiss();
                return;
            case 8: {
                // Without the dialog there are no fields to read, so the click does nothing.
                if (activity.restoreDialog == null) return;
                EditText input = activity.restoreDialog.findViewById(R.id.et_fp_current_password);
                TextView hint = activity.restoreDialog.findViewById(R.id.tv_fp_password_hint);
                // A null text counts as empty, which then fails the check below.
                String password = input.getText() == null ? "" : input.getText().toString();
                // Because matches tests the whole string, only exactly six digits 0-9 pass. For
                // example, "123456" passes, while "12345" or "1234567" sets the hint and leaves
                // the dialog open.
                if (!password.matches("\\d{6}")) {
                    hint.setText(R.string.fingerprint_password_invalid);
                    return;
                }
                // The dialog is not dismissed by this click.
                activity.enteredPassword = password;
                activity.verifyEnteredPassword();
                return;
            }
            case 9:
                // Cancel drops the pending encrypt, both stage flags and the pending action before
                // the dialog closes.
                activity.pendingEncrypt = false;
                activity.stage3Pending = false;
                activity.stage4Flag = false;
                activity.pendingAction = null;
                if (activity.restoreDialog != null) activity.restoreDialog.dismiss();
                activity.setRefreshing(false);
                return;
            // Any kind other than 0 to 9 lands here, not only 10.
            default:
                activity.forceCancel = false;
                activity.cancelledFlag = false;
                if (activity.restoreDialog != null) activity.restoreDialog.dismiss();
                activity.setRefreshing(false);
                return;
        }
    }
}
