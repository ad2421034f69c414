package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * The back key on a dialog of the encrypted settings screen: 0 verify dialog (cancels the
 * verification), 1 progress dialog (swallowed while decrypting).
 */
public final class KeyDismissListener implements DialogInterface.OnKeyListener {
    public final EncryptedSettingsActivity activity;
    public final int kind;

    public KeyDismissListener(EncryptedSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        switch (this.kind) {
            case 0:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    activity.cancelVerification();
                }
                return true;
            default:
                return activity.decrypting || activity.formatRunning;
        }
    }
}
