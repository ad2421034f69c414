/*
 * Writes one line to the encrypted settings activity's log when a dialog of that screen is shown.
 * The text is picked by the kind fixed at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * Logs that a dialog of the encrypted settings screen opened: 0 restore notice, 1 decrypt
 * confirmation, 2 factory-restore confirmation.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EncryptedSettingsActivity activity;
    public final int kind;

    public DialogShowListener(EncryptedSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                activity.logMessage("dialog shown: restore notice");
                return;
            case 1:
                activity.logMessage("dialog shown: decrypt confirmation");
                return;
            // Every kind other than 0 and 1 logs the factory-restore text.
            default:
                activity.logMessage("dialog shown: factory restore confirmation");
        }
    }
}
