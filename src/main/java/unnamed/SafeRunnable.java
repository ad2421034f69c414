package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.zoiot.app.R;

/**
 * The encryption watchdog. EncryptedDeviceActivity posts it delayed when a card step starts and
 * removes it when the step's result arrives, so it fires only when the card never answers.
 */
public final class SafeRunnable implements Runnable {
    public final EncryptedDeviceActivity activity;

    public SafeRunnable(EncryptedDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        // A flow that already ended, or a screen that is going away, has nothing to time out.
        if (!activity.encryptionRunning || activity.isFinishedOrDead()) return;
        activity.appendLog("FLOW_FAILED stage=timeout totalCost=" + activity.elapsedSeconds() + "s");
        activity.flowToken.incrementAndGet();
        if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
            activity.confirmDialog.dismiss();
        }
        if (activity.warningDialog != null && activity.warningDialog.isShowing()) {
            activity.warningDialog.dismiss();
        }
        activity.encryptionRunning = false;
        activity.boundPendingCommit = false;
        activity.reformatOnFailure = false;
        activity.flowCancelled = false;
        activity.setRefreshing(false);
        activity.showInfoDialog(activity.getString(R.string.fp_device_encrypt_timeout));
    }
}
