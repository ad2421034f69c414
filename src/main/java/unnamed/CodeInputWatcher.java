/*
 * Hands both code fields to the activity's submitNewPassword as soon as each holds exactly six
 * characters and no password change is already running. The check reads the current lengths of
 * both fields, not the changed text passed in, so an edit to either field can trigger it. The
 * other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;

/**
 * Submits the new password once both code fields hold six characters.
 */
public final class CodeInputWatcher implements TextWatcher {

    public final EditText firstCodeField;
    public final EditText confirmCodeField;
    public final TextView statusText;
    public final EncryptedDeviceActivity activity;

    public CodeInputWatcher(EncryptedDeviceActivity activity, EditText firstCodeField,
                            EditText confirmCodeField, TextView statusText) {
        this.firstCodeField = firstCodeField;
        this.confirmCodeField = confirmCodeField;
        this.statusText = statusText;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // The busy flag blocks a second submission while one is in progress. A field with five or
        // seven characters does not submit, so a seventh keystroke after a failed attempt will not
        // resend.
        if (!activity.setPasswordBusy
                && firstCodeField.length() == 6
                && confirmCodeField.length() == 6) {
            activity.submitNewPassword(firstCodeField, confirmCodeField, statusText);
        }
    }
}
