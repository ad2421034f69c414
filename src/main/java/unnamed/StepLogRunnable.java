package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;

/**
 * Logs the cost and result of one card command on the UI thread, chosen by kind: 1 E8 bind (which
 * also moves the encryption on), 2 EC commit, 3 ED restore.
 */
public final class StepLogRunnable implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final long startMs;
    public final CardInfo result;
    public final int kind;

    public StepLogRunnable(EncryptedDeviceActivity activity, long startMs, CardInfo result, int kind) {
        this.activity = activity;
        this.startMs = startMs;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        String cost = EncryptedDeviceActivity.formatElapsed(startMs);
        switch (kind) {
            case 1:
                activity.appendLog("E8 cost=" + cost + "s result: " + EncryptedDeviceActivity.describeCard(result));
                activity.mainHandler.removeCallbacks(activity.flowFailRunnable);
                if (activity.isFinishedOrDead() || !activity.encryptionRunning) return;
                if (result == null || !result.isSuccess()) {
                    activity.failFlow(result);
                    return;
                }
                activity.updateProgress(20);
                // Reading the capacity sleeps between attempts, so it runs on the executor under a
                // fresh watchdog.
                activity.mainHandler.postDelayed(activity.flowFailRunnable, EncryptedDeviceActivity.FLOW_TIMEOUT_MS);
                activity.executor.execute(new FingerprintTask(activity, 4));
                return;
            case 2:
                activity.appendLog("EC cost=" + cost + "s result: " + EncryptedDeviceActivity.describeCard(result));
                return;
            default:
                activity.appendLog("ED cost=" + cost + "s result: " + EncryptedDeviceActivity.describeCard(result));
                return;
        }
    }
}
