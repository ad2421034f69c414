package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * Runnable that brings up the soft keyboard for an input field in the EncryptedSettingsActivity
 * waitDialog. Action 0 acts directly. Any other action re-checks the same conditions and then
 * posts an action-0 instance with a further 120 ms delay. Both paths do nothing once the activity
 * is finishing or destroyed, or the dialog is gone or hidden.
 */
public final class SoftInputRunnable implements Runnable {
    public final int action;
    public final EncryptedSettingsActivity activity;
    public final EditText input;

    public SoftInputRunnable(EncryptedSettingsActivity activity, EditText input, int action) {
        this.action = action;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void run() {
        EditText editText = this.input;
        EncryptedSettingsActivity encryptedSettingsActivity = this.activity;
        switch (this.action) {
            case 0:
                // The activity and dialog are checked again because this runs after a delay, by
                // which point they may no longer be usable.
                if (!encryptedSettingsActivity.isFinishing() && !encryptedSettingsActivity.isDestroyed()) {
                    Dialog dialog = encryptedSettingsActivity.waitDialog;
                    if (dialog != null && dialog.isShowing()) {
                        editText.requestFocus();
                        editText.setSelection(editText.length());
                        Window window = encryptedSettingsActivity.waitDialog.getWindow();
                        if (window != null) {
                            // ADJUST_NOTHING combined with STATE_ALWAYS_VISIBLE asks the window to
                            // keep the keyboard visible without resizing or panning the dialog.
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        InputMethodManager inputMethodManager = (InputMethodManager) encryptedSettingsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            // SHOW_IMPLICIT makes a non-forced request. A missing
                            // InputMethodManager is skipped rather than failing.
                            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
                break;
            default:
                if (!encryptedSettingsActivity.isFinishing() && !encryptedSettingsActivity.isDestroyed()) {
                    Dialog dialog2 = encryptedSettingsActivity.waitDialog;
                    if (dialog2 != null && dialog2.isShowing()) {
                        // Non-zero actions only schedule the action-0 instance, adding a 120 ms
                        // step after the caller's own delay.
                        editText.postDelayed(new SoftInputRunnable(encryptedSettingsActivity, editText, 0), 120L);
                    }
                }
                break;
        }
    }
}
