package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.zoiot.app.R;

/**
 * Applies one card-command result to EncryptedDeviceActivity on the UI thread, chosen by kind: 0
 * EC commit failed, 1 EA check after the commit, 2 one EA attempt of the pre-check, 3 the final EA
 * of the pre-check, 4 E9 unbind.
 */
public final class ResultRunnable implements Runnable {
    public final EncryptedDeviceActivity activity;
    public final CardInfo result;
    public final int kind;

    public ResultRunnable(EncryptedDeviceActivity activity, CardInfo result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        CardInfo result = this.result;
        switch (kind) {
            case 0:
                activity.mainHandler.removeCallbacks(activity.flowFailRunnable);
                if (activity.isFinishedOrDead() || !activity.encryptionRunning) return;
                activity.failFlow(result);
                return;
            case 1:
                activity.mainHandler.removeCallbacks(activity.flowFailRunnable);
                if (activity.isFinishedOrDead() || !activity.encryptionRunning) return;
                activity.appendLog("EA after EC result: " + EncryptedDeviceActivity.describeCard(result));
                // Only a bound card (cRet 0) proves the commit; anything else fails the flow.
                if (!EncryptedDeviceActivity.isSuccess(result) || result.status != 0 || result.code != 0) {
                    activity.failFlow(result);
                    return;
                }
                activity.appendLog("FLOW_SUCCEEDED mode=encrypt totalCost=" + activity.elapsedSeconds() + "s");
                activity.updateProgress(100);
                activity.encryptionRunning = false;
                activity.boundPendingCommit = false;
                activity.reformatOnFailure = false;
                // The encrypted card is switched to storage mode and opened in a file manager.
                activity.encryptStarted = true;
                activity.executor.execute(new DeviceStepRunnable(activity, 21));
                return;
            case 2:
                activity.appendLog("EA result: " + EncryptedDeviceActivity.describeCard(result));
                return;
            case 3: {
                activity.mainHandler.removeCallbacks(activity.flowFailRunnable);
                if (activity.isFinishedOrDead() || !activity.encryptionRunning) return;
                if (!EncryptedDeviceActivity.isSuccess(result) || result.status != 0) {
                    activity.failFlow(result);
                    return;
                }
                int code = result.code;
                activity.appendLog(String.format(java.util.Locale.US, "EA precheck cRet=0x%02X", code));
                if (code == 0) {
                    // The card is already bound to this device: nothing to encrypt.
                    activity.appendLog("FLOW_FINISHED stage=EA card already encrypted");
                    activity.encryptionRunning = false;
                    activity.setRefreshing(false);
                    activity.showTimedInfo(activity.getString(R.string.fp_device_card_already_encrypted), false);
                    return;
                }
                if (code != 1 && code != 2) {
                    // 252 (no valid card), 0xFF (licence) and the other error codes end here.
                    activity.failFlow(result);
                    return;
                }
                // Not bound here: the EE marker decides between restore and a fresh encryption.
                activity.mainHandler.postDelayed(activity.flowFailRunnable, EncryptedDeviceActivity.FLOW_TIMEOUT_MS);
                activity.executor.execute(new CardStatusRunnable(1, code, activity));
                return;
            }
            default:
                if (activity.isFinishedOrDead()) return;
                activity.operationRunning = false;
                activity.setRefreshing(false);
                activity.appendLog("E9 result: " + EncryptedDeviceActivity.describeCard(result));
                if (EncryptedDeviceActivity.isSuccess(result) && result.status == 0 && result.code == 0) {
                    activity.showTimedInfo(activity.getString(R.string.fp_device_unbind_success), false);
                } else {
                    activity.showInfoDialog(activity.describeCommandError(result));
                }
                return;
        }
    }
}
