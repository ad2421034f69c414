package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.test.activity.EncryptedSettingsActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

/**
 * One step of the encrypted settings screen, chosen by kind. Worker kinds (4, 5, 7, 9, 11, 15)
 * run on workerExecutor and talk to the card; the others run on the main thread.
 */
public final class DelayedAction implements Runnable {
    public final EncryptedSettingsActivity activity;
    public final int kind;

    public DelayedAction(EncryptedSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedSettingsActivity activity = this.activity;
        FingerprintUsbDriver driver = activity.cardSession;
        switch (this.kind) {
            // Capacity read: the ring moves on to the format stage.
            case 0:
                activity.updateProgress(45);
                return;
            // The native format succeeded.
            case 1:
                activity.finishFlow(activity.getString(R.string.fp_settings_card_decrypt_success), true);
                return;
            // 900 ms after a successful factory reset.
            case 2:
                activity.returnToMainScreen();
                return;
            // The gate let the factory restore through.
            case 3:
                activity.showRestoreNotice("restore factory clicked");
                return;
            // Preflight: a TEST UNIT READY whose outcome is only logged.
            case 4:
                activity.logMessage("preflight TUR " + EncryptedSettingsActivity.describeStatusResult(driver.testUnitReady()));
                return;
            // The gate: a handshake, then UiActionRunnable 8 asks for a finger unless this attach
            // is already verified.
            case 5: {
                ReadResult result = driver.handshakeRecovery(false);
                activity.mainHandler.post(new UiActionRunnable(1, 8, activity, result));
                return;
            }
            // 1400 ms after a transient notice.
            case 6:
                if (activity.infoDialog != null && activity.infoDialog.isShowing()) {
                    activity.infoDialog.dismiss();
                }
                return;
            // Decrypt, after the third confirmation: E9 unbinds the card, then capacity and format.
            case 7: {
                long started = SystemClock.elapsedRealtime();
                CardInfo unbind = driver.sendCardCommand("E9 unbind current card", 0xE9);
                activity.logMessage("E9 cost=" + EncryptedSettingsActivity.elapsedSeconds(started) + "s result: "
                        + EncryptedSettingsActivity.describeTransportResult(unbind));
                if (!unbind.isSuccess()) {
                    activity.mainHandler.post(new BackgroundTask(13, activity, unbind));
                    return;
                }
                activity.readCapacityWithRetry("decrypt after E9", 250L);
                return;
            }
            // The gate let the card decrypt through: the EA/EE check starts on the worker.
            case 8:
                if (activity.isFlowStopped()) {
                    return;
                }
                activity.formatRunning = true;
                activity.startTime = SystemClock.elapsedRealtime();
                activity.attemptCount = 0;
                activity.logMessage("FLOW_START mode=decrypt. step 1: EA query");
                activity.workerExecutor.execute(new DelayedAction(activity, 9));
                return;
            // EA (asked again up to 3 times, 200 ms apart, while the card answers 252), then the EE
            // marker; UiActionRunnable 9 decides. A broken EA exchange or the card's licence
            // refusal (0xFF) ends the flow with the EA answer's own message.
            case 9: {
                CardInfo query = null;
                for (int attempt = 1; attempt <= 3; attempt++) {
                    long started = SystemClock.elapsedRealtime();
                    query = driver.sendCardCommand("EA query current card binding", 0xEA);
                    activity.logMessage("EA query attempt " + attempt + "/3 cost="
                            + EncryptedSettingsActivity.elapsedSeconds(started) + "s result: "
                            + EncryptedSettingsActivity.describeTransportResult(query));
                    if (query.transport != 0 || query.pErr != 0 || query.cRet != 252 || attempt >= 3) {
                        break;
                    }
                    SystemClock.sleep(200L);
                }
                if (query.transport != 0 || query.pErr != 0 || query.cRet == 0xFF) {
                    activity.mainHandler.post(new UiActionRunnable(query.cRet, 9, activity, query));
                    return;
                }
                long started = SystemClock.elapsedRealtime();
                CardInfo marker = driver.sendCardCommand("EE query encrypted marker", 0xEE);
                activity.logMessage("EE cost=" + EncryptedSettingsActivity.elapsedSeconds(started) + "s result: "
                        + EncryptedSettingsActivity.describeTransportResult(marker));
                activity.mainHandler.post(new UiActionRunnable(query.cRet, 9, activity, marker));
                return;
            }
            // Finger verification; ActivityTask 0 takes the outcome.
            case 11: {
                boolean ok = driver.accessVerify(true);
                activity.mainHandler.post(new ActivityTask(activity, ok, 0));
                return;
            }
            // Feedback pulse: the verify dialog flashes its "try again" state.
            case 12: {
                Dialog dialog = activity.verifyDialog;
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                ImageView icon = dialog.findViewById(R.id.iv_clear_verify_fingerprint);
                TextView title = dialog.findViewById(R.id.tv_clear_verify_title);
                if (title != null) {
                    title.setText(R.string.fingerprint_try_again);
                }
                if (icon != null) {
                    icon.clearAnimation();
                    icon.setAlpha(1.0f);
                    icon.setImageResource(R.drawable.fp_fingerprint_error);
                    // Four 200 ms passes, 1.0 to 0.25 and back twice; the listener puts the
                    // place-finger state back.
                    Animation flash = new AlphaAnimation(1.0f, 0.25f);
                    flash.setDuration(200L);
                    flash.setRepeatCount(3);
                    flash.setRepeatMode(Animation.REVERSE);
                    flash.setAnimationListener(new FingerprintAnimListener(activity, dialog, icon, title, 2));
                    icon.startAnimation(flash);
                }
                return;
            }
            // Verification failed: nothing pending runs.
            case 13:
                if (activity.verifyDialog != null && activity.verifyDialog.isShowing()) {
                    activity.verifyDialog.dismiss();
                }
                activity.submitPreflightTask();
                activity.showTransientInfo(activity.getString(R.string.fp_settings_verify_failed));
                return;
            // Verification passed: this attach is remembered and the pending action runs once.
            case 14: {
                if (activity.verifyDialog != null && activity.verifyDialog.isShowing()) {
                    activity.verifyDialog.dismiss();
                }
                activity.verifying = false;
                activity.getSharedPreferences("usb_route_prefs", Context.MODE_PRIVATE).edit()
                        .putString("fingerprint_access_verified_device", activity.findUsbDeviceName())
                        .apply();
                DelayedAction pending = activity.verifyTask;
                activity.verifyTask = null;
                if (pending != null && !activity.isFlowStopped()) {
                    pending.run();
                }
                return;
            }
            // Format again from the retry dialog.
            case 15:
                activity.readCapacityWithRetry("retry format", 0L);
                return;
            // The capacity could not be read in 5 attempts.
            default:
                activity.finishFlow(activity.getString(R.string.card_encrypt_capacity_failed, -1), false);
        }
    }
}
