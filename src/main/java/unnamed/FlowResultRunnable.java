package unnamed;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * The end of a decrypt flow (kind 1), posted by finishFlow: the progress dialog closes, the flow
 * flags clear, the preflight is queued again and the outcome is shown.
 */
public final class FlowResultRunnable implements Runnable {
    public final EncryptedSettingsActivity activity;
    public final boolean success;
    public final String message;
    public final int kind;

    public FlowResultRunnable(EncryptedSettingsActivity activity, boolean success, String message, int kind) {
        this.activity = activity;
        this.success = success;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedSettingsActivity activity = this.activity;
        activity.mainHandler.removeCallbacks(activity.progressRunnable);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.decrypting = false;
        activity.formatRunning = false;
        if (activity.isFlowStopped()) {
            return;
        }
        activity.submitPreflightTask();
        activity.showInfoDialog(this.message);
    }
}
