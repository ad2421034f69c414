/*
 * Runs one numbered step of a device screen's work against the owning activity, with the step
 * chosen by the value given at construction. Most steps read the activity's busy and dialog flags
 * and then call one of its methods. Steps 7, 8, 11, 21 and default instead drive the card or USB
 * device through fingerprintController, block the calling thread on that I/O or on sleeps, and
 * pass results back by posting follow-up runnables to mainHandler. Steps chain by posting new
 * instances: step 5 posts step 6, and step 11 posts steps 12 and 13. Each instance holds only the
 * step and the activity, so one can be posted more than once.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

import java.util.concurrent.Executor;

public final class DeviceStepRunnable implements Runnable {
    /**
     * Selects the branch in run(). Any value without a case of its own, including a negative one,
     * falls to default.
     */
    public final int step;
    public final EncryptedDeviceActivity activity;

    // Always runs step 23; the text argument is not used.
    public DeviceStepRunnable(EncryptedDeviceActivity activity, String reason) {
        this.step = 23;
        this.activity = activity;
    }

    public DeviceStepRunnable(EncryptedDeviceActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity owner;

        // Case labels match by value, so 21 to 28, placed after default, still run their own
        // branches and not default.
        switch (step) {
            case 0:
                owner = activity;

                owner.runUnbindSequence();
                return;

            case 1:
                owner = activity;

                if (!owner.isFinishedOrDead()) {
                    Intent docIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The tree picker opens only if startIntentSafely accepts the intent.
                    // Otherwise the refresh spinner stops and a message is shown.
                    if (owner.startIntentSafely(docIntent)) {
                        owner.openDocumentTree();
                    } else {
                        // Clearing encryptStarted matters because step 19 returns early while it
                        // is set.
                        owner.encryptStarted = false;
                        owner.setRefreshing(false);
                        owner.showTimedInfo(owner.getString(R.string.harmony_file_picker_unavailable), false);
                    }
                }
                return;

            case 2:
                owner = activity;

                owner.returnToMain();
                return;

            case 3:
                owner = activity;

                // Nothing happens once a clear-verify request is already recorded or the activity
                // is going away.
                if (!owner.clearVerifyRequested &&
                        !owner.isFinishing() &&
                        !owner.isDestroyed()) {
                    Dialog dialog = owner.verifyDialog;
                    if (dialog != null && dialog.isShowing()) {
                        // ignoreDismiss is set before dismiss(), so it is already true when that
                        // dismissal is handled.
                        owner.ignoreDismiss = true;
                        owner.verifyDialog.dismiss();
                    }
                    owner.showClearConfirm();
                }
                return;

            case 4:
                owner = activity;

                if (!owner.isFinishing() &&
                        !owner.isDestroyed()) {
                    // The confirm dialog is preferred when it is showing, then the verify dialog.
                    // If neither is showing, dialog ends up null and nothing changes.
                    Dialog dialog = owner.confirmDialog;
                    if (dialog != null && dialog.isShowing()) {
                        dialog = owner.confirmDialog;
                    } else {
                        dialog = owner.verifyDialog;
                        if (dialog == null || !dialog.isShowing()) {
                            dialog = null;
                        } else {
                            dialog = owner.verifyDialog;
                        }
                    }
                    if (dialog != null && dialog.isShowing()) {
                        ImageView icon = (ImageView) dialog.findViewById(R.id.iv_clear_verify_fingerprint);
                        TextView textView = (TextView) dialog.findViewById(R.id.tv_clear_verify_title);
                        if (textView != null) {
                            textView.setText(R.string.fingerprint_try_again);
                        }
                        if (icon != null) {
                            icon.clearAnimation();
                            icon.setAlpha(1.0f);
                            icon.setImageResource(R.drawable.fp_fingerprint_error);

                            // The fade runs from 1.0 to 0.25 over 200 ms, reversing each pass.
                            // With repeatCount 3 it plays four passes (down, up, down, up), 800 ms
                            // in all, and ends back at full alpha; the listener built with mode 1
                            // is attached to it.
                            Animation flash = new AlphaAnimation(1.0f, 0.25f);
                            flash.setDuration(200L);
                            flash.setRepeatCount(3);
                            flash.setRepeatMode(Animation.REVERSE);
                            flash.setAnimationListener(new FingerprintAnimListener(owner, dialog, icon, textView, 1));
                            icon.startAnimation(flash);
                        }
                    }
                }
                return;

            case 5:
                owner = activity;

                if (!owner.isFinishing() &&
                        !owner.isDestroyed()) {
                    Dialog dialog = owner.verifyDialog;
                    if (dialog != null && dialog.isShowing()) {
                        ImageView icon = owner.verifyDialog.findViewById(R.id.iv_clear_verify_fingerprint);
                        if (icon != null) {
                            icon.setImageResource(R.drawable.fp_enroll_stage_0);
                        }
                    }
                    // Step 6 is posted even when the verify dialog is not showing, so the failure
                    // message still appears 200 ms later unless the activity is finishing by then.
                    owner.mainHandler.postDelayed(new DeviceStepRunnable(owner, 6), 200L);
                }
                return;

            case 6:
                owner = activity;

                if (!owner.isFinishing() &&
                        !owner.isDestroyed()) {
                    Dialog dialog = owner.verifyDialog;
                    if (dialog != null && dialog.isShowing()) {
                        // This dismissal happens without setting ignoreDismiss, unlike the one in
                        // step 3.
                        owner.verifyDialog.dismiss();
                    }
                    owner.showTimedInfo(owner.getString(R.string.fingerprint_verify_failed_not_cleared), false);
                }
                return;

            case 7:
                owner = activity;

                // The start time is taken just before the blocking card command and handed on with
                // its result.
                long startedAt = SystemClock.elapsedRealtime();
                CardInfo state = owner.fingerprintController.sendCardCommand("E8 bind current card", 232);
                owner.mainHandler.post(new StepLogRunnable(owner, startedAt, state, 1));
                return;

            case 8:
                owner = activity;

                startedAt = SystemClock.elapsedRealtime();
                state = owner.fingerprintController.sendCardCommand("ED restore current card binding", 237);
                owner.mainHandler.post(new StepLogRunnable(owner, startedAt, state, 3));

                // ed keeps the ED result, because state is reused for each EA query below.
                final CardInfo ed = state;
                // Re-query up to three times while the card still answers status 0 / code 252.
                for (int attempt = 1; attempt <= 3; attempt++) {
                    final long attemptStartedAt = SystemClock.elapsedRealtime();
                    state = owner.fingerprintController.sendCardCommand("EA query current card binding", 234);
                    owner.mainHandler.post(new QueryBindingRunnable(owner, attempt, attemptStartedAt, state, 0));
                    // For example, if the first query answers status 0 and code 252, the loop
                    // sleeps 200 ms and asks again. A third such answer ends the loop anyway, so
                    // there are at most three queries and 400 ms of sleep. A failure or any other
                    // status or code stops the loop at once.
                    if (!EncryptedDeviceActivity.isSuccess(state) || state.status != 0 || state.code != 252 ||
                            attempt >= 3) {
                        break;
                    }
                    SystemClock.sleep(200L);
                }
                // DispatchTask receives both the ED result and the last EA answer.
                owner.mainHandler.post(new DispatchTask(owner, ed, state, 4));
                return;

            case 9:
                owner = activity;

                owner.returnToMain();
                return;

            case 10:
                owner = activity;

                owner.appendLog("step 3: READ CAPACITY (after E8)");
                return;

            case 11:
                owner = activity;

                // The step 12 log line is posted before EC is sent, so it is queued ahead of that
                // command's result.
                owner.mainHandler.post(new DeviceStepRunnable(owner, 12));

                startedAt = SystemClock.elapsedRealtime();
                final CardInfo ec = owner.fingerprintController
                        .sendCardCommand("EC commit current card format", 236);

                owner.mainHandler.post(new StepLogRunnable(owner, startedAt, ec, 2));

                // A failed EC stops here. EA is sent only after a successful EC, and only once,
                // without the retry loop used in step 8.
                if (!ec.isSuccess()) {
                    owner.mainHandler.post(new ResultRunnable(owner, ec, 0));
                    return;
                } else {
                    owner.mainHandler.post(new DeviceStepRunnable(owner, 13));

                    final long easeAt = SystemClock.elapsedRealtime();
                    final CardInfo ea = owner.fingerprintController.sendCardCommand("EA query current card binding", 234);

                    // ProgressRunnable gets the EA start time, and ResultRunnable mode 1 gets the
                    // EA answer.
                    owner.mainHandler.post(new ProgressRunnable(5, easeAt, owner));
                    owner.mainHandler.post(new ResultRunnable(owner, ea, 1));
                    return;
                }

            case 12:
                owner = activity;

                owner.appendLog("step 8: send EC commit format");
                return;

            case 13:
                owner = activity;

                owner.appendLog("EC success. step 9: send EA verify.");
                return;

            case 14:
                owner = activity;

                owner.fingerprintController.setStatusLight("Idle blue breathing", 4);
                return;

            case 15:
                owner = activity;

                owner.handleBack();
                return;

            case 16:
                owner = activity;

                owner.factoryResetRestarted = true;
                // factoryResetRestarted is set before the settings screen launches. 8501 is the
                // request code under which its result comes back.
                owner.startActivityForResult(new Intent(owner, EncryptedSettingsActivity.class), 8501);
                return;

            case 17:
                owner = activity;

                // Does nothing while an add, an interactive confirm dialog, a browse lock or a
                // showing confirm is active.
                if (owner.isAdding ||
                        owner.confirmDialogInteractive ||
                        owner.browseLocked ||
                        owner.confirmShowing) {
                    return;
                }
                // Worked case: model 1, needsBoundSpaceRecheck true and access not verified leads
                // to reconnect with argument 1. Every other combination, including any model other
                // than 1 or 3, goes straight to continueAddFingerprint.
                if ((owner.loadDeviceModel() != 1 && owner.loadDeviceModel() != 3) ||
                        !owner.needsBoundSpaceRecheck ||
                        owner.isAccessVerified()) {
                    owner.continueAddFingerprint();
                } else {
                    owner.setRefreshing(true);
                    owner.runReconnect(1);
                }
                return;

            case 18:
                owner = activity;

                Executor executor = owner.executor;
                // Same guard as step 17, plus operationRunning.
                if (owner.isAdding ||
                        owner.confirmDialogInteractive ||
                        owner.operationRunning ||
                        owner.confirmShowing ||
                        owner.browseLocked) {
                    return;
                }
                if ((owner.loadDeviceModel() != 1 && owner.loadDeviceModel() != 3) ||
                        !owner.needsBoundSpaceRecheck ||
                        owner.isAccessVerified()) {
                    // A locked device runs DeviceUnlockTask on the executor, with its first flag
                    // equal to allowResetAfterConfirm. An unlocked device, and the recheck case,
                    // reconnect with argument 2.
                    if (owner.locked) {
                        if (owner.allowResetAfterConfirm) {
                            owner.setRefreshing(true);
                            executor.execute(new DeviceUnlockTask(owner, true, false));
                        } else {
                            owner.setRefreshing(true);
                            executor.execute(new DeviceUnlockTask(owner, false, false));
                        }
                    } else {
                        owner.setRefreshing(true);
                        owner.runReconnect(2);
                    }
                } else {
                    owner.setRefreshing(true);
                    owner.runReconnect(2);
                }
                return;

            case 19:
                owner = activity;

                int model = owner.loadDeviceModel();
                // This guard also covers encryptionRunning and encryptStarted, so this step is
                // ignored while an encryption is starting or running.
                if (owner.confirmDialogInteractive ||
                        owner.isAdding ||
                        owner.operationRunning ||
                        owner.confirmShowing ||
                        owner.browseLocked ||
                        owner.encryptionRunning ||
                        owner.encryptStarted) {
                    return;
                }
                // Model 1 leads toward encryption and model 3 toward file browsing; any other
                // model only shows the not-ready message.
                if (model == 1) {
                    if (owner.locked && owner.allowResetAfterConfirm) {
                        // A locked device that allows reset after confirm is verified with a fixed
                        // enteredPassword, with pendingEncrypt set beforehand.
                        owner.enteredPassword = "000000";
                        owner.pendingEncrypt = true;
                        owner.refreshStatus();
                        owner.verifyEnteredPassword();
                        return;
                    } else if (owner.isAccessVerified()) {
                        // Verified access clears needsBoundSpaceRecheck, so steps 17 and 18 skip
                        // their reconnect until something sets it again.
                        owner.needsBoundSpaceRecheck = false;
                        // When fingerprintCount is 0, encryption is kept pending and the
                        // add-fingerprint dialog opens first.
                        if (owner.fingerprintCount != 0) {
                            owner.startEncryption();
                            return;
                        } else {
                            owner.pendingEncrypt = true;
                            owner.showAddFingerprintDialog();
                            return;
                        }
                    } else {
                        owner.setRefreshing(true);
                        owner.runReconnect(3);
                        return;
                    }
                }
                if (model != 3) {
                    owner.showTimedInfo(owner.getString(R.string.fingerprint_device_not_ready), false);
                    return;
                }
                if (owner.isAccessVerified()) {
                    owner.needsBoundSpaceRecheck = false;
                    if (owner.fingerprintCount != 0) {
                        owner.startBrowseFlow("browse files clicked", true);
                        return;
                    } else {
                        // With no enrolled fingerprint, browsing is kept pending through
                        // pendingBrowse while the add dialog opens.
                        owner.pendingBrowse = true;
                        owner.showAddFingerprintDialog();
                        return;
                    }
                } else {
                    owner.setRefreshing(true);
                    owner.runReconnect(4);
                    return;
                }

            case 20:
                owner = activity;

                if (owner.isFinishedOrDead()) {
                    return;
                }
                // Only a message dialog that is showing is dismissed, and a finishing or destroyed
                // activity is left alone.
                if (owner.messageDialog != null &&
                        owner.messageDialog.isShowing()) {
                    owner.messageDialog.dismiss();
                }
                return;

            default:
                owner = activity;

                CardInfo query = null;
                // Re-query up to three times while the card still answers status 0 / code 252.
                for (int attempt = 1; attempt <= 3; attempt++) {
                    // Each attempt posts its notice before the query and its result after it. The
                    // final answer then goes out with mode 3; query is never null there, because
                    // the loop runs at least once.
                    owner.mainHandler.post(new QueryAttemptRunnable(owner, attempt, 4));
                    query = owner.fingerprintController.sendCardCommand("EA query current card binding", 234);
                    owner.mainHandler.post(new ResultRunnable(owner, query, 2));
                    if (!EncryptedDeviceActivity.isSuccess(query) || query.status != 0 || query.code != 252 ||
                            attempt >= 3) {
                        break;
                    }
                    SystemClock.sleep(200L);
                }
                owner.mainHandler.post(new ResultRunnable(owner, query, 3));
                return;

            case 22:
                owner = activity;

                // resetChipPending blocks re-entry. It is set before either branch runs, so the
                // shown code leaves it true after both.
                if (owner.resetChipPending || owner.isFinishing() || owner.isDestroyed()) {
                    return;
                }
                owner.resetChipPending = true;
                if (owner.isAccessVerified()) {
                    // With access verified, the device is marked locked and the reset, confirm and
                    // recheck flags are cleared before the status refresh. The break leaves the
                    // switch just as a return would.
                    owner.locked = true;
                    owner.allowResetAfterConfirm = false;
                    owner.confirmShowing = false;
                    owner.needsBoundSpaceRecheck = false;
                    owner.setRefreshing(false);
                    owner.refreshStatus();
                    break;
                } else {
                    // Without verified access, it reconnects with argument 0 instead.
                    owner.setRefreshing(true);
                    owner.runReconnect(0);
                    return;
                }

            case 24:
                owner = activity;

                owner.fingerprintController.setStatusLight("PasswordInput red breathing", 0x02);
                return;

            case 25:
                owner = activity;

                owner.continueAddFingerprint();
                return;

            case 26:
                owner = activity;

                owner.startEncryption();
                return;

            case 27:
                owner = activity;

                owner.logAndReset("settings page returned");
                return;

            case 28:
                owner = activity;

                owner.startBrowseFlow("browse files clicked", true);
                return;

            case 21:
                EncryptedDeviceActivity outerActivity = activity;
                boolean rebootOk = false;
                FingerprintUsbDriver controller = outerActivity.fingerprintController;

                controller.log("ChangeToOTG START: align with iOS USB_ChangeToOTGModel, OpCode=0xB1, SubOpCode=0x00");
                UsbSession session = controller.openSession();
                // A null session skips the command but still reaches the post below, with rebootOk
                // false.
                if (session == null) {
                    controller.log("ChangeToOTG failed: open session failed");
                } else {
                    try {
                        // Pending input is drained before the command block is sent.
                        controller.drainInput(session, 2);

                        CommandBlock cbw = FingerprintUsbDriver.newCommandBlock();
                        cbw.flags = 0x00;
                        cbw.opcode = 0xB1;      // ChangeToOTG
                        cbw.subcode = 0x00;
                        cbw.param1 = 0x00;
                        cbw.param2 = 0x00;
                        cbw.param3 = 0x00;

                        if (!controller.sendCbw(session, cbw)) {
                            controller.log("ChangeToOTG failed: CBW send failed");
                        } else {
                            byte[] csw = controller.bulkReadUntilCsw(session, 1000, 12, false);
                            // A mass-storage command status wrapper is 13 bytes, with its status
                            // byte at offset 12, so a missing or shorter reply counts as failure.
                            if (csw == null || csw.length < 13) {
                                controller.log("ChangeToOTG failed: CSW empty or too short");
                            } else {
                                controller.log("ChangeToOTG CSW len=" + csw.length + ", hex=" + FingerprintUsbDriver.hexPreview(csw, 64));
                                int status = csw[12] & 0xFF;
                                // Status 0 is the only value counted as success.
                                rebootOk = (status == 0x00);
                                controller.log("ChangeToOTG result success=" + rebootOk + ", status=" + FingerprintUsbDriver.toHexByte(status));

                                if (rebootOk) {
                                    // On success the persistent session is force-closed, since the
                                    // device re-enumerates, as the log reason states.
                                    controller.forceClosePersistentSession("ChangeToOTG success, device will re-enumerate as storage");
                                }
                            }
                        }
                    } finally {
                        // END is logged whether sending or reading failed or not.
                        controller.log("ChangeToOTG END");
                    }
                }

                // ChangeToOtgRunnable is posted in every outcome and carries rebootOk.
                outerActivity.mainHandler.post(new ChangeToOtgRunnable(outerActivity, rebootOk, 2));
                return;

            case 23:
                owner = activity;

                // Returns to main only while the activity is still alive.
                if (!owner.isFinishing() && !owner.isDestroyed()) {
                    owner.returnToMain();
                }
                return;
        }
    }
}
