/*
 * Forwards value, pulse and log callbacks to EncryptedSettingsActivity by posting a task to its
 * mainHandler for each one, so the work runs on that handler's thread rather than the caller's.
 */
package unnamed;

import com.example.test.activity.EncryptedSettingsActivity;

public final class SettingsCommandListener implements ValueCallback, LogSink, FeedbackListener {
    public final EncryptedSettingsActivity activity;

    public SettingsCommandListener(EncryptedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String text, int code) {
        // The fixed 7 goes to UiActionRunnable together with the caller's code and text.
        activity.mainHandler.post(new UiActionRunnable(code, 7, activity, text));
    }

    @Override
    public void onPulse() {
        activity.mainHandler.post(new DelayedAction(activity, 12));
    }

    @Override
    public void write(String text) {
        // Case-sensitive substring matching decides which messages are posted to ProfileTask. A
        // message with none of these markers is dropped, and a null text throws
        // NullPointerException.
        if (text.contains("EA query current card binding")
                || text.contains("TUR test unit ready")
                || text.contains("E9 unbind current card")
                || text.contains("READ_CAPACITY")
                || text.contains("READ10")
                || text.contains("WRITE10")
                || text.contains("NATIVE_FORMAT")
                || text.contains("readExactBytes")
                || text.contains("card-binding-command")
                || text.contains("test-unit-ready-command")
                || text.contains("read-capacity-command")
                || text.contains("read-sector-command")
                || text.contains("write-sector-command")) {
            activity.mainHandler.post(new ProfileTask(activity, text, 1));
        }
    }
}
