/*
 * Links the Android dialog cancel callback, fired by a back press, a touch outside or cancel(), to
 * the settings activity's verification cancel.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * A cancelled verify dialog (kind 3) cancels the finger verification.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final EncryptedSettingsActivity activity;

    public DialogCancelListener(int kind, EncryptedSettingsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Android calls this on the main thread, so cancelVerification runs there.
        activity.cancelVerification();
    }
}
