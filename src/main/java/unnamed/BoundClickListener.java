package unnamed;

import android.view.View;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * The OK of the factory-restore confirmation (kind 8): the reset runs on the worker as
 * ProfileTask with the password the device has just accepted.
 */
public final class BoundClickListener implements View.OnClickListener {
    public final int kind;
    public final EncryptedSettingsActivity activity;
    public final String password;

    public BoundClickListener(int kind, EncryptedSettingsActivity activity, String password) {
        this.kind = kind;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public final void onClick(View view) {
        EncryptedSettingsActivity activity = this.activity;
        if (activity.clearConfirmDialog != null) {
            activity.clearConfirmDialog.dismiss();
        }
        if (activity.passwordSubmitted) {
            return;
        }
        activity.passwordSubmitted = true;
        activity.workerExecutor.execute(new ProfileTask(activity, this.password, 2));
    }
}
