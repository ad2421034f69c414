/*
 * Show listener that prepares an EditText when its dialog appears, with the action code choosing
 * the activity type. Code 0 casts target to EncryptedDeviceActivity, and any other code casts it
 * to EncryptedSettingsActivity. A target of the wrong type fails the cast with ClassCastException.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final int action;
    public final FragmentActivity target;
    public final EditText text;

    public DialogShowListener2(FragmentActivity target, EditText text, int action) {
        this.action = action;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        EditText editText = this.text;
        FragmentActivity activity = this.target;
        switch (this.action) {
            case 0:
                EncryptedDeviceActivity encryptedDeviceActivity = (EncryptedDeviceActivity) activity;
                encryptedDeviceActivity.scheduleRefresh();
                // Focuses the field and puts the cursor after its last character, so the user
                // keeps typing at the end of any existing text.
                editText.requestFocus();
                editText.setSelection(editText.length());
                break;
            default:
                EncryptedSettingsActivity encryptedSettingsActivity = (EncryptedSettingsActivity) activity;
                encryptedSettingsActivity.clearInputState();
                // Clears input state first, then posts a SoftInputRunnable with action 0 to run
                // after 120 ms. That runnable shows the keyboard only if the activity is still
                // alive and its waitDialog is still showing.
                editText.postDelayed(new SoftInputRunnable(encryptedSettingsActivity, editText, 0), 120L);
                break;
        }
    }
}
