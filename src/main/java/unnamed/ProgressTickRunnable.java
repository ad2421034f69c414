package unnamed;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * The decrypt progress ring's slow tick (kind 5): one point every 600 ms while decrypting, up to
 * 65; the format's own reports take it from 66.
 */
public final class ProgressTickRunnable implements Runnable {
    public final int kind;
    public final EncryptedSettingsActivity activity;

    public ProgressTickRunnable(int kind, EncryptedSettingsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        EncryptedSettingsActivity activity = this.activity;
        if (activity.isFlowStopped() || !activity.decrypting) {
            return;
        }
        if (activity.progressValue < 65) {
            activity.updateProgress(activity.progressValue + 1);
        }
        activity.mainHandler.postDelayed(this, 600L);
    }
}
