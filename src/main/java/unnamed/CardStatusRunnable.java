package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.tools.FingerprintUsbDriver;
import com.zoiot.app.R;

/**
 * Card work of EncryptedDeviceActivity chosen by kind. Kinds 0, 1 and 3 block on the card and run
 * on the executor: 0 E9 unbind, 1 EE marker query after the EA pre-check (value = EA code), 3
 * native format (value = last LBA). Kinds 4 (format failed, message) and 5 (format progress, value
 * = percent) run on the UI thread. Kind 3 is also the format's progress callback.
 */
public final class CardStatusRunnable implements Runnable, ValueCallback {
    public final int kind;
    public final long value;
    public final String message;
    public final EncryptedDeviceActivity activity;

    public CardStatusRunnable(int kind, long value, EncryptedDeviceActivity activity) {
        this.kind = kind;
        this.value = value;
        this.message = null;
        this.activity = activity;
    }

    public CardStatusRunnable(int kind, long value, String message, EncryptedDeviceActivity activity) {
        this.kind = kind;
        this.value = value;
        this.message = message;
        this.activity = activity;
    }

    /**
     * Progress of the native format, called on the executor: logged, then drawn on the UI thread.
     */
    @Override
    public final void accept(String text, int percent) {
        activity.appendLog(text);
        activity.mainHandler.post(new CardStatusRunnable(5, percent, text, activity));
    }

    @Override
    public final void run() {
        EncryptedDeviceActivity activity = this.activity;
        FingerprintUsbDriver driver = activity.fingerprintController;
        switch (kind) {
            case 0: {
                CardInfo unbind = driver.sendCardCommand("E9 unbind current card", 0xE9);
                activity.mainHandler.post(new ResultRunnable(activity, unbind, 4));
                return;
            }
            case 1: {
                CardInfo marker = driver.sendCardCommand("EE query encrypted marker", 0xEE);
                activity.mainHandler.post(new UiActionRunnable((int) value, 4, activity, marker));
                return;
            }
            case 3: {
                long started = android.os.SystemClock.elapsedRealtime();
                FormatResult result = driver.nativeFormat(value, this);
                if (!result.success) {
                    activity.appendLog("FORMAT_FAILED cost=" + EncryptedDeviceActivity.formatElapsed(started)
                            + "s, message=" + result.errorMessage);
                    activity.mainHandler.post(new CardStatusRunnable(4, 0L,
                            activity.getString(R.string.fp_device_encrypt_format_failed, result.errorMessage), activity));
                    return;
                }
                activity.appendLog("FORMAT_SUCCEEDED cost=" + EncryptedDeviceActivity.formatElapsed(started) + "s");
                activity.mainHandler.post(new CardStatusRunnable(5, 96, "format done", activity));
                // The commit and the check after it get their own watchdog.
                activity.mainHandler.postDelayed(activity.flowFailRunnable, EncryptedDeviceActivity.FLOW_TIMEOUT_MS);
                activity.executor.execute(new DeviceStepRunnable(activity, 11));
                return;
            }
            case 4:
                activity.mainHandler.removeCallbacks(activity.flowFailRunnable);
                if (activity.isFinishedOrDead() || !activity.encryptionRunning) return;
                activity.appendLog("FLOW_FAILED stage=format totalCost=" + activity.elapsedSeconds() + "s");
                new DeviceActionTask(activity, message, 0).run();
                return;
            default:
                if (activity.isFinishedOrDead()) return;
                activity.updateProgress((int) value);
                return;
        }
    }
}
