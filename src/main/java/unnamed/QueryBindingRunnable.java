/*
 * Builds one log line from an attempt number and the seconds since startMs, and hands it to the
 * host's log. Host and value are plain Objects cast by kind, so their types must match the kind or
 * the cast throws ClassCastException. Kind 0 goes to appendLog with a card description, and kind 3
 * logs a failure message.
 */
package unnamed;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;

/**
 * A log line about one card step, chosen by kind: 0 an EA query attempt of the device screen
 * (value: CardInfo), 3 a failed format of the settings screen (value: the message), 4 a
 * successful one (value: FormatResult).
 */
public final class QueryBindingRunnable implements Runnable {
    public final Object host;
    public final int attempt;
    public final long startMs;
    public final Object value;
    public final int kind;

    public QueryBindingRunnable(Object host, int attempt, long startMs, Object value, int kind) {
        this.host = host;
        this.attempt = attempt;
        this.startMs = startMs;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EncryptedDeviceActivity activity = (EncryptedDeviceActivity) this.host;
                // The total of 3 is fixed text, not taken from a field, so attempt 2 is printed as
                // 2/3.
                activity.appendLog("EA query attempt " + this.attempt + "/3 cost="
                        + EncryptedDeviceActivity.formatElapsed(this.startMs) + "s result: "
                        + EncryptedDeviceActivity.describeCard((CardInfo) this.value));
                return;
            }
            case 3: {
                EncryptedSettingsActivity activity = (EncryptedSettingsActivity) this.host;
                activity.logMessage("FORMAT_FAILED attempt=" + this.attempt + ", cost="
                        + EncryptedSettingsActivity.elapsedSeconds(this.startMs) + "s, message=" + this.value);
                return;
            }
            // Every kind other than 0 and 3 lands here, and value is cast to FormatResult for its
            // sector count and message.
            default: {
                EncryptedSettingsActivity activity = (EncryptedSettingsActivity) this.host;
                FormatResult result = (FormatResult) this.value;
                activity.logMessage("FORMAT_SUCCEEDED attempt=" + this.attempt + ", cost="
                        + EncryptedSettingsActivity.elapsedSeconds(this.startMs) + "s, totalSectors="
                        + result.totalSectors + ", message=" + result.errorMessage);
            }
        }
    }
}
