package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.tools.FingerprintUsbDriver;

/**
 * Starts clearing all fingerprints. Run on the executor (onMainThread false), it checks that the
 * device answers the handshake and hands over to the UI thread; there (onMainThread true) it asks
 * for an enrolled finger, or, with skipVerify, goes straight to the confirmation.
 */
public final class DeviceUnlockTask implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final boolean skipVerify;
    public final boolean onMainThread;

    public DeviceUnlockTask(EncryptedDeviceActivity activity, boolean skipVerify, boolean onMainThread) {
        this.activity = activity;
        this.skipVerify = skipVerify;
        this.onMainThread = onMainThread;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        if (!onMainThread) {
            ReadResult handshake = activity.fingerprintController.handshakeRecovery(false);
            if (!FingerprintUsbDriver.isSuccess(handshake)) {
                // Mode 2 is the clear action: a password error asks for the password first.
                activity.mainHandler.post(new UiActionRunnable(2, 5, activity, handshake));
                return;
            }
            activity.mainHandler.post(new DeviceUnlockTask(activity, skipVerify, true));
            return;
        }
        activity.busy = false;
        if (activity.isFinishedOrDead()) return;
        if (skipVerify) {
            activity.setRefreshing(false);
            activity.showClearConfirm();
            return;
        }
        activity.clearVerifyRequested = false;
        activity.clearVerifyShowing = true;
        activity.showVerifyDialog();
        activity.executor.execute(new FingerprintTask(activity, 0));
    }
}
