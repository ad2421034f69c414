package unnamed;

import android.app.Dialog;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.test.activity.EncryptedSettingsActivity;

public final class SoftInputRunnable implements Runnable {
    public final int action;
    public final EncryptedSettingsActivity activity;
    public final EditText input;

    public SoftInputRunnable(EncryptedSettingsActivity encryptedSettingsActivity, EditText editText, int i) {
        this.action = i;
        this.activity = encryptedSettingsActivity;
        this.input = editText;
    }

    /**
     * Both actions do nothing if the activity is ending or waitDialog is missing or hidden.
     */
    @Override
    public final void run() {
        int i = this.action;
        EditText editText = this.input;
        EncryptedSettingsActivity encryptedSettingsActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = EncryptedSettingsActivity.NO_ERROR_CODE;
                if (!encryptedSettingsActivity.isFinishing() && !encryptedSettingsActivity.isDestroyed()) {
                    Dialog dialog = encryptedSettingsActivity.waitDialog;
                    if (dialog != null && dialog.isShowing()) {
                        // The caret goes to the end of the text before the keyboard is requested.
                        editText.requestFocus();
                        editText.setSelection(editText.length());
                        Window window = encryptedSettingsActivity.waitDialog.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(53);
                        }
                        InputMethodManager inputMethodManager = (InputMethodManager) encryptedSettingsActivity.getSystemService("input_method");
                        // The keyboard is shown only if the input service is available.
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(editText, 1);
                        }
                    }
                }
                break;
            default:
                int i3 = EncryptedSettingsActivity.NO_ERROR_CODE;
                if (!encryptedSettingsActivity.isFinishing() && !encryptedSettingsActivity.isDestroyed()) {
                    Dialog dialog2 = encryptedSettingsActivity.waitDialog;
                    if (dialog2 != null && dialog2.isShowing()) {
                        // A retry step: the same checks, then action 0 after 120 ms.
                        editText.postDelayed(new SoftInputRunnable(encryptedSettingsActivity, editText, 0), 120L);
                    }
                }
                break;
        }
    }
}
